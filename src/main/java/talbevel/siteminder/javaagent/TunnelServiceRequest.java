package talbevel.siteminder.javaagent;

/**
 * Describes a service request sent through tunnel.
 */
public class TunnelServiceRequest
{
  /**
   * Name of the function to call
   */
  public String function;
  /**
   * The function's parameter
   */
  public byte[] parameter;

  /**
   * Constructor which initializes an empty <code>TunnelServiceRequest</code> object.
   */
  public TunnelServiceRequest ()
  {
  }
}

package talbevel.siteminder.javaagent;

/**
 * Holds the connection settings of one policy server, as <code>InitDef</code> fills them.
 */
public class ServerDef
{
  /**
   * Address of the server
   */
  public String serverIpAddress;
  /**
   * Minimum number of connections
   */
  public int connectionMin;
  /**
   * Maximum number of connections
   */
  public int connectionMax;
  /**
   * Connection step
   */
  public int connectionStep;
  /**
   * Timeout
   */
  public int timeout;
  /**
   * Authorization port
   */
  public int authorizationPort;
  /**
   * Authentication port
   */
  public int authenticationPort;
  /**
   * Accounting port
   */
  public int accountingPort;

  /**
   * Constructor which initializes an empty <code>ServerDef</code> object.
   */
  public ServerDef ()
  {
  }
}

package talbevel.siteminder.javaagent;

/**
 * Describes a management command for doManagement.
 */
public class ManagementContextDef
{
  /**
   * One of the management constants of <code>AgentAPI</code>, <code>AFFILIATE_KEY_UPDATE</code> to <code>CACHE_FLUSH_THIS_REALM</code>
   */
  public int command;
  /**
   * The command's data, such as a user name or a key
   */
  public String data;

  /**
   * Constructor which initializes an empty <code>ManagementContextDef</code> object.
   */
  public ManagementContextDef ()
  {
  }
}

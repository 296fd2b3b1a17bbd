package talbevel.siteminder.javaagent;

/**
 * Holds the realm that protects a resource, as isProtected fills it.
 */
public class RealmDef
{
  /**
   * Realm name
   */
  public String name;
  /**
   * Mask of the <code>AgentAPI.CRED_*</code> credentials the realm requires
   */
  public int credentials;

  /**
   * Constructor which initializes an empty <code>RealmDef</code> object.
   */
  public RealmDef ()
  {
  }
}

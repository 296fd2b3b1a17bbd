package talbevel.siteminder.javaagent;

/**
 * Holds a user session, as login fills it; later calls present its spec.
 */
public class SessionDef
{
  /**
   * Session id
   */
  public String id;
  /**
   * Session spec
   */
  public String spec;

  /**
   * Constructor which initializes an empty <code>SessionDef</code> object.
   */
  public SessionDef ()
  {
  }
}

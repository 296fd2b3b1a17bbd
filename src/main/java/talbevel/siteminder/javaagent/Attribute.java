package talbevel.siteminder.javaagent;

/**
 * One attribute of an <code>AttributeList</code>.
 */
public class Attribute
{
  /**
   * Attribute id, such as <code>AgentAPI.ATTR_USERDN</code>
   */
  public int id;
  /**
   * <code>SM_AGENTAPI_REQATTR_FLAGS_*</code> on a request, <code>SM_AGENTAPI_RESPATTR_FLAGS_*</code> on a response
   */
  public int flags;
  /**
   * Attribute name
   */
  public String name;
  /**
   * Attribute value
   */
  public String value;

  /**
   * Constructor which initializes an empty <code>Attribute</code> object.
   */
  public Attribute ()
  {
  }
}

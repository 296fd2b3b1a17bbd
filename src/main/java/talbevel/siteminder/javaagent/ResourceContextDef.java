package talbevel.siteminder.javaagent;

/**
 * Describes the resource that a call asks about.
 */
public class ResourceContextDef
{
  /**
   * The resource, such as a URL path
   */
  public String resource;

  /**
   * Constructor which initializes an empty <code>ResourceContextDef</code> object.
   */
  public ResourceContextDef ()
  {
  }
}

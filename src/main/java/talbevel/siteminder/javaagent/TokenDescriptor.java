package talbevel.siteminder.javaagent;

/**
 * Describes a decoded SSO token.
 */
public class TokenDescriptor
{
  /**
   * Version the token was made with
   */
  public int ver;

  /**
   * Constructor which initializes an empty <code>TokenDescriptor</code> object.
   */
  public TokenDescriptor ()
  {
  }
}

package talbevel.siteminder.javaagent;

/**
 * Holds the credentials that a user logs in with.
 */
public class UserCredentials
{
  /**
   * User name
   */
  public String name;
  /**
   * Password
   */
  public String password;

  /**
   * Constructor which initializes an empty <code>UserCredentials</code> object.
   */
  public UserCredentials ()
  {
  }
}

package talbevel.siteminder.javaagent;

/**
 * Holds bytes handed to or returned from the native layer.
 */
public class BinaryBuffer
{
  /**
   * The bytes
   */
  public byte[] buf;

  /**
   * Constructor which initializes an empty <code>BinaryBuffer</code> object.
   */
  public BinaryBuffer ()
  {
  }
}

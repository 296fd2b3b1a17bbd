package talbevel.siteminder.javaagent;

import java.util.Vector;

/**
 * Holds an ordered list of <code>Attribute</code> objects, such as a call's request or response attributes.
 */
public class AttributeList
{
  /**
   * Vector of attributes
   */
  protected Vector m_attributes = new Vector();

  /**
   * Constructor which initializes an empty <code>AttributeList</code> object.
   */
  public AttributeList ()
  {
  }

  /**
   * Adds an attribute to the end of the list.
   *
   * @param id    Attribute id
   * @param flags Attribute flags
   * @param name  Attribute name
   * @param value Attribute value
   */
  public void addAttribute (int id, int flags, String name, String value)
  {
    Attribute attr = new Attribute();

    attr.id = id;
    attr.flags = flags;
    attr.name = name;
    attr.value = value;

    m_attributes.addElement (attr);
  }

  /**
   * Gets the number of attributes in the list.
   *
   * @return int The number of attributes.
   */
  public int getAttributeCount ()
  {
    return m_attributes.size ();
  }

  /**
   * Gets the attribute located at the given index.
   *
   * @param offset The index to get the attribute from.
   * @return Attribute Attribute
   */
  public Attribute getAttributeAt (int offset)
  {
    return (Attribute) m_attributes.elementAt (offset);
  }
}

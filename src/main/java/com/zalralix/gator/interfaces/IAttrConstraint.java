package com.zalralix.gator.interfaces;

/**
* <code>IAttrConstraint</code> is a constraint on a named attribute of a given
* asset or assets in a list.
*
* @see         IConstraint
* 
*/
public interface IAttrConstraint extends IConstraint
{

	/**
	 * Returns the name of the attribute type to be used.
	 *
	 * @return the attribute type. 
	 */

	public abstract String getAttributeTypeName();
	
	/**
	* Return the attribute list reference.
	* 
	* @return	The name of the attribute to be used.
	*/
	public abstract String getAttributeName();

  /**
   * The only setter here. The attribute type and name can only be read.
   */
  public void setAttributeID( String attributeID );

  public String getAttributeID();
}

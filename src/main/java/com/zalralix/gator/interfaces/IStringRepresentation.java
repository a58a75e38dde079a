package com.zalralix.gator.interfaces;

/**
* An object which is capable of transferring to and from a string
* representation of itself.
*/
public interface IStringRepresentation
{
	public String getAsString();
	/**
	 * setFromString reads back the form getAsString writes, and signals a string it cannot use
	 * with RepresentationException.
	 */
	public void setFromString(String value) throws RepresentationException;

}

/*
 * Checked exception carrying only a message, declared by IStringRepresentation.setFromString.
 */
package com.zalralix.gator.interfaces;

public class RepresentationException
extends Exception
{

	public RepresentationException(String condition)
	{
		super(condition);
	}
	
}

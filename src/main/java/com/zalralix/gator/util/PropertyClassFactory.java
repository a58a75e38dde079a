package com.zalralix.gator.util;

import COM.FutureTense.Interfaces.ICS;

/**
 * Makes the object whose class a property names, such as mwb.cartclass. The factories in
 * interfaces check the type of what comes back themselves.
 */
public class PropertyClassFactory
{
	private PropertyClassFactory()
	{
	}

	/**
	 * A new instance, made by the no-argument constructor, of the class the property names; null
	 * when the property is unset or empty.
	 */
	public static Object getObject(ICS ics, String property)
	{
		String className = Properties.getProperty(ics, property);
		if (className == null || className.trim().length() == 0)
			return null;
		try
		{
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot make " + className + " for " + property + ": " + e, e);
		}
	}
}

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
	 * A new instance of the class the property names, made by its public (ICS) constructor where it
	 * has one, else by the no-argument one; null when the property is unset or empty.
	 */
	public static Object getObject(ICS ics, String property)
	{
		String className = Properties.getProperty(ics, property);
		if (className == null || className.trim().length() == 0)
			return null;
		try
		{
			Class c = Class.forName(className.trim());
			try
			{
				return c.getConstructor(ICS.class).newInstance(ics);
			}
			catch (NoSuchMethodException e)
			{
				return c.getDeclaredConstructor().newInstance();
			}
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot make " + className + " for " + property + ": " + e, e);
		}
	}
}

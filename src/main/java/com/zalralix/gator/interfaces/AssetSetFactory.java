/*
 * Builds the asset set class named by the mwb.assetsetclass property by reflection, calling its
 * public constructor that takes an ICS.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.lang.reflect.Constructor;

public class AssetSetFactory
{
  private AssetSetFactory()
  {
  }
  
	public static IAssetSet makeAssetSet(ICS ics) throws AssetException
	{
		String className;

		className = Properties.getRequiredProperty(ics, "mwb.assetsetclass");
		// The property lookup sits outside this try, so its failure propagates unchanged. Any
		// failure inside, such as an unknown class, no (ICS) constructor or a class not
		// implementing IAssetSet, sets the error number and is rethrown as AssetException with the
		// cause's message.
		try
		{
			Class c;
			Constructor constructor;
			Class[] argTypes;
			Object[] objects;
			Object x;

			c = Class.forName(className);
			argTypes = new Class[1];
			argTypes[0] = ICS.class;
			constructor = c.getConstructor(argTypes);
			if (constructor == null)
				throw new Exception("Class " + className + " doesn't have xxx(ICS) constructor");
			objects = new Object[1];
			objects[0] = ics;
			x = constructor.newInstance(objects);
			if (!(x instanceof IAssetSet))
				throw new Exception("Class " + className + " doesn't implement IAssetSet");
			return (IAssetSet)x;
		}
		catch (Exception e)
		{
			ics.SetErrno(-13052);	
			throw new AssetException("Assetset class missing or not correct: " + e.getMessage());
		}
	}
              
}

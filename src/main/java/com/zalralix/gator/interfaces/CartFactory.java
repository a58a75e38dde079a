/*
 * Creates carts from the class named by mwb.cartclass, either fresh or rebuilt from an
 * ObjectInputStream. The fresh path gets the object from PropertyClassFactory, checks that it
 * implements ICart, then lets the configured commerce engine initialize it. The stream path loads
 * the class by reflection, calls its (ObjectInputStream) constructor and runs no engine
 * initialization. Both paths set the error number before throwing AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.PropertyClassFactory;

import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CartFactory
{
  private CartFactory()
  {
  }
  
  //
  // Creates a new Cart object.
  // The class name of the cart object comes from the property:
  // mwb.cartclass, and it must implement ICart.
  //
  static public ICart makeCart(ICS ics) throws AssetException
  {
    Object x = PropertyClassFactory.getObject(ics, "mwb.cartclass");
    if (x == null) {
      ics.SetErrno(-13050);
      throw new AssetException("Missing gator.ini property: 'mwb.cartclass'");
    }
    if (!(x instanceof ICart)) {
      ics.SetErrno(-13050);
      throw new AssetException("The class described by the property 'mwb.cartclass' does not implement ICart");
    }
    ICart rval = (ICart) x;
    // CommerceEngineFactory.make returns null when no engine class is configured; in that case the
    // cart is returned without engine initialization.
    ICommerceEngine engine = CommerceEngineFactory.make( ics );
    if(engine != null) engine.initializeCart(rval);
    return rval;
  }
  
  //
  // Reads a Cart object from an object input stream using a constructor
  // that takes an ObjectInputStream.
  // The class name comes from the property mwb.cartclass
  //
  static public ICart makeCart(ICS ics, ObjectInputStream is) throws AssetException
  {
    String className;

    className = Properties.getRequiredProperty(ics, "mwb.cartclass");
    try
    {
      Class c;
      Constructor constructor;
      Class[] argTypes;
      Object[] objects;
      Object x;

      c = Class.forName(className);
      argTypes = new Class[1];
      argTypes[0] = ObjectInputStream.class;
      constructor = c.getConstructor(argTypes);
      if (constructor == null)
        throw new Exception("Class " + className + " doesn't have xxx(ObjectInputStream) constructor");
      objects = new Object[1];
      objects[0] = is;
      x = constructor.newInstance(objects);
      if (!(x instanceof ICart))
        throw new Exception("Class '" + className + "' doesn't implement ICart");
      return (ICart)x;
    }
    catch (InvocationTargetException e) {
      e.getTargetException().printStackTrace();
      ics.SetErrno(-13050);	
	  
      throw new AssetException("Cart class '" + className + "' missing or not correct: " + e.getMessage(), false);
    }
	catch (Exception e)
	{
	  e.printStackTrace();
	  ics.SetErrno(-13050);	
	  throw new AssetException("Cart class '" + className + "' missing or not correct: " + e.getMessage(), false);
	}
  }  
  
              
}

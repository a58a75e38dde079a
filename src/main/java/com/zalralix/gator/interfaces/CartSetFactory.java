package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.util.PropertyClassFactory;

public class CartSetFactory
{
  private CartSetFactory()
  {
  }
  
  //
  // Creates a new CartSet object.
  // The class name of the cart collection comes from the property:
  // mwb.cartsetclass, and it must implement ICartSet.
  //
  public static ICartSet newCartSet(ICS ics) throws Exception
  {
	   // If the configured class does not implement ICartSet, this cast throws ClassCastException
	   // instead of the Exception below.
	   ICartSet rval = (ICartSet)PropertyClassFactory.getObject(ics, "mwb.cartsetclass");
	   if (rval == null)
         throw new Exception("Missing class property: mwb.cartsetclass");
       rval.setICS(ics);
       return rval;
  }
  
              
}

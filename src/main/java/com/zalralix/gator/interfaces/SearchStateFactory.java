package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.PropertyClassFactory;

/**
* SearchState factory class.
*/
public class SearchStateFactory
{
    // ------------------------------------------------------------------------
    //	Constructor
    // ------------------------------------------------------------------------
    /**
    * A hidden constructor to prevent this object from ever being instantiated.
    */
	private SearchStateFactory()
	{
	}
	
    // ------------------------------------------------------------------------
    //	makeSearchState
    // ------------------------------------------------------------------------
    /**
    * Creates a new search state and returns it.
    * 
    * @param  sc	ICS context
    * @return the new search state
    * @throws  AssetException 
    */
	public static ISearchState makeSearchState(ICS sc)
	throws AssetException
	{
		// A null result passes the cast and is reported as AssetException, without setting errno.
		// An object that is not an ISearchState fails at the cast with ClassCastException instead.
		ISearchState ss = (ISearchState) PropertyClassFactory.getObject(sc, "mwb.searchstateclass");
		if (ss == null)
		    throw new AssetException("Missing class property: mwb.searchstateclass");
		return ss;
	}
}

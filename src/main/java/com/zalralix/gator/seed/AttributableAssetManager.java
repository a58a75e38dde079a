/*
 * Implements one tag method, getattributetype. worker casts the bound object to
 * IAttributableAssetManager and stores its attribute asset type in a variable.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IAttributableAssetManager;

import java.util.Hashtable;

public class AttributableAssetManager extends BaseSeedObj
{

	static final int getattributetype	= 1;
	
	static Hashtable				mMethods						= new Hashtable();

	static {
		mMethods.put("getattributetype",new Integer(getattributetype));
	}
	
	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
		throws Exception
	{
		IAttributableAssetManager iam = (IAttributableAssetManager)obj;

		switch (mMethod)
		{
			case getattributetype:
				// Calls ics.SetVar directly instead of the setVar helper that the other seed
				// classes use. The variable name comes from the required VARNAME argument.
				ics.SetVar(getRequiredString(vIn,"VARNAME"),iam.getAttributeAssetType());
				break;
					default :
				throw new Exception("Invalid tag method!"); //$NON-NLS-1$
		}

		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}

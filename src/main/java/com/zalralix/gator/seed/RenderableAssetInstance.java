/*
 * Exposes two tag methods on an IRenderableAssetInstance: setrendertemplate stores the request's
 * ID value as the render template, and getrendertemplate writes the current template into the
 * variable named by VARNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IRenderableAssetInstance;

import java.util.Hashtable;

public class RenderableAssetInstance extends BaseSeedObj
{
        static final int setrendertemplate = 1;
        static final int getrendertemplate = 2;

        /**
         * Name-to-code table returned by getMethodHash; worker switches on these same codes.
         */
        static Hashtable mMethods = new Hashtable();

        static {
                mMethods.put("setrendertemplate", new Integer(setrendertemplate));
                mMethods.put("getrendertemplate", new Integer(getrendertemplate));
        }

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
	{
		IRenderableAssetInstance ip = (IRenderableAssetInstance)obj;
		switch (mMethod) {
		case setrendertemplate:
                        // ID is read without a required check, so a missing value is passed on as
                        // is.
                        ip.setRenderTemplate(vIn.getValString("ID"));
                        break;
                case getrendertemplate:
                        setVar(ics, vIn, "VARNAME", ip.getRenderTemplate());
                        break;
		default:
			throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}

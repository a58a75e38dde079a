package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IAttributableAssetInstance;

import java.util.Hashtable;

// Tag methods that read and write the attribute values of an attributable asset instance
public class AttributableAssetInstance extends BaseSeedObj
{

	protected static final int getattribute	= 1;
	protected static final int setattribute	= 2;
	protected static final int setsingleattribute	= 3;
	protected static final int setcgiattribute = 4;
	protected static final int clearattributes = 5;
	
	static Hashtable				mMethods						= new Hashtable();

	static {
		mMethods.put("getattribute",new Integer(getattribute));
		mMethods.put("setattribute",new Integer(setattribute));
		mMethods.put("setsingleattribute",new Integer(setsingleattribute));
		mMethods.put("setcgiattribute",new Integer(setcgiattribute));
		mMethods.put("clearattributes",new Integer(clearattributes));
	}
	
		final static protected String cgi	= "CGI";
		final static protected String filterid	= "FILTERID";
		final static protected String ordinal	= "ORDINAL";
		final static protected String folder	= "FOLDER";
	
	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
		throws Exception
	{
		IAttributableAssetInstance iaa = (IAttributableAssetInstance)obj;

		switch (mMethod)
		{
			// Get an attribute of the instance data. IListBasic containing the data will
			// be returned.
			case getattribute:
				{
					String ID = getRequiredString(vIn,"ID");

					String listvarname = getRequiredString(vIn,"LISTVARNAME");
					String filtID = vIn.getValString(filterid);
					IListBasic avalue = null;
					// A missing or empty FILTERID selects the one-argument lookup. Otherwise the
					// filter id is passed first, ahead of the attribute ID.
					if (filtID == null || filtID.length()==0)
					{
						avalue = iaa.getAttribute(ID);
					}
					else
					{
						avalue = iaa.getAttribute(filtID,ID);
					}

					ics.RegisterList(listvarname,avalue);
				}
				break;

			// Add in this attribute to the instance data set.
			case setattribute:
				{
					String ID = getRequiredString(vIn,"ID");
					// LIST is optional, so setAttribute may receive null.
					IListBasic l = getOptionalListBasic(ics,vIn,"LIST");
					
					iaa.setAttribute(ID,l);
				}
				break;
			
			// Set a single value of the attribute; when CGI is given, the file name and folder are passed on too
			case setsingleattribute:
				{
					String ID = getRequiredString(vIn,"ID");
					String string = vIn.getValString("VALUE");
					String filename = vIn.getValString(cgi);
					String ordinalval = vIn.getValString(ordinal);
					String folderval = vIn.getValString(folder);
					// A missing FOLDER or ORDINAL becomes an empty string, so neither overload
					// receives null for them. VALUE is not required and may be null.
					if (folderval == null)
						folderval = "";
					if (ordinalval == null)
						ordinalval = "";
					
					// Whether CGI is present, not what it contains, picks the overload that also
					// takes ics, the file name and the folder. An empty CGI still takes that path.
					if (filename == null)
						iaa.setAttributeSingle(ID,string,ordinalval);
					else
						iaa.setAttributeSingle(ics,ID,string,ordinalval,filename,folderval);
				}
				break;
			
			case setcgiattribute:
				iaa.setCgiAttribute(ics, getRequiredString(vIn,"ID"), getOptionalList(ics,vIn,"LIST"));
				break;
			
			// Clear all attribute values from this group
			case clearattributes:
				iaa.clearAttributes();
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

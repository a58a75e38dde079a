/*
 * Exposes the properties of an attribute instance as tag methods. worker casts the bound object to
 * IAttributeInstance and, depending on the code in mMethod, either reads a property into a
 * variable or list, or writes one from the tag arguments. Several properties are stored as integer
 * codes, so each getter maps the code to a string and each setter maps the string back, and these
 * pairs must be kept in step. Getters write through setVar under VARNAME or register a list under
 * LISTVARNAME, and setters take VALUE, ID or ARGNAME.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IAttributeInstance;

import java.util.Hashtable;

public class AttributeInstance extends BaseSeedObj {
	static final int gettype	= 1;
	static final int settype	= 2;
	
	static final int getexternaltable = 3;
	static final int setexternaltable = 4;
	static final int getexternalcolumn = 5;
	static final int setexternalcolumn = 6;
	
	static final int getattributetypeid = 7;
	static final int setattributetypeid = 8;
	
	static final int getexternalproductcolumn = 9;
	static final int setexternalproductcolumn = 10;
	
	static final int setengine = 11;
	static final int getengine = 12;
	
	static final int setcharacterset = 13;
	static final int getcharacterset = 14;
	
	static final int setargument = 15;
	static final int getargument = 16;
	static final int getallarguments = 17;
	
	static final int getstoragestyle = 18;
	static final int setstoragestyle = 19;
	
	static final int geteditingstyle = 20;
	static final int seteditingstyle = 21;
	
	static final int getvaluestyle = 22;
	static final int setvaluestyle = 23;
	static final int getuploaddir = 24;
	static final int setuploaddir = 25;
	
	static final int getassettype = 26;
	static final int setassettype = 27;

	/**
	 * Maps tag names to the codes that worker uses as case labels, so a new tag needs an entry
	 * here and a case there.
	 */
	static Hashtable				mMethods						= new Hashtable();

	static {
		mMethods.put("gettype",new Integer(gettype));
		mMethods.put("settype",new Integer(settype));
		mMethods.put("getexternaltable",new Integer(getexternaltable));
		mMethods.put("setexternaltable",new Integer(setexternaltable));
		mMethods.put("getexternalcolumn",new Integer(getexternalcolumn));
		mMethods.put("setexternalcolumn",new Integer(setexternalcolumn));
		mMethods.put("getattributetypeid",new Integer(getattributetypeid));
		mMethods.put("setattributetypeid",new Integer(setattributetypeid));
		mMethods.put("getexternalproductcolumn",new Integer(getexternalproductcolumn));
		mMethods.put("setexternalproductcolumn",new Integer(setexternalproductcolumn));
		mMethods.put("setengine",new Integer(setengine));
		mMethods.put("getengine",new Integer(getengine));
		mMethods.put("setcharacterset",new Integer(setcharacterset));
		mMethods.put("getcharacterset",new Integer(getcharacterset));
		mMethods.put("setargument",new Integer(setargument));
		mMethods.put("getargument",new Integer(getargument));
		mMethods.put("getallarguments",new Integer(getallarguments));
		mMethods.put("getstoragestyle",new Integer(getstoragestyle));
		mMethods.put("setstoragestyle",new Integer(setstoragestyle));
		mMethods.put("geteditingstyle",new Integer(geteditingstyle));
		mMethods.put("seteditingstyle",new Integer(seteditingstyle));
		mMethods.put("getvaluestyle",new Integer(getvaluestyle));
		mMethods.put("setvaluestyle",new Integer(setvaluestyle));
		mMethods.put("getuploaddir",new Integer(getuploaddir));
		mMethods.put("setuploaddir",new Integer(setuploaddir));
		mMethods.put("getassettype",new Integer(getassettype));
		mMethods.put("setassettype",new Integer(setassettype));
	}
	
	/**
	 * Turns a type name into the numeric code passed to setType. Matching is exact and
	 * case-sensitive, so "String" is rejected. The codes are not in listing order, for example
	 * "int" gives 2 and "float" gives 3, and they must mirror the switch in gettype. The argument
	 * is dereferenced at once, so it must not be null.
	 */
	protected static final int determineType(String unknownType)
		throws Exception
	{
	    int typeValue;
		if (unknownType.compareTo("string") == 0)
		{
			typeValue = 1;
		}
		else if (unknownType.compareTo("float") == 0)
		{
			typeValue = 3;
		}
		else if (unknownType.compareTo("int") == 0)
		{
			typeValue = 2;
		}
		else if (unknownType.compareTo("money") == 0)
		{
			typeValue = 4;
		}
		else if (unknownType.compareTo("date") == 0)
		{
			typeValue = 5;
		}
		else if (unknownType.compareTo("text") == 0)
		{
			typeValue = 6;
		}
		else if (unknownType.compareTo("url") == 0)
		{
			typeValue = 7;
		}
		else if (unknownType.compareTo("blob") == 0)
		{
			typeValue = 9;
		}
		else if(unknownType.compareTo("asset") == 0)
	    {
	        typeValue = 8;
	    }
		else
		{
			// Any other name, including an empty string, ends up here, and the message names the
			// TYPE argument rather than echoing the value.
			throw new Exception("Type value is illegal: TYPE");
		}
	
		return typeValue;
	}
	
	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut)
		throws Exception
	{
		IAttributeInstance ia = (IAttributeInstance)obj;

		switch (mMethod)
		{
		
			// Get the type of the attribute as a string: int, float, money, string,
			// text, date, blob, url or asset ("unknown" otherwise).
			case gettype:
				{
					int typeValue = ia.getType();
					String type;
					
					// This is the inverse of determineType: code 4 reads back as "money", and any
					// code outside 1 to 9 yields "unknown" instead of an error.
					switch (typeValue)
					{
						case 2:
							type = "int";
							break;
						case 3:
							type = "float";
							break;
						case 4:
							type = "money";
							break;
						case 1:
							type = "string";
							break;
						case 6:
							type = "text";
							break;
						case 5:
							type = "date";
							break;
						case 9:
							type = "blob";
							break;
						case 7:
							type = "url";
							break;
					    case 8:
					        type = "asset";
					        break;
						default:
							type = "unknown";
					}
	
					setVar(ics,vIn,"VARNAME",type);
				}
				break;
					
			// Set the type of the attribute from a string: one of string, float, int,
			// money, date, text, url, blob or asset.
			case settype:
				{
					String unknownType = getRequiredString(vIn,"TYPE");

					// The 0 is never used, because determineType either returns a code or throws,
					// and in the latter case setType is not called.
					int typeValue = 0;
	
					typeValue = determineType(unknownType);
	
					ia.setType(typeValue);
				}
				break;

			// Get the name of the external table that will be used by the attribute.
			case getexternaltable:
				{
					String rval = ia.getExternalTable();
	
					setVar(ics,vIn,"VARNAME",rval);
				}
				break;

			// Set the name of the external table.
			case setexternaltable:
				{
					String ExternalTableString = vIn.getValString("VALUE");
						// value is an optional parameter
					ia.setExternalTable(ExternalTableString);
				}
				break;

			// Get the name of the column that will be used by the external table.
			case getexternalcolumn:
				{
					String rval = ia.getExternalColumn();
					setVar(ics,vIn,"VARNAME",rval);
				}
				break;

			// Set the name of the external column.
			case setexternalcolumn:
				{
					String ExternalColumnString = vIn.getValString("VALUE");
						// value is an optional parameter
					ia.setExternalColumn(ExternalColumnString);
				}
				break;

			// Get the AttributeType ID that this attribute is based on.
			case getattributetypeid:
				
				setVar(ics,vIn,"VARNAME",ia.getAttributeTypeAssetID());

				break;

			// Set the AttributeType ID that this attribute is based on.
			case setattributetypeid:
				{
					// ID is read without the required check, so a missing argument passes null on
					// to the setter.
					String typeAssetID = vIn.getValString("ID");
					ia.setAttributeTypeAssetID(typeAssetID);
				}
				break;

			// These two methods read and write the external product ID column through VARNAME and
			// an optional VALUE.
			case getexternalproductcolumn:
				{
					String rval = ia.getExternalProductIDColumn();
					setVar(ics,vIn,"VARNAME",rval);
				}
				break;

			case setexternalproductcolumn:
				{
					String ExternalColumnString = vIn.getValString("VALUE");
					ia.setExternalProductIDColumn(ExternalColumnString);
				}
				break;
			
			case setengine:
			{
				String engineName = vIn.getValString("VALUE");
				ia.setEngineName(engineName);
			}
			break;
			
			case getengine:
				setVar(ics,vIn,"VARNAME",ia.getEngineName());
			break;
			case setcharacterset:
			{
				String setName = vIn.getValString("VALUE");
				ia.setCharsetName(setName);
			}
			break;
			case getcharacterset:
				setVar(ics,vIn,"VARNAME",ia.getCharsetName());
				break;
			
			case setargument:
			{
				String argName = getRequiredString(vIn,"ARGNAME");
				// Only the name is required, so a missing VALUE is passed on as null.
				String argValue = vIn.getValString("VALUE");
				ia.setArgument(argName,argValue);
			}
			break;
			
			case getargument:
			{
				String argName = getRequiredString(vIn,"ARGNAME");
				setVar(ics,vIn,"VARNAME",ia.getArgument(argName));
			}
			break;
			
			case getallarguments:
			{
				String listName = getRequiredString(vIn,"LISTVARNAME");
				// The list returned by getArguments is registered as is under LISTVARNAME.
				ics.RegisterList(listName,ia.getArguments());
			}
			break;

			case getstoragestyle:
			{
				int style = ia.getStorageMethod();
				String result;
				// Code 0 reads as "local" and 1 as "remote", which are the same two codes that
				// setstoragestyle writes.
				switch (style)
				{
					case 0:
						result = "local";
						break;
					case 1:
						result = "remote";
						break;
					default:
						result = "unknown";
						break;
				}
				setVar(ics,vIn,"VARNAME",result);
			}
			break;
			
			case setstoragestyle:
			{
				String style = getRequiredString(vIn,"VALUE");
				int val;
				// Only the exact string "remote" gives 1. Anything else, such as "Remote" or a
				// typo, silently becomes 0, so a later getstoragestyle reports "local" instead of
				// failing as settype would.
				if (style.compareTo("remote")==0)
					val = 1;
				else
					val = 0;
				ia.setStorageMethod(val);
			}
			break;
			
			case geteditingstyle:
			{
				int style = ia.getEditingMethod();
				String result;
				switch (style)
				{
					case 0:
						result = "local";
						break;
					case 1:
						result = "remote";
						break;
					default:
						result = "unknown";
						break;
				}
				setVar(ics,vIn,"VARNAME",result);
			}
			break;
			
			case seteditingstyle:
			{
				String style = getRequiredString(vIn,"VALUE");
				int val;
				// Uses the same mapping as setstoragestyle, so an unrecognised style also falls
				// back to 0, which reads back as "local".
				if (style.compareTo("remote")==0)
					val = 1;
				else
					val = 0;
				ia.setEditingMethod(val);
			}
			break;
			
			case getvaluestyle:
			{
				int style = ia.getValueMethod();
				String result;
				// There are three codes here: 0 for multiple, 1 for single and 2 for
				// multipleordered, and any other stored code reads as "unknown".
				switch (style)
				{
					case 0:
						result = "multiple";
						break;
					case 1:
						result = "single";
						break;
					case 2:
						result = "multipleordered";
						break;
					default:
						result = "unknown";
						break;
				}
				setVar(ics,vIn,"VARNAME",result);
			}
			break;
			
			case setvaluestyle:
			{
				String style = getRequiredString(vIn,"VALUE");
				int val;
				// Exact "single" gives 1 and exact "multiple" gives 0. Every other value,
				// including "multipleordered" but also "Single" or an empty string, becomes 2, so
				// a mistyped style reads back as "multipleordered".
				if (style.compareTo("single")==0)
					val = 1;
				else if (style.equals("multiple"))
					val = 0;
				else
					val = 2;
				ia.setValueMethod(val);
			}
			break;
			
			case getuploaddir:
				setVar(ics,vIn,"VARNAME",ia.getUploadDir());
				break;
			case setuploaddir:
				// VALUE is optional here, so a missing argument passes null to setUploadDir.
				ia.setUploadDir(vIn.getValString("VALUE"));
				break;
			case getassettype:
				setVar(ics,vIn,"VARNAME",ia.getAssetType());
				break;
			case setassettype:
				// VALUE is handled as optional, the same way as in setuploaddir.
				ia.setAssetType(vIn.getValString("VALUE"));
				break;
			// This is reached when mMethod holds none of the codes listed above.
			default :
				throw new Exception("Invalid tag method!"); //$NON-NLS-1$
		}
	
		return null;
	}

	/**
	 * Returns the shared static table itself, not a copy.
	 */
	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

}

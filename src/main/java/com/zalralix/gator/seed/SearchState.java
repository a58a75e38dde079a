/*
 * Builds and reads an ISearchState for tag calls, one tag method per worker call. create makes a
 * state through SearchStateFactory, sets its and/or operator and stores it with setObject; each
 * other method fetches a stored state with getObject, and most then add, find or delete a
 * constraint filed under a bucket name that usually defaults to the attribute name. findconstraint
 * turns a constraint back into page data, writing its fields into variables whose names the caller
 * supplies, with the fields chosen by the numeric constraint type. The helpers convert between
 * request strings and the numeric operator and constraint codes.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.mda.DimensionFilterInstance;
import com.zalralix.gator.interfaces.IAssetConstraint;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRangeConstraint;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.IStandardConstraint;
import com.zalralix.gator.interfaces.SearchStateFactory;

import java.util.Hashtable;

import org.apache.commons.logging.LogFactory;

public class SearchState extends BaseSeed
{
	// Methods	
	protected static final int		create					= 1;
	protected static final int		addstandardconstraint	= 2;
	protected static final int		addsimplestandardconstraint = 3;
	protected static final int		addrichtextconstraint	= 4;
	protected static final int		findconstraint			= 5;
	protected static final int		deleteconstraint		= 6;
	protected static final int		addrangeconstraint		= 7;
	protected static final int		duplicate				= 8;
	protected static final int		getop					= 9;
	protected static final int		addnestedconstraint		= 10;
	protected static final int		addlikeconstraint	 	= 11;
	protected static final int		addsimplelikeconstraint	= 12;
	protected static final int		addhasancestorconstraint= 13;
	protected static final int		addhasdescendantconstraint = 14;
	protected static final int		adddimensionfilterconstraint = 15;

	protected static final int		asset					= 16;

	// Method hashtable
	static Hashtable				mMethods				= new Hashtable();

	
	// String constants		
	protected static final String		filter				= "FILTER";
	/**
	 * Names of request fields and of the outputs findconstraint fills; each ...VARNAME field holds
	 * the name of the page variable to set, not a value.
	 */
	protected static final String		bucket				= "BUCKET";
	protected static final String		objvarname			= "OBJVARNAME";
	protected static final String		attrtypevarname		= "ATTRTYPEVARNAME";
	protected static final String		attrvarname			= "ATTRVARNAME";
	protected static final String		op					= "OP";
	protected static final String		lower				= "LOWER";
	protected static final String		lowerequal			= "LOWEREQUAL";
	protected static final String		upper				= "UPPER";
	protected static final String		upperequal			= "UPPEREQUAL";
	protected static final String		expressionvarname	= "EXPRESSIONVARNAME";
	protected static final String		lowerequalvarname	= "LOWEREQUALVARNAME";
	protected static final String		lowervarname		= "LOWERVARNAME";
	protected static final String		upperequalvarname	= "UPPEREQUALVARNAME";
	protected static final String		uppervarname		= "UPPERVARNAME";
	protected static final String		parser				= "PARSER";
	protected static final String		parservarname		= "PARSERVARNAME";
	protected static final String		immediateonly		= "IMMEDIATEONLY";
	protected static final String		immediateonlyvarname = "IMMEDIATEONLYVARNAME";
	protected static final String		searchstate			= "SEARCHSTATE";
	protected static final String		caseinsensitive		= "CASEINSENSITIVE";
	protected static final String		caseinsensitivevarname = "CASEINSENSITIVEVARNAME";

	protected static final String		assettypevarname    = "ASSETTYPEVARNAME";
	protected static final String		assetidvarname      = "ASSETIDVARNAME";

	/**
	 * Each tag method name is mapped to the code that worker's switch handles.
	 */
	static
	{
		mMethods.put("create", new Integer(create));
		mMethods.put("addstandardconstraint", new Integer(addstandardconstraint));
		mMethods.put("addsimplestandardconstraint", new Integer(addsimplestandardconstraint));
		mMethods.put("addrichtextconstraint", new Integer(addrichtextconstraint));
		mMethods.put("findconstraint", new Integer(findconstraint));
		mMethods.put("deleteconstraint", new Integer(deleteconstraint));
		mMethods.put("addrangeconstraint", new Integer(addrangeconstraint));
		mMethods.put("duplicate", new Integer(duplicate));
		mMethods.put("getop", new Integer(getop));
		mMethods.put("addnestedconstraint", new Integer(addnestedconstraint));
		mMethods.put("addlikeconstraint", new Integer(addlikeconstraint));
		mMethods.put("addsimplelikeconstraint", new Integer(addsimplelikeconstraint));
		mMethods.put("addhasancestorconstraint", new Integer(addhasancestorconstraint));
		mMethods.put("addhasdescendantconstraint", new Integer(addhasdescendantconstraint));
		mMethods.put("adddimensionfilterconstraint", adddimensionfilterconstraint);
	}

	/**
	 * Turns the numeric type from getConstraintType into the name findconstraint stores in
	 * VARNAME; codes 0 to 6 must line up with findconstraint's inner switch, e.g. 4 gives "like",
	 * which that switch then reads as a standard constraint.
	 */
	private String makeConstraintType(int constraintType) throws Exception
	{
		switch (constraintType)
		{
			case 0 :
				return "standard";
			case 1 :
				return "richtext";
			case 2 :
				return "range";
			case 3 :
				return "nested";
			case 4 :
				return "like";
			case 5 :
				return "hasancestor";
			case 6 :
				return "hasdescendant";
			default :
				throw new Exception("Illegal constraint");
		}
	}

	
	/**
	 * Reads the combine operator from field x: absent gives def, exactly "and" gives 0 and "or"
	 * gives 1; compareTo is case sensitive, so "AND" ends in the exception.
	 */
	protected static int getOptionalType(FTValList vIn, String x, int def) throws Exception
	{
		String r = vIn.getValString(x);
		if (r == null)
		{
			return def;
		}
		if (r.compareTo("and") == 0)
		{
			return 0;
		}
		if (r.compareTo("or") == 0)
		{
			return 1;
		}
		throw new Exception("Parameter " + x + " must be either 'and' or 'or'");
	}
	
	
	/**
	 * Reverse of getOptionalType for reporting: 0 becomes "and", 1 becomes "or", and any other
	 * value yields "unknown" instead of throwing.
	 */
	protected static String makeType(int typeval)
	{
		switch (typeval)
		{
			case 0:
				return "and";
			case 1:
				return "or";
			default:
				return "unknown";
		}
	}
		
	/**
	 * Returns BUCKET if present, else def; callers pass the attribute name, so a constraint on
	 * attribute "price" with no BUCKET is filed under bucket "price".
	 */
	protected static String getBucketName(FTValList vIn, String def)
	{
		String r = vIn.getValString(bucket);
		if (r == null)
			return def;
		return r;
	}
	
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
	{
		ISearchState searchState;
		switch (mMethod)
		{
			case create :
				searchState = SearchStateFactory.makeSearchState(ics);
				// With no OP the new state combines its constraints with code 0, "and".
				searchState.setType(getOptionalType(vIn, op, 0));
				setObject(ics, vIn, searchState);
				break;
			case addstandardconstraint :
				{
					searchState = (ISearchState) getObject(ics, vIn);
					String aTypeName = getTypeName(ics, vIn, "TYPENAME");
					String attributeName = getRequiredString(vIn,"ATTRIBUTE");
					// LIST is optional, so val can be null and is handed to the state as is.
					IList val = getOptionalList(ics, vIn, "LIST");					
					// Immediate-only and case-insensitive both default to false when absent.
					searchState.addStandardConstraint(
						getBucketName(vIn, attributeName),
						aTypeName,
						attributeName,
						val,
						getOptionalBoolean(vIn, immediateonly, false),
						getOptionalBoolean(vIn, caseinsensitive, false));
					break;
				}
			case addsimplestandardconstraint:
				{
					searchState = (ISearchState) getObject(ics, vIn);
					String aTypeName = getTypeName(ics, vIn, "TYPENAME");
					String attributeName = getRequiredString(vIn, "ATTRIBUTE");
					String valueListName = getRequiredString(vIn, "VALUE");
					// This variant takes one literal VALUE instead of a list, wrapping it as a
					// one-element array passed with a matching count of 1.
					String [] valList = new String[1];
					valList[0] = valueListName;
					searchState.addStandardConstraint(
						getBucketName(vIn, attributeName),
						aTypeName,
						attributeName,
						1,
						valList,
						getOptionalBoolean(vIn, immediateonly, false),
						getOptionalBoolean(vIn, caseinsensitive, false));
					break;
				}
			case addrichtextconstraint :
				{
					// Deprecated command; its use is logged
					LogFactory.getLog("com.fatwire.logging.cs")
						.info("Call to deprecated SearchState command addrichtextconstraint");

					// The command still works; ATTRIBUTE is read as the index name, so the bucket
					// defaults to that index.
					searchState = (ISearchState) getObject(ics, vIn);
					String aTypeName = getTypeName(ics, vIn, "TYPENAME");								
					String index = getRequiredString(vIn,"ATTRIBUTE");
					String expression = getRequiredString(vIn,"VALUE");
					
					String parse = vIn.getValString(parser);
					// A missing PARSER is passed on as an empty string rather than null.
					if (parse == null)
						parse = "";
					float confidenceValue = getRequiredFloat(vIn, "CONFIDENCE");
					// CONFIDENCE is required, while MAXCOUNT defaults to 0 when absent.
					int maxAnswerValue = getOptionalInteger(vIn, "MAXCOUNT", 0);
					
					searchState.addRichTextConstraint(
						getBucketName(vIn, index), aTypeName, index, expression, parse, confidenceValue, maxAnswerValue);
					break;
				}
			case findconstraint :
				{
					searchState = (ISearchState) getObject(ics, vIn);
					// The bucket comes from BUCKET, then from ATTRIBUTE, matching the
					// attribute-name default used when adding; if both are missing the last step
					// asks for BUCKET as a required value.
					String bucketName = vIn.getValString(bucket);
					if (bucketName == null)
					{
						bucketName = vIn.getValString("ATTRIBUTE");
						if (bucketName == null)
						{
							bucketName = getRequiredString(vIn, bucket);
						}
					}
					IConstraint c = searchState.findConstraint(bucketName);
					// When no constraint is filed under the bucket, VARNAME is given null and none
					// of the other output variables are written.
					if (c == null)
					{
						setVar(ics, vIn, "VARNAME", null);
						break;
					}
					int constraintType = c.getConstraintType();
					setVar(ics, vIn, "VARNAME", makeConstraintType(constraintType));

					// Types 0 and 4 share the standard readout because both are cast to
					// IStandardConstraint; a like constraint reports "like" in VARNAME and then
					// fills the same attribute, list and flag variables.
					switch (constraintType)
					{
						case 0 :
						case 4 : 
							{
								IStandardConstraint sc = (IStandardConstraint) c;
								setOptionalVar(ics, vIn, attrtypevarname, sc.getAttributeTypeName());
								setOptionalVar(ics, vIn, attrvarname, sc.getAttributeName());
								// The value list is registered only if the caller names
								// LISTVARNAME.
								String lname = vIn.getValString("LISTVARNAME");
								if (lname != null)
								{
									ics.RegisterList(lname, sc.getAttributeValueList());
								}
								// Booleans are written as the strings "true" or "false".
								setOptionalVar(ics, vIn, immediateonlyvarname, (sc.getImmediateOnly() ? "true" : "false"));
								setOptionalVar(ics, vIn, caseinsensitivevarname, (sc.getCaseInsensitive() ? "true" : "false"));
							}
							break;
						case 1 :
							{
								IRichTextConstraint rtc = (IRichTextConstraint) c;
								
								setOptionalVar(ics, vIn, attrtypevarname, rtc.getAttributeTypeName());
								setOptionalVar(ics, vIn, attrvarname, rtc.getAttributeName());
								setOptionalVar(ics, vIn, expressionvarname, rtc.getExpression());
								setOptionalVar(ics, vIn, parservarname, rtc.getParser());
								// Confidence and max answers are turned into text with
								// Float.toString and Integer.toString, e.g. 0.5f becomes "0.5".
								setOptionalVar(ics, vIn, "CONFIDENCEVARNAME", Float.toString(rtc.getConfidence()));
								setOptionalVar(ics, vIn, "MAXCOUNTVARNAME", Integer.toString(rtc.getMaxAnswers()));
							}
							break;
						case 2 :
							{
								IRangeConstraint rc = (IRangeConstraint) c;
								setOptionalVar(ics, vIn, attrtypevarname, rc.getAttributeTypeName());
								setOptionalVar(ics, vIn, attrvarname, rc.getAttributeName());

								// Each limit goes to one variable chosen by its equal flag: an
								// inclusive lower limit of 10 is written to the variable named by
								// LOWEREQUALVARNAME, and nothing is written through LOWERVARNAME.
								if (rc.getLowerLimitEqual())
									setOptionalVar(ics, vIn, lowerequalvarname, rc.getLowerLimit());
								else
									setOptionalVar(ics, vIn, lowervarname, rc.getLowerLimit());

								if (rc.getUpperLimitEqual())
									setOptionalVar(ics, vIn, upperequalvarname, rc.getUpperLimit());
								else
									setOptionalVar(ics, vIn, uppervarname, rc.getUpperLimit());

								setOptionalVar(ics, vIn, caseinsensitivevarname, (rc.getCaseInsensitive() ? "true" : "false"));
							}
							break;
						case 3 :
							{
								INestedConstraint sc = (INestedConstraint) c;
								// For a nested constraint the ISearchState from getSearchState is
								// stored as an object under OBJVARNAME, if given; no string
								// variables are set.
								String objVarName = vIn.getValString(objvarname);
								if (objVarName != null)
								{
									ics.SetObj(objVarName, sc.getSearchState());
								}
							}
							break;
						case 5 :
						case 6 :
							{
								// Ancestor and descendant constraints are both read through
								// IAssetConstraint and report asset type, asset ID and the
								// immediate-only flag.
								IAssetConstraint ac = (IAssetConstraint) c;
								setOptionalVar(ics, vIn, assettypevarname, ac.getAssetTypeName());
								setOptionalVar(ics, vIn, assetidvarname, ac.getAssetID());
								setOptionalVar(ics, vIn, immediateonlyvarname, (ac.getImmediateOnly() ? "true" : "false"));
							}
							break;
						default :
							throw new Exception("Unknown constraint type");
					}
					break;
				}
			case deleteconstraint :
				{
					// The bucket is looked up in the same BUCKET, then ATTRIBUTE order as in
					// findconstraint.
					searchState = (ISearchState) getObject(ics, vIn);
					String bucketName = vIn.getValString(bucket);					
					if (bucketName == null)
					{
						bucketName = vIn.getValString("ATTRIBUTE");
						if (bucketName == null) {
							bucketName = getRequiredString(vIn, bucket);
						}
					}
					searchState.deleteConstraint(bucketName);					
					break;
				}
			case addrangeconstraint :
				{
					searchState = (ISearchState) getObject(ics, vIn);
					String aTypeName = getTypeName(ics, vIn, "TYPENAME");
					String attr = getRequiredString(vIn, "ATTRIBUTE");
					String lowerName = vIn.getValString(lower);
					String lowerEqualName = vIn.getValString(lowerequal);
					// A lower limit may be exclusive (LOWER) or inclusive (LOWEREQUAL) but not
					// both; the same holds for UPPER and UPPEREQUAL.
					if (lowerName != null && lowerEqualName != null)
						throw new Exception("Can't have both 'LOWER' and 'LOWEREQUAL' fields");
					String upperName = vIn.getValString(upper);
					String upperEqualName = vIn.getValString(upperequal);
					if (upperName != null && upperEqualName != null)
						throw new Exception("Can't have both 'UPPER' and 'UPPEREQUAL' fields");

					// The flag records inclusiveness and the inclusive value takes the limit's
					// place: LOWEREQUAL=5 gives lowerName "5" with lowerFlag true, while LOWER=5
					// gives "5" with false.
					boolean lowerFlag = (lowerEqualName != null);
					if (lowerFlag)
						lowerName = lowerEqualName;
					boolean upperFlag = (upperEqualName != null);
					if (upperFlag)
						upperName = upperEqualName;

					// Missing limits are passed on as empty strings
					if (lowerName == null)
						lowerName = "";
					if (upperName == null)
						upperName = "";

					searchState.addRangeConstraint(getBucketName(vIn, attr), aTypeName, attr, lowerName, lowerFlag, upperName, upperFlag,
						getOptionalBoolean(vIn, caseinsensitive, false));
				}
				break;
			case duplicate :
				searchState = (ISearchState) getObject(ics, vIn);
				// The result of duplicate is stored with ics.SetObj under the name in the required
				// VARNAME field.
				ics.SetObj(getRequiredString(vIn, "VARNAME"), searchState.duplicate());
				break;
			case getop :
				searchState = (ISearchState) getObject(ics, vIn);
				// The state's numeric operator is reported as "and", "or" or "unknown" through
				// makeType.
				setVar(ics, vIn, "VARNAME", makeType(searchState.getType()));
				break;
			case addnestedconstraint:
				{					
					searchState = (ISearchState) getObject(ics, vIn);
					// The state to nest is fetched from the object named in the required
					// SEARCHSTATE field.
					ISearchState nested = (ISearchState) getRequiredObject(ics, vIn, searchstate);
					// Nesting a search state in itself would recurse endlessly
					if (searchState == nested) 
						throw new Exception("Searchstates cannot be recursively nested.");
					
					// Unlike the attribute-based add methods, BUCKET is required here and has no
					// default.
					searchState.addNestedConstraint(getRequiredString(vIn, bucket), nested);
				}
				break;
			case addlikeconstraint:
				{
					searchState = (ISearchState) getObject(ics, vIn);

					String aTypeName = getTypeName(ics, vIn, "TYPENAME");
					String attributeName = getRequiredString(vIn,"ATTRIBUTE");
					// Like constraints take the same inputs and defaults as standard ones,
					// including the optional LIST and the attribute-name bucket default.
					IList val = getOptionalList(ics, vIn, "LIST");					

					searchState.addLikeConstraint(
						getBucketName(vIn, attributeName),
						aTypeName,
						attributeName,
						val,
						getOptionalBoolean(vIn, immediateonly, false),
						getOptionalBoolean(vIn, caseinsensitive, false));
					break;
				}
			case addsimplelikeconstraint:
				{
					searchState = (ISearchState) getObject(ics, vIn);

					String aTypeName = getTypeName(ics, vIn, "TYPENAME");
					String attributeName = getRequiredString(vIn, "ATTRIBUTE");
					String valueListName = getRequiredString(vIn, "VALUE");
					// As in addsimplestandardconstraint, the one VALUE becomes a one-element array
					// with count 1.
					String [] valList = new String[1];
					valList[0] = valueListName;
					
					searchState.addLikeConstraint(
						getBucketName(vIn, attributeName),
						aTypeName,
						attributeName,
						1,
						valList,
						getOptionalBoolean(vIn, immediateonly, false),
						getOptionalBoolean(vIn, caseinsensitive, false));					
					break;
				}

			case addhasancestorconstraint:
			{
				searchState = (ISearchState)getObject(ics, vIn);
			
				String	bucketValue = getRequiredString(vIn,"BUCKET");
				String	assetType = getRequiredString(vIn,"ASSETTYPE");
				String	assetID = getRequiredString(vIn,"ASSETID");
				// Unlike the attribute constraints, IMMEDIATEONLY defaults to true here, and
				// BUCKET, ASSETTYPE and ASSETID are all required.
				boolean	immediateOnly = getOptionalBoolean(vIn,"IMMEDIATEONLY",true);
				
				searchState.addHasAncestorConstraint(bucketValue, assetType, assetID, immediateOnly);
				break;
			}
			case addhasdescendantconstraint:
			{
				searchState = (ISearchState)getObject(ics, vIn);
				
				String	bucketValue = getRequiredString(vIn,"BUCKET");
				String	assetType = getRequiredString(vIn,"ASSETTYPE");
				String	assetID = getRequiredString(vIn,"ASSETID");
				// Same inputs and defaults as addhasancestorconstraint, with IMMEDIATEONLY again
				// defaulting to true.
				boolean	immediateOnly = getOptionalBoolean(vIn,"IMMEDIATEONLY",true);
				
				searchState.addHasDescendantConstraint(bucketValue, assetType, assetID, immediateOnly);
				break;
			}
			case adddimensionfilterconstraint:
			{
				searchState = (ISearchState)getObject(ics, vIn);
				
				DimensionFilterInstance dimFilter = (DimensionFilterInstance)getRequiredObject(ics, vIn, "FILTER");
				break;
			}
			default :
				throw new Exception("Invalid tag method!");
		}
		return null;
	}

	/**
	 * Returns the shared static table built above, so every instance of this class sees the same
	 * map.
	 */
	protected Hashtable getMethodHash()
	{
		return mMethods;
	}
}

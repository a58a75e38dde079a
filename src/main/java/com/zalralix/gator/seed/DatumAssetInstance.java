/*
 * Exposes the properties of an IDatumAssetInstance as tag methods: worker casts the passed object
 * and, per mMethod, either writes one property to the VARNAME variable or sets it from VALUE or
 * LIST. Scalar types and constraint types are held as integer codes, so four helpers translate
 * between those codes and the names used on the tag side. Getters always produce text, including
 * "true" or "false" for the null-allowed flag and a decimal string for the length.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.IDatumAssetInstance;

import java.util.Hashtable;

/**
 * Wraps IDatumAssetInstance commerce engine code
 *
 */
public class DatumAssetInstance extends BaseSeedObj {

	/*=====================================================================
	 * methods from which wrapper should select
	 *
	 */
	static final int gettype                = 1;
	static final int settype                = 2;
	static final int getlength              = 3;
	static final int setlength              = 4;
	static final int getnullallowed         = 5;
	static final int setnullallowed         = 6;
	static final int getdefault             = 7;
	static final int setdefault             = 8;

	/**
	 * Codes jump from 8 to 11; worker only compares them for equality, so the values need only be
	 * distinct and match mMethods.
	 */
	static final int getconstrainttype      = 11;
	static final int setconstrainttype      = 12;
	static final int setconstraintvalues    = 13;
	static final int getconstraintvalues    = 14;
	static final int addconstraintvalue     = 15;
	static final int deleteconstraintvalue  = 16;
	static final int getlowerrangevalue     = 17;
	static final int setlowerrangevalue     = 18;
	static final int getupperrangevalue     = 19;
	static final int setupperrangevalue     = 20;

	static final int getassettype           = 21;
	static final int setassettype           = 22;
	static final int getattributename       = 23;
	static final int setattributename       = 24;


	/**
	 * Shared static map from tag method name to code, returned by getMethodHash.
	 */
	static Hashtable mMethods = new Hashtable();
    static
    {
		mMethods.put("gettype",               new Integer(gettype));
		mMethods.put("settype",               new Integer(settype));
		mMethods.put("getlength",             new Integer(getlength));
		mMethods.put("setlength",             new Integer(setlength));
		mMethods.put("getnullallowed",        new Integer(getnullallowed));
		mMethods.put("setnullallowed",        new Integer(setnullallowed));
		mMethods.put("getdefault",            new Integer(getdefault));
		mMethods.put("setdefault",            new Integer(setdefault));
		mMethods.put("getconstrainttype",     new Integer(getconstrainttype));
		mMethods.put("setconstrainttype",     new Integer(setconstrainttype));
		mMethods.put("setconstraintvalues",   new Integer(setconstraintvalues));
		mMethods.put("getconstraintvalues",   new Integer(getconstraintvalues));
		mMethods.put("addconstraintvalue",    new Integer(addconstraintvalue));
		mMethods.put("deleteconstraintvalue", new Integer(deleteconstraintvalue));
		mMethods.put("getlowerrangevalue",    new Integer(getlowerrangevalue));
		mMethods.put("setlowerrangevalue",    new Integer(setlowerrangevalue));
		mMethods.put("getupperrangevalue",    new Integer(getupperrangevalue));
		mMethods.put("setupperrangevalue",    new Integer(setupperrangevalue));
		mMethods.put("getassettype",          new Integer(getassettype));
		mMethods.put("setassettype",          new Integer(setassettype));
		mMethods.put("getattributename",      new Integer(getattributename));
		mMethods.put("setattributename",      new Integer(setattributename));
	}


    /**
     * Turns a stored type code into its name, so 8 gives "timestamp"; any code outside 0 to 10
     * yields "unknown" rather than an error.
     */
    protected String datumTypeToString(int type)
	{
		switch (type) {
		case 0:  return "boolean";
		case 1:  return "string";
		case 2:  return "short";
		case 3:  return "int";
		case 4:  return "long";
		case 5:  return "double";
		case 6:  return "date";
		case 7:  return "time";
		case 8:  return "timestamp";
		case 9:  return "blob";
		case 10: return "money";
		default: return "unknown";
		}
	}

    /**
     * Inverse of datumTypeToString. The match is exact and case-sensitive, so "Int" throws, and a
     * null type fails on compareTo with a NullPointerException. For example, "money" returns 10,
     * which datumTypeToString maps back to "money".
     */
    protected int stringToDatumType(String type) throws Exception
	{

		if (type.compareTo("boolean") == 0) {
			return 0;
		} else if (type.compareTo("string") == 0) {
			return 1;
		} else if (type.compareTo("short") == 0) {
			return 2;
		} else if (type.compareTo("int") == 0) {
			return 3;
		} else if (type.compareTo("long") == 0) {
			return 4;
		} else if (type.compareTo("double") == 0) {
			return 5;
		} else if (type.compareTo("date") == 0) {
			return 6;
		} else if (type.compareTo("time") == 0) {
			return 7;
		} else if (type.compareTo("timestamp") == 0) {
			return 8;
		} else if (type.compareTo("blob") == 0) {
			return 9;
		} else if (type.compareTo("money") == 0) {
			return 10;
		} else {
			throw new Exception("Illegal scalar data type: " + type);
		}
	}

    // Constraint codes: -1 none, 0 range, 1 enum
    protected int stringToConstraintType(String type) throws Exception
	{
		// Accepts only the exact lowercase names; anything else throws, including the "unknown"
		// that constraintTypeToString can return.
		if (type.compareTo("none") == 0) {
			return -1;
		} else if (type.compareTo("enum") == 0) {
			return 1;
		} else if (type.compareTo("range") == 0) {
			return 0;
		} else {
			throw new Exception("Illegal constraint type: " + type);
		}
	}

    /**
     * Codes outside -1 to 1 come back as "unknown", which stringToConstraintType would reject if
     * it were fed back in.
     */
    protected String constraintTypeToString(int type)
	{
		switch (type) {
		case -1: return "none";
		case 0:  return "range";
		case 1:  return "enum";
		default: return "unknown";
		}
	}

	// ------------------------------------------------------------

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

		// The cast throws ClassCastException if obj is not an IDatumAssetInstance.
		IDatumAssetInstance inst = ((IDatumAssetInstance)obj);

		switch(mMethod) {
		case gettype:
			setVar(ics, vIn, "VARNAME", datumTypeToString(inst.getType()));
			break;

		case settype:
			// The name is converted before setType is called, so an illegal name throws and the
			// instance keeps its current type.
			inst.setType(stringToDatumType(getRequiredString(vIn, "VALUE")));
			break;

		case getlength:
			setVar(ics, vIn, "VARNAME", Integer.toString(inst.getLength()));
			break;

		case setlength:
			// VALUE must be readable as an integer through getRequiredInteger.
			inst.setLength(getRequiredInteger(vIn, "VALUE"));
			break;

		case getnullallowed:
			setVar(ics, vIn, "VARNAME", inst.getNullAllowed() ?	"true" : "false");
			break;

		case setnullallowed:
			inst.setNullAllowed(getRequiredBoolean(vIn, "VALUE"));
			break;

		case getdefault:
			setVar(ics, vIn, "VARNAME", inst.getDefaultValue());
			break;

		case setdefault:
			// Default, range bounds, asset type and attribute name are read with plain
			// getValString rather than a required accessor, so these setters pass on whatever the
			// list holds for VALUE.
			inst.setDefaultValue(vIn.getValString("VALUE"));
			break;

		case getconstrainttype:
			setVar(ics, vIn, "VARNAME", constraintTypeToString(inst.getConstraintType()));
			break;

		case setconstrainttype:
			inst.setConstraintType(stringToConstraintType(getRequiredString(vIn, "VALUE")));
			break;

		case setconstraintvalues:
			// The whole LIST argument is handed over as the constraint values; addconstraintvalue
			// and deleteconstraintvalue change one value at a time.
			inst.setConstraintValues(getRequiredList(ics, vIn, "LIST"));
			break;

		case getconstraintvalues:
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),	inst.getConstraintValues());
			break;

		case addconstraintvalue:
			inst.addConstraintValue(getRequiredString(vIn, "VALUE"));
			break;

		case deleteconstraintvalue:
			inst.deleteConstraintValue(getRequiredString(vIn, "VALUE"));
			break;

		case getlowerrangevalue:
			setVar(ics, vIn, "VARNAME",	inst.getLowerRangeValue());
			break;

		case setlowerrangevalue:
			inst.setLowerRangeValue(vIn.getValString("VALUE"));
			break;

		case getupperrangevalue:
			setVar(ics, vIn, "VARNAME",	inst.getUpperRangeValue());
			break;

		case setupperrangevalue:
			inst.setUpperRangeValue(vIn.getValString("VALUE"));
			break;

		case getassettype:
			setVar(ics, vIn, "VARNAME",	inst.getAssetType());
			break;

		case setassettype:
			inst.setAssetType(vIn.getValString("VALUE"));
			break;

		case getattributename:
			setVar(ics, vIn, "VARNAME",	inst.getAttributeName());
			break;

		case setattributename:
			inst.setAttributeName(vIn.getValString("VALUE"));
			break;

		// Any code not matched above ends up here and is reported as an invalid tag method.
		default: throw new Exception("Invalid tag method!");
		}
		return null;
	}

	
	/*=====================================================================
	 * Base-class functions to connect names to integers.
	 */

	/**
	* Returns a hash of the strings and their method-selection integers.
	*/
	protected Hashtable getMethodHash() {
		return DatumAssetInstance.mMethods;
	}

}

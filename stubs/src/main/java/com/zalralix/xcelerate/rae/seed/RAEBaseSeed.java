package com.zalralix.xcelerate.rae.seed;

// Stand-in for the host platform's remote seed base. The host calls Execute(in, out); the seed's
// worker answers with its result code text, and the lists it adds go into out under their names,
// with the text under RESULT. Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.assetframework.seed.BaseSeed;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RAEBaseSeed
{
	protected static final String ERRNO = " errno: ";
	protected FTVAL raeCode;
	protected String EXCPMESG;
	protected String ERRMESG;
	private FTValList output;

	/** A seed's own work; a base with none answers nothing. */
	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
		return null;
	}

	public String Execute(FTValList vIn, FTValList vOut)
	{
		raeCode = new FTVAL();
		EXCPMESG = "";
		ERRMESG = "";
		output = vOut;
		String result = worker(HostICS.current(), vIn, null, new ftStatusCode());
		vOut.setValString("RESULT", result);
		return result;
	}

	protected Log getLog() { return LogFactory.getLog(getClass()); }

	/** Hands the list to the caller under the name given. */
	protected void addListToOutput(ICS ics, IList list, String name, String flags)
	{
		output.setValObject(name, list);
	}

	protected String getRequiredString(FTValList vIn, String name) throws Exception
	{
		return BaseSeed.getRequiredString(vIn, name);
	}

	protected String getOptionalString(FTValList vIn, String name) { return vIn.getValString(name); }

	protected int getOptionalInteger(FTValList vIn, String name, int def)
	{
		String v = vIn.getValString(name);
		return v == null ? def : Integer.parseInt(v);
	}

	protected boolean getOptionalBoolean(FTValList vIn, String name, boolean def)
	{
		String v = vIn.getValString(name);
		return v == null ? def : Boolean.valueOf(v.trim()).booleanValue();
	}

	protected IList getOptionalList(ICS ics, FTValList vIn, String name) throws Exception
	{
		return listNamed(ics, vIn.getValString(name), name);
	}

	protected IList getRequiredList(ICS ics, FTValList vIn, String name) throws Exception
	{
		getRequiredString(vIn, name);
		return getOptionalList(ics, vIn, name);
	}

	// The same readers over the current row of a list, whose name is given for the messages.

	protected String getRequiredString(IList row, String column, String listName) throws Exception
	{
		String v = getOptionalString(row, column, null);
		if (v == null || v.length() == 0)
			throw new Exception("Missing required column " + column + " in list " + listName);
		return v;
	}

	protected String getOptionalString(IList row, String column, String def)
	{
		try {
			String v = row.getValue(column);
			return v == null || v.length() == 0 ? def : v;
		} catch (NoSuchFieldException e) {
			return def;
		}
	}

	protected int getOptionalInt(IList row, String column, int def)
	{
		String v = getOptionalString(row, column, null);
		return v == null ? def : Integer.parseInt(v);
	}

	protected boolean getOptionalBoolean(IList row, String column, boolean def)
	{
		String v = getOptionalString(row, column, null);
		return v == null ? def : Boolean.valueOf(v.trim()).booleanValue();
	}

	protected float getRequiredFloat(IList row, String column, String listName) throws Exception
	{
		return Float.parseFloat(getRequiredString(row, column, listName));
	}

	/** The list named in the column of the current row, or null when the column is empty. */
	protected IList getOptionalList(ICS ics, IList row, String column, String listName) throws Exception
	{
		return listNamed(ics, getOptionalString(row, column, null), column + " of " + listName);
	}

	/** The registered list of that name; null for no name. */
	private static IList listNamed(ICS ics, String name, String argument) throws Exception
	{
		if (name == null)
			return null;
		IList list = ics.GetList(name);
		if (list == null)
			throw new Exception("No list named " + name + " (" + argument + ")");
		return list;
	}
}

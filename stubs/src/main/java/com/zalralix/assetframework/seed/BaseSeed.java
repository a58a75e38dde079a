package com.zalralix.assetframework.seed;

// Stand-in for the host platform's asset framework seed base. A seed is run either by the host's
// XML side, startTag(ics, args), which looks the METHOD argument up in getMethodHash(), or as a
// JSP tag, whose constructor calls setMethod and whose setters fill jspParams, by doTag(ics).
// A failing worker leaves its message in the log and an error number: its own, or -1.
// Not the host's code.

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;

import java.util.Hashtable;

public abstract class BaseSeed extends com.zalralix.basic.seed.BaseSeed
{
	protected FTValList jspParams = new FTValList();
	protected int mMethod;
	private com.zalralix.basic.seed.BaseSeed parent;

	protected abstract String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception;

	protected abstract Hashtable getMethodHash();

	public void setMethod(int method) { mMethod = method; }

	/** The tag this one is nested in, or null. */
	public com.zalralix.basic.seed.BaseSeed getBaseSeedParent() { return parent; }

	public void setBaseSeedParent(com.zalralix.basic.seed.BaseSeed parent) { this.parent = parent; }

	public int startTag(ICS ics, FTValList vIn)
	{
		String name = vIn.getValString("METHOD");
		Object m = name == null ? null : getMethodHash().get(name);
		if (m == null) {
			ics.SetErrno(-1);
			ics.LogMsg("Unknown tag method: " + name);
			return 0;
		}
		mMethod = ((Integer) m).intValue();
		return run(ics, vIn);
	}

	/** Runs the JSP tag with the attributes its setters were given. */
	public int doTag(ICS ics) { return run(ics, jspParams); }

	private int run(ICS ics, FTValList vIn)
	{
		ics.ClearErrno();
		try {
			worker(ics, vIn, new FTValList());
		} catch (Exception e) {
			if (ics.GetErrno() == 0)
				ics.SetErrno(-1);
			ics.LogMsg(getClass().getName() + ": " + e);
		}
		return 0;
	}

	public static String getRequiredString(FTValList vIn, String name) throws Exception
	{
		String v = vIn.getValString(name);
		if (v == null || v.length() == 0)
			throw new Exception("Missing required argument: " + name);
		return v;
	}

	protected String getOptionalString(FTValList vIn, String name) { return vIn.getValString(name); }

	protected String getOptionalString(FTValList vIn, String name, String def)
	{
		String v = vIn.getValString(name);
		return v == null ? def : v;
	}

	protected boolean getRequiredBoolean(FTValList vIn, String name) throws Exception
	{
		return toBoolean(name, getRequiredString(vIn, name));
	}

	protected boolean getOptionalBoolean(FTValList vIn, String name, boolean def) throws Exception
	{
		String v = vIn.getValString(name);
		return v == null ? def : toBoolean(name, v);
	}

	private static boolean toBoolean(String name, String v) throws Exception
	{
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes"))
			return true;
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no"))
			return false;
		throw new Exception("Argument " + name + " must be true or false: " + v);
	}

	protected int getRequiredInteger(FTValList vIn, String name) throws Exception { return Integer.parseInt(getRequiredString(vIn, name)); }
	protected long getRequiredLong(FTValList vIn, String name) throws Exception { return Long.parseLong(getRequiredString(vIn, name)); }
	protected float getRequiredFloat(FTValList vIn, String name) throws Exception { return Float.parseFloat(getRequiredString(vIn, name)); }

	protected int getOptionalInteger(FTValList vIn, String name, int def)
	{
		String v = vIn.getValString(name);
		return v == null ? def : Integer.parseInt(v);
	}

	protected long getOptionalLong(FTValList vIn, String name, long def)
	{
		String v = vIn.getValString(name);
		return v == null ? def : Long.parseLong(v);
	}

	protected double getOptionalDouble(FTValList vIn, String name, double def)
	{
		String v = vIn.getValString(name);
		return v == null ? def : Double.parseDouble(v);
	}

	/** The list registered under the name the argument gives; null when the argument is absent. */
	protected IList getOptionalList(ICS ics, FTValList vIn, String name) throws Exception
	{
		String listName = vIn.getValString(name);
		if (listName == null)
			return null;
		IList list = ics.GetList(listName);
		if (list == null)
			throw new Exception("No list named " + listName);
		return list;
	}

	protected IListBasic getOptionalListBasic(ICS ics, FTValList vIn, String name) throws Exception
	{
		return (IListBasic) getOptionalList(ics, vIn, name);
	}

	protected IList getRequiredList(ICS ics, FTValList vIn, String name) throws Exception
	{
		getRequiredString(vIn, name);
		return getOptionalList(ics, vIn, name);
	}

	/** The object stored under the name the argument gives, or null. */
	protected Object getOptionalObject(ICS ics, FTValList vIn, String name) throws Exception
	{
		String objName = vIn.getValString(name);
		return objName == null ? null : ics.GetObj(objName);
	}

	protected Object getRequiredObject(ICS ics, FTValList vIn, String name) throws Exception
	{
		String objName = getRequiredString(vIn, name);
		Object o = ics.GetObj(objName);
		if (o == null)
			throw new Exception("No object named " + objName);
		return o;
	}

	/** The object this tag works on, stored under NAME. */
	protected Object getObject(ICS ics, FTValList vIn) throws Exception { return getRequiredObject(ics, vIn, "NAME"); }

	protected void setObject(ICS ics, FTValList vIn, Object obj) throws Exception { ics.SetObj(getRequiredString(vIn, "NAME"), obj); }

	/** Sets the variable that the argument names. */
	protected void setVar(ICS ics, FTValList vIn, String name, String value) throws Exception
	{
		ics.SetVar(getRequiredString(vIn, name), value);
	}

	/** Sets the variable that the argument names, when the argument is given. */
	protected void setOptionalVar(ICS ics, FTValList vIn, String name, String value) throws Exception
	{
		String varName = vIn.getValString(name);
		if (varName != null)
			ics.SetVar(varName, value);
	}

	protected void setCounter(ICS ics, String name, int value) { ics.SetVar(name, Integer.toString(value)); }
}

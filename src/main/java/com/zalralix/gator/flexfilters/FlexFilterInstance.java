/*
 * Stores a flex filter asset: the name of a Java filter class plus a table of string arguments,
 * and hands both to that filter class for editing, filtering, dependency and attribute
 * description, and replication. The arguments move between request variables and the asset through
 * gather and scatter, which share one "arguments:Total" and "arguments:i:name/value" layout. They
 * are written after the superclass data during serialization. Every filter call copies the
 * arguments into a fresh FTValList, borrows a filter object from FilterFactory by class name and
 * returns it in a finally block, so the object is released even when the filter throws.
 */
package com.zalralix.gator.flexfilters;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.interfaces.FilterFactory;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class FlexFilterInstance extends com.zalralix.assetframework.common.TransactionalAssetInstance implements com.zalralix.gator.interfaces.IFlexFilterInstance
{
	/**
	 * Keys are argument names and values are argument values; gather, setArguments and
	 * copyFixAssetData each replace the whole content rather than merging into it.
	 */
	private Hashtable arguments = new Hashtable(); //of argname -> value (both Strings)
	
	private static final String VALUE = "value";

	/******************************************************************************************
	 * Constructors
	 *****************************************************************************************/
	public FlexFilterInstance(COM.FutureTense.Interfaces.ICS a_ics, String sAssetType)
	{
		this(a_ics, sAssetType, null);
	}

	public FlexFilterInstance(COM.FutureTense.Interfaces.ICS a_ics, String sAssetType, Long iID)
	{
		super(a_ics, sAssetType, iID);
		// The class field starts as an empty string until setJavaClass or copyFixAssetData
		// replaces it.
		set ("class", "");
	}
	
	/******************************************************************************************
	 * Implementations of the ComplexAsset methods
	 *****************************************************************************************/
	public void serializeMe(ObjectOutputStream x) throws IOException
	{
		//serialize anything of ours which isn't a FlexAsset here
		super.serializeMe(x);
		// Written after the superclass data, so deSerializeMe must read it back at this same
		// position in the stream.
		x.writeObject(this.arguments);
	}

	public void deSerializeMe(ObjectInputStream x) throws Exception
	{
		//de-serialize anything of ours which isn't a FlexAsset here
		super.deSerializeMe(x);
		// The order of reads must match the order of writes in serializeMe, or the cast gets the
		// wrong object.
		this.arguments = (Hashtable) x.readObject();
	}

	/******************************************************************************************
	 * Overrides from the IAssetInstance interface
	 *****************************************************************************************/

	public void copyFixAssetData(ICS ics, ComplexAsset    src, IReplicate replicate) throws AssetException
	{
		super.copyFixAssetData (ics, src, replicate);
		// The source must be a FlexFilterInstance; any other ComplexAsset fails this cast with
		// ClassCastException.
		FlexFilterInstance fft = (FlexFilterInstance) src;
		
		// Copy class and arguments
		
		setJavaClass(fft.getJavaClass());
		
		String filterid = fft.getAssetID();
		String classname = fft.getJavaClass();
		FTValList args = fft.getArgs();

		// With no class name there is no filter to translate the arguments, so the current table
		// is left as it is.
		if (classname != null) {
			
			IFilter filter = FilterFactory.getFilterInstance(ics, classname);
			try {
				// The filter maps each argument value to a name valid for the new asset type; the
				// base AbstractFlexFilter does this through getNewAssetNameForNewAssetType for
				// every non-null value.
				FTValList newArgs = filter.replicateArguments((IFilterEnvironment) this.assetManager, filterid, args, replicate);

				// The new table is built only after replicateArguments returns, so an exception
				// from the filter leaves the old arguments in place.
				arguments = new Hashtable();
				for(Enumeration enoom = newArgs.keys(); enoom.hasMoreElements();) {
					String key = (String) enoom.nextElement();
					String val = newArgs.getValString(key);
					
					// Hashtable rejects null values, so arguments the filter mapped to null are
					// dropped.
					if (val != null) {
						arguments.put(key, val);
					}
				}
			} 
			finally 
			{
				FilterFactory.freeFilterInstance(ics, classname, filter);
			}
		}
	}

	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		boolean rval = super.shareFixAssetData(ics, replicate);
		
		// Check references
		
		setJavaClass(getJavaClass());
		
		String filterid = getAssetID();
		String classname = getJavaClass();
		FTValList args = getArgs();

		if (classname != null) {
			
			IFilter filter = FilterFactory.getFilterInstance(ics, classname);
			try {
				// Only validates the stored argument names against replicate; the arguments are
				// not changed and the superclass result is returned unchanged.
				filter.checkArguments((IFilterEnvironment) this.assetManager, filterid, args, replicate);
			} 
			finally 
			{
				FilterFactory.freeFilterInstance(ics, classname, filter);
			}
		}
		return rval;
	}

	public void gather (COM.FutureTense.Interfaces.ICS  ctx,
			java.lang.String        sPrefix,
			boolean                 bExcludeMode,
			COM.FutureTense.Interfaces.FTValList list)
	{
		super.gather (ctx, sPrefix, bExcludeMode, list);
		sPrefix += ":";

		if (isAttrEnabled (list, bExcludeMode, "arguments") == true)
		{
			//	custom gather code
			try
			{
				// For example, with sPrefix "f" the count is read from "f:arguments:Total" and the
				// first row from "f:arguments:0:name" and "f:arguments:0:value".
				String  filterArrayPrefix = sPrefix + "arguments" + ":";
				String  sTemp = ctx.GetVar (filterArrayPrefix + "Total"); 
				// A missing or non-numeric Total throws NumberFormatException here, before clear
				// runs, so the existing arguments survive and the empty catch below ends the
				// method.
				int     iTotal = Integer.parseInt (sTemp);

				arguments.clear();
				for (int i = 0; i < iTotal; i++)
				{
					String name = ctx.GetVar(filterArrayPrefix + i + ":" + "name");
					String value = ctx.GetVar(filterArrayPrefix + i + ":" + "value");

					// A repeated name keeps its last value; rows missing a name or value are skipped.
					if (name != null && value != null) {
						arguments.put(name, value);
					}
				}
			}

			catch (NumberFormatException ex) {}
		}
	} 

	public void scatter (COM.FutureTense.Interfaces.ICS  ctx,
			java.lang.String        sPrefix,
			boolean                 bExcludeMode,
			COM.FutureTense.Interfaces.FTValList list)
	{
		super.scatter (ctx, sPrefix, bExcludeMode, list);
		String  fullPrefix = sPrefix + ":";

		//------------------------------------------------------------------
		//  arguments
		//------------------------------------------------------------------
		if (isAttrEnabled (list, bExcludeMode, "arguments") == true)
		{
			String  filterArrayPrefix = fullPrefix + "arguments" + ":";

			// Total is written first so that gather knows how many rows to read back.
			ctx.SetVar (filterArrayPrefix + "Total", Integer.toString (this.arguments.size()));

			int i = 0;
			// i advances in the loop header, so rows are numbered 0 to size minus 1 in Hashtable
			// enumeration order, which is not sorted.
			for(Enumeration e = this.arguments.keys(); e.hasMoreElements(); i++) {
				String name = (String) e.nextElement();
				String value = (String) this.arguments.get(name);

				ctx.SetVar(filterArrayPrefix + i + ":" + "name", name);
				ctx.SetVar(filterArrayPrefix + i + ":" + "value", value);
			}
		}
	}

	public String getJavaClass()
	{
		return get ("class");
	}

	public void setJavaClass(String x)
	{
		set ("class", x);
	}

	public IList getArguments() 
	{
		// One row per stored argument, filled with 0-based indices in Hashtable enumeration order.
		DoubleStringList dsl = new DoubleStringList(this.arguments.size(), "name", "value");
		
		int i = 0;
		for(Enumeration e = this.arguments.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = (String) this.arguments.get(name);

			dsl.setRow(i, name, value);
			
			i++;
		}
		return dsl;
	}

	public void setArguments(IList list) throws NoSuchFieldException
	{
		// The old table is cleared first, so an exception part way through leaves only the rows
		// read so far.
		this.arguments.clear();
		// moveToRow takes 1-based row numbers, hence i + 1; the loop ends at the first row it
		// cannot move to.
		for(int i = 0; list.moveToRow(3, i + 1); i++) {
			String name = list.getValue("name");
			String value = list.getValue("value");

			// Unlike gather, no null check is made, and Hashtable.put throws NullPointerException
			// for a null name or value.
			arguments.put(name, value);
		}
	}

	public String getEditURL(ICS ics) throws AssetException
	{
		FTValList args = getArgs();
		IUserManager userManager = UserManagerFactory.make(ics);
		
		String userid = userManager.getLoginUserID();
		
		// Login is checked before the class name, so a caller with no login user gets this error
		// even when the class is unset.
		if (userid == null) {
			ics.SetErrno(-12028);
			throw new AssetException("Not logged in");
		}

		String filterid = getAssetID();
		String classname = getJavaClass();
		
		if (classname == null) {
			// The error number is set on ics before throwing, so callers that check errno see the
			// failure as well as the exception.
			ics.SetErrno(-13050);
			throw new AssetException("Filter java class not yet set");
		}
		IFilter filter = FilterFactory.getFilterInstance(ics, classname);
		try {
			// The return value is computed before the finally block frees the filter; the base
			// AbstractFlexFilter returns null here.
			return filter.getFilterEditURL((IFilterEnvironment) this.assetManager, userid, filterid, args);
		}
		finally 
		{
			FilterFactory.freeFilterInstance(ics, classname, filter);
		}
	}

	public void filterAsset(ICS ics, IFilterableAssetInstance instance) throws AssetException
	{
		FTValList args = getArgs();
		String filterid = getAssetID();
		String classname = getJavaClass();
		
		if (classname == null) {
			ics.SetErrno(-13050);
			throw new AssetException("Filter java class not yet set");
		}
		
		IFilter filter = FilterFactory.getFilterInstance(ics, classname);
		try {
			
			// The filter receives the copy built by getArgs, so changes it makes to that list do
			// not reach this asset's arguments.
			filter.filterAsset((IFilterEnvironment) this.assetManager, filterid, args, instance);
			
		}
		finally 
		{
			FilterFactory.freeFilterInstance(ics, classname, filter);
		}
	}

	public void describeDerivedAttributes(ICS ics, String defTypeName, String groupDefTypeName, IFilterDescription descriptionObject) throws AssetException
	{
		FTValList args = getArgs();
		String filterid = getAssetID();
		String classname = getJavaClass();
		
		if (classname == null) {
			ics.SetErrno(-13050);
			throw new AssetException("Filter java class not yet set");
		}

		IFilter filter = FilterFactory.getFilterInstance(ics, classname);
		try {
			
			// In the base AbstractFlexFilter, each legal argument whose value resolves to a
			// non-empty attribute identifier is added to descriptionObject.
			filter.describeDerivedAttributes((IFilterEnvironment) this.assetManager, filterid, args, defTypeName, groupDefTypeName, descriptionObject);
			
		}
		finally 
		{
			FilterFactory.freeFilterInstance(ics, classname, filter);
		}
	}

	public void getFilterDeps(ICS ics, String assetTypeName, String groupTypeName, IFilterDependencies deps)
	throws AssetException
	{
		FTValList args = getArgs();
		String filterid = getAssetID();
		String classname = getJavaClass();
		
		if (classname == null) {
			ics.SetErrno(-13050);
			throw new AssetException("Filter java class not yet set");
		}
		
		IFilter filter = FilterFactory.getFilterInstance(ics, classname);
		try {
			
			// In the base AbstractFlexFilter, each such attribute identifier is recorded as an
			// existence dependency under the environment's attribute type.
			filter.getDependencies((IFilterEnvironment) this.assetManager, filterid, args, assetTypeName, groupTypeName, deps);
			
		}
		finally 
		{
			FilterFactory.freeFilterInstance(ics, classname, filter);
		}
	}
	
	private FTValList getArgs() 
	{
		// A new list is built on each call, so filters never hold a reference to the arguments
		// Hashtable.
		FTValList rval = new FTValList();
			
		for(Enumeration e = this.arguments.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			String value = (String) this.arguments.get(key);
			
			rval.setValString(key, value);
		}
		return rval;
	}
	
	public IList getLegalArguments(ICS ics) throws AssetException
	{
		String filterid = getAssetID();
		String classname = getJavaClass();
		
		if (classname == null) {
			ics.SetErrno(-13050);
			throw new AssetException("Filter java class not yet set");
		}
		
		IFilter filter = FilterFactory.getFilterInstance(ics, classname);
		
		try {
			FTValList args = filter.getLegalArguments((IFilterEnvironment) this.assetManager, filterid);
			
			DoubleStringList dsl = new DoubleStringList(args.size(), "name", "description");
			int i = 0;
			// sortedKeys puts rows in key order, unlike getArguments; each legal argument's value
			// becomes its description column.
			for(Enumeration e = args.sortedKeys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();
				
				dsl.setRow(i++, key, args.getValString(key));
			}
			
			return dsl;
		}
		finally 
		{
			FilterFactory.freeFilterInstance(ics, classname, filter);
		}
	}
	
	public IList getArgumentLegalValues(ICS ics, String argumentName) throws AssetException
	{
		String filterid = getAssetID();
		String classname = getJavaClass();
		
		if (classname == null) {
			ics.SetErrno(-13050);
			throw new AssetException("Filter java class not yet set");
		}
		
		IFilter filter = FilterFactory.getFilterInstance(ics, classname);
		
		try {
			String[] argvalues = filter.getArgumentLegalValues((IFilterEnvironment) this.assetManager, filterid, argumentName);
			// A null array yields a null list rather than an empty one; the base
			// AbstractFlexFilter always returns null.
			if (argvalues == null) return null;
			
			// A single VALUE column with one row per legal value, at the same index as in the
			// array.
			SingleStringList dsl = new SingleStringList(argvalues.length, VALUE);
			
			for (int i = 0; i < argvalues.length; i++) {
				
				dsl.setRow(i, argvalues[i]);
			}
			return dsl;
		}
		finally 
		{
			FilterFactory.freeFilterInstance(ics, classname, filter);
		}
	}
	
	
}

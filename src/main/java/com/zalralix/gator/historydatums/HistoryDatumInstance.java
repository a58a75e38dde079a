/*
 * Asset instance with attrname and category attributes plus a set of field asset ids held in a
 * FieldValuesC. These move to and from ICS variables through gather and scatter, between instances
 * through copyFrom and copyFixAssetData, and to and from streams through serializeMe and
 * deSerializeMe. Each of these calls the superclass first. Callers exchange fields as one-column
 * assetid lists.
 */
package com.zalralix.gator.historydatums;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.TransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IHistoryDatumInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HistoryDatumInstance extends TransactionalAssetInstance implements IHistoryDatumInstance
{


	protected FieldValuesC fieldValues;

	public HistoryDatumInstance(ICS cs, String typeName)
	{
		this(cs, typeName, null);
	}


	public HistoryDatumInstance(ICS cs, String typeName, Long id)
	{
		super(cs, typeName, id);
		fieldValues = new FieldValuesC();
		set("attrname", "");
		set("category", "");
	}

	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException
	{
		super.copyFixAssetData(ics, src, replicate);
		// src must be a HistoryDatumInstance or the cast throws ClassCastException; category is
		// copied here but attrname is not.
		HistoryDatumInstance hdi = (HistoryDatumInstance) src;
		set("category", hdi.get("category"));
		fieldValues.copyFixData(ics, hdi.fieldValues, replicate);
	}

	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		boolean rval = super.shareFixAssetData(ics, replicate);
		// Checks each field id reference, but the returned value reflects only the superclass
		// call.
		fieldValues.shareFixData(ics, replicate);
		return rval;
	}

	public void copyFrom(ICS ics, String assettype, String newname, String newpubid, ComplexAsset src, IReplicate replicate) throws AssetException
	{
		super.copyFrom(ics,assettype,newname,newpubid,src,replicate);
		// Field ids pass through a list round trip and are added to any ids this instance already
		// holds rather than replacing them.
		IList x = ((HistoryDatumInstance) src).fieldValues.makeList();
		try
		{
			fieldValues.readList(x);
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			// A missing assetid column sets errno -13050 and is rethrown as an AssetException.
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}
	}

	public void serializeMe(ObjectOutputStream x) throws IOException
	{
		super.serializeMe(x);
		x.writeObject(get("attrname"));
		x.writeObject(get("category"));
		// deSerializeMe reads and discards this marker before the FieldValuesC stream constructor
		// reads the version, count and ids written next.
		x.writeObject(new Boolean(true));
		fieldValues.writeObject(x);
	}

	public void deSerializeMe(ObjectInputStream x) throws Exception
	{
		super.deSerializeMe(x);
		set("attrname",(String)x.readObject() );
		set("category",(String)x.readObject());
		// Older data holds a FieldValues object; otherwise a marker precedes the FieldValuesC data
		Object o = x.readObject();
		// Any object other than a FieldValues, not only the Boolean marker, is taken to mean the
		// FieldValuesC format.
		if (o instanceof FieldValues)
			fieldValues = new FieldValuesC((FieldValues) o);
		else
			fieldValues = new FieldValuesC(x);
	}

	public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
	{
		super.gather(ics, sPrefix, excludeFlag, attrs);
		// With prefix hd, the values read are the variables hd:attrname and hd:category and the
		// list hd:Fields.
		String fullPrefix = sPrefix + ":";

		if (isAttrEnabled(attrs, excludeFlag, "attrname"))
			set("attrname", normalize(ics.GetVar(fullPrefix + "attrname")));
		if (isAttrEnabled(attrs, excludeFlag, "category"))
			set("category", normalize(ics.GetVar(fullPrefix + "category")));
		if (isAttrEnabled(attrs, excludeFlag, "Fields"))
		{
			IList l = ics.GetList(fullPrefix + "Fields");
			// An enabled Fields attribute always replaces the set, so an absent list clears all
			// fields.
			fieldValues = new FieldValuesC();
			if (l != null)
			{
				try
				{
					fieldValues.readList(l);
				}
				catch (NoSuchFieldException e)
				{}
			}
		}
	}

	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
	{
		super.scatter(ics, sPrefix, excludeFlag, attrs);
		String fullPrefix = sPrefix + ":";
		if (isAttrEnabled(attrs, excludeFlag, "category"))
			ics.SetVar(fullPrefix + "category", get("category"));
		if (isAttrEnabled(attrs, excludeFlag, "attrname"))
			ics.SetVar(fullPrefix + "attrname", get("attrname"));
		// The Fields list is built fresh from the set on each call, and only enabled attributes
		// are written.
		if (isAttrEnabled(attrs, excludeFlag, "Fields"))
			ics.RegisterList(fullPrefix + "Fields", fieldValues.makeList());

	}

	public void setCategory(String catName)
	{
		set("category", catName);
	}

	public String getCategory()
	{
		return get("category");
	}

	public void addField(String fieldName)
	{
		fieldValues.add(fieldName);
	}

	public void removeField(String fieldName)
	{
		fieldValues.remove(fieldName);
	}

	public IList getFields()
	{
		return fieldValues.makeList();
	}

	public void setFields(IList fields) throws NoSuchFieldException
	{
		// The set is cleared before reading, so if readList throws, it keeps only the rows read
		// before the failure.
		fieldValues.clearall();
		fieldValues.readList(fields);
	}

	public void clearFields()
	{
		fieldValues.clearall();
	}



}

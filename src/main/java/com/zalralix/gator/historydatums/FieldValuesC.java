/*
 * Keeps a set of asset id strings as Hashtable keys that map to themselves, and can be built from
 * FieldValues data. writeObject emits a version int, a count, then each id; the stream constructor
 * or readObject reads that back. copyFixData and shareFixData pass each id to ComplexAsset under
 * the HFields type during replication.
 */
package com.zalralix.gator.historydatums;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class FieldValuesC implements Serializable
{

	private static final long serialVersionUID = -5413202749851663804L;
	protected Hashtable hashtable;


	/**
	 * Written first by writeObject; both readers throw IOException on any other value before
	 * reading the count.
	 */
	protected static final int VERSION=1;

	public FieldValuesC()
	{
		hashtable = new Hashtable();
	}
	public FieldValuesC(ObjectInputStream is ) throws IOException, ClassNotFoundException
	{
		hashtable = new Hashtable();
		int version = is.readInt();
		if (version != VERSION)
			throw new IOException ("Bad version " + this.getClass().getName());
		int count = is.readInt();
		// count-- > 0 reads exactly count ids, and each one is stored as both key and value.
		while (count-- > 0)
		{ String x = (String)is.readObject();
			hashtable.put(x,x);
		}
	}

	/**
	 * Unlike the stream constructor, this adds to the existing entries rather than starting from
	 * an empty table.
	 */
	public void readObject(ObjectInputStream is )  throws IOException, ClassNotFoundException
	{
		int version = is.readInt();
		if (version != VERSION )
			throw new IOException ("Bad version "+ this.getClass().getName());
		int count = is.readInt();
		while (count-- > 0)
		{ String x = (String)is.readObject();
			hashtable.put(x,x);
		}
	}

	public void writeObject(ObjectOutputStream os) throws IOException
	{
		os.writeInt(VERSION);
		os.writeInt(hashtable.size());
		Enumeration enoom = hashtable.keys();
		while(enoom.hasMoreElements())
		{ String x = (String)enoom.nextElement();
			os.writeObject(x);
		}

	}

	public FieldValuesC(FieldValues oldItem)
	{
		hashtable = new Hashtable();
		IList x = oldItem.makeList();
		// Rows are visited from 1 upward until moveToRow returns false; a missing assetid column
		// leaves only the ids read so far.
		try {        for (int i = 0; x.moveToRow(3, i + 1); i++)
		{ String assetid= x.getValue("assetid");
			hashtable.put(assetid, assetid); }}
		catch (NoSuchFieldException E)
		{}
	}

	/**
	 * Replaces this set with the ids of fv, so entries already held are dropped first.
	 */
	public void copyFixData(ICS ics, FieldValuesC fv, IReplicate rep) throws AssetException
	{
		hashtable.clear();
		Enumeration enoom = fv.hashtable.keys();
		while (enoom.hasMoreElements())
		{
			String id = (String) enoom.nextElement();
			// Two source ids that map to the same value collapse into one entry, so the result can
			// be smaller than the source.
			String newvalue = ComplexAsset.mapAssetID("HFields", id, rep);
			hashtable.put(newvalue, newvalue);
		}
	}

	public void shareFixData(ICS ics, IReplicate rep) throws AssetException
	{
		Enumeration enoom = hashtable.keys();
		while (enoom.hasMoreElements())
		{
			String id = (String) enoom.nextElement();
			ComplexAsset.checkAssetRef(ics, "HFields", id, rep);
		}
	}

	public void readList(IList l) throws NoSuchFieldException
	{
		for (int i = 0; l.moveToRow(3, i + 1); i++)
		{
			String fieldName = l.getValue("assetid");
			add(fieldName);
		}
	}

	public IList makeList()
	{
		// Row order follows Hashtable key enumeration, not the order in which ids were added.
		SingleStringList ssl = new SingleStringList(hashtable.size(), "assetid");
		int i = 0;
		Enumeration enoom = hashtable.keys();
		while(enoom.hasMoreElements())
			ssl.setRow(i++, (String) enoom.nextElement());
		return ssl;
	}

	public void add(String fieldName)
	{
		hashtable.put(fieldName, fieldName);
	}

	public void remove(String fieldName)
	{
		hashtable.remove(fieldName);
	}

	public void clearall()
	{
		hashtable.clear();
	}
}

/*
 * Holds attribute values keyed by attribute id, with each id's values stored as an AttributeItem
 * in one Hashtable that every method reads or replaces. readNative rebuilds the whole set from a
 * row list in which several rows may share an attrid, and it loads binary data through the blob
 * service for blob-backed columns. setCgi, set and the setSingle methods each replace one
 * attribute, and a null or empty input removes that attribute instead. get, getall and
 * getAttribute read the table back.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.TC;
import com.zalralix.gator.interfaces.IBlobService;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class Attributes implements Serializable 
{
	private static final long serialVersionUID = -4109696917846893014L;
	/**
	 * Maps attribute id to its AttributeItem. Because it is a Hashtable, ids can't be null and
	 * iteration order is unspecified.
	 */
	private Hashtable attrhash = new Hashtable();
	private static final String VALUE = "value";
	private static final String URLVALUE = "urlvalue";
	private static final String ASSETID = "assetid";
	private static final String FILE = "file";
	private static final String CGI = "cgi";
	private static final String ATTRID = "attrid";
	private static final String URL = "url";
	private static final String BLOB = "blob";
	private static final String DERIVED = "derived";
	
	public Attributes()
	{
		
	}
	
	/**
	 * Replaces every stored attribute with those in list, in three passes over its rows. The first
	 * pass finds each id's data column and counts its rows, the second creates one item per id
	 * sized to that count, and the third fills each item in row order. Example: rows with attrid
	 * A, B, A give A two slots and B one, and A's rows land at index 0 and 1.
	 */
	public void readNative(IList list, IBlobService blobManager) throws AssetException, NoSuchFieldException
	{
		attrhash.clear();
		int i = 0;
		String attrID, columnName, column, value;
		// In the first pass tempHash holds per-id row counts, and in the third it holds the next
		// index to write; columnHash caches the data column chosen for each id.
		Hashtable tempHash = new Hashtable();
		Hashtable columnHash = new Hashtable();
		Integer x;
		while (list.moveToRow(3, i + 1))
		{
			attrID = list.getValue(ATTRID);
			columnName = (String) columnHash.get(attrID);
			// The column search is retried on later rows of the same id until one has a value. An
			// id that never finds a column gets no entry, and its values are later stored as empty
			// strings.
			if (columnName == null)		// first time
			{
				// try direct columns
				for (int k=0; k<list.numColumns(); k++)
				{
					column = list.getColumnName(k);
					if (column.equals(ATTRID)) continue;
					value = list.getValue(column);
					if (value != null && value.length() > 0)
					{
						columnName = column;
						break;
					}
				}
				// not found, try indirect columns
				if (columnName == null)
				{
					for (int k=0; k<list.numIndirectColumns(); k++)
					{
						column = list.getIndirectColumnName(k);
						// A leading @ is stripped from an indirect column name before its value is
						// read.
						if (column.substring(0, 1).equals("@"))
							column = column.substring(1);
						value = list.getValue(column);
						if (value != null && value.length() > 0)
						{
							columnName = column;
							break;
						}
					}
				}				
				if (columnName != null)
					columnHash.put(attrID, columnName);
			}

			x = (Integer) tempHash.get(attrID);
			int count = x == null ? 0 : x.intValue();
			count++;
			tempHash.put(attrID, new Integer(count));
			i++;
		}
		
		Enumeration e = tempHash.keys();
		while (e.hasMoreElements())
		{
			attrID = (String) e.nextElement();
			x = (Integer) tempHash.get(attrID);

			String dataColumn = (String) columnHash.get(attrID);
			AttributeItem ii;
			// An item is a URL item when its data column name starts with url, or starts with blob
			// and a blob service was given. Without a service, a blob column is stored as a plain
			// string.
			if ((dataColumn != null) && (dataColumn.length() >= URL.length()) && (dataColumn.substring(0, URL.length()).equals(URL)))
				ii = new AttributeItem(attrID, x.intValue(), true);
			else
				if ((blobManager != null) && (dataColumn != null) && (dataColumn.length() >= BLOB.length()) && (dataColumn.substring(0, BLOB.length()).equals(BLOB)))
					ii = new AttributeItem(attrID, x.intValue(), true);
				else
					ii = new AttributeItem(attrID, x.intValue(), false);
			attrhash.put(attrID, ii);
			tempHash.put(attrID, new Integer(0));
		}
		
		i = 0;
		while (list.moveToRow(3, i+1))
		{
			attrID = list.getValue(ATTRID);
			x = (Integer) tempHash.get(attrID);
			if (x != null)
			{
				int t = x.intValue();
				String dataColumn = (String) columnHash.get(attrID);
				AttributeItem ii = (AttributeItem) attrhash.get(attrID);
				value = null;
				byte[] fileValue = null;							
				if (dataColumn == null)
					value = "";
				else
					value = list.getValue(dataColumn);
				// For blob columns, the stored value is a key passed to the blob service, and the
				// urldata column of the returned list supplies both the bytes and the value kept.
				// Other URL columns take their bytes straight from the data column.
				if (ii.isURL())
				{
					if ((dataColumn != null) && (dataColumn.length() >= BLOB.length()) && (dataColumn.substring(0, BLOB.length()).equals(BLOB)))
					{
						IList binaryList = blobManager.readBinaryData(value);
						fileValue = binaryList.getFileData("urldata");
						value = binaryList.getValue("urldata");
						ii.addValue(t, value, fileValue);
					}
					else
					{
						fileValue = list.getFileData(dataColumn);
						ii.addValue(t, value, fileValue);
					}
				}
				else
					ii.addValue(t, value);
				tempHash.put(attrID, new Integer(t+1));
			}
			i++;
		}
	}

	/**
	 * Builds a urlvalue list with one row per row of list, pairing each file name with the bytes
	 * of the CGI variable named in that row's cgi column, then stores the list through set. A
	 * missing variable gives null bytes for its row.
	 */
	public void setCgi(TC ics, String attrID, IList list)
	   throws NoSuchFieldException
	{
		IList newList = null;
		FTVAL val;
		if (list != null)
		{
			FileValueList fv = new FileValueList(list.numRows(), URLVALUE);
			int i = 0;
			while (list.moveToRow(3, i+1))
			{
				String file = list.getValue(FILE);
				String cgiVarName = list.getValue(CGI);
				val = ics.GetCgi(cgiVarName);
				byte[] bytes = null;
				if (val != null)
				{
					// Type 65 values are cast to byte[]; any other type is cast to String and
					// encoded with the platform default charset.
					if (val.GetType() != 65)
						bytes = ((String)val.GetObj()).getBytes();
					else
						bytes = (byte[])(byte[])val.GetObj();
				}
				fv.setRow(i++, file, bytes);
			}
			newList = fv;
		}
		set(attrID, newList);
	}
   
	public void set(String attrID, IList list)  throws NoSuchFieldException
	{
		if (list == null || !list.hasData())
		{
			delete(attrID);
		}
		else
		{
			AttributeItem ii = new AttributeItem(attrID, list);
			attrhash.put(attrID, ii);
		}
	}
	
	/**
	 * A NoSuchFieldException from the item constructor is ignored, which leaves any earlier entry
	 * for the id in place.
	 */
	public void setSingle(String attrID, String string)
	{
		if (string == null)
		{
			delete(attrID);
			return;
		}
		SingleStringList vl = new SingleStringList(1, VALUE);
		vl.setRow(0, string);
		try
		{
			AttributeItem ii = new AttributeItem(attrID, vl);
			attrhash.put(attrID, ii);
		}
		catch (NoSuchFieldException e){};
	}
	
	public void setSingle(String attrID, String file, byte[] data)
	{
		if (data == null)
		{
			delete(attrID);
			return;
		}
		FileValueList vl = new FileValueList(1, URLVALUE);
		vl.setRow(0, file, data);
		try
		{
			AttributeItem ii = new AttributeItem(attrID, vl);
			attrhash.put(attrID, ii);
		}
		catch (NoSuchFieldException e){};
	}
	
	/**
	 * An unknown id yields an empty zero-row value list rather than null.
	 */
	public IList get(String attrID)
	   {
		  AttributeItem ii = (AttributeItem) attrhash.get(attrID);
		  if (ii != null)
			 return ii.getValue();
		  else
			 return new SingleStringList(0, VALUE);
	   }
	   
	public IList getall()
	   {
		  AssetList allList = new AssetList(attrhash.size());
		  Enumeration e = attrhash.keys();
		  int i = 0;
		  while (e.hasMoreElements())
		     allList.setRow(i++, (String) e.nextElement());
		  return allList;
	   }

	public void delete(String attrID)
	   {
		  attrhash.remove(attrID);
	   }
	   
	   public void setAttribute(AttributeItem item)
	   {
	   		attrhash.put(item.getAttributeID(), item);
	   }
	   
	   public AttributeItem getAttribute(String attrid)
	   {
	   		return (AttributeItem) attrhash.get(attrid);
	   }
}

/*
 * Keeps attribute values keyed by id, as Attributes does, except that each AttributeItemFolder can
 * also carry a folder name beside a file's name and bytes. readNative rebuilds the whole set from
 * one row list. readNormal and readURL instead add string or file rows keyed by assetid to what is
 * already stored, extending existing items so that new rows follow the old ones. setCgi, set and
 * the setSingle methods replace one attribute and delete it on null or empty input.
 * getAllNormalValues flattens every non-URL value into assetid/value rows, and all methods share
 * the one attrhash table.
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

public class AttributesFolder implements Serializable 
{
	private static final long serialVersionUID = -7455609615223503604L;
	private Hashtable attrhash = new Hashtable();
	private static final String VALUE = "value";
	private static final String URLVALUE = "urlvalue";
	private static final String ASSETID = "assetid";
	private static final String FILE = "file";
	private static final String CGI = "cgi";
	private static final String ATTRID = "attrid";
	private static final String URL = "url";
	private static final String BLOB = "blob";
	private static final String FOLDER = "folder";
	private static final String EMPTY = "";
	
	public AttributesFolder()
	{
	}
	
	
	/**
	 * Copies an Attributes by walking the ids returned from getall and wrapping each item. A
	 * NoSuchFieldException stops the copy silently, keeping the items already copied.
	 */
	public AttributesFolder(Attributes oldattr) {
		IList x = oldattr.getall();
		try{
			for (int i = 0; x.moveToRow(3, (i + 1) ); i++) {
				String attrid = x.getValue( VALUE ) ;
				AttributeItemFolder item = new AttributeItemFolder(oldattr.getAttribute(attrid));
				attrhash.put(attrid,item);
			}
		} catch (NoSuchFieldException e){}
	}
	
	/**
	 * Uses the same three-pass rebuild as Attributes.readNative, but file values also get a
	 * folder. Blob-backed rows take the folder from the folder column of the blob list, and other
	 * URL rows get an empty folder.
	 */
	public void readNative(IList list, IBlobService blobManager)
		throws AssetException, NoSuchFieldException
	{
		attrhash.clear();
		int i = 0;
		String attrID, columnName, column, value;
		Hashtable tempHash = new Hashtable();
		Hashtable columnHash = new Hashtable();
		Integer x;
		while (list.moveToRow(3, i + 1))
		{
			attrID = list.getValue(ATTRID);
			columnName = (String) columnHash.get(attrID);
			// The search repeats on later rows of the same id until some column has a value, and
			// the column found is cached for that id.
			if (columnName == null)		// first time
			{
				// try direct columns
				for (int k=0; k<list.numColumns(); k++)
				{
					column = list.getColumnName(k);
					if (column.equals("attrid")) continue;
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
			AttributeItemFolder ii;
			// The URL rule is that the column name starts with url, or starts with blob when a
			// blob service is present. Otherwise the values are stored as plain strings.
			if ((dataColumn != null) && (dataColumn.length() >= URL.length()) && (dataColumn.substring(0, URL.length()).equals(URL)))
				ii = new AttributeItemFolder(attrID, x.intValue(), true);
			else
				if ((blobManager != null) && (dataColumn != null) && (dataColumn.length() >= BLOB.length()) && (dataColumn.substring(0, BLOB.length()).equals(BLOB)))
					ii = new AttributeItemFolder(attrID, x.intValue(), true);
				else
					ii = new AttributeItemFolder(attrID, x.intValue(), false);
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
				AttributeItemFolder ii = (AttributeItemFolder) attrhash.get(attrID);
				value = null;
				byte[] fileValue = null;
				String folderValue = null;							
				if (dataColumn == null)
					value = EMPTY;
				else
					value = list.getValue(dataColumn);
				if (ii.isURL())
				{
					if ((dataColumn != null) && (dataColumn.length() >= BLOB.length()) && (dataColumn.substring(0, BLOB.length()).equals(BLOB)))
					{
						IList binaryList = blobManager.readBinaryData(value);
						fileValue = binaryList.getFileData("urldata");
						value = binaryList.getValue("urldata");
						// The folder comes from the same blob list as the bytes, so it matches the
						// key read from the data column.
						folderValue = binaryList.getValue(FOLDER);
						ii.addValue(t, value, fileValue, folderValue);
					}
					else
					{
						fileValue = list.getFileData(dataColumn);
						ii.addValue(t, value, fileValue, EMPTY);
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
	 * Adds string values from rows keyed by assetid, read from the value column, without clearing
	 * existing attributes. Rows are first counted per id. Each id then gets either a new non-URL
	 * item of that size or its existing item extended by that count, keeping whatever URL flag the
	 * existing item has. Example: three new rows for an existing id A are written at the index
	 * that extend returns and at the two indexes after it.
	 */
	public void readNormal(IList list) throws NoSuchFieldException
	{
		int i = 0;
		String attrID;
		Hashtable tempHash = new Hashtable();
		Integer x;
		while (list.moveToRow(3, i + 1))
		{
			attrID = list.getValue(ASSETID);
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
			AttributeItemFolder ii;
			ii = (AttributeItemFolder) attrhash.get(attrID);
			int startIndex = 0;
			if (ii == null)
			{
				ii = new AttributeItemFolder(attrID, x.intValue(), false);
				attrhash.put(attrID, ii);
			}
			else
			{
				startIndex = ii.extend(x.intValue());
				
			}
			// From here on, tempHash holds the next write index for each id rather than its row
			// count.
			tempHash.put(attrID, new Integer(startIndex));
		}
		
		i = 0;
		while (list.moveToRow(3, i+1))
		{
			attrID = list.getValue(ASSETID);

			x = (Integer) tempHash.get(attrID);
			int t = x.intValue();
			AttributeItemFolder ii = (AttributeItemFolder) attrhash.get(attrID);
			String value = list.getValue(VALUE);
			// Every id read here was placed in tempHash and attrhash by the earlier passes, so
			// neither lookup is null.
			ii.addValue(t, value);
			tempHash.put(attrID, new Integer(t+1));
			i++;
		}
	}

	
	/**
	 * Works like readNormal but for file rows. New items are created as URL items, and each row
	 * supplies the file name and bytes from urlvalue plus its folder column.
	 */
	public void readURL(IList list) throws NoSuchFieldException
	{
		int i = 0;
		String attrID;
		Hashtable tempHash = new Hashtable();
		Integer x;
		while (list.moveToRow(3, i + 1))
		{
			attrID = list.getValue(ASSETID);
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
			AttributeItemFolder ii;
			ii = (AttributeItemFolder) attrhash.get(attrID);
			int startIndex = 0;
			if (ii == null)
			{
				ii = new AttributeItemFolder(attrID, x.intValue(), true);
				attrhash.put(attrID, ii);
			}
			else
			{
				startIndex = ii.extend(x.intValue());
				
			}
			tempHash.put(attrID, new Integer(startIndex));
		}
		
		i = 0;
		while (list.moveToRow(3, i+1))
		{
			attrID = list.getValue(ASSETID);

			x = (Integer) tempHash.get(attrID);
			int t = x.intValue();
			AttributeItemFolder ii = (AttributeItemFolder) attrhash.get(attrID);
			String value = list.getValue(URLVALUE);
			byte[] bytes = list.getFileData(URLVALUE);
			String folder = list.getValue(FOLDER);
			ii.addValue(t, value, bytes, folder);
			tempHash.put(attrID, new Integer(t+1));
			i++;
		}
	}

	/**
	 * Builds a file list with urlvalue and folder columns, one row per row of list, pairing each
	 * file name and folder with the bytes of the CGI variable named in that row's cgi column, then
	 * stores it through set. A missing variable gives null bytes for its row, and a null list
	 * deletes the attribute.
	 */
	public void setCgi(TC ics, String attrID, IList list)
	   throws NoSuchFieldException
	{
		IList newList = null;
		FTVAL val;
		if (list != null)
		{
			FileValueStringList fv = new FileValueStringList(list.numRows(), URLVALUE, FOLDER);
			int i = 0;
			while (list.moveToRow(3, i+1))
			{
				String file = list.getValue(FILE);
				String cgiVarName = list.getValue(CGI);
				String folder = list.getValue(FOLDER);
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
				fv.setRow(i++, file, bytes, folder);
			}
			newList = fv;
		}
		set(attrID, newList);
	}
   
	/**
	 * A null list, or one without data, deletes the attribute rather than storing an empty item.
	 */
	public void set(String attrID, IList list)  throws NoSuchFieldException
	{
		if (list == null || !list.hasData())
		{
			delete(attrID);
		}
		else
		{
			AttributeItemFolder ii = new AttributeItemFolder(attrID, list);
			attrhash.put(attrID, ii);
		}
	}
	
	/**
	 * A null string deletes the attribute. A NoSuchFieldException from the item constructor is
	 * ignored, which leaves any earlier entry in place.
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
			AttributeItemFolder ii = new AttributeItemFolder(attrID, vl);
			attrhash.put(attrID, ii);
		}
		catch (NoSuchFieldException e){};
	}
	
	public void setSingle(String attrID, String file, byte[] data)
	{
		// Files stored without a folder get an empty folder name.
		setSingle(attrID, file, data, EMPTY);
	}
	
	/**
	 * Null data deletes the attribute even when a file name is given; otherwise a one-row
	 * urlvalue/folder list is stored.
	 */
	public void setSingle(String attrID, String file, byte[] data, String folder)
	{
		if (data == null)
		{
			delete(attrID);
			return;
		}
		FileValueStringList vl = new FileValueStringList(1, URLVALUE, FOLDER);
		vl.setRow(0, file, data, folder);
		try
		{
			AttributeItemFolder ii = new AttributeItemFolder(attrID, vl);
			attrhash.put(attrID, ii);
		}
		catch (NoSuchFieldException e){};
	}
	
	/**
	 * An unknown id yields an empty zero-row value list rather than null.
	 */
	public IList get(String attrID)
	   {
		  AttributeItemFolder ii = (AttributeItemFolder) attrhash.get(attrID);
		  if (ii != null)
			 return ii.getValue();
		  else
			 return new SingleStringList(0, VALUE);
	   }
	   


	/**
	 * Flattens every non-URL item into one list of assetid and value rows. A first pass counts
	 * values to size the list, and a second pass fills it. Both passes enumerate the same table,
	 * so they see the same items in the same order as long as the table is not changed in between.
	 */
	public IList getAllNormalValues()
	   {
		  Enumeration e = attrhash.elements();
		  AttributeItemFolder ii;
		  int rval = 0;
		  while (e.hasMoreElements())
		  {
		  	ii = (AttributeItemFolder) e.nextElement();
		  	if (!ii.isURL())
		  		rval += ii.countValues();
		  }
		  DoubleStringList rList = new DoubleStringList(rval, ASSETID, VALUE);
		  
		  e = attrhash.elements();
		  rval = 0;		  
		  while (e.hasMoreElements())
		  {
		  	ii = (AttributeItemFolder) e.nextElement();
		  	if (!ii.isURL())
		  	{
		  		String attrID = ii.getAttributeID();
		  		IList il = ii.getList();
  				String value;
		  		try
		  		{
		  			for (int i=0; il.moveToRow(3, i+1); i++)
	 				{
	 					value = il.getValue(VALUE);
	 					rList.setRow(rval++, attrID, value);
	 				}
	 			}
	 			catch (NoSuchFieldException e2) {}
		  	}
		  }
		  return rList;
	   }
	   



	/**
	 * Lists the attribute ids, one per row, in the Hashtable's unspecified order.
	 */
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
	   
   
	/**
	 * Stores the item under its own attribute id, replacing any item already stored with that id.
	 */
	public void setAttribute(AttributeItemFolder item)
	{
		attrhash.put(item.getAttributeID(), item);
	}
   
   
	public AttributeItemFolder getAttribute(String attrid)
	{
		return (AttributeItemFolder) attrhash.get(attrid);
	}
}

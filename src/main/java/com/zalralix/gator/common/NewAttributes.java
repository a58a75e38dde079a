/*
 * Holds an asset's attribute values in two tiers: a base table keyed by attribute id, and
 * per-filter tables keyed by filter id and then by attribute id. readNative rebuilds both tiers
 * from a row list in two passes: the first finds which column holds each attribute's data, and the
 * second reads the values. The set, setSingle and setCgi methods replace or delete whole items,
 * addAttribute appends values, and get and getMerged turn items back into lists. A null filter id
 * selects the base table, because every tier lookup goes through getDerivedHash.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.TC;
import com.zalralix.gator.interfaces.IBlobService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class NewAttributes implements Serializable
{
	private static final long serialVersionUID = -5532847554191693244L;
	/**
	 * Base tier of NewAttributeItem objects keyed by attribute id; replace, add, remove,
	 * checkPresent and getMerged read it directly.
	 */
	private Hashtable attrhash;
	/**
	 * Filter id mapped to a Hashtable of attribute id to NewAttributeItem; getDerivedHash creates
	 * these inner tables on first use.
	 */
	private Hashtable derivedAttrhash;
	private static final String VALUE = "value";
	private static final String URLVALUE = "urlvalue";
	private static final String ASSETID = "assetid";
	private static final String FILE = "file";
	private static final String CGI = "cgi";
	private static final String ATTRID = "attrid";
	private static final String URL = "url";
	private static final String BLOB = "blob";
	private static final String DERIVED = "derived";
	/**
	 * Used only as a throwaway key in copyFile, so that FTValList can build a BLOB-file FTVAL.
	 */
	private static final String DOH = "DOH!";
	private static final int MAX_COPY = 16384;

	public NewAttributes()
	{
		attrhash = new Hashtable();
		derivedAttrhash = new Hashtable();
	}

	/**
	 * Copies every attribute named by oldattr.getall(), whose "value" column holds the attribute
	 * id; a NoSuchFieldException ends the copy quietly and keeps the items already added.
	 */
	public NewAttributes(Attributes oldattr)
	{
		this();
		IList x = oldattr.getall();
		try
		{
			// Rows are addressed from 1, and the loop stops at the first row moveToRow cannot
			// reach.
			for (int i = 0; x.moveToRow(3, i + 1); i++)
			{
				String attrid = x.getValue(VALUE);
				NewAttributeItem ii = new NewAttributeItem(oldattr.getAttribute(attrid));
				attrhash.put(attrid, ii);
			}
		} catch (NoSuchFieldException ex)
		{
		}
	}
	
	/**
	 * Clears both tiers first, so the list fully replaces the current contents; lazyRead decides
	 * whether file data is copied now or left referring to the source.
	 */
	public void readNative(IListBasic list, IBlobService blobManager, boolean lazyRead) 
			throws AssetException, NoSuchFieldException
	{
		attrhash.clear();
		derivedAttrhash.clear();
		
		// Need to know the column the attribute data is stored in.
		int i = 0;
		// Caches attribute id to data column from the first pass, so the second pass reads each
		// row without rescanning columns.
		Hashtable columnHash = new Hashtable();
		boolean hasDerived = false;
		while (list.moveToRow(3, i + 1))
		{
			String attrID = list.getValue(ATTRID);
			String columnName = (String) columnHash.get(attrID);
			// Columns are scanned again on each row of an attribute until one row yields a
			// non-empty column.
			if (columnName == null)
			{
				int k = 0;
				// Direct columns: the last non-empty one wins because the loop does not break, and
				// a "derived" column only sets hasDerived.
				while (k < list.numColumns())
				{
					String column = list.getColumnName(k++);
					if (column.equals(ATTRID))
						continue;
					else if (column.equals(DERIVED))
						hasDerived = true;
					else
					{
						String value = list.getValue(column);
						if (value != null && value.length() > 0)
						{
							columnName = column;
						}
					}
				}
				if (columnName == null)
				{
					// Indirect columns are tried only when no direct column had data; the first
					// non-empty one wins, with a leading '@' stripped before the lookup.
					k = 0;
					while (k < list.numIndirectColumns())
					{
						String column = list.getIndirectColumnName(k++);
						if (column.substring(0, 1).equals("@"))
							column = column.substring(1);
						String value = list.getValue(column);
						if (value != null && value.length() > 0)
						{
							columnName = column;
							break;
						}
					}
				}
				// An attribute with no data in any column gets no entry and is read as "" in the
				// second pass.
				if (columnName != null)
				{
					columnHash.put(attrID, columnName);
				}
			}
			i++;
		}
		
		i = 0;
		while (list.moveToRow(3, i + 1))
		{
			String attrID = list.getValue(ATTRID);
			String filterID = null;
			if (hasDerived)
			{
				filterID = list.getValue(DERIVED);
				// An empty derived value counts as null, so that row goes to the base tier.
				if (filterID != null && filterID.length() == 0)
					filterID = null;
			}
			String dataColumn = (String) columnHash.get(attrID);
			Hashtable ht = getDerivedHash(filterID);
			NewAttributeItem ii = (NewAttributeItem) ht.get(attrID);
			if (ii == null)
			{
				// The first row for an attribute in a tier fixes the item's kind: a column
				// starting "url" (for example "urldata") makes a file-backed item, a column
				// starting "blob" does the same only when blobManager is given, and anything else
				// makes a plain string item.
				if (dataColumn != null && dataColumn.length() >= URL.length() &&
					 dataColumn.substring(0, URL.length()).equals(URL))
				{
					ii = new NewAttributeItem(attrID, null, 1, true);
				}
				else if (blobManager != null && dataColumn != null && 
							dataColumn.length() >= BLOB.length() &&
					 		dataColumn.substring(0, BLOB.length()).equals(BLOB))
				{
					ii = new NewAttributeItem(attrID, null, 1, true);
				}
				else
					ii = new NewAttributeItem(attrID, null, 1, false);
				ht.put(attrID, ii);
			}
			// Now read the actual stuff.
			String value = null;
			FTVAL fileValue = null;
			if (dataColumn == null)
				value = "";
			else
				value = list.getValue(dataColumn);
			// Items are only file-backed here when the column starts with "url" or, with a
			// blobManager, "blob", so blobManager is non-null in the blob branch.
			if (ii.isURL())
			{
				if (dataColumn != null && dataColumn.length() >= BLOB.length() &&
					 dataColumn.substring(0, BLOB.length()).equals(BLOB))
				{
					// The column value is a key; the blob service returns a list whose "urldata"
					// column supplies both the string and the file contents, and !lazyRead is
					// passed as its flag.
					IListBasic x2 = blobManager.readBinaryData(value, !lazyRead);
					fileValue = x2.getFileContents("urldata");
					value = x2.getValue("urldata");
					ii.addValue(value, fileValue);
				}
				else
				{
					fileValue = list.getFileContents(dataColumn);
					// A non-lazy read copies the file to a temp file so that the item no longer
					// depends on the list; if the copy fails, that row's value is skipped and only
					// a stack trace is printed.
					if (!lazyRead)
					{
						try
						{
							FTVAL newFileValue = copyFile(fileValue);
							ii.addValue(value, newFileValue);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
						ii.addValue(value, fileValue);
				}
			}
			else
				ii.addValue(value);
			i++;
		}
	}
	
	/**
	 * With no blob manager, "blob" columns are read as plain strings, and file data is read
	 * lazily.
	 */
	public void readNative(IListBasic list) throws AssetException, NoSuchFieldException
	{
		readNative(list, null, true);
	}
	
	/**
	 * Streams the input into a new temp file in 16384-byte chunks and wraps the path as a
	 * BLOB-file FTVAL; the output stream is closed before the input stream, even on failure.
	 */
	private static FTVAL copyFile(FTVAL input) throws Exception
	{
		InputStream is = input.getStream();
		try
		{
			File file = Utilities.createTempFile(true);
			String outputFile = file.getAbsolutePath();
			OutputStream os = new FileOutputStream(file);
			try
			{
				byte[] data = new byte[MAX_COPY];
				while (true)
				{
					int amt = is.read(data);
					if (amt == -1)
						break;
					os.write(data, 0, amt);
				}
				FTValList list = new FTValList();
				list.setValBLOBFile(DOH, outputFile);
				FTVAL val = list.getVal(DOH);
				return val;
			} finally
			{
				os.close();
			}
		} finally
		{
			is.close();
		}
	}

	/**
	 * Each row names a file and a CGI variable, and the variable's value is fetched from ics; a
	 * null list reaches set with null, which deletes the attribute.
	 */
	public void setCgi(TC ics, String filterID, String attrID, IList list)
			throws NoSuchFieldException
	{
		IListBasic newList = null;
		if (list != null)
		{
			FileValueList fv = new FileValueList(list.numRows(), URLVALUE);
			for (int i = 0; list.moveToRow(3, i + 1); i++)
			{
				String file = list.getValue(FILE);
				String cgiVarName = list.getValue(CGI);
				FTVAL val = ics.GetCgi(cgiVarName);
				fv.setRow(i, file, val);
			}
			newList = fv;
		}
		set(filterID, attrID, newList);
	}

	/**
	 * Returns the base table for null, otherwise the filter's table, creating and storing an empty
	 * one if it is missing, so even lookups and deletes leave an empty table behind.
	 */
	private Hashtable getDerivedHash(String filterID)
	{
		if (filterID == null)
			return attrhash;
		Hashtable x = (Hashtable) derivedAttrhash.get(filterID);
		if (x == null)
		{
			x = new Hashtable();
			derivedAttrhash.put(filterID, x);
		}
		return x;
	}

	/**
	 * Maps each row's memberColumn value to its newValueColumn value, or to itself when
	 * newValueColumn is null; a repeated member keeps the later row's value.
	 */
	private Hashtable readlist(IList stuff, String memberColumn, String newValueColumn) throws NoSuchFieldException
	{
		Hashtable ht = new Hashtable();
		for (int i = 0; stuff.moveToRow(3, i + 1); i++)
		{
			String memberValue = stuff.getValue(memberColumn);
			String newValue = memberValue;
			if (newValueColumn != null)
				newValue = stuff.getValue(newValueColumn);
			ht.put(memberValue, newValue);
		}
		return ht;
	}

	/**
	 * replace, add and remove act only on the base tier, and do nothing when the attribute is
	 * absent there.
	 */
	public void replace(String attrID, IList stuff) throws NoSuchFieldException
	{
		NewAttributeItem item = (NewAttributeItem) attrhash.get(attrID);
		if (item != null)
		{
			item.replace(readlist(stuff, "memberid", "newmemberid"));
		}
	}

	/**
	 * Looks only in the base tier; a missing attribute returns false.
	 */
	public boolean checkPresent(String attrID, String value)
	{
		NewAttributeItem item = (NewAttributeItem) attrhash.get(attrID);
		if (item != null)
		{
			return item.checkPresent(value);
		} else
			return false;
	}

	public void add(String attrID, IList stuff) throws NoSuchFieldException
	{
		NewAttributeItem item = (NewAttributeItem) attrhash.get(attrID);
		if (item != null)
		{
			item.add(readlist(stuff, "memberid", null));
		}
	}

	public void remove(String attrID, IList stuff) throws NoSuchFieldException
	{
		NewAttributeItem item = (NewAttributeItem) attrhash.get(attrID);
		if (item != null)
		{
			item.remove(readlist(stuff, "memberid", null));
		}
	}

	/**
	 * A null list or a list with no data deletes the attribute; otherwise the item is replaced as
	 * a whole, not merged.
	 */
	public void set(String filterID, String attrID, IListBasic list) throws NoSuchFieldException
	{
		if (list == null || !list.hasData())
			delete(filterID, attrID);
		else
		{
			NewAttributeItem ii = new NewAttributeItem(attrID, filterID, list);
			getDerivedHash(filterID).put(attrID, ii);
		}
	}	

	/**
	 * A null string deletes the attribute; a NoSuchFieldException from building the item leaves
	 * the previous item in place.
	 */
	public void setSingle(String filterID, String attrID, String string)
	{
		if (string == null)
			delete(filterID, attrID);
		else
		{
			SingleStringList vl = new SingleStringList(1, VALUE);
			vl.setRow(0, string);
			try
			{
				NewAttributeItem ii = new NewAttributeItem(attrID, filterID, vl);
				getDerivedHash(filterID).put(attrID, ii);
			} catch (NoSuchFieldException ex)
			{
			}
		}
	}

	/**
	 * Same as the string form, but builds a one-row file list; a null data value deletes the
	 * attribute.
	 */
	public void setSingle(String filterID, String attrID, String file, FTVAL data)
	{
		if (data == null)
			delete(filterID, attrID);
		else
		{
			FileValueList vl = new FileValueList(1, URLVALUE);
			vl.setRow(0, file, data);
			try
			{
				NewAttributeItem ii = new NewAttributeItem(attrID, filterID, vl);
				getDerivedHash(filterID).put(attrID, ii);
			} catch (NoSuchFieldException ex)
			{
			}
		}
	}

	/**
	 * The list type follows the item's kind; a missing attribute yields an empty string list
	 * rather than null.
	 */
	public IListBasic get(String filterID, String attrID)
	{
		NewAttributeItem ii = (NewAttributeItem) getDerivedHash(filterID).get(attrID);
		if (ii != null)
		{
			int count = ii.countValues();
			if (ii.isURL())
			{
				FileValueList rval = new FileValueList(count, URLVALUE);
				fillValues(ii, rval, 0);
				return rval;
			} else
			{
				SingleStringList rval = new SingleStringList(count, VALUE);
				fillValues(ii, rval, 0);
				return rval;
			}
		}
		return new SingleStringList(0, VALUE);
	}

	/**
	 * Two passes: the first sums the value counts and picks a file list if any tier's item is
	 * file-backed, and the second fills base values first, then each filter tier in Hashtable
	 * enumeration order. For example, two base values plus one file value under a filter give a
	 * three-row FileValueList.
	 */
	public IListBasic getMerged(String attrID)
	{
		int count = 0;
		boolean isURL = false;
		NewAttributeItem ii = (NewAttributeItem) attrhash.get(attrID);
		if (ii != null)
		{
			count += ii.countValues();
			isURL |= ii.isURL();
		}
		Enumeration enoom = derivedAttrhash.elements();
		while (enoom.hasMoreElements())
		{
			Hashtable ht = (Hashtable) enoom.nextElement();
			ii = (NewAttributeItem) ht.get(attrID);
			if (ii != null)
			{
				count += ii.countValues();
				isURL |= ii.isURL();
			}
		}
		int i = 0;
		if (isURL)
		{
			FileValueList rval = new FileValueList(count, URLVALUE);
			ii = (NewAttributeItem) attrhash.get(attrID);
			if (ii != null)
			{
				i = fillValues(ii, rval, i);
			}
			enoom = derivedAttrhash.elements();
			while (enoom.hasMoreElements())
			{
				Hashtable ht = (Hashtable) enoom.nextElement();
				ii = (NewAttributeItem) ht.get(attrID);
				if (ii != null)
				{
					i = fillValues(ii, rval, i);
				}
			}
			return rval;
		} else
		{
			SingleStringList rval = new SingleStringList(count, VALUE);
			ii = (NewAttributeItem) attrhash.get(attrID);
			if (ii != null)
			{
				i = fillValues(ii, rval, i);
			}
			enoom = derivedAttrhash.elements();
			while (enoom.hasMoreElements())
			{
				Hashtable ht = (Hashtable) enoom.nextElement();
				ii = (NewAttributeItem) ht.get(attrID);
				if (ii != null)
				{
					i = fillValues(ii, rval, i);
				}
			}
			return rval;
		}
	}

	/**
	 * Returns the next free row, so calls can be chained to append tiers one after another.
	 */
	private static int fillValues(NewAttributeItem item, SingleStringList dsl, int index)
	{
		int count = item.countValues();
		for (int i = 0; i < count; i++)
			dsl.setRow(index++, item.getStringValue(i));
		return index;
	}

	private static int fillValues(NewAttributeItem item, FileValueList dsl, int index)
	{
		int count = item.countValues();
		for (int i = 0; i < count; i++)
			dsl.setRow(index++, item.getStringValue(i),
					item.getFileValue(i));
		return index;
	}

	/**
	 * The order of attribute ids follows Hashtable key enumeration and is not stable.
	 */
	public IList getall(String filterID)
	{
		Hashtable ht = getDerivedHash(filterID);
		AssetList allList = new AssetList(ht.size());
		Enumeration e = ht.keys();
		int i = 0;
		while (e.hasMoreElements())
			allList.setRow(i++, (String) e.nextElement());
		return allList;
	}

	private int fillList(DoubleStringList allList, Hashtable ht, int index, String filter)
	{
		Enumeration e = ht.keys();
		while (e.hasMoreElements())
		{
			String attrid = (String) e.nextElement();
			allList.setRow(index++, attrid, filter);
		}
		return index;
	}
	
	/**
	 * Sizes the list from all tiers first, then writes one row per attribute and tier; base-tier
	 * rows carry "" as the filter.
	 */
	public IListBasic getTotal()
	{
		int count = attrhash.size();
		Enumeration e = derivedAttrhash.elements();
		while (e.hasMoreElements())
		{
			Hashtable ht = (Hashtable) e.nextElement();
			count += ht.size();
		}
		DoubleStringList allList = new DoubleStringList(count, ASSETID, DERIVED);
		int index = 0;
		index = fillList(allList, attrhash, index, "");
		e = derivedAttrhash.keys();
		while (e.hasMoreElements())
		{
			String filter = (String) e.nextElement();
			Hashtable ht = (Hashtable) derivedAttrhash.get(filter);
			index = fillList(allList, ht, index, filter);
		}
		return allList;
	}

	public void delete(String filterID, String attrID)
	{
		getDerivedHash(filterID).remove(attrID);
	}

	/**
	 * Stores the item under its own filter id and attribute id, replacing any item already there.
	 */
	public void setAttribute(NewAttributeItem item)
	{
		String filter = item.getFilterID();
		getDerivedHash(filter).put(item.getAttributeID(), item);
	}

	public NewAttributeItem getAttribute(String filterID, String attrid)
	{
		return (NewAttributeItem) getDerivedHash(filterID).get(attrid);
	}

	/**
	 * A null filter id clears the base tier, not the filter tiers.
	 */
	public void clear(String filterID)
	{
		getDerivedHash(filterID).clear();
	}

	public void clearDerived()
	{
		derivedAttrhash.clear();
	}

	/**
	 * Appends one value and creates a string item if none exists; an existing item keeps its kind.
	 */
	public void addAttribute(String filterID, String attrID, String attrValue)
	{
		Hashtable ht = getDerivedHash(filterID);
		NewAttributeItem ni = (NewAttributeItem) ht.get(attrID);
		if (ni == null)
		{
			ni = new NewAttributeItem(attrID, filterID, 1, false);
			ht.put(attrID, ni);
		}
		ni.addValue(attrValue);
	}

	/**
	 * Appends one value with file data, creating a file-backed item if none exists.
	 */
	public void addAttribute(String filterID, String attrID, String attrValue, 
			FTVAL attrBytes)
	{
		Hashtable ht = getDerivedHash(filterID);
		NewAttributeItem ni = (NewAttributeItem) ht.get(attrID);
		if (ni == null)
		{
			ni = new NewAttributeItem(attrID, filterID, 1, true);
			ht.put(attrID, ni);
		}
		ni.addValue(attrValue, attrBytes);
	}
}

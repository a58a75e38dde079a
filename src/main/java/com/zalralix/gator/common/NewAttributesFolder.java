/*
 * Keeps an asset's attribute values as NewAttributeItemFolder objects keyed by attribute id. One
 * table holds the unfiltered values and a separate table holds each filter id's derived values.
 * getDerivedHash turns a filter id into its table, with null meaning the base table, and nearly
 * every read and write goes through it. Values come in through the converting constructors,
 * readNative or the set and add methods, and go out as lists built by get, getMerged, getall and
 * getTotal. URL attributes carry file contents and a folder beside each string value.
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

/** management object for the set of attributes of an asset
*/
public class NewAttributesFolder implements Serializable
{
	private static final long serialVersionUID = -1914195924661086507L;
	/** global hash of items by attribute id */
	private Hashtable attrhash = new Hashtable();
	/** hash by filter of hash by attribute id */
	private Hashtable derivedAttrhash = new Hashtable();
	/** column name */
	private final static String VALUE = "value";
	/** column name */
	private final static String URLVALUE = "urlvalue";
	/** column name */
	private final static String ASSETID = "assetid";
	/** column name */
	private final static String FILE = "file";
	/** column folder of AttributeFolders */
	private final static String FOLDER = "folder";
	/** column name */
	private final static String CGI = "cgi";
	/** column name */
	private final static String ATTRID = "attrid";
	/** column name prefix */
	private final static String URL = "url";
	/**
	 * Column name prefix; such columns hold blob references only when readNative is given a blob
	 * service.
	 */
	private final static String BLOB = "blob";
	/** column name */
	private final static String DERIVED = "derived";

	/**
	 * Used as the value for rows with no data column, as the folder in setCgi and as the filter
	 * label of base attributes in getTotal.
	 */
	private final static String EMPTY = "";
	
	public NewAttributesFolder() {}

/**
* wraps around Attributes
*/
	public NewAttributesFolder(Attributes oldattr)
	{
		// Each row's value column names an attribute, whose wrapped copy goes into the base table;
		// no filter tables are created.
		IList x = oldattr.getall();
		try {
			// Rows are numbered from 1 and the loop ends when moveToRow finds no such row; a
			// missing value column ends the copy but keeps the attributes read so far.
			for(int i=0; x.moveToRow(3,i+1);i++) {
				String attrid = x.getValue(VALUE);
				NewAttributeItemFolder item = new NewAttributeItemFolder(oldattr.getAttribute(attrid));
				attrhash.put(attrid,item);
			}
		} catch (NoSuchFieldException ugh) {}
	}

/**
* wraps around AttributesFolder
*/
	public NewAttributesFolder(AttributesFolder oldattr)
	{
		IList x = oldattr.getall();
		try {
			// Same row walk and early stop as the Attributes constructor.
			for(int i=0;x.moveToRow(3,i+1);i++) {
				String attrid = x.getValue(VALUE);
				NewAttributeItemFolder item = new NewAttributeItemFolder(oldattr.getAttribute(attrid));
				attrhash.put(attrid,item);
			}
		} catch (NoSuchFieldException ugh) {}
	}

	/**
* wraps around NewAttributes
*/
	public NewAttributesFolder(NewAttributes oldattr)
	{
		IList x = oldattr.getTotal();
		try {
			for(int i=0;x.moveToRow(3,i+1);i++) {
				String attrid = x.getValue(ASSETID);
				String filterid = x.getValue(DERIVED);
				// An empty filter id counts as no filter, so the attribute goes into the base
				// table rather than a table keyed by the empty string.
				if(filterid!=null&&filterid.length()==0) filterid = null;
				NewAttributeItemFolder item = new NewAttributeItemFolder(oldattr.getAttribute(filterid,attrid));
				getDerivedHash(filterid).put(attrid,item);
			}
		} catch (NoSuchFieldException ugh) {}
	}

/**
* read from a database list. For each attribute the last non-empty data column is used,
* falling back to the indirect columns.
* Columns starting with url, or with blob when a blob service is given, hold URL data.
* Blob columns are read through the blob service, which returns the resource name
* in the urldata column.
*/
	public void readNative(IListBasic list, IBlobService blobManager) throws AssetException,NoSuchFieldException
	{
		// Fixed at false, so non-blob URL values are always copied to temporary files and blob
		// data is read with true as the second argument.
		boolean lazyRead = false;
		attrhash.clear();
		derivedAttrhash.clear();
		final int VAL_TABLE = 3;
		int i;
		// Maps attribute id to its chosen data column, so every row of an attribute is read from
		// the same column.
		Hashtable columnHash = new Hashtable();
		boolean hasDerived = false;
		// First pass: choose a data column per attribute. Columns are scanned in order and each
		// non-empty one overrides the previous, so the last wins; for example, a row with value
		// "x" and urlvalue "f.txt" selects urlvalue.
		for(i=0;list.moveToRow(VAL_TABLE,i+1);i++) {
			String attrID = list.getValue(ATTRID);
			String columnName = (String) columnHash.get(attrID);
			if(columnName==null) {
				for(int k=0;k<list.numColumns();) {
					String column = list.getColumnName(k++);
					if(column.equals(ATTRID)) continue;
					// The derived column is never data, but seeing it means rows carry filter ids.
					if(column.equals(DERIVED)) {
						hasDerived = true;
						continue;
					}
					String value = list.getValue(column);
					if(value!=null&&value.length()>0) {
						columnName = column;
					}
				}
				// Fallback to indirect columns, where the first non-empty one wins and a leading
				// "@" is dropped before reading.
				if(columnName==null) {
					for(int k=0;k<list.numIndirectColumns();) {
						String column = list.getIndirectColumnName(k++);
						if(column.substring(0,1).equals("@")) {
							column = column.substring(1);
						}
						String value = list.getValue(column);
						if(value!=null&&value.length()>0) {
							columnName = column;
							break;
						}
					}
				}
				// An attribute with no non-empty column is not cached, so its later rows are
				// scanned again; if none succeeds, its data column stays null.
				if(columnName!=null) columnHash.put(attrID,columnName);
			} 
		}
		// Second pass: build the items. Since the column map is complete by now, each attribute
		// uses one column for all its rows.
		for(i=0;list.moveToRow(VAL_TABLE,i+1);i++) {
			String attrID = list.getValue(ATTRID);
			String filterID = null;
			if(hasDerived) {
				filterID = list.getValue(DERIVED);
				if(filterID!=null&&filterID.length()==0) filterID = null;
			}
			String dataColumn = (String) columnHash.get(attrID);
			Hashtable ht = getDerivedHash(filterID);
			NewAttributeItemFolder ii = (NewAttributeItemFolder) ht.get(attrID);
			// The item's kind is fixed when it is created. For example, a "blobdata" column with
			// no blob service gives a string item, so the blob reference is kept as plain text.
			if(ii==null) {
				if(dataColumn!=null&&dataColumn.length()>=URL.length()&&dataColumn.substring(0,URL.length()).equals(URL)) {
					ii = new NewAttributeItemFolder(attrID,null,1,true);
				} else if(blobManager!=null&&dataColumn!=null&&dataColumn.length()>=BLOB.length()&&dataColumn.substring(0,BLOB.length()).equals(BLOB)) {
					ii = new NewAttributeItemFolder(attrID,null,1,true); 
				} else {
					ii = new NewAttributeItemFolder(attrID,null,1,false); 					
				}
				ht.put(attrID,ii);
			}
			String value = null;
			FTVAL fileValue = null;
			String folderValue = null;
			// With no data column the row still adds a value, the empty string.
			if(dataColumn==null) value = EMPTY;
			else value = list.getValue(dataColumn);
			if(ii.isURL()) {
				// The blob branch can only be reached with a blob service, because blob columns
				// make URL items only when one is given. The stored reference is passed to the
				// service, whose result supplies the string, the file contents from urldata, and
				// the folder.
				if(dataColumn!=null&&dataColumn.length()>=BLOB.length()&&dataColumn.substring(0,BLOB.length()).equals(BLOB)) {
					// Read the blob data and populate attributes.
					IListBasic x2 = blobManager.readBinaryData(value, !lazyRead);
					fileValue = x2.getFileContents ("urldata");
					value = x2.getValue("urldata");
					folderValue = x2.getValue("folder");
					ii.addValue(value,fileValue,folderValue);
				} else {
					// The file contents are copied to a temporary file, and the stored value
					// points at that copy rather than at the list's own contents.
					fileValue = list.getFileContents(dataColumn);
					folderValue = null;
					if(!lazyRead) {
						try {
							// If the copy fails, reading stops with an exception so that no
							// value is silently lost.
							FTVAL newFileValue = copyFile(fileValue);
							ii.addValue(value,newFileValue,folderValue);
						} catch (Exception ee) {
							ee.printStackTrace();
							throw new AssetException("Could not copy file for attribute "+attrID);
						}
					} else {
						ii.addValue(value,fileValue,folderValue);
					}
				}
			} else {
				// Repeated rows for one attribute and filter add further values to the same item.
				ii.addValue(value);
			}
		} 
	}

/**
* read from a database list without a blob service
*/
	public void readNative(IListBasic list) throws AssetException,NoSuchFieldException
	{
		// Without a service, blob-prefixed columns are read as plain strings.
		readNative(list,null);
	}
	
	/**
	 * Streams the input into a new temporary file in COPY_SIZE chunks, then wraps the file path as
	 * a BLOB value. The finally blocks close the output file and, even if creating the temporary
	 * file fails, the input stream.
	 */
	private static FTVAL copyFile(FTVAL input)
		throws Exception
	{
		InputStream is = input.getStream();
		try {
			File file = Utilities.createTempFile(true);
			final String outputFile = file.getAbsolutePath();
			OutputStream os = new FileOutputStream(file);
			try {
				byte data[] = new byte[COPY_SIZE];
				while(true) {
					// read returns -1 at the end, and a short read writes only the bytes it
					// returned.
					int amt = is.read(data);
					if(amt==-1) break;
					os.write(data,0,amt);
				}
				FTValList list = new FTValList();
				// A throwaway list is the only way shown here to build a file-backed FTVAL; DOH is
				// just its key.
				list.setValBLOBFile(DOH, outputFile);
				return list.getVal(DOH);
			} finally {
				os.close();
			}
		} finally {
			is.close();
		}
	}
/**
* sets the value of an attribute from an IList containing file/cgi pairs
*/
	public void setCgi(TC ics, String filterID,String attrID, IList list)
		throws NoSuchFieldException 
	{
		// A null list leaves newList null, so set deletes the attribute.
		IListBasic newList = null;
		if(list!=null) {
			FileValueStringList fv = new FileValueStringList(list.numRows(),URLVALUE,FOLDER);
			for(int i=0;list.moveToRow(3,i+1);i++) {
				String file = list.getValue(FILE);
				String cgiVarName = list.getValue(CGI);
				FTVAL val = ics.GetCgi(cgiVarName);
				// Each row's file name becomes the string value and the named request variable
				// supplies the data; the folder is left empty.
				fv.setRow(i,file,val,EMPTY);
			}
			newList = fv;
		}
		set(filterID,attrID,newList);
	}

/** get the hash for a filter id
*/
	private Hashtable getDerivedHash(String filterID)
	{
		// Filter tables are created on demand, so even a lookup or delete with an unknown filter
		// id adds an empty table, which getMerged and getTotal then iterate over.
		if(filterID==null) return attrhash;
		Hashtable x = (Hashtable) derivedAttrhash.get(filterID);
		if(x==null) {
			x = new Hashtable();
			derivedAttrhash.put(filterID,x);
		}
		return x;
	}
/** read a list into a hash of strings
*/
	private Hashtable readlist(IList stuff, String memberColumn, String newValueColumn)
		throws NoSuchFieldException
	{
		// Maps each member to its new value, or to itself when newValueColumn is null; if a member
		// appears twice, the later row wins.
		Hashtable ht = new Hashtable();
		for(int i=0;stuff.moveToRow(3,i+1);i++) {
			String memberValue = stuff.getValue(memberColumn);
			String newValue = memberValue;
			if(newValueColumn!=null) newValue = stuff.getValue(newValueColumn);
			ht.put(memberValue,newValue);
		}
		return ht;
	}

/** replace members of a multiply valued attribute
*/
	public void replace(String attrID,IList stuff)
		throws NoSuchFieldException
	{
		// Works only on the base table; filter tables are untouched and an unknown attribute is
		// silently ignored.
		NewAttributeItemFolder item = (NewAttributeItemFolder) attrhash.get(attrID);
		if(item!=null) {
			item.replace(readlist(stuff,"memberid","newmemberid"));
		}
	}

/** check if a member is present in a multiply valued attribute
*/
	public boolean checkPresent(String attrID,String value)
	{
		// Looks only at the base table.
		NewAttributeItemFolder item = (NewAttributeItemFolder) attrhash.get(attrID);
		if(item!=null) {
			return item.checkPresent(value);
		} else {
			return false;
		}
	}

/** add members to a multiply valued attribute
*/
	public void add(String attrID,IList stuff)
		throws NoSuchFieldException
	{
		NewAttributeItemFolder item = (NewAttributeItemFolder) attrhash.get(attrID);
		if(item!=null) {
			item.add(readlist(stuff,"memberid",null));
		}
	}

/** remove members from a multiply valued attribute
*/
	public void remove(String attrID,IList stuff)
		throws NoSuchFieldException
	{
		NewAttributeItemFolder item = (NewAttributeItemFolder) attrhash.get(attrID);
		if(item!=null) {
			item.remove(readlist(stuff,"memberid",null));
		}
	}

/** set the value of an attribute
* @param filterID filter id if any, or null
* @param list the members. if null or empty is passed, the entire attribute is deleted
*/
	public void set(String filterID, String attrID,IListBasic list)
			throws NoSuchFieldException
	{
		// Replaces any existing item outright instead of merging into it.
		if(list!=null&&list.hasData()) {
			NewAttributeItemFolder ii = new NewAttributeItemFolder(attrID,filterID,list);
			getDerivedHash(filterID).put(attrID,ii);
		} else {
			delete(filterID,attrID);
		}
	}
	
	public void setSingle(String filterID,String attrID,String string) {
		// A null string deletes the attribute; a field error while building the item is swallowed,
		// so the previous value stays.
		if(string==null) {
			delete(filterID,attrID);
		} else {
			SingleStringList vl = new SingleStringList(1,VALUE);
			vl.setRow(0,string);
			try {
				NewAttributeItemFolder ii = new NewAttributeItemFolder(attrID,filterID,vl);
				getDerivedHash(filterID).put(attrID,ii);
			} catch (NoSuchFieldException ugh) {}
		}
	}

	public void setSingle(String filterID,String attrID,String file, FTVAL data, String folder) {
		// Null data deletes the attribute even when a file name is given.
		if(data==null) {
			delete(filterID,attrID);
		} else {
			FileValueStringList vl = new FileValueStringList(1,URLVALUE,FOLDER);
			vl.setRow(0,file,data,folder);
			try {
				NewAttributeItemFolder ii = new NewAttributeItemFolder(attrID,filterID,vl);
				getDerivedHash(filterID).put(attrID,ii);
			} catch (NoSuchFieldException ugh) {}
		}
	}

/** get the value of an attribute
*/
	public IListBasic get(String filterID,String attrID)
	{
		// Returns a new list in the item's kind; an unknown attribute gives an empty string list,
		// never null.
		NewAttributeItemFolder ii = (NewAttributeItemFolder) getDerivedHash(filterID).get(attrID);
		if(ii!=null) {
			int count = ii.countValues();
			if(ii.isURL()) {
				FileValueStringList rval = new FileValueStringList(count,URLVALUE,FOLDER);
				fillValues(ii,rval,0);
				return rval;
			} else {
				SingleStringList rval = new SingleStringList(count,VALUE);
				fillValues(ii,rval,0);
				return rval;
			}
		} else {
			return new SingleStringList(0,VALUE);
		}
	}

	public IListBasic getMerged(String attrID)
	{
		// Two passes over the same tables. The first counts values and picks the list kind, which
		// is URL if any table's item is URL. The second fills the list base first, then filters in
		// enumeration order. For example, base with 2 values and filter f with 1 URL value gives a
		// 3-row FileValueStringList with f in row 2.
		int count = 0;
		boolean isURL = false;
		NewAttributeItemFolder ii = (NewAttributeItemFolder) attrhash.get(attrID);
		if(ii!=null) {
			count += ii.countValues();
			isURL |= ii.isURL();
		}
		Enumeration enoom = derivedAttrhash.elements();
		while(enoom.hasMoreElements()) {
			Hashtable ht = (Hashtable) enoom.nextElement();
			ii = (NewAttributeItemFolder) ht.get(attrID);
			if(ii!=null) {
				count += ii.countValues();
				isURL |= ii.isURL();
			}
		}
		int i = 0;
		if(isURL) {
			FileValueStringList rval = new FileValueStringList(count,URLVALUE,FOLDER);
			ii = (NewAttributeItemFolder) attrhash.get(attrID);
			if(ii!=null) 
				i = fillValues(ii,rval,i);
			enoom = derivedAttrhash.elements();
			while(enoom.hasMoreElements()) {
				Hashtable ht = (Hashtable) enoom.nextElement();
				ii = (NewAttributeItemFolder) ht.get(attrID);
				if(ii!=null) i = fillValues(ii,rval,i);
			}
			return rval;
		} else {
			SingleStringList rval = new SingleStringList(count,VALUE);
			ii = (NewAttributeItemFolder) attrhash.get(attrID);
			if(ii!=null) i = fillValues(ii,rval,i);
			enoom = derivedAttrhash.elements();
			while(enoom.hasMoreElements()) {
				Hashtable ht = (Hashtable) enoom.nextElement();
				ii = (NewAttributeItemFolder) ht.get(attrID);
				if(ii!=null) i = fillValues(ii,rval,i);
			}
			return rval;
		}
	}

/** copy values from a NewAttributeItemFolder to a SingleStringList
*/
	private static int fillValues(NewAttributeItemFolder item, SingleStringList dsl, int index)
	{
		// Returns the next free row, so calls can be chained into one list.
		int count = item.countValues();
		for(int i=0;i<count;i++) {
			dsl.setRow(index++,item.getStringValue(i));
		}
		return index;
	}

/** copy values from a NewAttributeItemFolder to a FileValueStringList
*/
	private static int fillValues(NewAttributeItemFolder item, FileValueStringList dsl, int index)
	{
		// Same chaining as the string version, also copying file contents and folder.
		int count = item.countValues();
		for(int i=0;i<count;i++) {
			dsl.setRow(index++,item.getStringValue(i),item.getFileValue(i),item.getFolderValue(i));
		}
		return index;
	}

/** get a list of all attributes with values
* @return an AssetList of attribute IDs
*/
	public IList getall(String filterID) {
		// Ids come out in hashtable order, not sorted.
		Hashtable ht = getDerivedHash(filterID);
		AssetList allList = new AssetList(ht.size());
		Enumeration e = ht.keys();
		int i = 0;
		while(e.hasMoreElements()) {
			allList.setRow(i++,(String) e.nextElement());
		}
		return allList;
	}

/** fill a DoubleStringList with all items from a Hashtable of NewAttributeItemFolder's
*/
	private int fillList(DoubleStringList allList, Hashtable ht, int index, String filter)
	{
		Enumeration e = ht.keys();
		while(e.hasMoreElements()) {
			String attrid = (String) e.nextElement();
			allList.setRow(index++,attrid,filter);
		}
		return index;
	}
	
/** get an IList of assetid+filterids
*/
	public IListBasic getTotal()
	{
		// Sizes the list first from all tables, then fills base rows with an empty filter followed
		// by each filter's rows.
		int count = attrhash.size();
		Enumeration e = derivedAttrhash.elements();
		while(e.hasMoreElements()) {
			Hashtable ht = (Hashtable) e.nextElement();
			count += ht.size();
		}
		DoubleStringList allList = new DoubleStringList(count,ASSETID,DERIVED);
		int index = 0;
		index = fillList(allList,attrhash,index,EMPTY);
		e = derivedAttrhash.keys();
		while(e.hasMoreElements()) {
			String filter = (String) e.nextElement();
			Hashtable ht = (Hashtable) derivedAttrhash.get(filter);
			index = fillList(allList,ht,index,filter);
		}
		return allList;
	}
	
/** delete an attribute
*/

	public void delete(String filterID, String attrID)
	{
		// Removing an absent attribute does nothing.
		getDerivedHash(filterID).remove(attrID);
	}

	public void setAttribute(NewAttributeItemFolder item) {
		// The table is chosen by the item's own filter id, and any item already stored under that
		// attribute is replaced.
		String filter = item.getFilterID();
		getDerivedHash(filter).put(item.getAttributeID(),item);
	}
	
	public NewAttributeItemFolder getAttribute(String filterID, String attrid) {
		return (NewAttributeItemFolder) getDerivedHash(filterID).get(attrid);
	}
	
/** clear all attribute values of a filter
*/
	public void clear(String filterID)
	{
		// For a filter id this empties its table but keeps it registered; for null it empties the
		// base table.
		getDerivedHash(filterID).clear();
	}
	
	public void clearDerived()
	{
		// Drops every filter table and leaves the base table as it is.
		derivedAttrhash.clear();
	}

	public void addAttribute(String filterID, String attrID, String attrValue)
	{
		// Creates a string item if none exists and then appends, so repeated calls build a
		// multi-valued attribute.
		Hashtable ht = getDerivedHash(filterID);
		NewAttributeItemFolder ni = (NewAttributeItemFolder) ht.get(attrID);
		if(ni==null) {
			ni = new NewAttributeItemFolder(attrID,filterID,1,false);
			ht.put(attrID,ni);
		}
		ni.addValue(attrValue);	
	}
	
	public void addAttribute(String filterID, String attrID, String attrValue, FTVAL attrBytes, String folder)
	{
		// Same append as the string version, but a newly created item holds URL data with file
		// contents and folder.
		Hashtable ht = getDerivedHash(filterID);
		NewAttributeItemFolder ni = (NewAttributeItemFolder) ht.get(attrID);
		if(ni==null) {
			ni = new NewAttributeItemFolder(attrID,filterID,1,true);
			ht.put(attrID,ni);
		}
		ni.addValue(attrValue,attrBytes,folder);
	}
	
	/** buffer size for copying uploaded files */
	private final static int COPY_SIZE = 16*1024;
	/**
	 * Key used only inside copyFile's throwaway list.
	 */
	private final static String DOH = "DOH!";
}

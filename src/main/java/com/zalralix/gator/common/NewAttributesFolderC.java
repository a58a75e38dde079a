/*
 * Holds one asset's attribute values in memory. Plain attributes sit in one table keyed by
 * attribute ID, and derived attributes sit in one such table per filter ID. Values come in through
 * readNative from a row list, through the set, add and remove methods, or through constructors
 * that convert older holders; they go out as lists through get, getMerged, getTotal and getall.
 * writeObject produces a version-tagged stream that the stream constructors and readObject read
 * back, and both sides must use the same fileNameOnly choice. copyFixData rebuilds items with IDs
 * mapped through an IReplicate, while shareFixData only checks references, and both look up
 * attribute definitions through a BaseFlexManager.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.EmbeddedLink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewAttributesFolderC implements Serializable
{
  private static final long serialVersionUID = 4444540692010707419L;
  
  /**
   * Plain attributes: attribute ID to NewAttributeItemFolderC. getDerivedHash(null) returns this
   * table, so every filter-aware method reaches it with a null filter ID.
   */
  protected Hashtable attrhash;
  /**
   * Filter ID to a table shaped like attrhash. Tables are added lazily by getDerivedHash, whose
   * lookup creates one for any filter ID it has not seen.
   */
  protected Hashtable derivedAttrhash;
  protected static final String VALUE = "value";
  protected static final String URLVALUE = "urlvalue";
  protected static final String ASSETID = "assetid";
  protected static final String FILE = "file";
  protected static final String FOLDER = "folder";
  protected static final String CGI = "cgi";
  protected static final String ATTRID = "attrid";
  protected static final String URL = "url";
  protected static final String BLOB = "blob";
  protected static final String DERIVED = "derived";
  protected static final String ORDINAL = "ordinal";
  protected static final String CS_OWNERID = "cs_ownerid";
  protected static final String EMPTY = "";
  protected static final String DOH = "DOH!";
  protected static final int MAX_COPY = 16384;
  protected static final int VERSION = 1;
  
  /**
   * Starts with both tables empty; every other constructor calls this first, so neither table is
   * null afterwards.
   */
  public NewAttributesFolderC()
  {
    this.attrhash = new Hashtable();
    this.derivedAttrhash = new Hashtable();
  }
  
  /**
   * Reads the layout written by writeObject(ObjectOutputStream): an int version that must be 1,
   * the plain table, then a count followed by that many filter ID and table pairs. Items are read
   * with the one-argument item constructor, so a stream written with a fileNameOnly flag needs the
   * two-argument constructor instead.
   */
  public NewAttributesFolderC(ObjectInputStream is) throws IOException, ClassNotFoundException
  {
    this();
    
    int version = is.readInt();
    if (version != 1) {
      throw new IOException("Bad version " + getClass().getName());
    }
    // Replaces the empty table made by this() instead of filling it.
    this.attrhash = readHash(is);
    
    // A count of zero, or a negative one, fails the count-- > 0 test at once, so no filter tables
    // are read.
    int count = is.readInt();
    while (count-- > 0)
    {
      String filterID = (String)is.readObject();
      Hashtable ht = readHash(is);
      this.derivedAttrhash.put(filterID, ht);
    }
  }
  
  /**
   * Same layout as the one-argument stream constructor, but each item is read with fileNameOnly,
   * which must match the flag given to writeObject when the stream was written.
   */
  public NewAttributesFolderC(ObjectInputStream is, boolean fileNameOnly) throws IOException, ClassNotFoundException
  {
    this();
    
    int version = is.readInt();
    if (version != 1) {
      throw new IOException("Bad version " + getClass().getName());
    }
    this.attrhash = readHash(is, fileNameOnly);
    
    int count = is.readInt();
    while (count-- > 0)
    {
      String filterID = (String)is.readObject();
      Hashtable ht = readHash(is, fileNameOnly);
      
      this.derivedAttrhash.put(filterID, ht);
    }
  }
  
  /**
   * Reloads this existing object from a stream. The plain table is replaced, while each filter
   * table read is put into the current derivedAttrhash, so a filter ID already present is
   * overwritten and other filter tables already present remain.
   */
  public void readObject(ObjectInputStream is)
    throws IOException, ClassNotFoundException
  {
    int version = is.readInt();
    if (version != 1) {
      throw new IOException("Bad version " + getClass().getName());
    }
    this.attrhash = readHash(is);
    
    int count = is.readInt();
    while (count-- > 0)
    {
      String filterID = (String)is.readObject();
      Hashtable ht = readHash(is);
      
      this.derivedAttrhash.put(filterID, ht);
    }
  }
  
  /**
   * Writes version 1, the plain table, then the number of filter tables followed by each filter ID
   * and its table. The count is written before the keys are walked, so the tables must not change
   * during the call or the reader gets a count that does not match the pairs.
   */
  public void writeObject(ObjectOutputStream os)
    throws IOException
  {
    os.writeInt(1);
    writeHash(this.attrhash, os);
    
    os.writeInt(this.derivedAttrhash.size());
    Enumeration enoom = this.derivedAttrhash.keys();
    while (enoom.hasMoreElements())
    {
      String filterID = (String)enoom.nextElement();
      os.writeObject(filterID);
      
      Hashtable ht = (Hashtable)this.derivedAttrhash.get(filterID);
      writeHash(ht, os);
    }
  }
  
  /**
   * Same layout as writeObject(os), with fileNameOnly passed down to each item; read it back with
   * the two-argument constructor or readHash.
   */
  public void writeObject(ObjectOutputStream os, boolean fileNameOnly)
    throws IOException
  {
    os.writeInt(1);
    writeHash(this.attrhash, os, fileNameOnly);
    
    os.writeInt(this.derivedAttrhash.size());
    Enumeration enoom = this.derivedAttrhash.keys();
    while (enoom.hasMoreElements())
    {
      String filterID = (String)enoom.nextElement();
      os.writeObject(filterID);
      
      Hashtable ht = (Hashtable)this.derivedAttrhash.get(filterID);
      writeHash(ht, os, fileNameOnly);
    }
  }
  
  /**
   * One table is written as its size, then each attribute ID as an object followed by the item's
   * own form. Keys are cast to String, so every key must be a String. The order follows Hashtable
   * enumeration, which readers do not depend on because they rebuild a Hashtable.
   */
  protected static void writeHash(Hashtable ht, ObjectOutputStream os)
    throws IOException
  {
    os.writeInt(ht.size());
    Enumeration enoom = ht.keys();
    while (enoom.hasMoreElements())
    {
      String attrid = (String)enoom.nextElement();
      os.writeObject(attrid);
      
      NewAttributeItemFolderC item = (NewAttributeItemFolderC)ht.get(attrid);
      item.writeObject(os);
    }
  }
  
  protected static void writeHash(Hashtable ht, ObjectOutputStream os, boolean fileNameOnly)
    throws IOException
  {
    os.writeInt(ht.size());
    Enumeration enoom = ht.keys();
    while (enoom.hasMoreElements())
    {
      String attrid = (String)enoom.nextElement();
      os.writeObject(attrid);
      
      NewAttributeItemFolderC item = (NewAttributeItemFolderC)ht.get(attrid);
      item.writeObject(os, fileNameOnly);
    }
  }
  
  /**
   * Inverse of writeHash: it reads the size, then that many ID and item pairs; if the stream
   * repeats an ID, the last item read wins.
   */
  protected static Hashtable readHash(ObjectInputStream is)
    throws IOException, ClassNotFoundException
  {
    Hashtable rval = new Hashtable();
    int count = is.readInt();
    while (count-- > 0)
    {
      String attrid = (String)is.readObject();
      NewAttributeItemFolderC item = new NewAttributeItemFolderC(is);
      rval.put(attrid, item);
    }
    return rval;
  }
  
  protected static Hashtable readHash(ObjectInputStream is, boolean fileNameOnly)
    throws IOException, ClassNotFoundException
  {
    Hashtable rval = new Hashtable();
    int count = is.readInt();
    while (count-- > 0)
    {
      String attrid = (String)is.readObject();
      NewAttributeItemFolderC item = new NewAttributeItemFolderC(is, fileNameOnly);
      rval.put(attrid, item);
    }
    return rval;
  }
  
  /**
   * Converts an older holder by walking the rows of its getTotal list, each naming an attribute ID
   * in "assetid" and a filter ID in "derived", and copying that item into the matching table here.
   */
  public NewAttributesFolderC(NewAttributesFolder oldattr)
  {
    this();
    
    IList x = oldattr.getTotal();
    try
    {
      // Rows are 1-based, and the loop ends when moveToRow returns false, so an empty list
      // converts nothing.
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        String attrid = x.getValue("assetid");
        String filterid = x.getValue("derived");
        // getTotal writes "" for plain attributes; turning that into null sends the item to
        // attrhash through getDerivedHash.
        if ((filterid != null) && (filterid.length() == 0)) {
          filterid = null;
        }
        NewAttributeItemFolder olditem = oldattr.getAttribute(filterid, attrid);
        
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(olditem);
        
        Hashtable ht = getDerivedHash(filterid);
        ht.put(attrid, item);
      }
    }
    catch (NoSuchFieldException e)
    {
      // A missing column ends the loop at that row; the error is only logged, and the items
      // converted so far stay.
      getLog().info("Unexpected NoSuchFieldException", e);
    }
  }
  
  /**
   * Converts a holder without filters: each row's "value" column is an attribute ID, and every
   * item goes into attrhash.
   */
  public NewAttributesFolderC(Attributes oldattr)
  {
    this();
    
    IList x = oldattr.getall();
    try
    {
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        String attrid = x.getValue("value");
        
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(oldattr.getAttribute(attrid));
        
        this.attrhash.put(attrid, item);
      }
    }
    catch (NoSuchFieldException e)
    {
      getLog().info("Unexptected NoSuchFieldException", e);
    }
  }
  
  /**
   * Same conversion as the Attributes constructor, reading the "value" column of getall and
   * filling attrhash only.
   */
  public NewAttributesFolderC(AttributesFolder oldattr)
  {
    this();
    
    IList x = oldattr.getall();
    try
    {
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        String attrid = x.getValue("value");
        
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(oldattr.getAttribute(attrid));
        
        this.attrhash.put(attrid, item);
      }
    }
    catch (NoSuchFieldException e)
    {
      getLog().info("Unexpected NoSuchFieldException", e);
    }
  }
  
  /**
   * Same walk as the NewAttributesFolder constructor: getTotal rows give attribute and filter IDs,
   * and a "" filter ID is sent to the plain table.
   */
  public NewAttributesFolderC(NewAttributes oldattr)
  {
    this();
    
    IList x = oldattr.getTotal();
    try
    {
      for (int i = 0; x.moveToRow(3, i + 1); i++)
      {
        String attrid = x.getValue("assetid");
        String filterid = x.getValue("derived");
        if ((filterid != null) && (filterid.length() == 0)) {
          filterid = null;
        }
        NewAttributeItemFolderC item = new NewAttributeItemFolderC(oldattr.getAttribute(filterid, attrid));
        
        Hashtable ht = getDerivedHash(filterid);
        ht.put(attrid, item);
      }
    }
    catch (NoSuchFieldException e)
    {
      getLog().info("Unexpected NoSuchFieldException", e);
    }
  }
  
  /**
   * Copies every item of oldHash into newHash, with attribute and filter IDs mapped through
   * replicate. Attribute definitions are fetched from srcmgr in one call for all distinct IDs.
   * Each value is then copied as is, remapped as an asset ID, or rewritten through EmbeddedLink,
   * depending on that definition and on whether the item is file-valued.
   */
  protected static void copyAttrs(ICS ics, Hashtable newHash, Hashtable oldHash, String attributeType, String filterType, BaseFlexManager srcmgr, IReplicate replicate)
    throws AssetException
  {
    Enumeration enoom = oldHash.elements();
    // attrHash serves first as a set of distinct IDs (each ID mapped to itself), then is cleared
    // and reused as an ID-to-definition map.
    Hashtable attrHash = new Hashtable();
    while (enoom.hasMoreElements())
    {
      NewAttributeItemFolderC item = (NewAttributeItemFolderC)enoom.nextElement();
      String attrid = item.getAttributeID();
      attrHash.put(attrid, attrid);
    }
    String[] ids = new String[attrHash.size()];
    int i = 0;
    enoom = attrHash.elements();
    while (enoom.hasMoreElements()) {
      ids[(i++)] = ((String)enoom.nextElement());
    }
    IAttributeData[] ais = srcmgr.getAttributes(ids);
    attrHash.clear();
    // IDs for which srcmgr returns no definition leave ai null below, which takes the plain copy
    // path.
    for (i = 0; i < ais.length; i++) {
      attrHash.put(ais[i].getID(), ais[i]);
    }
    enoom = oldHash.elements();
    while (enoom.hasMoreElements())
    {
      NewAttributeItemFolderC item = (NewAttributeItemFolderC)enoom.nextElement();
      
      IAttributeData ai = (IAttributeData)attrHash.get(item.getAttributeID());
      
      NewAttributeItemFolderC newItem = new NewAttributeItemFolderC(ComplexAsset.mapAssetID(attributeType, item.getAttributeID(), replicate), ComplexAsset.mapAssetID(filterType, item.getFilterID(), replicate), item.countValues(), item.isURL());
      try
      {
        for (i = 0; i < item.countValues(); i++) {
          // The first branch covers no definition, type 8, or an embedded type other than 1; only
          // the remaining case passes values through EmbeddedLink.Replicate.
          if ((ai == null) || (ai.getType() == 8) || (ai.getEmbeddedType() != 1))
          {
            if (item.isURL())
            {
              // File-valued items get a fresh temporary copy of each file through copyFile rather
              // than sharing the source FTVAL.
              newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i), copyFile(item.getFileValue(i)), item.getFolderValue(i));
            }
            else if ((ai != null) && (ai.getType() == 8))
            {
              // For type 8 definitions each string value is itself an asset ID, mapped using the
              // asset type from the definition.
              newItem.addValue(ComplexAsset.mapAssetID(ai.getAssetType(), item.getStringValue(i), replicate), item.getOrdinalValue(i));
            }
            else
            {
              newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i));
            }
          }
          else if (item.isURL())
          {
            EmbeddedLink link = new EmbeddedLink(ics, item.getFileValue(i));
            FTValList list = new FTValList();
            // The replicated link text becomes an FTVAL by storing it under the scratch key "DOH!"
            // in a throwaway FTValList and reading it back.
            list.setValString("DOH!", link.Replicate(replicate));
            newItem.addValue(item.getStringValue(i), item.getOrdinalValue(i), list.getVal("DOH!"), item.getFolderValue(i));
          }
          else
          {
            EmbeddedLink link = new EmbeddedLink(ics, item.getStringValue(i));
            newItem.addValue(link.Replicate(replicate), item.getOrdinalValue(i));
          }
        }
        // The item is stored only after all its values copy; a failure leaves out this item but
        // keeps items already added to newHash.
        newHash.put(newItem.getAttributeID(), newItem);
      }
      catch (AssetException e)
      {
        // AssetException passes through unchanged; any other failure, such as an IOException from
        // copyFile, is logged, sets errno -13050 and is rethrown as AssetException, so callers
        // only see AssetException.
        throw e;
      }
      catch (Exception e)
      {
        getLog().error("Exception copying file", e);
        ics.SetErrno(-13050);
        throw new AssetException("File copy failed", false);
      }
    }
  }
  
  /**
   * Uses the same definition lookup as copyAttrs but builds nothing. It calls checkAssetRef on
   * each attribute ID and filter ID, and on every value of type 8 attributes. For the
   * embedded-link case it runs CheckReferencesInSharedAsset on each value's file or string.
   */
  protected static void shareAttrs(ICS ics, Hashtable oldHash, String attributeType, String filterType, BaseFlexManager srcmgr, IReplicate replicate)
    throws AssetException
  {
    Enumeration enoom = oldHash.elements();
    Hashtable attrHash = new Hashtable();
    while (enoom.hasMoreElements())
    {
      NewAttributeItemFolderC item = (NewAttributeItemFolderC)enoom.nextElement();
      String attrid = item.getAttributeID();
      attrHash.put(attrid, attrid);
    }
    String[] ids = new String[attrHash.size()];
    int i = 0;
    enoom = attrHash.elements();
    while (enoom.hasMoreElements()) {
      ids[(i++)] = ((String)enoom.nextElement());
    }
    IAttributeData[] ais = srcmgr.getAttributes(ids);
    attrHash.clear();
    for (i = 0; i < ais.length; i++) {
      attrHash.put(ais[i].getID(), ais[i]);
    }
    enoom = oldHash.elements();
    while (enoom.hasMoreElements())
    {
      NewAttributeItemFolderC item = (NewAttributeItemFolderC)enoom.nextElement();
      
      IAttributeData ai = (IAttributeData)attrHash.get(item.getAttributeID());
      
      ComplexAsset.checkAssetRef(ics, attributeType, item.getAttributeID(), replicate);
      ComplexAsset.checkAssetRef(ics, filterType, item.getFilterID(), replicate);
      if ((ai == null) || (ai.getType() == 8) || (ai.getEmbeddedType() != 1))
      {
        if ((ai != null) && (ai.getType() == 8))
        {
          for (i = 0; i < item.countValues(); i++) {
            ComplexAsset.checkAssetRef(ics, ai.getAssetType(), item.getStringValue(i), replicate);
          }
        }
      }
      else {
        for (i = 0; i < item.countValues(); i++) {
          if (item.isURL())
          {
            EmbeddedLink link = new EmbeddedLink(ics, item.getFileValue(i));
            link.CheckReferencesInSharedAsset(replicate);
          }
          else
          {
            EmbeddedLink link = new EmbeddedLink(ics, item.getStringValue(i));
            link.CheckReferencesInSharedAsset(replicate);
          }
        }
      }
    }
  }
  
  /**
   * Clears this object before copying, so any existing values are lost even if the copy fails
   * partway. Filter tables are keyed by the mapped filter IDs.
   */
  public void copyFixData(ICS ics, NewAttributesFolderC src, BaseFlexManager srcmgr, IReplicate replicate)
    throws AssetException
  {
    String attributeType = srcmgr.getAttributeAssetType();
    String filterType = srcmgr.getFilterType();
    
    this.attrhash.clear();
    this.derivedAttrhash.clear();
    
    // The plain table is copied straight into attrhash; filter tables follow.
    copyAttrs(ics, this.attrhash, src.attrhash, attributeType, filterType, srcmgr, replicate);
    
    Enumeration enoom = src.derivedAttrhash.keys();
    while (enoom.hasMoreElements())
    {
      String filterID = (String)enoom.nextElement();
      
      Hashtable hash = (Hashtable)src.derivedAttrhash.get(filterID);
      // If two source filter IDs map to the same ID, their items land in one table, and a later
      // item overwrites an earlier one with the same mapped attribute ID.
      Hashtable newHash = getDerivedHash(ComplexAsset.mapAssetID(filterType, filterID, replicate));
      
      copyAttrs(ics, newHash, hash, attributeType, filterType, srcmgr, replicate);
    }
  }
  
  /**
   * Runs the reference checks over attrhash and every filter table. Lookups use keys already in
   * derivedAttrhash, so getDerivedHash finds existing tables and adds none.
   */
  public void shareFixData(ICS ics, BaseFlexManager srcmgr, IReplicate replicate)
    throws AssetException
  {
    String attributeType = srcmgr.getAttributeAssetType();
    String filterType = srcmgr.getFilterType();
    shareAttrs(ics, this.attrhash, attributeType, filterType, srcmgr, replicate);
    Enumeration enoom = this.derivedAttrhash.keys();
    while (enoom.hasMoreElements())
    {
      String filterID = (String)enoom.nextElement();
      Hashtable newHash = getDerivedHash(filterID);
      shareAttrs(ics, newHash, attributeType, filterType, srcmgr, replicate);
    }
  }
  
  /**
   * Rebuilds both tables from a row list in which each row holds one value: "attrid", optional
   * "derived" and "ordinal" columns, and a data column whose name differs by attribute. A first
   * pass picks each attribute's data column; a second pass builds items and adds values. With
   * blobManager set, "blob" columns are looked up through it, and lazyRead controls whether files
   * are copied or blobs fully read.
   */
  public void readNative(ICS ics, IListBasic list, IBlobService blobManager, boolean lazyRead)
    throws AssetException, NoSuchFieldException
  {
    this.attrhash.clear();
    this.derivedAttrhash.clear();
    int i = 0;
    Hashtable columnHash = new Hashtable();
    boolean hasDerived = false;
    boolean hasOrdinal = false;
    // First pass: find which column holds the data of each attribute
    while (list.moveToRow(3, i + 1))
    {
      String attrID = list.getValue("attrid");
      
      // A column is chosen once per attribute ID, from the first of its rows that has a non-empty
      // value; later rows of that ID reuse it.
      String columnName = (String)columnHash.get(attrID);
      if (columnName == null)
      {
        int k = 0;
        while (k < list.numColumns())
        {
          String column = list.getColumnName(k++);
          // "attrid", "cs_ownerid", "derived" and "ordinal" are never data columns; finding
          // "derived" or "ordinal" only records that the list has them.
          if ((!column.equals("attrid")) && (!column.equals("cs_ownerid"))) {
            if (column.equals("derived"))
            {
              hasDerived = true;
            }
            else if (column.equals("ordinal"))
            {
              hasOrdinal = true;
            }
            else
            {
              // There is no break here, so with several non-empty direct columns the last one in
              // column order wins.
              String value = list.getValue(column);
              if ((value != null) && (value.length() > 0))
              {
                columnName = column;
              }
            }
          }
        }
        // Indirect columns are tried only when no direct column had a value. A leading "@" is
        // stripped before reading, and the first non-empty column wins.
        if (columnName == null)
        {
          k = 0;
          while (k < list.numIndirectColumns())
          {
            String column = list.getIndirectColumnName(k++);
            if (column.substring(0, 1).equals("@")) {
              column = column.substring(1);
            }
            String value = list.getValue(column);
            if ((value != null) && (value.length() > 0))
            {
              columnName = column;
              break;
            }
          }
        }
        // An attribute whose rows are all empty gets no entry, so the second pass stores "" for
        // each of its rows.
        if (columnName != null) {
          columnHash.put(attrID, columnName);
        }
      }
      i++;
    }
    for (i = 0; list.moveToRow(3, i + 1); i++)
    {
      String attrID = list.getValue("attrid");
      
      String filterID = null;
      // Without a "derived" column every row goes to the plain table.
      if (hasDerived)
      {
        filterID = list.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0)) {
          filterID = null;
        }
      }
      String ordinal;
      if (hasOrdinal) {
        ordinal = list.getValue("ordinal");
      } else {
        // Without an "ordinal" column every value gets the ordinal "".
        ordinal = "";
      }
      String dataColumn = (String)columnHash.get(attrID);
      
      Hashtable ht = getDerivedHash(filterID);
      
      NewAttributeItemFolderC ii = (NewAttributeItemFolderC)ht.get(attrID);
      if (ii == null)
      {
        // The column's prefix fixes the item kind when the attribute is first seen. For example,
        // "urlfile" gives a file-valued item. "blobid" gives one only when blobManager is
        // non-null; otherwise the raw key is stored as a string.
        if ((dataColumn != null) && (dataColumn.length() >= "url".length()) && (dataColumn.substring(0, "url".length()).equals("url"))) {
          ii = new NewAttributeItemFolderC(attrID, null, 1, true);
        } else if ((blobManager != null) && (dataColumn != null) && (dataColumn.length() >= "blob".length()) && (dataColumn.substring(0, "blob".length()).equals("blob"))) {
          ii = new NewAttributeItemFolderC(attrID, null, 1, true);
        } else {
          ii = new NewAttributeItemFolderC(attrID, null, 1, false);
        }
        ht.put(attrID, ii);
      }
      String value;
      if (dataColumn == null) {
        value = "";
      } else {
        value = list.getValue(dataColumn);
      }
      if (ii.isURL())
      {
        // For blob columns the cell holds a key. The row is read with !lazyRead as the second
        // argument. A missing row or missing "urldata" contents sets errno -13050 and throws.
        // value and folder are then taken from the blob row.
        if ((dataColumn != null) && (dataColumn.length() >= "blob".length()) && (dataColumn.substring(0, "blob".length()).equals("blob")))
        {
          IListBasic blobData = blobManager.readBinaryData(value, !lazyRead);
          if (!blobData.hasData())
          {
            ics.SetErrno(-13050);
            throw new AssetException("Data is corrupt: Blob attribute '" + attrID + "' has value '" + value + "' which does not exist in MungoBlobs table.");
          }
          FTVAL fileValue = blobData.getFileContents("urldata");
          if (fileValue == null)
          {
            ics.SetErrno(-13050);
            throw new AssetException("Data is corrupt: Blob attribute '" + attrID + "' has empty value for row '" + value + "' in MungoBlobs table.");
          }
          value = blobData.getValue("urldata");
          String folderValue = blobData.getValue("folder");
          ii.addValue(value, ordinal, fileValue, folderValue);
        }
        else
        {
          // For url columns the file comes from the list itself. With lazyRead false it is first
          // copied to a temporary file, and a copy failure sets errno -13050 and throws; with
          // lazyRead true the list's FTVAL is stored directly. The folder stays null.
          FTVAL fileValue = list.getFileContents(dataColumn);
          String folderValue = null;
          if (!lazyRead) {
            try
            {
              FTVAL newFileValue = copyFile(fileValue);
              ii.addValue(value, ordinal, newFileValue, folderValue);
            }
            catch (Exception e)
            {
              getLog().error("Could not make temporary copy of file '" + value + "'; attribute '" + attrID + "'", e);
              
              ics.SetErrno(-13050);
              throw new AssetException("Could not make temporary copy of file '" + value + "'; attribute '" + attrID + "'");
            }
          } else {
            ii.addValue(value, ordinal, fileValue, folderValue);
          }
        }
      }
      else {
        ii.addValue(value, ordinal);
      }
    }
  }
  
  public void readNative(ICS ics, IListBasic list)
    throws AssetException, NoSuchFieldException
  {
    // Lazy read with no blob manager, so "blob" columns are read as plain strings.
    readNative(ics, list, null, true);
  }
  
  /**
   * Streams input into a new temporary file in 16384-byte chunks and returns an FTVAL referring to
   * that file's path, built through the "DOH!" scratch key. Both streams are closed in finally
   * blocks, including when reading or writing fails.
   */
  protected static FTVAL copyFile(FTVAL input)
    throws Exception
  {
    InputStream is = input.getStream();
    try
    {
      File file = Utilities.createTempFile(true);
      String outputFile = file.getAbsolutePath();
      OutputStream os = null;
      try
      {
        os = new FileOutputStream(file);
        byte[] data = new byte[16384];
        for (;;)
        {
          int amt = is.read(data);
          if (amt == -1) {
            break;
          }
          os.write(data, 0, amt);
        }
        FTValList list = new FTValList();
        list.setValBLOBFile("DOH!", outputFile);
        FTVAL val = list.getVal("DOH!");
        return val;
      }
      finally
      {
        if (os != null) {
          os.close();
        }
      }
    }
    finally
    {
      is.close();
    }
  }
  
  /**
   * Builds a file-valued list from request data. Each row names a file in "file" and a CGI
   * variable in "cgi", whose value is fetched with ics.GetCgi and stored with folder "" and the
   * row's ordinal. set then replaces the item; a null list makes set delete the attribute.
   */
  public void setCgi(ICS ics, String filterID, String attrID, IList list)
    throws NoSuchFieldException
  {
    IListBasic newList = null;
    if (list != null)
    {
      FileValue2StringList fv = new FileValue2StringList(list.numRows(), "urlvalue", "folder", "ordinal");
      for (int i = 0; list.moveToRow(3, i + 1); i++)
      {
        String file = list.getValue("file");
        String cgiVarName = list.getValue("cgi");
        FTVAL val = ics.GetCgi(cgiVarName);
        fv.setRow(i, file, val, "", list.getValue("ordinal"));
      }
      newList = fv;
    }
    set(filterID, attrID, newList);
  }
  
  /**
   * Only a null filterID selects the plain table. Any other ID, even one only read through get,
   * getall, delete or clear, adds an empty table that then shows in getTotal and in the written
   * stream.
   */
  public Hashtable getDerivedHash(String filterID)
  {
    if (filterID == null) {
      return this.attrhash;
    }
    Hashtable x = (Hashtable)this.derivedAttrhash.get(filterID);
    if (x == null)
    {
      x = new Hashtable();
      this.derivedAttrhash.put(filterID, x);
    }
    return x;
  }
  
  /**
   * Maps each row's memberColumn value to its newValueColumn value, or to itself when
   * newValueColumn is null; repeated member values keep the last row.
   */
  protected Hashtable readlist(IList stuff, String memberColumn, String newValueColumn)
    throws NoSuchFieldException
  {
    Hashtable ht = new Hashtable();
    for (int i = 0; stuff.moveToRow(3, i + 1); i++)
    {
      String memberValue = stuff.getValue(memberColumn);
      String newValue = memberValue;
      if (newValueColumn != null) {
        newValue = stuff.getValue(newValueColumn);
      }
      ht.put(memberValue, newValue);
    }
    return ht;
  }
  
  /**
   * Acts on the plain table only; an unknown attrID does nothing. Each "memberid" maps to its
   * "newmemberid" for the item's replace.
   */
  public void replace(String attrID, IList stuff)
    throws NoSuchFieldException
  {
    NewAttributeItemFolderC item = (NewAttributeItemFolderC)this.attrhash.get(attrID);
    if (item != null) {
      item.replace(readlist(stuff, "memberid", "newmemberid"));
    }
  }
  
  /**
   * Checks the plain table only and returns false when the attribute is absent.
   */
  public boolean checkPresent(String attrID, String value)
  {
    NewAttributeItemFolderC item = (NewAttributeItemFolderC)this.attrhash.get(attrID);
    if (item != null) {
      return item.checkPresent(value);
    }
    return false;
  }
  
  public void add(String attrID, IList stuff)
    throws NoSuchFieldException
  {
    add(attrID, stuff, false);
  }
  
  /**
   * Creates a string item in the plain table when none exists. setAttribute files it under its
   * null filter ID, which is attrhash, where the lookup above searched. With hasOrdinal each
   * "memberid" maps to its "ordinal", otherwise to itself.
   */
  public void add(String attrID, IList stuff, boolean hasOrdinal)
    throws NoSuchFieldException
  {
    NewAttributeItemFolderC item = (NewAttributeItemFolderC)this.attrhash.get(attrID);
    if (item == null)
    {
      item = new NewAttributeItemFolderC(attrID, null, 1, false);
      
      setAttribute(item);
    }
    item.add(readlist(stuff, "memberid", hasOrdinal ? "ordinal" : null), hasOrdinal);
  }
  
  public void remove(String attrID, IList stuff)
    throws NoSuchFieldException
  {
    NewAttributeItemFolderC item = (NewAttributeItemFolderC)this.attrhash.get(attrID);
    if (item != null) {
      item.remove(readlist(stuff, "memberid", null));
    }
  }
  
  /**
   * A null or empty list deletes the attribute; otherwise a new item built from the whole list
   * replaces any existing one, without merging values.
   */
  public void set(String filterID, String attrID, IListBasic list)
    throws NoSuchFieldException
  {
    if ((list == null) || (!list.hasData()))
    {
      delete(filterID, attrID);
      return;
    }
    NewAttributeItemFolderC ii = new NewAttributeItemFolderC(attrID, filterID, list);
    
    getDerivedHash(filterID).put(attrID, ii);
  }
  
  /**
   * A null string deletes the attribute; otherwise a one-row value and ordinal list replaces the
   * item. A NoSuchFieldException is only logged, leaving the old item in place.
   */
  public void setSingle(String filterID, String attrID, String string, String ordinal)
  {
    if (string == null)
    {
      delete(filterID, attrID);
      return;
    }
    DoubleStringList vl = new DoubleStringList(1, "value", "ordinal");
    vl.setRow(0, string, ordinal);
    try
    {
      NewAttributeItemFolderC ii = new NewAttributeItemFolderC(attrID, filterID, vl);
      getDerivedHash(filterID).put(attrID, ii);
    }
    catch (NoSuchFieldException e)
    {
      getLog().info("Unexpected NoSuchFieldException", e);
    }
  }
  
  /**
   * Keyed on data rather than file: a null FTVAL deletes, otherwise a one-row file list replaces
   * the item. A failure is logged and the old item remains.
   */
  public void setSingle(String filterID, String attrID, String file, String ordinal, FTVAL data, String folder)
  {
    if (data == null)
    {
      delete(filterID, attrID);
      return;
    }
    FileValue2StringList vl = new FileValue2StringList(1, "urlvalue", "folder", "ordinal");
    vl.setRow(0, file, data, folder, ordinal);
    try
    {
      NewAttributeItemFolderC ii = new NewAttributeItemFolderC(attrID, filterID, vl);
      getDerivedHash(filterID).put(attrID, ii);
    }
    catch (NoSuchFieldException e)
    {
      getLog().error("Unexpected NoSuchFieldException", e);
    }
  }
  
  /**
   * Returns a new list: urlvalue, folder and ordinal for file-valued items, value and ordinal
   * otherwise. A missing attribute gives an empty value and ordinal list, never null.
   */
  public IListBasic get(String filterID, String attrID)
  {
    NewAttributeItemFolderC ii = (NewAttributeItemFolderC)getDerivedHash(filterID).get(attrID);
    if (ii != null)
    {
      int count = ii.countValues();
      if (ii.isURL())
      {
        FileValue2StringList rval = new FileValue2StringList(count, "urlvalue", "folder", "ordinal");
        
        fillValues(ii, rval, 0);
        return rval;
      }
      DoubleStringList rval = new DoubleStringList(count, "value", "ordinal");
      
      fillValues(ii, rval, 0);
      return rval;
    }
    return new DoubleStringList(0, "value", "ordinal");
  }
  
  /**
   * Joins the attribute's values from the plain table and every filter table into one list. The
   * first pass sums counts and ORs the file flag, so one file-valued item makes the whole result a
   * file list. The second pass fills rows in the same order, plain table first. Example: 2 plain
   * values and 3 from one filter give 5 rows, with the plain values at rows 0 and 1.
   */
  public IListBasic getMerged(String attrID)
  {
    int count = 0;
    boolean isURL = false;
    
    NewAttributeItemFolderC ii = (NewAttributeItemFolderC)this.attrhash.get(attrID);
    if (ii != null) {
      count += ii.countValues();
      isURL |= ii.isURL();
    }
    
    Enumeration enoom = this.derivedAttrhash.elements();
    while (enoom.hasMoreElements())
    {
      Hashtable ht = (Hashtable)enoom.nextElement();
      
      ii = (NewAttributeItemFolderC)ht.get(attrID);
      if (ii != null) {
        count += ii.countValues();
        isURL |= ii.isURL();
      }
    }
    int i = 0;
    if (isURL)
    {
      FileValue2StringList rval = new FileValue2StringList(count, "urlvalue", "folder", "ordinal");
      
      ii = (NewAttributeItemFolderC)this.attrhash.get(attrID);
      if (ii != null) {
        i = fillValues(ii, rval, i);
      }
      enoom = this.derivedAttrhash.elements();
      while (enoom.hasMoreElements())
      {
        Hashtable ht = (Hashtable)enoom.nextElement();
        
        ii = (NewAttributeItemFolderC)ht.get(attrID);
        if (ii != null) {
          i = fillValues(ii, rval, i);
        }
      }
      return rval;
    }
    DoubleStringList rval = new DoubleStringList(count, "value", "ordinal");
    
    ii = (NewAttributeItemFolderC)this.attrhash.get(attrID);
    if (ii != null) {
      i = fillValues(ii, rval, i);
    }
    enoom = this.derivedAttrhash.elements();
    while (enoom.hasMoreElements())
    {
      Hashtable ht = (Hashtable)enoom.nextElement();
      
      ii = (NewAttributeItemFolderC)ht.get(attrID);
      if (ii != null) {
        i = fillValues(ii, rval, i);
      }
    }
    return rval;
  }
  
  /**
   * Writes the item's values into consecutive rows from index and returns the next free row; for
   * example, index 2 with 3 values fills rows 2 to 4 and returns 5.
   */
  protected static int fillValues(NewAttributeItemFolderC item, DoubleStringList dsl, int index)
  {
    int count = item.countValues();
    for (int i = 0; i < count; i++) {
      dsl.setRow(index++, item.getStringValue(i), item.getOrdinalValue(i));
    }
    return index;
  }
  
  /**
   * If the first value's ordinal passes Utilities.goodString, every ordinal is parsed as a float
   * and truncated; that value minus one is the row, and the integer replaces the ordinal text.
   * Example: "2.0" goes to row 1 as "2". index is not advanced in that case, so the caller's next
   * position does not move. Unordered items fill rows from index. A non-numeric ordinal in ordered
   * mode makes parseFloat throw NumberFormatException.
   */
  protected static int fillValues(NewAttributeItemFolderC item, FileValue2StringList dsl, int index)
  {
    int count = item.countValues();
    int i = 0;
    boolean isOrdered = false;
    if (item.countValues() > 0) {
      isOrdered = Utilities.goodString(item.getOrdinalValue(0));
    }
    for (i = 0; i < count; i++)
    {
      int k = 0;
      String ordinalVal = item.getOrdinalValue(i);
      if (isOrdered)
      {
        int j = (int)Float.parseFloat(ordinalVal);
        k = j - 1;
        ordinalVal = String.valueOf(j);
      }
      else
      {
        k = index++;
      }
      dsl.setRow(k, item.getStringValue(i), item.getFileValue(i), item.getFolderValue(i), ordinalVal);
    }
    return index;
  }
  
  /**
   * One row per attribute ID in the chosen table, in Hashtable enumeration order.
   */
  public IList getall(String filterID)
  {
    Hashtable ht = getDerivedHash(filterID);
    AssetList allList = new AssetList(ht.size());
    Enumeration e = ht.keys();
    int i = 0;
    while (e.hasMoreElements()) {
      allList.setRow(i++, (String)e.nextElement());
    }
    return allList;
  }
  
  /**
   * Writes one (attribute ID, filter) row per key from index and returns the next free row.
   */
  protected int fillList(DoubleStringList allList, Hashtable ht, int index, String filter)
  {
    Enumeration e = ht.keys();
    while (e.hasMoreElements())
    {
      String attrid = (String)e.nextElement();
      allList.setRow(index++, attrid, filter);
    }
    return index;
  }
  
  /**
   * Lists every attribute as an "assetid" and "derived" pair, sized to the total entry count;
   * plain attributes get "", which the conversion constructors turn back into null.
   */
  public IListBasic getTotal()
  {
    int count = this.attrhash.size();
    Enumeration e = this.derivedAttrhash.elements();
    while (e.hasMoreElements())
    {
      Hashtable ht = (Hashtable)e.nextElement();
      count += ht.size();
    }
    DoubleStringList allList = new DoubleStringList(count, "assetid", "derived");
    
    int index = 0;
    index = fillList(allList, this.attrhash, index, "");
    
    e = this.derivedAttrhash.keys();
    while (e.hasMoreElements())
    {
      String filter = (String)e.nextElement();
      
      Hashtable ht = (Hashtable)this.derivedAttrhash.get(filter);
      
      index = fillList(allList, ht, index, filter);
    }
    return allList;
  }
  
  /**
   * Removing an attribute that is not there does nothing.
   */
  public void delete(String filterID, String attrID)
  {
    getDerivedHash(filterID).remove(attrID);
  }
  
  /**
   * The table is chosen by the item's own filter ID, and any item already stored under the same
   * attribute ID is replaced.
   */
  public void setAttribute(NewAttributeItemFolderC item)
  {
    String filter = item.getFilterID();
    getDerivedHash(filter).put(item.getAttributeID(), item);
  }
  
  public NewAttributeItemFolderC getAttribute(String filterID, String attrid)
  {
    return (NewAttributeItemFolderC)getDerivedHash(filterID).get(attrid);
  }
  
  /**
   * With null this empties the plain table; for a filter the emptied table stays in
   * derivedAttrhash.
   */
  public void clear(String filterID)
  {
    getDerivedHash(filterID).clear();
  }
  
  /**
   * Drops every filter table and leaves the plain table untouched.
   */
  public void clearDerived()
  {
    this.derivedAttrhash.clear();
  }
  
  /**
   * Returns the field itself, so changes made through it change this object and what writeObject
   * writes.
   */
  public Hashtable getDerivedHash()
  {
    return this.derivedAttrhash;
  }
  
  /**
   * Returns the field itself, not a copy.
   */
  public Hashtable getAttributeHash()
  {
    return this.attrhash;
  }
  
  /**
   * Appends one string value, creating a string item tagged with filterID if the attribute has
   * none in that table.
   */
  public void addAttribute(String filterID, String attrID, String attrValue, String ordinal)
  {
    Hashtable ht = getDerivedHash(filterID);
    
    NewAttributeItemFolderC ni = (NewAttributeItemFolderC)ht.get(attrID);
    if (ni == null)
    {
      ni = new NewAttributeItemFolderC(attrID, filterID, 1, false);
      
      ht.put(attrID, ni);
    }
    ni.addValue(attrValue, ordinal);
  }
  
  /**
   * Appends one file value, creating a file-valued item tagged with filterID if the attribute has
   * none in that table.
   */
  public void addAttribute(String filterID, String attrID, String attrValue, String ordinal, FTVAL attrBytes, String folder)
  {
    Hashtable ht = getDerivedHash(filterID);
    
    NewAttributeItemFolderC ni = (NewAttributeItemFolderC)ht.get(attrID);
    if (ni == null)
    {
      ni = new NewAttributeItemFolderC(attrID, filterID, 1, true);
      
      ht.put(attrID, ni);
    }
    ni.addValue(attrValue, ordinal, attrBytes, folder);
  }
  
  /**
   * Fetches the logger from LogFactory under a fixed category name on each call.
   */
  protected static final Log getLog()
  {
    return LogFactory.getLog("com.fatwire.logging.cs.xcelerate.asset");
  }
}

/*
 * Keeps an ordered list of sort entries, each an attribute type name, attribute name and
 * direction, and converts them between IList rows (columns attributetypename, attributename,
 * direction), a hand-written stream format and the older SortSpecs holder. The stream layout is a
 * version int, an item count, then for each item its own version int and three String objects;
 * writeObject, readObject and the stream constructor must keep that order in step. copyFixData and
 * shareFixData pass each entry's type and name through ComplexAsset with an IReplicate, either
 * rebuilding the list with mapped values or only checking them.
 */
package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class SortSpecsC
  implements Serializable
{
	private static final long serialVersionUID = 7453613507781333191L;

  /**
   * Holds SortSpecsItemC entries in sort order; it is typed as Object, so every reader casts each
   * element back.
   */
  protected Vector<Object> vector;
  /**
   * Stream format version for the list header; any other value read back is rejected with an
   * IOException.
   */
  protected static final int VERSION = 1;

  public SortSpecsC() {
    vector = new Vector<Object>();
  }

  public SortSpecsC(ObjectInputStream is) throws IOException, ClassNotFoundException {
    vector = new Vector<Object>();
    int version = is.readInt();
    if (version != VERSION)
      throw new IOException("Bad version " + this.getClass().getName());
    int count = is.readInt();
    // The post-decrement test runs the body exactly count times, so a count of 2 reads two items
    // and a count of 0 or less reads none.
    while (count-->0) {
      SortSpecsItemC item = new SortSpecsItemC(is);
      vector.addElement(item);
    }
  }

  /**
   * Unlike the stream constructor, this adds the read items after any entries already held instead
   * of starting from an empty list.
   */
  public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
    int version = is.readInt();
    if (version != VERSION)
      throw new IOException("Bad version " + this.getClass().getName());
    int count = is.readInt();
    while (count-->0) {
      SortSpecsItemC item = new SortSpecsItemC(is);
      vector.addElement(item);
    }
  }

  public void writeObject(ObjectOutputStream os) throws IOException {
    os.writeInt(VERSION);
    // The size goes before the items so a reader knows how many item records follow.
    os.writeInt(vector.size());
    for (int i = 0; i < vector.size(); i++) {
      SortSpecsItemC item = (SortSpecsItemC) ((Object)vector.elementAt(i));
      item.writeObject(os);
    }
  }

  public SortSpecsC(SortSpecs oldItem) {
	  vector = new Vector<Object>();
    IList x = oldItem.getList();
    try {
      int i = 0;
      // Rows are numbered from 1, so index i addresses row i+1; the loop ends when moveToRow
      // returns false past the last row.
      while (x.moveToRow(3, i+1)) { // for each row
        String attrtypename =  x.getValue("attributetypename"); // get each of the values
        String attrname =  x.getValue("attributename"); // get each of the values
        String direction =  x.getValue("direction"); // get each of the values
        SortSpecsItemC newitem = new SortSpecsItemC(attrtypename,attrname,direction);
        vector.addElement(newitem);
        i++;
      }
    } catch (NoSuchFieldException e) {}
  }

  /**
   * Empties this list, then copies src entry by entry with mapped type and name values and the
   * direction unchanged; the name is mapped using the source's unmapped type name. An
   * AssetException partway through leaves this list holding only the entries copied so far.
   */
  public void copyFixData(ICS ics, SortSpecsC src, IReplicate replicate) throws AssetException {
    vector.setSize(0);
    for (int i = 0; i < src.vector.size(); i++) {
      SortSpecsItemC item = (SortSpecsItemC) ((Object)src.vector.elementAt(i));
      SortSpecsItemC newitem = new SortSpecsItemC(
          ComplexAsset.mapAssetType(item.getAttrTypeName(),replicate),
          ComplexAsset.mapAssetName(item.getAttrTypeName(),item.getAttrName(),replicate),
          item.getDirection());
      vector.addElement(newitem);
    }
  }

  /**
   * Only checks each entry's type and name, changing nothing; the first check that throws stops
   * the loop.
   */
  public void shareFixData(ICS ics, IReplicate replicate) throws AssetException {
    for (int i = 0; i < vector.size(); i++) {
      SortSpecsItemC item = (SortSpecsItemC) ((Object)vector.elementAt(i));
      ComplexAsset.checkAssetType(ics, item.getAttrTypeName(), replicate);
      ComplexAsset.checkAssetName(ics, item.getAttrTypeName(), item.getAttrName(), replicate);
    }
  }

  public IList getList() {
    TripleStringList tsl = new TripleStringList(vector.size(),"attributetypename","attributename","direction");
    for (int i = 0; i < vector.size(); i++) {
      SortSpecsItemC item = (SortSpecsItemC) ((Object)vector.elementAt(i));
      tsl.setRow(i,item.getAttrTypeName(),item.getAttrName(),item.getDirection());
    }
    return tsl;
  }

  public void readList(IList list) throws NoSuchFieldException {
      // Cleared first so the result matches the given IList exactly; a NoSuchFieldException leaves
      // the rows read before it.
      vector.setSize(0);
      int i = 0;
      while (list.moveToRow(3, i+1)) {
        vector.addElement(new SortSpecsItemC(
            list.getValue("attributetypename"),list.getValue("attributename"),list.getValue("direction")));
        i++;
      }
    }

  /**
   * A non-static inner class, so every item belongs to an enclosing SortSpecsC instance; its own
   * stream record is a version int followed by the three strings.
   */
  public class SortSpecsItemC
    implements Serializable
  {
    protected String attrtypename;
    protected String attrname;
    protected String direction;

    protected static final int VERSION = 1;

    public SortSpecsItemC(String attrtypename, String attrname, String direction) {
      this.attrtypename = attrtypename;
      this.attrname = attrname;
      this.direction = direction;
    }

    public SortSpecsItemC(ObjectInputStream is) throws IOException, ClassNotFoundException {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version: " + SortSpecsItemC.this.getClass().getName());
      // Each value must have been written as a String, or the cast throws ClassCastException.
      attrtypename = (String) is.readObject();
      attrname = (String) is.readObject();
      direction = (String) is.readObject();
    }

    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
      int version = is.readInt();
      if (version != VERSION)
        throw new IOException("Bad version: " + SortSpecsItemC.this.getClass().getName());
      attrtypename = (String) is.readObject();
      attrname = (String) is.readObject();
      direction = (String) is.readObject();
    }

    /**
     * Writes in the same order the reading constructor and readObject expect.
     */
    public void writeObject(ObjectOutputStream os) throws IOException {
      os.writeInt(VERSION);
      os.writeObject(attrtypename);
      os.writeObject(attrname);
      os.writeObject(direction);
    }

    public String getAttrTypeName() { return attrtypename; }

    public String getAttrName() { return attrname; }

    public String getDirection() { return direction; }

  }

}

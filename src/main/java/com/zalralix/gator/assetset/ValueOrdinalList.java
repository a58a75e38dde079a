package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BaseList;

import java.util.Vector;

/** ValueOrdinalList is a basic class that is equivalent to
 *  a two-column list with one column named "value", the other named "ordinal".
 **/

public class ValueOrdinalList extends BaseList
{
  /** the vector that stores a list of tuples **/
  protected Vector vector = new Vector(256,256);

  /** names of the two columns **/
  protected static final String ORDINAL = "ordinal";
  protected static final String VALUE = "value";

  /** create list with one column named "value", the other "ordinal" **/
  public ValueOrdinalList()
  {
    super(0);
  }

  /** embedded class to store a row's objects **/
  public class Value
  {
    /** store strings **/
    protected String value;
    protected String ordinal;

    /** construct with initialized values **/
    public Value(String value,String ordinal)
    {
      this.value = value;
      this.ordinal = ordinal;
    }

    /** get the contents **/
    public String getValue() { return value; }
    public String getOrdinal() { return ordinal; }
  }

  /** append a tuple onto the list **/
  public void append(String val,String ordinal)
  {
    vector.addElement(new Value(val,ordinal));
    // The base append advances the row count, which keeps the vector and count in step.
    super.append();
  }

  /** overriding BaseList's clone **/
  public IList clone(String newName)
  {
    // newName is ignored; each tuple is copied as a new Value holding the same strings.
    ValueOrdinalList il = new ValueOrdinalList();
    for (int i=0;i<count;i++)
    {
      Value x = (Value)vector.elementAt(i);
      il.append(x.getValue(),x.getOrdinal());
    }
    return il;
  }

  /** free up the vector **/
  public void flush()
  {
    // After a flush, the list can no longer be read or cloned.
    vector = null;
    super.flush();
  }

  /** return the name of column i **/
  public String getColumnName(int i)
  {
    switch(i) {
    case 0: return VALUE;
    case 1: return ORDINAL;
    }
    // Indexes other than 0 and 1 fall through to the base list's own columns.
    return super.getColumnName(i);
  }

  /** overriding base's method **/
  public Object getObject(String columnName) throws NoSuchFieldException
  {
    // Any name other than value or ordinal goes to the base, which declares NoSuchFieldException.
    if (columnName.equals(VALUE)) return ((Value)vector.elementAt(currentRow)).getValue();
    if (columnName.equals(ORDINAL)) return ((Value)vector.elementAt(currentRow)).getOrdinal();
    return super.getObject(columnName);
  }

  /** overriding base's method **/
  public String getValue(String columnName) throws NoSuchFieldException
  {
    if (columnName.equals(VALUE)) return ((Value)vector.elementAt(currentRow)).getValue();
    if (columnName.equals(ORDINAL)) return ((Value)vector.elementAt(currentRow)).getOrdinal();
    return super.getValue(columnName);
  }

  /** the two own columns plus those of the base list **/
  public int numColumns()
  {
    // The two own columns come first, at indexes 0 and 1.
    return 2 + super.numColumns();
  }
}

package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BaseList;

import java.util.Vector;

/** ValueList is a basic class that is equivalent to a one-column list **/

public class ValueList extends BaseList
{
  /** the vector that stores the list of values **/
  protected Vector vector = new Vector(256,256);

  /** create a list with a single column named "value" **/
  public ValueList()
  {
    super(0);
  }

  /** add new value into the list **/
  public void append(String val)
  {
    // The count field is kept in step by hand, so every add must also bump it.
    vector.addElement(val);
    count++;
  }

  /** overriding BaseList's clone() **/
  public IList clone(String newName)
  {
    // newName is ignored; the copy holds the same strings in the same order.
    ValueList il = new ValueList();
    for (int i=0;i<count;i++)
      il.append((String)vector.elementAt(i));

    return il;
  }

  /** free up the vector **/
  public void flush()
  {
    // After a flush, any read of a value throws NullPointerException.
    vector = null;
    super.flush();
  }

  /** return the column name associated -- only 'value' **/ 
  public String getColumnName(int i)
  {
    return "value";
  }

  /** overriding BaseList's method **/
  public Object getObject(String columnName)
  {
    // The column name is ignored, since there is only one column.
    return vector.elementAt(currentRow);
  }

  /** overriding BaseList's method **/
  public String getValue(String columnName)
  {
    return (String)vector.elementAt(currentRow);
  }

  /** always returns 1 **/
  public int numColumns()
  {
    return 1;
  }
}

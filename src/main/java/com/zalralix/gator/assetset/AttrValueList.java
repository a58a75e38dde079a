/*
 * Holds a two-column list in memory as a growable Vector of AttrValue pairs, read through the
 * BaseList row cursor. Only append adds rows, and it also raises the inherited count. getObject
 * and getValue read the pair at currentRow, mapping "assetid" to its first element and "value" to
 * its second. After flush the vector is null, so the list cannot be read or appended to again.
 */
package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BaseList;

import java.util.Vector;

public class AttrValueList extends BaseList
{
    private Vector vector;
    public AttrValueList()
    {
        super(0);
        // Starts with room for 256 entries and grows by 256 at a time, so the 257th append grows
        // it once, to 512.
        vector = new Vector(256, 256);
    }
    public void append(String id, String val)
    {
        vector.addElement(new AttrValue(id, val));
        // Keeps the inherited count equal to the vector size, so the cursor can reach each
        // appended row.
        count++;
    }
    public IList clone(String newName)
    {
        AttrValueList il = new AttrValueList();
        // Re-appends each pair, so the clone's count matches and its rows are new AttrValue
        // objects.
        for (int i = 0; i < count; i++)
        {
            AttrValue av = (AttrValue)vector.elementAt(i);
            il.append(av.getAttr(), av.getValue());
        }
        return il;
    }
    public void flush()
    {
        vector = null;
        super.flush();
    }
    public String getColumnName(int i)
    {
        if (i == 0)
            return "assetid";
        else if (i == 1)
            return "value";
        else
            return null;
    }
    public Object getObject(String columnName)
    throws NoSuchFieldException
    {
        // currentRow is used directly as the Vector index, so an out-of-range cursor throws before
        // the column name is checked.
        AttrValue av = (AttrValue)vector.elementAt(currentRow);
        if (columnName.compareTo("assetid") == 0)
            return av.getAttr();
        if (columnName.compareTo("value") == 0)
            return av.getValue();
        throw new NoSuchFieldException("Bad column: " + columnName);
    }
    public String getValue(String columnName)
    throws NoSuchFieldException
    {
        AttrValue av = (AttrValue)vector.elementAt(currentRow);
        if (columnName.compareTo("assetid") == 0)
            return av.getAttr();
        if (columnName.compareTo("value") == 0)
            return av.getValue();
        throw new NoSuchFieldException("Bad column: " + columnName);
    }
    public int numColumns()
    {
        return 2;
    }
}

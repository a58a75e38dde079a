package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BaseList;

import java.util.Vector;

/**
 * This is a list implementation for AttrValueOrdinalList
 * columns include:
 * 
 * <ul>
 * <li>value: the value of the attribute </li>
 * <li>ordinal: the order of this asset for the attribute</li>
 * <li>assetid: the id of the asset that links to the attribute </li>
 * </ul>
 *
 */
public class AttrValueOrdinalList extends BaseList
{
    // holder for list
    protected Vector vector = new Vector(256, 256);

    protected static final String ASSETID = "assetid";
    protected static final String ORDINAL = "ordinal";
    protected static final String VALUE   = "value";

    /**
     * Constructor
     */
    public AttrValueOrdinalList()
    {
        // The vector and the base list's row bookkeeping have to stay in step; rows are added only
        // through append, which feeds both.
        super(0);
    }

    /**
     * Append a new element to the list
     * 
     * @param assetid the attribute id
     * @param val the value of the attribute (normalized)
     * @param ordinal the position of the asset for this attribute
     */
    public void append(String assetid, String val, String ordinal)
    {
        // The element goes into the vector before super.append(), so the row is already readable
        // once the base list counts it.
        vector.addElement(new Value(assetid, val, ordinal));
        super.append();
    }

    /**
     * Clone the list (nothing fancy, just uses the vector)
     * 
     * @param newtype this name is ignored
     * @return a new (and identical) AttrValueOrdinalList object
     */
    public IList clone(String newtype)
    {
        // The newtype argument is ignored. Each row is re-appended into a fresh list, so the Value
        // holders are new while the strings are shared.
        AttrValueOrdinalList il = new AttrValueOrdinalList();
        for (int i = 0; i < count; i++)
        {
            Value x = (Value)vector.elementAt(i);
            il.append(x.getAttr(), x.getValue(), x.getOrdinal());
        }
        return il;
    }

    /**
     * Proactively free up all of the resources associated with the list
     */
    public void flush()
    {
        // After flush the vector is null, so any later append, clone or column read throws
        // NullPointerException.
        vector = null;
        super.flush();
    }

    /**
     * Returns the column name (number) in this list (0, 1 or 2)
     * 
     * @param i the column index; other indexes are passed to the base list
     * @return the name of the column
     */
    public String getColumnName(int i)
    {
        // Column order is value (0), ordinal (1), assetid (2); numColumns counts these three ahead
        // of the base list's columns.
        switch (i)
        {
            case 0 :
                return VALUE;
            case 1 :
                return ORDINAL;
            case 2 :
                return ASSETID;
            default :
                return super.getColumnName(i);
        }
    }

    /**
     * Returns an object with the current position (row) of the column indicated
     * 
     * @param s the name of the column to use
     * @return java.lang.Object the object stored in this position
     * @exception java.lang.NoSuchFieldException when the requested column is not
     *            found
     */
    public Object getObject(String s) throws NoSuchFieldException
    {
        // Column names are matched case-sensitively and a null name throws NullPointerException.
        // The row read is whatever currentRow the base list holds.
        if (s.equals(VALUE))
        {
            return ((Value)vector.elementAt(currentRow)).getValue();
        }
        else if (s.equals(ORDINAL))
        {
            return ((Value)vector.elementAt(currentRow)).getOrdinal();
        }
        else if (s.equals(ASSETID))
        {
            // The assetid column returns the attrid field, which holds the assetid passed to
            // append.
            return ((Value)vector.elementAt(currentRow)).getAttr();
        }
        else
        {
            return super.getObject(s);
        }
    }

    /**
     * Returns a string with the current position (row) of the column indicated
     * 
     * @param s the name of the column to use
     * @return java.lang.String the object stored in this position
     * @exception java.lang.NoSuchFieldException when the requested column is not
     *            found
     */
    public String getValue(String s) throws NoSuchFieldException
    {
        if (s.equals(VALUE))
        {
            return ((Value)vector.elementAt(currentRow)).getValue();
        }
        else if (s.equals(ORDINAL))
        {
            return ((Value)vector.elementAt(currentRow)).getOrdinal();
        }
        else if (s.equals(ASSETID))
        {
            return ((Value)vector.elementAt(currentRow)).getAttr();
        }
        else
        {
            return super.getValue(s);
        }
    }

    /**
     * Returns the number of columns in the list
     * 
     * @return int the number of columns
     */
    public int numColumns()
    {
        // Three columns defined here plus any the base list reports.
        return 3 + super.numColumns();
    }

    /**
     * The element class point to a value, ordinal, and asset id.
     */
    public class Value
    {
        /**
         * Holds the assetid given to append, despite the field name.
         */
        protected String attrid;
        protected String value;
        protected String ordinal;
        
        /**
         * Constructor
         * 
         * @param attrid the asset id of the attribute
         * @param value the value of the attribute
         * @param ordinal the position of the asset for this attribute
         */
        public Value(String attrid, String value, String ordinal)
        {
            this.attrid = attrid;
            this.value  = value;
            this.ordinal = ordinal;
        }

        /**
         * Returns the attribute. 
         * 
         * @return String the attribute.
         */
        public String getAttr()
        {
            return attrid;
        }

        /**
         * Returns the value. 
         * 
         * @return String the value
         */
        public String getValue()
        {
            return value;
        }

        /**
         * Returns the ordinal. 
         * 
         * @return String the ordinal.
         */
        public String getOrdinal()
        {
            return ordinal;
        }

    }
}

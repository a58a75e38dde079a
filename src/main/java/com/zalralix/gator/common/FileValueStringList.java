package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

/**
 * This is a helper class for Gator file storage.<BR>
 *
 * @see com.zalralix.basic.common.BaseList
 */

public class FileValueStringList extends FileValueList {

    /**
     * Create new FileValueStringList object.
     *
     * @param count the number of elements in the list
     * @param column1Name the name to assign to first column (fed by array of objects)
     * @param column2Name the name to assign to second column (fed by array of strings)
     */
    public FileValueStringList(int count, String column1Name, String column2Name) {
        // Adds a second, string-valued column after the file column.
        super(count, column1Name);

        this.column2Name = column2Name;
        column2Array = new String[count];
    }

    /**
     * Set a row object.
     *
     * @param i the index of the row (zero based)
     * @param column1Value the value to assign to the first column
     * @param column1Bytes the bytes to assign to the first column
     * @param column2Value the value to assign to the second column
     */
    public void setRow(int i, String column1Value, byte[] column1Bytes, String column2Value) {
        FTValList list = new FTValList();
        // The bytes are wrapped into an FTVAL through a scratch FTValList under key DOH. Null
        // bytes throw NullPointerException.
        list.setValBLOB(DOH, column1Bytes, column1Bytes.length);
        setRow(i, column1Value, list.getVal(DOH), column2Value);
    }

    /**
     * Set a row object.
     *
     * @param i the index of the row (zero based)
     * @param column1Value the value to assign to the first column
     * @param column1Bytes the FTVAL to assign to the first column
     * @param column2Value the value to assign to the second column
     */
    public void setRow(int i, String column1Value, FTVAL column1Bytes, String column2Value) {
        super.setRow(i, column1Value, column1Bytes);
        column2Array[i] = column2Value;
    }

    /**
     * Create a copy of this IList object that you can modify.
     *
     * @param newName the tag name to assign to the cloned object
     * @return a clone of this IList cast as an IList.
     */
    @Override
    public IList clone(String newName) {
        // The clone gets its own arrays but shares each row's FTVAL and string objects.
        FileValueStringList il = new FileValueStringList(count, column1Name, column2Name);
        for (int i = 0; i < count; ++i)
            il.setRow(i, column1Array[i], column1Bytes[i], column2Array[i]);
        il.rename(newName);
        return il;
    }

    /**
     * Release resources used by this list.
     */
    @Override
    public void flush() {
        column2Array = null;
        column2Name = null;
        super.flush();
    }

    /**
     * Return the name of a column.
     *
     */
    @Override
    public String getColumnName(int i) {
        // The parent's column count, 1, is the index of this column.
        if (i == super.numColumns())
            return column2Name;
        return super.getColumnName(i);
    }

    /**
     * Get the value assigned to a particular column in the current row
     *
     * @param column the column to look for
     * @return the value associated with the column
     */
    @Override
    public String getValue(String column) throws NoSuchFieldException {
        // The second column is checked first, then the lookup falls through to the file column,
        // which throws for unknown names.
        if (column.compareTo(column2Name) == 0)
            return column2Array[currentRow];
        return super.getValue(column);
    }

    /**
     * Return the number of columns
     *
     */
    @Override
    public int numColumns() {
        // Counts the parent's file column plus this one.
        return 1 + super.numColumns();
    }

    protected String[] column2Array;

    protected String column2Name;
    private static final String DOH = "DOH!";
}

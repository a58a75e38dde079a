package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

/**
 * This is a helper class for Gator file storage.<BR>
 *
 * @see com.zalralix.basic.common.BaseList
 */

public class FileValue2StringList extends FileValueStringList {

    /**
     * Create new FileValue2StringList object.
     *
     * @param count the number of elements in the list
     * @param column1Name the name to assign to first column (fed by array of objects)
     * @param column2Name the name to assign to second column (fed by array of strings)
     * @param column3Name the name to assign to third column (fed by array of strings)
     */
    public FileValue2StringList(int count, String column1Name,
            String column2Name, String column3Name) {

        // Adds a third, string-valued column after the two of FileValueStringList. It is always
        // the last column.
        super(count, column1Name, column2Name);

        this.column3Name = column3Name;
        column3Array = new String[count];
    }
    /**
     * Set a row object.
     *
     * @param i the index of the row (zero based)
     * @param column1Value the value to assign to the first column
     * @param column1Bytes the bytes to assign to the first column
     * @param column2Value the value to assign to the second column
     * @param column3Value the value to assign to the third column
     */
    public void setRow(int i, String column1Value, byte[] column1Bytes, String column2Value, String column3Value) {
        FTValList list = new FTValList();
        // The bytes are wrapped into an FTVAL through a scratch FTValList under key DOH. Null
        // bytes throw NullPointerException.
        list.setValBLOB(DOH, column1Bytes, column1Bytes.length);
        setRow(i, column1Value, list.getVal(DOH), column2Value, column3Value);
    }

    /**
     * Set a row object.
     *
     * @param i the index of the row (zero based)
     * @param column1Value the value to assign to the first column
     * @param column1Bytes the FTVAL to assign to the first column
     * @param column2Value the value to assign to the second column
     * @param column3Value the value to assign to the third column
     */
    public void setRow(int i, String column1Value, FTVAL column1Bytes, String column2Value, String column3Value) {
        super.setRow(i, column1Value, column1Bytes, column2Value);
        column3Array[i] = column3Value;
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
        FileValue2StringList il = new FileValue2StringList(count, column1Name, column2Name, column3Name);
        for (int i = 0; i < count; ++i)
            il.setRow(i, column1Array[i], column1Bytes[i], column2Array[i], column3Array[i]);
        il.rename(newName);
        return il;
    }

    /**
     * Release resources used by this list.
     */
    @Override
    public void flush() {
        // Own fields are cleared before super.flush(). The list is not usable afterwards.
        column3Array = null;
        column3Name = null;
        super.flush();
    }

    /**
     * Return the name of a column.
     *
     */
    @Override
    public String getColumnName(int i) {
        // The parent's column count, 2, is the index of this last column.
        if (i == super.numColumns())
            return column3Name;
        return super.getColumnName(i);
    }

    /**
     * Return the value of a column.
     *
     * @param column the column name to look for
     * @return the String value
     * @exception NoSuchFieldException if the column is invalid
     */
    @Override
    public String getValue(String column) throws NoSuchFieldException {

        // The third column is checked first, so if a parent column has the same name, that column
        // is hidden from getValue.
        if (column.compareTo(column3Name) == 0)
            return column3Array[currentRow];
        return super.getValue(column);
    }

    /**
     * Return the number of columns
     *
     */
    @Override
    public int numColumns() {
        // Counts the parent's two columns plus this one.
        return 1 + super.numColumns();
    }

    protected String[] column3Array;

    protected String column3Name;
    private static final String DOH = "DOH!";
}

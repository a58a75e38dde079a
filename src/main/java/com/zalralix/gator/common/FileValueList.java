package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseList;

/**
 * This is a helper class for Gator file storage.<BR>
 *
 * @see com.zalralix.basic.common.BaseList
 */
public class FileValueList extends BaseList {

    /**
     * Create new FileValueList object.
     *
     * @param count the number of elements in the list
     * @param column1Name the name to assign to the object containing the FTVALs
     */
    protected FileValueList(int count, String column1Name) {
        // A single file column that holds a name string and an FTVAL per row. Subclasses append
        // further string columns.
        super(count);

        this.column1Name = column1Name;
        // Both arrays are sized by count, so a row index must lie in 0 to count - 1.
        column1Array = new String[count];
        column1Bytes = new FTVAL[count];
    }

    /**
     * Set a row for a particular column
     *
     * @param i the index of the row (zero based)
     * @param column1Value the value value to assign to the first column
     * @param column1Bytes the FTVAL to assign to the first column
     */
    public void setRow(int i, String column1Value, FTVAL column1Bytes) {
        column1Array[i] = column1Value;
        this.column1Bytes[i] = column1Bytes;
    }

    /**
     * Set a row for a particular column
     *
     * @param i the index of the row (zero based)
     * @param column1Value the value value to assign to the first column
     * @param column1Bytes the bytes to assign to the first column
     */
    public void setRow(int i, String column1Value, byte[] column1Bytes) {
        column1Array[i] = column1Value;
        FTValList list = new FTValList();
        // The bytes are wrapped into an FTVAL through a scratch FTValList under key DOH. Null
        // bytes throw NullPointerException.
        list.setValBLOB(DOH, column1Bytes, column1Bytes.length);
        this.column1Bytes[i] = list.getVal(DOH);
    }

    /**
     * Release resources used by this list.
     */
    @Override
    public void flush() {
        column1Array = null;
        column1Bytes = null;
        super.flush();
    }

    /**
     * Get the object assigned to a particular column in the current row
     *
     * @param column the column to look for
     * @return the object associated with the column
     */
    @Override
    public Object getObject(String column) throws NoSuchFieldException {
        // Returns the byte[] from getFileData, not the FTVAL, and throws for any other column
        // name.
        return getFileData(column);
    }

    /**
     * Get the value assigned to a particular column in the current row
     *
     * @param column the column to look for
     * @return the value associated with the column
     */
    @Override
    public String getValue(String column) throws NoSuchFieldException {
        // Only this column is known here. Any other name throws, and subclasses check their own
        // columns before calling this.
        if (column.compareTo(column1Name) == 0)
            return column1Array[currentRow];
        throw new NoSuchFieldException("Illegal column");
    }

    /**
     * Convenience method for access to BLOB columns.<BR>
     *
     * @param columnName name of the column containing the BLOB
     * @return bytes of the BLOB
     * @exception NoSuchFieldException if the named column doesn't exist
     */
    @Override
    public byte[] getFileData(String columnName)
        throws NoSuchFieldException {

        FTVAL val = getFileContents(columnName);
        // Without a blob, the bytes of the FTVAL's string form in the platform default charset are
        // used.
        byte rval[] = val.getBlob();
        if (rval == null)
            rval = val.toString().getBytes();

        return rval;
    }

    /**
     * Convenience method for access to file columns as an FTVAL.<BR>
     *
     * @param columnName name of the column, preceded by an @, if it is an
     * external file reference.
     * @return file contents.
     * @exception NoSuchFieldException if the named column doesn't exist
     */
    @Override
    public FTVAL getFileContents(String columnName)
        throws NoSuchFieldException {

        // A leading @ is stripped, so "@name" and "name" select the same column.
        if (columnName.startsWith("@")) {
            columnName = columnName.substring(1);
        }

        if (columnName.compareTo(column1Name) == 0)
            return column1Bytes[currentRow];
        throw new NoSuchFieldException("Illegal column");

    }

    /**
     * Convenience method for access to file columns as a string.<BR>
     *
     * @param columnName name of the column, preceded by an @, if it is an
     * external file reference.
     * @return file contents.
     * @exception NoSuchFieldException if the named column doesn't exist
     */
    @Override
    public String getFileString(String columnName)
        throws NoSuchFieldException {

        return getFileContents(columnName).toString();
    }

    /**
     * Return the number of columns.
     *
     * @return always 1
     */
    @Override
    public int numColumns() {
        return 1;
    }

    /**
     * Return the name of a column.
     *
     * @param i the column we want the name for
     * @return the column name for column 0, otherwise null
     */
    @Override
    public String getColumnName(int i) {
        if (i == 0)
            return column1Name;
        return null;
    }

    /**
    * Return the name of a file column.  Override this to build up an array of file columns.
    *
    * @param i number of the file column to return (from 0 to n - 1, where n is the result of
    * numIndirectColumns.
    */
    @Override
    public String getIndirectColumnName(int i) {
        // Index 0 is this column with '@' prepended. Higher indices shift down by one into the
        // superclass; for example, 1 asks super for 0.
        if (i == 0)
            return '@' + column1Name;
        else
            return super.getIndirectColumnName(--i);
    }

    /**
     * Return the number of columns pointing to external files.
     *
     * @return the number of columns
     */
    @Override
    public int numIndirectColumns() {
        // Counts this column plus any that the superclass reports.
        return 1 + super.numIndirectColumns();
    }

    /**
     * Used to determine if a given column is already part of this list.
     *
     * @param columnName is the name of the column to test for.
     * @return always false
     */
    public boolean stringInList(String columnName) {
        // Returns false for any name, including this list's own columns.
        return false;
    }
    /**
     * Create a copy of this IList object that you can
     * modify.
     *
     * @param newName the tag name to assign to the cloned object
     * @return a clone of this IList cast as an IList.
     */
    public IList clone(String newName) {
        // The clone gets its own arrays but shares each row's FTVAL objects.
        FileValueList il = new FileValueList(count, column1Name);
        for (int i = 0; i < count; ++i)
            il.setRow(i, column1Array[i], column1Bytes[i]);
        il.rename(newName);
        return il;
    }

    protected String[] column1Array;

    protected FTVAL[] column1Bytes;

    protected String column1Name;
    private static final String DOH = "DOH!";
}

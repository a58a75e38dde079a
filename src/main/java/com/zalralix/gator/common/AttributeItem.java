package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.Serializable;

/**
 * This class represents a set of values associated with one attribute.  This
 * class contains either all normal values or all URL values.
 *
 * Since some values may be embedded URL's and others may be images,
 * this object holds a file handle.
 *
 */

public class AttributeItem implements Serializable {


/**
 * Keep this value fixed so serialized items stay readable across builds of the class.
 */
private static final long serialVersionUID = 3755419516308004917L;

    // Attribute ID.
    private String attrID;
    //number of values stored in this cell
    private int count;
    //each row contains a value
    private String[] valueString;
    //each row contains an embedded file
    private byte[][] fileString;

    private static final String VALUE = "value";
    private static final String URLVALUE = "urlvalue";


    /**
     * Most of the time, multiple values within one AttributeItem correspond
     * to one attribute.
     * @param attrID  the one attribute
     * @param count   the one attribute has count associated values.
     * @param URL     if True, then the AttributeItem contains embedded files.
     *
     */
    public AttributeItem(String attrID, int count, boolean URL) {
        this.attrID = attrID;
        this.count = count;
        valueString = new String[count];
        // A null fileString is what marks a plain-value item; isURL, getValue and extend all test
        // it.
        if(URL) {
    	    fileString = new byte[count][];  //the length is count
        } else {
    	    fileString = null;
        }
    }

    /**
     * Create a new AttributeItem from an IList.  The IList should have either
     * urlvalue or just value.
     *
     * <p>You would commonly generate the IList from an
     * AssetList.  Note that the urlvalue of an IList may be either an URL
     * or an embedded file.
     */
    public AttributeItem(String attrID, IList valueList) throws NoSuchFieldException {
        this.attrID = attrID;
        count = valueList.numRows();
        boolean URL = false;

        int i = 0;
        while(i < valueList.numColumns()) {
            // This is an exact, case-sensitive name match. When a urlvalue column is present, any
            // value column is ignored.
            if (valueList.getColumnName(i++).compareTo(URLVALUE) == 0) {
                URL = true;
                break;
            }
        }
        valueString = new String[count];
        if(URL) {
    	    fileString = new byte[count][];  //the length is count
        } else {
    	    fileString = null;
        }
        // 3: absolute row positioning
        for(i = 0 ; valueList.moveToRow(3, i+1 ); i++) {
            if(URL) {
                valueString[i] = valueList.getValue(URLVALUE);
                fileString[i] = valueList.getFileData(URLVALUE);
            } else {
                valueString[i] = valueList.getValue(VALUE);
            }
        }
    }

    /**
     * Add a string value to the list of values.
     *
     * @param row     the index of the place where the value will be stored
     * @param value   a String.
     */
    public void addValue(int row, String value) {
	valueString[row] = value;
    }

    /**
     * Add a file value to the list of values.
     *
     * @param row     the index of the place where the value will be stored
     * @param value   the file name
     */
    public void addValue(int row, String value, byte[] bytes) {
	// This is only valid on an item created with URL true. On a plain-value item fileString is
	// null.
	valueString[row] = value;
        fileString[row] = bytes;
    }

    /**
     * Extend this item by adding **EMPTY** rows.
     *
     * @param number  the number of rows to allocate.
     * @return startIndex
     *                the index of the first row.  The last row is at
     *                startIndex + number - 1.
     */
    public int extend(int number) {
        // For count 3, extend(2) returns 3 and leaves count at 5, with rows 3 and 4 null until
        // filled by addValue.
        int startIndex = count;
        String[] oldValue = valueString; //temporary
        byte[][] oldFile = fileString; //temporary
        
        //Once extended, the point of valueString becomes a new array having
        //(number+count) elements with the first count elements given by
        //oldValue contents.
        valueString = new String[number + count];  
        // The file array is reallocated only when one existed, so extending never changes the
        // item's kind.
        if (oldFile != null)
            fileString = new byte[number + count][];
        for(int i = 0; i < count; i++) {
            valueString[i] = oldValue[i];
            if(fileString != null)
                fileString[i] = oldFile[i];
        }
        count += number;
        return startIndex;
    }

    /**
     * Returns true if and only if this attributeItem contains an embedded
     * file.
     */
    public boolean isURL() {
        return fileString != null;
    }

    /**
     * Returns the attribute for this collection of values.
     */
    public String getAttributeID() {
        return attrID;
    }

    /**
     *  Return all the values as a SingleStringList or a FileValueList.
     */
    public IList getValue() {
        // Each call builds a new list from the current arrays. Rows added by extend but never
        // filled appear as null.
        if(fileString != null) {
            FileValueList dsl = new FileValueList(count, URLVALUE);
            for(int i = 0; i < count; i++) {
                dsl.setRow(i, valueString[i], fileString[i]);
            }
            return dsl;
        } else {
            SingleStringList dsl = new SingleStringList(count, VALUE);
            for(int i = 0; i < count; i++) {
                dsl.setRow(i, valueString[i]);
            }
            return dsl;
        }
    }

    /**
     * Returns the current number of values stored in the AttributeItem.
     */
    public int countValues() {
    	return count;
    }

    /**
     * Returns the list of values.
     */
    public IList getList() {
    	return getValue();
    }

    /**
     * Gets the string value at a specified index.
     */
    public String getStringValue(int i) {
    	return valueString[i];
    }

    /**
     * Gets the file value at a specified index.
     */
    public byte[] getFileValue(int i) {
    	// fileString is null on a plain-value item, so use this only where isURL is true.
    	return fileString[i];
    }

}

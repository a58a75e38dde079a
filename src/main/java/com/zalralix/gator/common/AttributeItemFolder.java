package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.Serializable;

/**
 * This class represents a set of values associated with one attribute.  This
 * class contains either all normal values or all URL values; URL values
 * also carry a folder.
 *
 * Since some values may be embedded URL's and others may be images,
 * this object holds a file handle.
 *
 */


   public class AttributeItemFolder implements Serializable

{
	/**
	 * Keep this value fixed so serialized items stay readable across builds of the class.
	 */
	private static final long serialVersionUID = -2365642608084318384L;

    // Attribute ID.
    private String attrID;

    //number of values stored in this cell
    private int count;  

    //each row contains a value
    private String[] valueString;

    //each row contains an embedded file
    private byte[][] fileString;
    //each row contains the folder of the embedded file
    private String[] folderString;

    private static final String VALUE = "value";
    private static final String URLVALUE = "urlvalue";
    private static final String FOLDER  = "folder";
    private static final String EMPTY   = "";


    /**
     * Most of the time, multiple values within one AttributeItemFolder correspond
     * to one attribute.
     * @param attrID  the one attribute
     * @param count   the one attribute has count components in an associated array
     *                of values.
     * @param URL     if True, then the AttributeItemFolder contains embedded files.
     * 
     *
     */
    public AttributeItemFolder(String attrID, int count, boolean URL) {
	super();
        this.attrID = attrID;
        this.count = count;
	valueString = new String[count];
	if(URL) {
	    fileString = new byte[count][];
	    folderString = new String[count];
	} else {
	    // folderString is also left null here, so plain-value items carry neither files nor
	    // folders.
	    fileString = null;
	}
    }
// constructor to generate the proper type from the old type
    public AttributeItemFolder(AttributeItem oldItem) {
	super();
	int count = oldItem.countValues();
	this.count = count;
	attrID = oldItem.getAttributeID();
	valueString = new String[count];
	// Converted file rows get an empty folder rather than null. Items read from an IList without a
	// folder column keep null folders instead.
	if(oldItem.isURL()) {
	    fileString = new byte[count][];
	    folderString = new String[count];
	    for(int i = 0; i < count; i++) {
		valueString[i] = oldItem.getStringValue(i);
		fileString[i] = oldItem.getFileValue(i);
		folderString[i] = EMPTY;
	    }
	} else {
	    for(int i = 0; i < count; i++) {
		valueString[i] = oldItem.getStringValue(i);
	    }
	}
    }

    /**
     * Create a new AttributeItemFolder from an IList.  The IList should have either
     * urlvalue (with optional folder) or just value.  You would commonly generate
     * the IList from an AssetList.
     */
    public AttributeItemFolder(String attrID, IList valueList) throws NoSuchFieldException {

	super();
    
	this.attrID = attrID;
        count = valueList.numRows();
        boolean URL = false;
	boolean isfolder = false;

        // The scan stops early only once both columns have been seen; otherwise it checks every
        // column. Both names must match exactly.
        int i = 0;
        while(i < valueList.numColumns()) {
	    if(valueList.getColumnName(i).compareTo(URLVALUE) == 0) {
		URL = true;
		if(isfolder) break;
	    } else if(valueList.getColumnName(i).equals(FOLDER)) {
		isfolder = true;
		if(URL) break;
	    }
	    i++;
        }
        valueString = new String[count];
        if(URL) {
	    fileString = new byte[count][];
	    folderString = new String[count];
        } else {
	    fileString = null;
	    folderString = null;
        }
        // 3: absolute row positioning
        for(i = 0 ; valueList.moveToRow(3, i+1 ); i++) {
            if(URL) {
                valueString[i] = valueList.getValue(URLVALUE);
                fileString[i] = valueList.getFileData(URLVALUE);
		// Folders are read only when the list has both urlvalue and folder columns. A folder
		// column on its own is ignored.
		if(isfolder) folderString[i] = valueList.getValue(FOLDER);
	    } else {
                valueString[i] = valueList.getValue(VALUE);
	    }
	}
    }

    /**
     * Add a String value to the list of values.
     * @param row     the index of the place where the value will be stored
     * @param value   a String.
     */
    public void addValue(int row, String value) {

	valueString[row] = value;

    }

    /**
     * Add a file value to the list of values.
     * @param row     the index of the place where the value will be stored
     * @param value   the file name
     * @param bytes   a file stored in memory.
     * @param folder  the folder where the file is to be stored/retrieved
     */
    public void addValue(int row, String value,byte[] bytes, String folder) {
	// This requires an item created with files. On a plain-value item fileString and folderString
	// are null.
	valueString[row] = value;
        fileString[row] = bytes;
	folderString[row] = folder;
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
        // For count 4, extend(3) returns 4 and leaves count at 7; rows 4 to 6 stay null until set.
        int startIndex = count;
        String[] oldValue = valueString;
        byte[][] oldFile = fileString;
        String[] oldFolder = folderString;
        
        //Once extended, the value, file and folder arrays are new arrays
        //whose first count elements are copied from the old ones.
        valueString = new String[number + count];
        // fileString still holds the old array here, so the test reflects the item's kind.
        // folderString is reallocated alongside it so the two keep the same length.
        if(fileString != null) {
	    fileString = new byte[number + count][];
	    folderString = new String[number + count];
	}
	for(int i = 0; i < count; i++) {
	    valueString[i] = oldValue[i];
	    if(fileString != null) {
		fileString[i] = oldFile[i];
		folderString[i] = oldFolder[i];
	    }
	}
	count += number;
	return startIndex;
    }

    /**
     * Returns true if and only if this attributeItem contains embedded files.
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
     *  Return all the values as a SingleStringList or a FileValueStringList,
     *  depending on whether embedded files are present.
     */
    public IList getValue() {
	// Each call builds a new list. The file variant has urlvalue and folder columns, and unset
	// folders are passed as null.
	if(fileString != null) {
	    FileValueStringList dsl = new FileValueStringList(count, URLVALUE, FOLDER);
	    for(int i = 0; i < count; i++) {
		dsl.setRow(i, valueString[i], fileString[i], folderString[i]);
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
     * Returns the count of the number of values stored in the AttributeItemFolder.
     */
    public int countValues() {
    	return count;
    }

    /**
     * Returns all the values for this attribute.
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
     * Gets the file value at a particular index.
     */
    public byte[] getFileValue(int i) {
    	return fileString[i];
    }

    /**
     * Gets the folder value at a specified index.
     */
    public String getFolderValue(int i) {
    	return folderString[i];
    }

}

package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BaseList;

/**
 * Implement synthetic lists for sorting assets.
 * <p>
 * This class implements lists that are needed for sorting assets.  Each list has four special columns - 
 * <ul><li>assettype - the name of the asset type of the asset in the row</li>
 * <li>assetid - the asset id of the asset in the row</li>
 * <li>confidence - the confidence that the particular asset type contains the particular asset</li>
 * <li>rating - the rating of the asset in the row</li></ul>
 * All other columns are defined at construction, and their data inserted into the list as it is constructed.
 */
public class AssetSortList extends BaseList
{

    /** Array of sort column names */
    private String[] columnNames;
    /** Array of sort column values */
    private String[][] values;
    /** Array of asset ids */
    private String[] assetIDs;
    /** Array of asset type names */
    private String[] assetTypes;
    /** Array of confidence values */
    private double[] confidences;
    /** Array of rating values */
    private int[] ratings;
    /** Count of sort columns */
    private int columnCount;

    /**
     * Create the list, given the number of rows and sort columns
     * @param rowCount Count of rows in the list
     * @param sortColumnCount Count of sort columns defined in the list */
    public AssetSortList(int rowCount, int sortColumnCount) {
	// clone() reads the row count back from count, so it must match the length of the row arrays
	// created below.
	super(rowCount);
	columnCount = sortColumnCount;
	columnNames = new String[sortColumnCount];
	assetIDs = new String[rowCount];
	assetTypes = new String[rowCount];
	confidences = new double[rowCount];
	// Indexed as values[row][sortColumn]. Sort column indexes start at 0 and do not count the four
	// fixed columns.
	values = new String[rowCount][sortColumnCount];
	ratings = new int[rowCount];
    }

    /**
     * Define the name of a single sort column
     * @param columnIndex index of the column
     * @param columnName name of the column */
    public void setColumnInfo(int columnIndex, String columnName) {
	columnNames[columnIndex] = columnName;
    }
    /**
     * Define the non-sort column part of a row, with a rating of 100
     * @param rowIndex index of the row
     * @param assetTypeName name of the asset type in this row
     * @param assetID asset id in this row
     * @param confidence confidence assigned to to this row */
    public void setRowInfo(int rowIndex, String assetTypeName, String assetID, double confidence) {
	// 100 is also the rating AssetTypeItem.getRating reports for an asset with no stored rating.
	setRowInfo (rowIndex, assetTypeName, assetID, confidence, 100);
    }
    public void setRowInfo(int rowIndex, String assetTypeName, String assetID, double confidence, int rating) {
	assetIDs[rowIndex] = assetID;
	assetTypes[rowIndex] = assetTypeName;
	confidences[rowIndex] = confidence;
	ratings[rowIndex] = rating;
    }
    /**
     * Define the value of a specific sort column in a row.
     * @param rowIndex index of the row
     * @param columnIndex index of the sort column within the row
     * @param value value of the sort column */
    public void setRowColumn(int rowIndex, int columnIndex, String value) {
	values[rowIndex][columnIndex] = value;
    }
    /**
     * Clone the current sort list.
     * @param newName a name that the user wishes to attach to this list
     * @return a clone of the current list */
    public IList clone(String newName) {
	// The copy gets its own arrays, but both lists share the same String objects. This is harmless
	// because strings are immutable.
	AssetSortList pl = new AssetSortList(count, columnCount);
	pl.rename(newName);
	int i;
	for (i = 0; i < columnCount; i++) {
	    pl.setColumnInfo(i,columnNames[i]);
	}
	for (int j = 0; j < count; j++) {
	    pl.setRowInfo(j,assetTypes[j],assetIDs[j],confidences[j], ratings[j]);
	    for (i = 0; i < columnCount; i++) {
		pl.setRowColumn(j, i, values[j][i]);
	    }
	}
	return pl;
    }
    /** Dereference all allocated data */
    public void flush() {
	super.flush();
	// After flush only the four fixed column names are reported, because numColumns() drops to 4.
	columnCount = 0;
	columnNames = null;
	values = null;
	assetIDs = null;
	assetTypes = null;
	confidences = null;
	ratings = null;
    }
    /**
     * Get the name of the requested column
     * @param i the column number requested (counting from 0)
     * @return a string containing the column name, or null if the column number is invalid. */
    public String getColumnName(int i) {
	// Indexes 0 to 3 are the fixed columns, and sort columns follow from 4. For example, with two
	// sort columns, index 5 maps to columnNames[1] and index 6 returns null.
	if (i == 0)
	    return "assettype";
	if (i == 1)
	    return "assetid";
	if (i == 2)
	    return "confidence";
	if (i == 3)
	    return "rating";
	if ((i - 4) < columnCount)
	    return columnNames[i - 4];
	return null;
    }
    /**
     * Get the value of the requested column, in the low-level format.
     * The 'confidence' and 'rating' columns are converted to the appropriate type.  All other columns are
     * defined to be strings.
     * @param columnName name of the requested column
     * @exception NoSuchFieldException columnName is invalid. */
    public Object getObject(String columnName) throws NoSuchFieldException {
	// The fixed names are checked first, so a sort column with the same name as a fixed column can
	// never be read through this method.
	if (columnName.compareTo("assettype") == 0)
	    return assetTypes[currentRow];
	if (columnName.compareTo("assetid") == 0)
	    return assetIDs[currentRow];
	// Only confidence and rating are boxed as numbers. Every sort column comes back as the String
	// it was stored as.
	if (columnName.compareTo("confidence") == 0)
	    return new Double(confidences[currentRow]);
	if (columnName.compareTo("rating") == 0)
	    return new Integer(ratings[currentRow]);
	// This is a linear search, and the first matching name wins if two sort columns share a name.
	for (int i = 0; i < columnCount; i++) {
	    if (columnName.compareTo(columnNames[i]) == 0)
		return values[currentRow][i];
	}
	throw new NoSuchFieldException("Illegal field");
    }
    /**
     * Get the value of the requested column, in the string format.
     * @param columnName name of the requested column
     * @exception NoSuchFieldException columnName is invalid. */
    public String getValue(String columnName) throws NoSuchFieldException {
	if (columnName.compareTo("assettype") == 0)
	    return assetTypes[currentRow];
	if (columnName.compareTo("assetid") == 0)
	    return assetIDs[currentRow];
	if (columnName.compareTo("confidence") == 0)
	    return Double.toString(confidences[currentRow]);
	if (columnName.compareTo("rating") == 0)
	    return Integer.toString(ratings[currentRow]);
	for (int i = 0; i < columnCount; i++) {
	    if (columnName.compareTo(columnNames[i]) == 0)
		return values[currentRow][i];
	}
	throw new NoSuchFieldException("Illegal field: '" + columnName + "'.  Legal values are 'assettype', 'assetid', 'confidence', and 'rating'.");
    }
    /** Get the number of columns defined in the list
     * @return number of columns defined in the list */
    public int numColumns() {
	// Four fixed columns plus the sort columns, for example 2 sort columns gives 6.
	return 4 + columnCount;
    }
}

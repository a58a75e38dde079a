package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.TypedAssetList;

/**
 * Identical to TypedAssetList, except it contains an Integer[] called assetRatings,
 * which holds the rating for each row, exposed as the "rating" column.
 */
public class AssetRatingList extends TypedAssetList {
    /**
     * <BR>
     *  assetRatings (Integer)
     */
    protected Integer[] assetRatings;

    /**
     * Constructor.
     *
     * <BR>The count parameter is used to size the columns.
     *
     * @param count The number of asset/rating combinations in this list
     */
    public AssetRatingList(int count) {
        super(count);
        // The ratings array is the same size as the superclass columns. Valid rows are 0 to count
        // - 1; other indexes fail when the array is used.
        assetRatings = new Integer[count];
    }

    /**
     * Sets the contents of the specified row
     *
     * <BR>Since this class subclasses TypedAssetList, be sure to call super.setRow().
     *
     * @param index The specified row (0-based)
     * @param assetType The type of the new asset
     * @param assetID The id of the new asset
     * @param assetRating An Integer for the rating
     */
    public void setRow(int index, String assetType, String assetID, Integer assetRating) {
        super.setRow(index, assetType, assetID);
        // A row whose rating was never set holds null here.
        assetRatings[index] = assetRating;
    }

    /**
     * Creates a duplicate List.
     *
     * @param newName The new name to give to the duplicate
     *
     * @return The duplicated IList
     */
    public IList clone(String newName) {
        // Every row is copied, including its rating, and the copy gets newName. The original list
        // is not changed.
        AssetRatingList il = new AssetRatingList(count);
        for (int i = 0;i < count;i++) {
            il.setRow(i, column1Array[i], column2Array[i], assetRatings[i]);
        }
        il.name = newName;

        return il;
    }

    /**
     * Clears all the internal data structures.
     *
     * <BR>Since this class subclasses TypedAssetList, be sure to call super.flush().
     * This method is typically used to free up resources allocated by the list.
     *
     */
    public void flush() {
        super.flush();
        // After flush, any rating lookup or clone throws NullPointerException.
        assetRatings = null;
    }

    /**
     * Method to return the column name associated with the specified column.
     *
     * @param i The specified column (0-based)
     *
     * @return The column's name; null if a nonexistent column is specified
     */
    public String getColumnName(int i) {

        // "rating" comes after all superclass columns. If the superclass has 2 columns, index 2 is
        // "rating" and index 3 or higher gives null.
        if (i < super.numColumns()) {
            return super.getColumnName(i);
        }

        i-=super.numColumns();

        if (i==0) {
            return "rating";
        }

        return null;
    }

    /**
     * Method to return the Object associated with the specified column.
     *
     * <BR>Columns other than "rating" are handled by the superclass.
     *
     * @param columnName The specified column
     *
     * @return The column's value
     *
     * @exception NoSuchFieldException The specified column does not exist
     */
    public Object getObject(String columnName)
        throws NoSuchFieldException {

        // Names are matched case-sensitively, and a null columnName throws NullPointerException.
        if (columnName.compareTo("rating")==0) {
            // Uses the current row kept by the superclass's row movement.
            return assetRatings[currentRow];
        }

        return super.getObject(columnName);
    }

    /**
     * Method to return the Object associated with the specified column, in string form.
     *
     * <BR>Columns other than "rating" are handled by the superclass.
     *
     * @param columnName The specified column
     *
     * @return The column's value, in string form
     *
     * @exception NoSuchFieldException The specified column does not exist
     */
    public String getValue(String columnName)
        throws NoSuchFieldException {

        if (columnName.compareTo("rating")==0) {
            // Unlike getObject, a row with no rating makes toString throw NullPointerException
            // here.
            return assetRatings[currentRow].toString();
        }

        return super.getValue(columnName);
    }

    /**
     * Gets the number of columns in this List
     *
     * <BR>Be sure to call the super method when adding columns in subclasses.
     *
     * @return The number of columns
     */
    public int numColumns() {
        // This must stay in step with getColumnName, which adds exactly one column.
        return 1+super.numColumns();
    }

}

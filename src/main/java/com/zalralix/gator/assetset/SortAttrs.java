/*
 * Turns a sort specification list into per-column sort settings held in parallel arrays, then
 * walks the rows one asset has in each column's value list. After setValueList attaches the lists,
 * checkLists finds the asset's first row in each and copies those positions to the snapshot.
 * nextPosition then steps the snapshot through every combination of those rows, and the
 * getSnapshot methods read values at the snapshot. Row positions are 1-based, and 0 means before
 * the first row.
 */
package com.zalralix.gator.assetset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;

public class SortAttrs
{
    /**
     * Values stored in specialType; the getSnapshot methods switch on them to choose where a
     * column's value comes from.
     */
    public static final int SORTTYPE_NONE = 0;
    public static final int SORTTYPE_ATTRIBUTE = 1;
    public static final int SORTTYPE_RATING = 2;
    public static final int SORTTYPE_ASSETTYPE = 3;
	public static final int SORTTYPE_CONFIDENCE = 4;
	/**
	 * Attribute names that select a built-in sort key instead of an attribute lookup.
	 */
	private static final String SPECIAL_RATING = "_RATING_";
	private static final String SPECIAL_ASSETTYPE = "_ASSETTYPE_";
	private static final String SPECIAL_CONFIDENCE = "_CONFIDENCE_";
	
	private int sortCount;
	private String attributeAssetIDs[];
	/**
	 * Type codes in the numbering that Ordering.convert and Ordering.compare switch on.
	 */
	private int attributeTypes[];
	private boolean direction[];
	private IList valueList[];
	private int specialType[];
	/**
	 * Per column, the last row consumed for an asset; checkLists and deleteLists move it forward,
	 * and resetLists rewinds it to 0.
	 */
	private int currentPosition[];
	private int snapshotPosition[];
	private String attributeNames[];
	private String attributeAssetTypes[];
	private boolean requiresAttrs;
	private boolean hasRating;

    protected static final String ASSETID   = "assetid";
    protected static final String VALUE    = "value";
    protected static final String ORDINAL  = "ordinal";
	
	public SortAttrs (IList sortorder, ICS cs, IAssetTypeManager atm) throws NoSuchFieldException, AssetException {
		int i;
		int numcolumns;
		// A null specification gives zero sort columns, so every array is empty and both loops
		// below do nothing.
		if (sortorder == null)
		{
			sortCount = 0;
			numcolumns = 0;
		}
		else
		{
			sortCount = sortorder.numRows();
			numcolumns = sortorder.numColumns();
		}
		
		attributeAssetIDs = new String[sortCount];
		attributeTypes = new int[sortCount];
		direction = new boolean[sortCount];
		valueList = new IList[sortCount];
		specialType = new int[sortCount];
		currentPosition = new int[sortCount];
		snapshotPosition = new int[sortCount];
		attributeNames = new String[sortCount];
		attributeAssetTypes = new String[sortCount];
		boolean hasAttrTypeName = false;
		// The attribute type name column is optional; without it, every row falls back to the
		// mwb.defaultattributes property.
		for (i = 0; i < numcolumns; i++)
		{
			String colName = sortorder.getColumnName(i);
			if (colName.compareTo("attributetypename") == 0)
			{
				hasAttrTypeName = true;
				break;
			}
		}
		requiresAttrs = false;
		hasRating = false;
		for (i = 0; i < sortCount; i++)
		{
			sortorder.moveToRow (3, i + 1);
			String attributeAssetType;
			if (hasAttrTypeName)
				attributeAssetType = sortorder.getValue("attributetypename");
			else
				attributeAssetType = Properties.getProperty (cs, "mwb.defaultattributes");
			String attributeName = sortorder.getValue("attributename");
			String directionString = sortorder.getValue("direction");
			// Only the exact string "ascending" gives true; any other direction sorts descending.
			direction[i] = directionString.compareTo("ascending") == 0;
			valueList[i] = null;
			currentPosition[i] = 0;
			snapshotPosition[i] = 0;
			
			if (attributeName.compareTo (SPECIAL_RATING) == 0)
			{
				attributeAssetIDs[i] = null;
				// Type 2 is the Integer case in Ordering, which matches the Integer that
				// getSnapshotObject returns for rating.
				attributeTypes[i] = 2;
				specialType[i] = SORTTYPE_RATING;
				hasRating = true;
			}
			else if (attributeName.compareTo (SPECIAL_ASSETTYPE) == 0)
			{
				attributeAssetIDs[i] = null;
				attributeTypes[i] = 1;
				specialType[i] = SORTTYPE_ASSETTYPE;
			}
			else if (attributeName.compareTo (SPECIAL_CONFIDENCE) == 0)
			{
				attributeAssetIDs[i] = null;
				attributeTypes[i] = 3;
				specialType[i] = SORTTYPE_CONFIDENCE;
			}
			else
			{
				// A single ordinary attribute column is enough for requiresAttributes to report
				// that value lists are needed.
				requiresAttrs = true;
				IAttributeManager attrAssets = (IAttributeManager) atm.locateAssetManager(attributeAssetType);
				if (attrAssets == null)
				{
					// Can't locate attribute type
					cs.SetErrno(gtrErrors.attributeError);
					// A missing attribute manager sets the errno on cs before throwing; an unknown
					// attribute name below throws without setting it.
					throw new AssetException ("Can't locate attribute type: " + attributeAssetType);
				}
				String assetID = attrAssets.locate(attributeName);
				if (assetID == null)
				{
					// Can't locate attribute
					throw new NoSuchFieldException ("Can't find attribute");
				}
				attributeAssetIDs[i] = assetID;
				IAttributeData x = attrAssets.getFastData(assetID);
				attributeTypes[i] = x.getType();
				specialType[i] = SORTTYPE_ATTRIBUTE;
			}
			attributeNames[i] = attributeName;
			attributeAssetTypes[i] = attributeAssetType;
		}
	}
	
	public String getAttributeName (int x)
	{
		// Adds a prefix to the stored name, so the special rating column comes back as
		// "SORT__RATING_".
		return "SORT_" + attributeNames[x];
	}
	
	public int getCount ()
	{
		return sortCount;
	}
	
	public String getAttributeTypeName (int index)
	{
		return attributeAssetTypes[index];	
	}
	
	public String getAttributeID (int index)
	{
		return attributeAssetIDs[index];
	}
	
	public int getSortType (int index)
	{
		return attributeTypes[index];
	}
	
	public int getSpecialStatus (int index)
	{
		return specialType[index];
	}
	
	public boolean getAscending (int index)
	{
		return direction[index];
	}
	
	public boolean hasRating ()
	{
		return hasRating;
	}
	
	public void setValueList (int index, IList resultList)
	{
		valueList[index] = resultList;
	}
	
	public IList getValueList (int index)
	{
		return valueList[index];
	}
	
	public void resetLists ()
	{
		// Only currentPosition is rewound; snapshotPosition keeps its values until the next
		// checkLists call.
		for (int i = 0; i < sortCount; i++)
		{
			currentPosition[i] = 0;
		}
	}
	
	/**
	 * Returns true only if every attached list has a row for assetID after its current position.
	 * The scan only moves forward, so assets must be checked in the order their rows appear.
	 */
	public boolean checkLists (String assetID) throws NoSuchFieldException
	{
		for (int i = 0; i < sortCount; i++)
		{
			if (valueList[i] != null)
			{
				// Fails at once when no row follows the current position, which also covers an
				// empty list.
				if (valueList[i].moveToRow (3, currentPosition[i]+1) == false)
					return false;
				boolean found = false;
				for (int j = currentPosition[i] + 1; j <= valueList[i].numRows(); j++)
				{
					valueList[i].moveTo(j);
					if (valueList[i].getValue(ASSETID).compareTo (assetID) == 0)
					{
						currentPosition[i] = j;
						found = true;
						break;
					}
				}
				if (!found)
					return false;
			}
			snapshotPosition[i] = currentPosition[i];
		}
		return true;
	}

	/**
	 * Steps the snapshot like an odometer, with the last column fastest. A column moves to its
	 * next row if that row still belongs to assetID; otherwise it resets and carries into the
	 * column before it. Returns false when a new combination is set and true once all combinations
	 * are used. Example: the asset is at rows 2 and 3 in column 0 and only row 4 in column 1. The
	 * snapshots are (2,4), then (3,4), and the next call returns true with (2,4) restored.
	 */
	public boolean nextPosition (String assetID) throws NoSuchFieldException
	{
		int i = sortCount;
		while (i > 0)
		{
			i--;
			snapshotPosition[i] = snapshotPosition[i] + 1;
			// A column without a value list has one position and always carries.
			if (valueList[i] == null)
			{
				snapshotPosition[i] = currentPosition[i];
			}
			else
			{
				if (valueList[i].moveToRow (3, snapshotPosition[i]))
				{
					if (valueList[i].getValue(ASSETID).compareTo (assetID) == 0)
					{
						return false;
					}
				}
				snapshotPosition[i] = currentPosition[i];
			}
		}
		return true;
	}
	
	public Object getSnapshotObject (int index, String assetType, int rating, double confidence) throws NoSuchFieldException
	{
		switch (specialType[index])
		{
			case SORTTYPE_ATTRIBUTE:
			{
				// Attribute columns read the snapshot row; the other cases box the caller's
				// arguments and ignore the lists.
				valueList[index].moveToRow(3, snapshotPosition[index]);
				return valueList[index].getObject(VALUE);
			}
			case SORTTYPE_RATING:
			{
				return new Integer (rating);
			}
			case SORTTYPE_ASSETTYPE:
			{
				return assetType;
			}
			case SORTTYPE_CONFIDENCE:
			{
				return new Double (confidence);
			}
		}
		return null;
	}

	public String getSnapshotString (int index, String assetType, int rating, double confidence) throws NoSuchFieldException
	{
		switch (specialType[index])
		{
			case SORTTYPE_ATTRIBUTE:
			{
				valueList[index].moveToRow(3, snapshotPosition[index]);
				return valueList[index].getValue(VALUE);
			}
			case SORTTYPE_RATING:
			{
				return Integer.toString (rating);
			}
			case SORTTYPE_ASSETTYPE:
			{
				return assetType;
			}
			case SORTTYPE_CONFIDENCE:
			{
				return Double.toString (confidence);
			}
		}
		return null;
	}
	
	public double getSnapshotOrdinal (int index, String assetType, int rating, double confidence) throws NoSuchFieldException, NumberFormatException 
	{
		switch (specialType[index])
		{
			case SORTTYPE_ATTRIBUTE:
			{
				valueList[index].moveToRow(3, snapshotPosition[index]);
				String x = valueList[index].getValue(ORDINAL);
                // A missing or empty ordinal counts as 0.0, the same default AttrValueSortList
                // uses.
                if (x == null || x.length () == 0)
			    {
			       return 0.0;
			    }
			    else
			    {
			       return new Double(x).doubleValue ();
			    }
			}
			case SORTTYPE_RATING:
			case SORTTYPE_ASSETTYPE:
			case SORTTYPE_CONFIDENCE:
			{
			    return 0.0;
			}
		}
		return 0.0;
	}
	
	/**
	 * Moves each list's current position past every row whose asset id is numerically at most
	 * assetID and stops at the first larger id, so rows are expected in ascending id order. A
	 * non-numeric assetID throws NumberFormatException.
	 */
	public void deleteLists (String assetID) throws NoSuchFieldException
	{
		long assetIDLong = new Long (assetID).longValue();
		for (int i = 0; i < sortCount; i++)
		{
			if (valueList[i] != null)
			{
				while (valueList[i].moveToRow (3, currentPosition[i] + 1) == true)
				{
					Long x = new Long (valueList[i].getValue(ASSETID));
					if (x.longValue () > assetIDLong)
						break;
					currentPosition[i]++;
				}
			}
		}
	}
	
	public boolean requiresAttributes ()
	{
		return requiresAttrs;
	}
}

package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.util.List;
import java.util.Map;

/**
 * Interface for VisitorDataManager methods.
 */
public interface IVisitorDataManager {
	/**
	 * Flush inactive visitor data.
	 * 
	 * @param time		Cutoff time
	 * @throws AssetException 
	 */
	public void flushInactiveData(long time) throws AssetException;
	
	/**
	 * Merges inactive visitors.
	 * 
	 * @param time			Cutoff time
	 * @throws AssetException 
	 */
	public void mergeInactiveVisitors(long time) throws AssetException;
	
	/**
	 * Sets the value for a single Scalar Visitor Datum Asset instance.
	 * 
	 * @param subtype	Name of the datum asset
	 * @param value		Value to set the Datum
	 * @throws AssetException 
	 */
	public void setScalarDatum(String subtype, String value) throws AssetException;
	
	/**
	 * Assigns an object to a scalar instance.
	 * 
	 * @param subtype	Name of the datum asset
	 * @param obj		Data object to store
	 */
	public void saveScalarObject(String subtype, Object obj) throws AssetException;
	
	/**
	 * Records values in a specified Datum Asset instance.
	 * 
	 * @param subtype	Name of the datum asset into which the values are recorded
	 * @param values	IList of values to be recorded
	 * @throws AssetException 
	 * @throws NoSuchFieldException 
	 */
	public void recordHistoryDatum(String subtype, IList values) throws NoSuchFieldException, AssetException;
	
	/**
	 * Gets the value of a specified Scalar Visitor Datum Asset instance.
	 * 
	 * @param subtype	Name of the datum asset
	 * @return			String containing scalar datum asset value
	 * @throws AssetException 
	 */
	public String getScalarDatum(String subtype) throws AssetException;
	/**
	 * Counterpart of saveScalarObject. Returns the stored object for the named datum asset as a
	 * plain Object, which the caller must cast to the type it saved.
	 */
	public Object loadScalarObject(String subtype) throws AssetException;
	
	/**
	 * Get the count of records for specified Datum Asset instance
	 * 
	 * @param subtype	Name of the datum asset
	 * @param start		Start
	 * @param end		End
	 * @param conditions	Conditions to check
	 * @return			number of records
	 * @throws AssetException 
	 * @throws NoSuchFieldException 
	 */
	public int getHistoryDatumCount(String subtype, long start, long end, IList conditions) throws NoSuchFieldException, AssetException ;
	
	/**
	 * Get the earliest timestamp for specified Datum Asset instance
	 *  
     * @param subtype   Name of the datum asset
     * @param start     Start
     * @param end       End
     * @param conditions    Conditions to check
     * @return			earliest timestamp
     * @throws NoSuchFieldException 
     * @throws AssetException 
	 */
	public long getHistoryDatumEarliestTimestamp(String subtype, long start, long end, IList conditions) throws NoSuchFieldException, AssetException;
	
	/**
	 * Get the latest timestamp for specified Datum Asset instance.
	 *  
     * @param subtype   Name of the datum asset
     * @param start     Start
     * @param end       End
     * @param conditions    Conditions to check
     * @return          latest timestamp
     * @throws NoSuchFieldException 
     * @throws AssetException 
	 */
	public long getHistoryDatumLatestTimestamp(String subtype, long start, long end, IList conditions) throws NoSuchFieldException, AssetException;
	
	/**
	 * Sums a set of values in a specified Datum Asset instance
	 *  
     * @param subtype   Name of the datum asset
     * @param start     Start
     * @param end       End
     * @param conditions    Conditions to check
     * @param field     The field to sum
     * @return          sum of values
     * @throws NoSuchFieldException 
     * @throws AssetException 
	 */
	public String getHistoryDatumSum(String subtype, long start, long end, IList conditions, String field) throws NoSuchFieldException, AssetException;
	
	/**
	 * Save an alias for a visitor name (key).
	 * 
	 * @param name		The alias key (visitor name)
	 * @param alias		Alias name for the given name
	 * @throws AssetException 
	 */
	public void setAlias(String name, String alias)  throws AssetException;
	
	/**
	 * Get an alias for a visitor name (key).
	 * 
	 * @param name The alias key (visitor name)
	 * @return visitor alias name
	 * @throws AssetException 
	 */
	public String getAlias(String name) throws AssetException;
	
	/**
	 * Set access ID for a given visitor name (key)
	 * 
	 * @param name		Name key
	 * @param accessID	Access ID
	 * @throws AssetException 
	 */
	public void setAccessID(String name, String accessID) throws AssetException;
	
	/**
	 * Gets access ID for a given visitor name (key)
	 * 
	 * @param name		Name key
     * @return visitor access id
	 * @throws AssetException 
	 */
	public String getAccessID(String name) throws AssetException;
	
	/**
	 * Unlike every other method here, getHistory declares no checked exception, so a failure
	 * cannot reach the caller as AssetException. start and end are long values like the bounds of
	 * the other history methods. The result is a list of string-to-string maps.
	 */
	public List<Map<String, String>> getHistory(String name, long start, long end);
}

/*
 * Read-only view of an attribute's settings with getters only: id, int-coded type, storage,
 * editing and value methods, external table and column names, diff and search settings, and flags.
 */
package com.zalralix.gator.interfaces;

public interface IAttributeData
{
	public String getID();

	/**
	 * These int getters share names with the TYPE_, STORAGE_, EDITING_ and VALUE_ constant groups
	 * on IAttributeInstance.
	 */
	public int getType();
	public int getStorageMethod();
	public int getEditingMethod();
	public int getValueMethod();

	public String getAssetType();
	public String getUploadDir();
	public String getExternalTable();
	public String getExternalColumn();
	public String getExternalProductIDColumn();
	public String getEngineName();
	public String getCharsetName();
	
	public String getContentType();
	
	public String getDiffMethod();
	public String getDiffConverter();
	public int getDiffPresentation();
	
	public String getSearchConverter();
	
	public int getEmbeddedType();
	public int getDepType();

	public boolean isMultiple();
	public boolean isUnique();
	public boolean useOrdinals();
}

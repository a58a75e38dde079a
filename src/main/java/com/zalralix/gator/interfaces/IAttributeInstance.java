/*
 * Mutable asset instance describing one attribute, with paired setters and getters for its data
 * type, storage, editing and value methods. It also holds external table and column names, engine
 * and charset names, and a set of named arguments. Each constant group here numbers its codes from
 * zero without gaps, so a zero int field equals TYPE_UNKNOWN, STORAGE_LOCAL, EDITING_LOCAL or
 * VALUE_MULTIPLE, depending on the field.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IAssetInstance;

public interface IAttributeInstance extends IAssetInstance
{
	/**
	 * Data type codes for setType and getType, running 0 to 9 with TYPE_UNKNOWN at 0.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_STRING = 1;
	public static final int TYPE_INT = 2;
	public static final int TYPE_FLOAT = 3;
	public static final int TYPE_MONEY = 4;
	public static final int TYPE_DATE = 5;
	public static final int TYPE_TEXT = 6;
	public static final int TYPE_URL = 7;
	public static final int TYPE_ASSET = 8;
	public static final int TYPE_BLOB = 9;
	
	/**
	 * No setter here takes these codes; IAttributeData exposes getDiffPresentation as an int.
	 */
	public static final int DIFFPRES_INLINE = 0;
	public static final int DIFFPRES_SUMMARY = 1;
	public static final int DIFFPRES_WINDOW = 2;

	public static final int EMBED_UNKNOWN = 0;
	public static final int EMBED_HTML = 1;
	
	public static final int STORAGE_LOCAL = 0;
	public static final int STORAGE_REMOTE = 1;
	
	public static final int EDITING_LOCAL = 0;
	public static final int EDITING_REMOTE = 1;
	
	/**
	 * VALUE_MULTIPLE is 0 and VALUE_SINGLE is 1, so compare against the names rather than assume
	 * that 0 means single.
	 */
	public static final int VALUE_MULTIPLE = 0;
	public static final int VALUE_SINGLE = 1;
	public static final int VALUE_MULTIPLEORDERED = 2;
	public static final int VALUE_SINGLEUNIQUE = 3;
	
	public void setType(int type);
	public int getType();

	public void setAttributeTypeAssetID(String id);
	public String getAttributeTypeAssetID();
	
	public void setUploadDir(String uploadTable);
	public String getUploadDir();
	
	public void setAssetType(String assetType);
	public String getAssetType();
	
	public void setStorageMethod(int method);
	public int getStorageMethod();
	
	public void setEditingMethod(int method);
	public int getEditingMethod();
	
	public void setValueMethod(int method);
	public int getValueMethod();
	
	public void setExternalTable(String externalTable);
	public String getExternalTable();
	
	public void setExternalColumn(String externalColumn);
	public String getExternalColumn();
	
	public void setExternalProductIDColumn(String externalProductIDColumn);
	public String getExternalProductIDColumn();
	
	public void setEngineName(String engineName);
	public String getEngineName();
	
	public void setCharsetName(String charsetName);
	public String getCharsetName();
	
	/**
	 * Named arguments: setArgument takes a name and a value, getArgument looks one up by name, and
	 * getArguments returns them as an IList.
	 */
	public void setArgument(String attributeName, String param2);
	public String getArgument(String paramName);
	public IList getArguments();
	
	public int getDepType();
	public void setDepType(int type);
}

package com.zalralix.gator.attributes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IAttributeInstance;
import com.zalralix.xcelerate.common.SubtypeList;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Manages a single attribute instances, including common, type, attrtype and
 * subtype fields.
 */
public class AttributeInstance extends BulkTransactionalAssetInstance
		implements IAttributeInstance {
	private static final long serialVersionUID = -1815155125227118305L;
	/*
	 * The DB engine arguments are maintained in a memory-based object.
	 */
	private EngineArgumentsC engineargs = new EngineArgumentsC();
	/**
	 * The subtype list memory object for this attribute.
	 */
	private ISubtypeList subtypeList = new SubtypeList();

	// Following are constants used in an attribute type specification.
	private static final String STRING = "string";
	private static final String INT = "int";
	private static final String FLOAT = "float";
	private static final String MONEY = "money";
	private static final String DATE = "date";
	private static final String TEXT = "text";
	private static final String URL = "url";
	private static final String ASSET = "asset";
	private static final String BLOB = "blob";

	private static final String L = "L";
	private static final String R = "R";
	private static final String O = "O";
	private static final String M = "M";
	private static final String S = "S";
	private static final String N = "N";
	private static final String U = "U";

	/**
	 * Constructs a new, empty attribute instance with null asset ID.
	 * 
	 * @param ics
	 *            Context of the invocation. Must be non-null.
	 * @param tablename tablename for this type. e.g., AttrTypes
	 */
	public AttributeInstance(ICS ics, String tablename) {
		this(ics, tablename, null);
	}

	/**
	 * Constructs a new, empty attribute instance.
	 * 
	 * @param ics
	 *            Context of the invocation. Must be non-null.
	 * @param nId
	 *            asset ID. Can be null.
	 * @param tablename tablename for this type. e.g., AttrTypes.
	 */
	public AttributeInstance(ICS ics, String tablename, Long nId) {
		// Every field starts as an empty string rather than unset, so getters and serializeMe see
		// a value for each field before anything is gathered or copied.
		super(ics, tablename, nId);
		set("type", "");
		set("externalid", "");
		set("externaltable", "");
		set("externalcolumn", "");
		set("attributetype", "");
		set("enginename", "");
		set("charsetname", "");
		set("storage", "");
		set("editing", "");
		set("valuestyle", "");
		set("upload", "");
		set("assettypename", "");
		set("contenttype", "");
		set("diffmethod", "");
		set("diffconv", "");
		set("diffpres", "");
		set("searchconv", "");
		set("embedtype", "");
		set("deptype", "");
	}

	/**
	 * Serialize this instance to an ObjectOutputStream.
	 * 
	 * @param x
	 *            ObjectOutputStream to write to.
	 */
	public void serializeMe(ObjectOutputStream x) throws IOException {
		// Fields are written in a fixed order that deSerializeMe reads back one by one, so any
		// addition or reordering must be made in both methods.
		super.serializeMe(x);

		x.writeObject(get("type"));
		x.writeObject(get("externalid"));
		x.writeObject(get("externaltable"));
		x.writeObject(get("externalcolumn"));
		x.writeObject(get("enginename"));
		x.writeObject(get("charsetname"));
		x.writeObject(get("storage"));
		x.writeObject(get("editing"));
		x.writeObject(get("valuestyle"));
		x.writeObject(get("upload"));
		x.writeObject(get("assettypename"));
		x.writeObject(get("contenttype"));
		x.writeObject(get("diffmethod"));
		x.writeObject(get("diffconv"));
		x.writeObject(get("diffpres"));
		x.writeObject(get("searchconv"));
		x.writeObject(get("embedtype"));
		x.writeObject(get("deptype"));

		// Indicate to receiving side which type of engine args is serialized.
		x.writeObject(new Boolean(true));
		// The Boolean written just before this is not an EngineArguments, so deSerializeMe takes
		// the branch that reads the arguments back through EngineArgumentsC(x).
		engineargs.writeObject(x);

		String[] stringlist = subtypeList.getAllSubtypes();

		// The subtype count goes ahead of the names so the reader knows how many strings to read;
		// an empty list writes 0 and no names.
		x.writeObject(new Integer(stringlist.length));
		int i = 0;
		while (i < stringlist.length) {
			x.writeObject(stringlist[i++]);
		}
	}

	/**
	 * Deserialize this instance from an ObjectInputStream.
	 * 
	 * @param x
	 *            ObjectInputStream to read from.
	 */
	public void deSerializeMe(ObjectInputStream x) throws Exception {
		super.deSerializeMe(x);

		set("type", (String) x.readObject());
		set("externalid", (String) x.readObject());
		set("externaltable", (String) x.readObject());
		set("externalcolumn", (String) x.readObject());
		set("enginename", (String) x.readObject());
		set("charsetname", (String) x.readObject());
		set("storage", (String) x.readObject());
		set("editing", (String) x.readObject());
		set("valuestyle", (String) x.readObject());
		set("upload", (String) x.readObject());
		set("assettypename", (String) x.readObject());
		set("contenttype", (String) x.readObject());
		set("diffmethod", (String) x.readObject());
		set("diffconv", (String) x.readObject());
		set("diffpres", (String) x.readObject());
		set("searchconv", (String) x.readObject());
		set("embedtype", (String) x.readObject());
		set("deptype", (String) x.readObject());

		// This is either a whole EngineArguments object, which is wrapped, or the Boolean marker
		// written by serializeMe, in which case the arguments follow in the stream.
		Object o = x.readObject();

		if (o instanceof EngineArguments)
			engineargs = new EngineArgumentsC((EngineArguments) o);
		else
			engineargs = new EngineArgumentsC(x);

		int numSubtypes;

		// Only an IOException while reading the count is treated as zero subtypes; a non-Integer
		// object still fails the cast and propagates.
		try {
			numSubtypes = ((Integer) x.readObject()).intValue();
		} catch (IOException ioe) {
			numSubtypes = 0;
		}
		// Subtypes read from the stream replace any existing list rather than adding to it, and
		// they are added in stream order.
		subtypeList = new SubtypeList();

		for (int i = 0; i < numSubtypes; i++) {
			String st = (String) x.readObject();
			subtypeList.addType(st);
		}
	}

	/**
	 * Copies data to this object from a given complex asset.
	 * 
	 * @param ics
	 *            Context of the source instance.
	 * @param src
	 *            Source complex asset instance to copy data from.
	 * @exception AssetException
	 *                Generic I/O error.
	 */
	public void copyFixAssetData(ICS ics, ComplexAsset src,
			IReplicate replicate) throws AssetException {
		super.copyFixAssetData(ics, src, replicate);

		// The source must be an AttributeInstance; any other ComplexAsset fails this cast.
		AttributeInstance ai = (AttributeInstance) src;

		set("attributetype",
				mapAssetID("AttrTypes", ai.get("attributetype"), replicate));
		set("type", ai.get("type"));
		set("externalid", ai.get("externalid"));
		set("externaltable", ai.get("externaltable"));
		set("externalcolumn", ai.get("externalcolumn"));
		set("enginename", ai.get("enginename"));
		set("charsetname", ai.get("charsetname"));
		set("storage", ai.get("storage"));
		set("editing", ai.get("editing"));
		set("valuestyle", ai.get("valuestyle"));
		set("upload", ai.get("upload"));
		set("assettypename", mapAssetType(ai.get("assettypename"), replicate));
		set("contenttype", ai.get("contenttype"));
		set("diffmethod", ai.get("diffmethod"));
		set("diffconv", ai.get("diffconv"));
		set("diffpres", ai.get("diffpres"));
		set("searchconv", ai.get("searchconv"));
		set("embedtype", ai.get("embedtype"));
		set("deptype", ai.get("deptype"));
		// Only the attribute type reference and the asset type name are mapped through replicate;
		// every other field, like these arguments, is copied as-is. The arguments are cloned, not
		// assigned, so the two instances do not hold the same reference.
		engineargs = (EngineArgumentsC) ai.engineargs.clone();
	}

	/**
	 * Fix the referenced asset IDs.
	 * 
	 * @param ics
	 *            Context of the invocation. Must be non-null.
	 */
	public boolean shareFixAssetData(ICS ics, IReplicate replicate)
			throws AssetException {
		boolean rval = super.shareFixAssetData(ics, replicate);

		// Only these two references are checked here: the attribute type as an AttrTypes asset and
		// the referenced asset type name. The result reflects only the base class check.
		checkAssetRef(ics, "AttrTypes", get("attributetype"), replicate);
		checkAssetType(ics, get("assettypename"), replicate);
		return rval;
	}

	/**
	 * Instance method to gather attribute data from ICS variables for
	 * attribute editor screens. This calls the base class
	 * <CODE>ComplexAsset</CODE> method first, then adds data specific to
	 * attributes.
	 * 
	 * @see com.zalralix.assetframework.complexasset.ComplexAsset#gather(COM.FutureTense.Interfaces.ICS,
	 *      java.lang.String, boolean, COM.FutureTense.Interfaces.FTValList)
	 * @param ics
	 *            Context of the invocation.
	 * @param sPrefix
	 *            Prefix of the variable names.
	 * @param excludeFlag
	 *            <CODE>true</CODE> to exclude fields in attributes list,
	 *            <CODE>false</CODE> to explicitly include fields in
	 *            attributes list.
	 * @param attributes
	 *            List of attributes to process.
	 */
	public void gather(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList attributes) {
		// The base class is gathered first. After it, each field below is overwritten only when
		// enabled, so a field filtered out by attributes keeps its current value. Variables are
		// read as prefix + ":" + field name.
		super.gather(ics, sPrefix, excludeFlag, attributes);

		/**
		 * Now process attribute-specific data.
		 */
		String fullPrefix = sPrefix + ":";

		if (isAttrEnabled(attributes, excludeFlag, "type"))
			set("type", normalize(ics.GetVar(fullPrefix + "type")));

		if (isAttrEnabled(attributes, excludeFlag, "externalid"))
			set("externalid", normalize(ics.GetVar(fullPrefix + "externalid")));

		if (isAttrEnabled(attributes, excludeFlag, "externaltable"))
			set("externaltable",
					normalize(ics.GetVar(fullPrefix + "externaltable")));

		if (isAttrEnabled(attributes, excludeFlag, "externalcolumn"))
			set("externalcolumn",
					normalize(ics.GetVar(fullPrefix + "externalcolumn")));

		if (isAttrEnabled(attributes, excludeFlag, "enginename"))
			set("enginename", normalize(ics.GetVar(fullPrefix + "enginename")));

		if (isAttrEnabled(attributes, excludeFlag, "charsetname"))
			set("charsetname",
					normalize(ics.GetVar(fullPrefix + "charsetname")));

		if (isAttrEnabled(attributes, excludeFlag, "storage"))
			set("storage", normalize(ics.GetVar(fullPrefix + "storage")));

		if (isAttrEnabled(attributes, excludeFlag, "editing"))
			set("editing", normalize(ics.GetVar(fullPrefix + "editing")));

		if (isAttrEnabled(attributes, excludeFlag, "valuestyle"))
			set("valuestyle", normalize(ics.GetVar(fullPrefix + "valuestyle")));

		if (isAttrEnabled(attributes, excludeFlag, "upload"))
			set("upload", normalize(ics.GetVar(fullPrefix + "upload")));

		if (isAttrEnabled(attributes, excludeFlag, "assettypename"))
			set("assettypename",
					normalize(ics.GetVar(fullPrefix + "assettypename")));

		if (isAttrEnabled(attributes, excludeFlag, "contenttype"))
			set("contenttype", normalize(ics.GetVar(fullPrefix + "contenttype")));

		if (isAttrEnabled(attributes, excludeFlag, "diffmethod"))
			set("diffmethod", normalize(ics.GetVar(fullPrefix + "diffmethod")));

		if (isAttrEnabled(attributes, excludeFlag, "diffconv"))
			set("diffconv", normalize(ics.GetVar(fullPrefix + "diffconv")));

		if (isAttrEnabled(attributes, excludeFlag, "diffpres"))
			set("diffpres", normalize(ics.GetVar(fullPrefix + "diffpres")));

		if (isAttrEnabled(attributes, excludeFlag, "searchconv"))
			set("searchconv", normalize(ics.GetVar(fullPrefix + "searchconv")));

		if (isAttrEnabled(attributes, excludeFlag, "embedtype"))
			set("embedtype", normalize(ics.GetVar(fullPrefix + "embedtype")));

		if (isAttrEnabled(attributes, excludeFlag, "deptype"))
			set("deptype", normalize(ics.GetVar(fullPrefix + "deptype")));

		// Engine arguments come from a list named prefix + ":Arguments" and are controlled by the
		// "Arguments" entry in attributes.
		engineargs.gather(ics, fullPrefix, excludeFlag, attributes, "Arguments");

		// Subtypes are controlled by the "assetsubtypename" entry, even though no such field is
		// stored through set.
		if (isAttrEnabled(attributes, excludeFlag, "assetsubtypename"))
			subtypeList.gather(ics, fullPrefix + "assetsubtypename");
	}

	/**
	 * Scatter values from this instance to ICS variables.
	 * 
	 * @param ics
	 *            Scope of the invocation. Must be non-null.
	 * @param sPrefix
	 *            Prefix of the variable names.
	 * @param excludeFlag
	 *            <CODE>true</CODE> to exclude fields in attributes list,
	 *            <CODE>false</CODE> to explicitly include fields in
	 *            attributes list.
	 * @param attributes
	 *            List of attributes to process.
	 */
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList attributes) {
		super.scatter(ics, sPrefix, excludeFlag, attributes);
		String fullPrefix = sPrefix + ":";

		if (isAttrEnabled(attributes, excludeFlag, "attributetype")) {
			/**
			 * Only the asset type of the attribute type reference is exposed.
			 */
			ics.SetVar(fullPrefix + "attributetype" + "_type", "AttrTypes");
		}

		if (isAttrEnabled(attributes, excludeFlag, "type"))
			ics.SetVar(fullPrefix + "type", get("type"));

		if (isAttrEnabled(attributes, excludeFlag, "externalid"))
			ics.SetVar(fullPrefix + "externalid", get("externalid"));

		if (isAttrEnabled(attributes, excludeFlag, "externaltable"))
			ics.SetVar(fullPrefix + "externaltable", get("externaltable"));

		if (isAttrEnabled(attributes, excludeFlag, "externalcolumn"))
			ics.SetVar(fullPrefix + "externalcolumn", get("externalcolumn"));

		if (isAttrEnabled(attributes, excludeFlag, "enginename"))
			ics.SetVar(fullPrefix + "enginename", get("enginename"));

		if (isAttrEnabled(attributes, excludeFlag, "charsetname"))
			ics.SetVar(fullPrefix + "charsetname", get("charsetname"));

		if (isAttrEnabled(attributes, excludeFlag, "storage"))
			ics.SetVar(fullPrefix + "storage", get("storage"));

		if (isAttrEnabled(attributes, excludeFlag, "editing"))
			ics.SetVar(fullPrefix + "editing", get("editing"));

		if (isAttrEnabled(attributes, excludeFlag, "valuestyle"))
			ics.SetVar(fullPrefix + "valuestyle", get("valuestyle"));

		if (isAttrEnabled(attributes, excludeFlag, "upload"))
			ics.SetVar(fullPrefix + "upload", get("upload"));

		if (isAttrEnabled(attributes, excludeFlag, "assettypename"))
			ics.SetVar(fullPrefix + "assettypename", get("assettypename"));

		if (isAttrEnabled(attributes, excludeFlag, "contenttype"))
			ics.SetVar(fullPrefix + "contenttype", get("contenttype"));

		if (isAttrEnabled(attributes, excludeFlag, "diffmethod"))
			ics.SetVar(fullPrefix + "diffmethod", get("diffmethod"));

		if (isAttrEnabled(attributes, excludeFlag, "diffconv"))
			ics.SetVar(fullPrefix + "diffconv", get("diffconv"));

		if (isAttrEnabled(attributes, excludeFlag, "diffpres"))
			ics.SetVar(fullPrefix + "diffpres", get("diffpres"));

		if (isAttrEnabled(attributes, excludeFlag, "searchconv"))
			ics.SetVar(fullPrefix + "searchconv", get("searchconv"));

		if (isAttrEnabled(attributes, excludeFlag, "embedtype"))
			ics.SetVar(fullPrefix + "embedtype", get("embedtype"));

		if (isAttrEnabled(attributes, excludeFlag, "deptype"))
			ics.SetVar(fullPrefix + "deptype", get("deptype"));

		engineargs.scatter(ics, fullPrefix, excludeFlag, attributes,
				"Arguments");

		if (isAttrEnabled(attributes, excludeFlag, "assetsubtypename"))
			subtypeList.scatter(ics, fullPrefix + "assetsubtypename");
	}

	/**
	 * Method to set the data type attribute for this instance.
	 * 
	 * @param type
	 *            New type.
	 */
	public void setType(int type) {
		// Codes 1 to 9 map to the type names; any other code stores an empty string, which getType
		// reads back as 0.
		String _type;
		switch (type) {
		case 1:
			_type = STRING;
			break;
		case 2:
			_type = INT;
			break;
		case 3:
			_type = FLOAT;
			break;
		case 4:
			_type = MONEY;
			break;
		case 5:
			_type = DATE;
			break;
		case 6:
			_type = TEXT;
			break;
		case 7:
			_type = URL;
			break;
		case 8:
			_type = ASSET;
			break;
		case 9:
			_type = BLOB;
			break;
		default:
			_type = "";
			break;
		}
		set("type", _type);
	}

	/**
	 * Sets the content asset type that this attribute must reference.
	 * 
	 * @param assetType
	 *            Asset type name.
	 */
	public void setAssetType(String assetType) {
		set("assettypename", assetType);
	}

	/**
	 * Returns the content asset type that this attribute must reference.
	 * 
	 * @return The content asset type parameter of this attribute instance.
	 */
	public String getAssetType() {
		return get("assettypename");
	}

	/**
	 * Method to set the subtypes for this attribute instance.
	 * 
	 * @param subtypes
	 *            List of subtypes
	 */
	public void setSubtypes(ISubtypeList subtypes) {
		subtypeList = subtypes;
	}

	/**
	 * Method to get the subtypes for this attribute instance.
	 * 
	 * @return List of subtypes
	 */
	public ISubtypeList getSubtypes() {
		return subtypeList;
	}

	/**
	 * Method to get the data type for this instance.
	 * 
	 * @return Type code, 0 if unset or unknown.
	 */
	public int getType() {
		// Checks run in a different order from setType, but each name maps to the same code. A
		// null, empty or unknown type returns 0.
		String type = get("type");

		if (type != null) {
			if (type.compareTo(STRING) == 0)
				return 1;
			if (type.compareTo(INT) == 0)
				return 2;
			if (type.compareTo(FLOAT) == 0)
				return 3;
			if (type.compareTo(DATE) == 0)
				return 5;
			if (type.compareTo(MONEY) == 0)
				return 4;
			if (type.compareTo(TEXT) == 0)
				return 6;
			if (type.compareTo(URL) == 0)
				return 7;
			if (type.compareTo(ASSET) == 0)
				return 8;
			if (type.compareTo(BLOB) == 0)
				return 9;
		}
		return 0;
	}

	/**
	 * Method to set the directory where uploads for this attribute will go.
	 * 
	 * @param uploadDir
	 *            New upload directory full name.
	 */
	public void setUploadDir(String uploadDir) {
		set("upload", uploadDir);
	}

	/**
	 * Method to get the directory where uploads for this attribute will go.
	 * 
	 * @return uploadDir New upload directory full name.
	 */
	public String getUploadDir() {
		return get("upload");
	}

	/**
	 * Method to set the storage method for this instance.
	 * 
	 * @param storageModel
	 *            New storage type (0 local, 1 remote).
	 */
	public void setStorageMethod(int storageModel) {
		// An unknown code stores U, which getStorageMethod reads back as 0. For example,
		// setStorageMethod(5) followed by getStorageMethod() gives 0, not 5.
		String value;
		switch (storageModel) {
		case 0:
			value = L;
			break;
		case 1:
			value = R;
			break;
		default:
			value = U;
			break;
		}
		set("storage", value);
	}

	/**
	 * Method to get the storage method for this instance.
	 * 
	 * @return Storage type (0 local, 1 remote).
	 */
	public int getStorageMethod() {
		// Null, U and any other value all read as 0, so 0 does not prove the value was L.
		String value = get("storage");

		if (value != null) {
			if (value.compareTo(L) == 0)
				return 0;
			else if (value.compareTo(R) == 0)
				return 1;
		}

		return 0;
	}

	/**
	 * Method to set the editing method for this instance.
	 * 
	 * @param editingModel
	 *            New editing type (0 loader, 1 remote).
	 */
	public void setEditingMethod(int editingModel) {
		// An unknown code stores U, which getEditingMethod reads back as 0.
		String value;
		switch (editingModel) {
		case 0:
			value = L;
			break;
		case 1:
			value = R;
			break;
		default:
			value = U;
			break;
		}

		set("editing", value);
	}

	/**
	 * Method to get the editing type for this instance.
	 * 
	 * @return Editing type (0 loader, 1 remote).
	 */
	public int getEditingMethod() {
		// Null, U and any other value all read as 0, the same as L.
		String value = get("editing");

		if (value != null) {
			if (value.compareTo(L) == 0)
				return 0;
			else if (value.compareTo(R) == 0)
				return 1;
		}

		return 0;
	}

	/**
	 * Method to set the value style for this instance.
	 * 
	 * @param valueModel
	 *            New valstyle type (0 multiple, 1 single, 2 optional, 3 none).
	 */
	public void setValueMethod(int valueModel) {
		// The letters do not follow code order: 2 is O and 3 is N. An unknown code stores U, which
		// getValueMethod reads back as 0 (multiple).
		String value;
		switch (valueModel) {
		case 0:
			value = M;
			break;
		case 1:
			value = S;
			break;
		case 2:
			value = O;
			break;
		case 3:
			value = N;
			break;
		default:
			value = U;
			break;
		}

		set("valuestyle", value);
	}

	/**
	 * Method to get the value style for this instance.
	 * 
	 * @return Valstyle type (0 multiple, 1 single, 2 optional, 3 none).
	 */
	public int getValueMethod() {
		// Null, U and any other value all read as 0, the same as M.
		String value = get("valuestyle");

		if (value != null) {
			if (value.compareTo(M) == 0)
				return 0;
			else if (value.compareTo(S) == 0)
				return 1;
			else if (value.compareTo(N) == 0)
				return 3;
			else if (value.equals(O))
				return 2;
		}

		return 0;
	}

	/**
	 * Method to set the external table for this instance.
	 * 
	 * @param externalTable
	 *            New external table name.
	 */
	public void setExternalTable(String externalTable) {
		set("externaltable", externalTable);
	}

	/**
	 * Method to get the external table for this instance.
	 * 
	 * @return New external table name.
	 */
	public String getExternalTable() {
		return get("externaltable");
	}

	/**
	 * Method to set the external column for this instance.
	 * 
	 * @param externalColumn
	 *            New external column name.
	 */
	public void setExternalColumn(String externalColumn) {
		set("externalcolumn", externalColumn);
	}

	/**
	 * Method to get the external column for this instance.
	 * 
	 * @return externalColumn New external column name.
	 */
	public String getExternalColumn() {
		return get("externalcolumn");
	}

	/**
	 * Method to set the external product ID for this instance.
	 * 
	 * @param externalId
	 *            New external product ID column.
	 */
	public void setExternalProductIDColumn(String externalId) {
		set("externalid", externalId);
	}

	/**
	 * Method to get the external product ID for this instance.
	 * 
	 * @return External product ID column.
	 */
	public String getExternalProductIDColumn() {
		return get("externalid");
	}

	/**
	 * Sets the attribute type with a reference to an entry in the attribute
	 * type table.
	 * 
	 * @param typeAssetID
	 *            Asset ID string of attribute type entry.
	 */
	public void setAttributeTypeAssetID(String typeAssetID) {
		set("attributetype", typeAssetID);
	}

	/**
	 * Returns the attribute type reference asset ID.
	 */
	public String getAttributeTypeAssetID() {
		return get("attributetype");
	}

	/**
	 * Returns the dependency type.
	 * 
	 * @return 0 (engine), 1 (global) or 2 (variant).
	 */
	public int getDepType() {
		// Null, empty, "E" and any other unknown letter all give 0; only "V" and "G" give 2 and 1.
		int retVal = 0;
		String depString = get("deptype");

		if ((depString == null) || (depString.length() == 0)) {
			retVal = 0;
		} else {
			if (depString.equals("V"))
				retVal = 2;
			else {
				if (depString.equals("G"))
					retVal = 1;
				else
					retVal = 0;
			}
		}
		return retVal;
	}

	/**
	 * Sets the dependency type.
	 * 
	 * @param deptype
	 *            0 (engine), 1 (global) or 2 (variant).
	 */
	public void setDepType(int deptype) {
		switch (deptype) {
		case 0:
			set("deptype", "E");
			break;

		case 1:
			set("deptype", "G");
			break;

		case 2:
			set("deptype", "V");
			break;

		// An out-of-range code stores null, which getDepType reads back as 0 (engine).
		default:
			set("deptype", null);
			break;
		}
	}

	/**
	 * Sets the DB engine name.
	 * 
	 * @param sEngine
	 *            Name of FDT to describe table where this attr should be
	 *            located.
	 */
	public void setEngineName(String sEngine) {
		set("enginename", sEngine);
	}

	/**
	 * Returns the current DB engine name associated with this attribute
	 * instance.
	 * 
	 * @return Name of FDT of database table where this attribute is located.
	 */
	public String getEngineName() {
		return get("enginename");
	}

	/**
	 * Sets the charset information.
	 * 
	 * @param sCharset
	 *            Name of charset.
	 */
	public void setCharsetName(String sCharset) {
		set("charsetname", sCharset);
	}

	/**
	 * Returns the charset info currently set in this attribute instance.
	 * 
	 * @return The charset information for this attributed instance.
	 */
	public String getCharsetName() {
		return get("charsetname");
	}

	/**
	 * Clears the arguments.
	 */
	public void clearArguments() {
		engineargs.clear();
	}

	/**
	 * Sets a particular database engine argument.
	 * 
	 * @param sName
	 *            The argument name.
	 * @param sValue
	 *            The value of this argument.
	 */
	public void setArgument(String sName, String sValue) {
		// Any existing value under this name is replaced; a null value only removes it.
		engineargs.set(sName, sValue);
	}

	/**
	 * Returns the value of a particular argument name, or null if the argument
	 * does not exist.
	 * 
	 * @param sName
	 *            The argument name.
	 */
	public String getArgument(String sName) {
		// Returns null when no argument has this exact name.
		return engineargs.get(sName);
	}

	/**
	 * Returns an <CODE>IList</CODE> object containing all of the arguments.
	 */
	public IList getArguments() {
		// The list holds argument names only, in list order, newest first; values must be fetched
		// with getArgument.
		return engineargs.getall();
	}

	/**
	 * Returns the search converter class data from an attribute instance.
	 * 
	 * @return Converter class string (part of attribute instance).
	 */
	public String getSearchConverter() {
		return get("searchconv");
	}
}

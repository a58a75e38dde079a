/*
 * Stores each setter's value in a map under the property's name and offers no getters for them,
 * unlike the host's class, which reads its properties back; here only the list from
 * getAssetTypeDef can be read.
 */
package com.fatwire.assetapi.def;

// Stand-in for the host platform's properties of an attribute definition, kept by name.
// Not the host's code.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeDefProperties
{
	/** The key of an asset reference map that allows any asset type. */
	public static final String ANYTYPE = "*";

	public enum ValueCount { SINGLE, SINGLEUNIQUE, MULTI, MULTI_ORDERED }

	/** Legal values of an attribute (value to label) and its default value. */
	public static class EnumData
	{
		private final String defaultValue;
		private final Map<String, String> values;

		public EnumData(String defaultValue, Map<String, String> values)
		{
			this.defaultValue = defaultValue;
			this.values = values;
		}
	}

	private final Map<String, Object> props = new HashMap<String, Object>();
	private final List assetTypeDef = new ArrayList();

	public List getAssetTypeDef() { return assetTypeDef; }

	public void setAllowEmbeddedLinks(boolean v) { props.put("allowEmbeddedLinks", v); }
	public void setAssetid(AttributeDef v) { props.put("assetid", v); }
	public void setAssetRef(Map<String, String> v) { props.put("assetRef", v); }
	public void setAssetType(String v) { props.put("assetType", v); }
	public void setAttributeId(Long v) { props.put("attributeId", v); }
	public void setCharset(String v) { props.put("charset", v); }
	public void setContentType(String v) { props.put("contentType", v); }
	public void setConvertEngine(String v) { props.put("convertEngine", v); }
	public void setDataMap(Map<String, AttributeDef> v) { props.put("dataMap", v); }
	public void setDepType(DependencyTypeEnum v) { props.put("depType", v); }
	public void setDerivedFlexAttribute(boolean v) { props.put("derivedFlexAttribute", v); }
	public void setEditable(boolean v) { props.put("editable", v); }
	public void setEditingStyple(String v) { props.put("editingStyle", v); }
	public void setEndEnum(Number v) { props.put("endEnum", v); }
	public void setEnumData(EnumData v) { props.put("enumData", v); }
	public void setExternalCol(String v) { props.put("externalCol", v); }
	public void setExternalId(String v) { props.put("externalId", v); }
	public void setExternalTable(String v) { props.put("externalTable", v); }
	public void setFilter(AttributeDef v) { props.put("filter", v); }
	public void setFilterID(String v) { props.put("filterID", v); }
	public void setInheritedFlexAttribute(boolean v) { props.put("inheritedFlexAttribute", v); }
	public void setMinElementCount(int v) { props.put("minElementCount", v); }
	public void setMinRowCount(int v) { props.put("minRowCount", v); }
	public void setMultiple(AttributeDef v) { props.put("multiple", v); }
	public void setOrdinal(AttributeDef v) { props.put("ordinal", v); }
	public void setRequired(AttributeDef v) { props.put("required", v); }
	public void setSearchEngineName(String v) { props.put("searchEngineName", v); }
	public void setSize(int v) { props.put("size", v); }
	public void setStartEnum(Number v) { props.put("startEnum", v); }
	public void setStorageStyle(String v) { props.put("storageStyle", v); }
	public void setSubtypes(List v) { props.put("subtypes", v); }
	public void setUploadDir(String v) { props.put("uploadDir", v); }
	public void setValueCount(ValueCount v) { props.put("valueCount", v); }
}

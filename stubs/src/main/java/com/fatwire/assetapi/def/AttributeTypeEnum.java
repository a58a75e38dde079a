package com.fatwire.assetapi.def;

// Stand-in for the host platform's attribute data types. Not the host's code.

public enum AttributeTypeEnum
{
	STRING, INT, FLOAT, MONEY, DATE, LARGE_TEXT, URL, BLOB, ASSET, ASSETREFERENCE, LIST, ARRAY, STRUCT
}

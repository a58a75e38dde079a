/*
 * Holds an index engine name and a charset name; an attribute type of exactly "url" stores an
 * empty engine name instead of the one given.
 */
package com.zalralix.gator.common;

public class IndexData
{
	private String engineName;
	private String charsetName;

	private static final String URL = "url";

	public IndexData(String attrType, String engineName, String charsetName)
	{
		if (attrType.compareTo(URL) == 0) // url attributes get no engine name
			this.engineName = new String("");
		else
			this.engineName = engineName;
		this.charsetName = charsetName;
	}
	
	public String getEngineName() { return engineName; }
	public String getCharsetName() { return charsetName; }
}

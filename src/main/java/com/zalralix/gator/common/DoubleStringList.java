package com.zalralix.gator.common;

/** Local subclass of the basic DoubleStringList.
*/
public class DoubleStringList extends com.zalralix.basic.common.DoubleStringList {
	/**
	 * Passes through unchanged, building a list of count rows with two named columns.
	 */
	public DoubleStringList(int count, String col1Name, String col2Name) {
		super(count, col1Name, col2Name);
	}
}

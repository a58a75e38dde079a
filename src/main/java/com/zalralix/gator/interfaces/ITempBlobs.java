/*
 * Contract for temporary blob storage looked up by string key; each operation signals failure with
 * AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.AssetException;

public interface ITempBlobs {
	void install() throws AssetException;

	void deinstall() throws AssetException;

	String generateReference(String key) throws AssetException;

	/**
	 * Takes both a string and an FTVAL for one key, and returns a String.
	 */
	String saveTemporaryObject(String key, String stringVal, FTVAL objectVal)
			throws AssetException;

	void removeReference(String key) throws AssetException;

	void cleanup() throws AssetException;

	String getBlobId(String key) throws AssetException;

}

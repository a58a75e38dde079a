/*
 * Service for binary data addressed by String blob ids. It has install and deinstall steps, reads
 * that return a byte array or an IListBasic, saves that return a String, and a release call.
 * Getters expose the table name and the id and URL column names.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

public interface IBlobService
{
    public void install() throws AssetException;
    public void deinstall() throws AssetException;

	public byte[] readBinaryDataInBytes(String blobID) throws AssetException;    
	public IListBasic readBinaryData(String blobID) throws AssetException;
	/**
	 * Same read as the single-argument form, with an explicit closeDBConnection flag.
	 */
	public IListBasic readBinaryData(String blobID, boolean closeDBConnection) throws AssetException;

	/**
	 * Saves from a row picked by table name, a column and an FTVAL to match in that column, and
	 * returns a String.
	 */
	public String saveBinaryData(String tableName,String whereColumn,FTVAL whereValue) throws AssetException;
	public String saveBinaryData(String blobID) throws AssetException;
	public void releaseBinaryData(String blobID)throws AssetException;

	public String getIDColumn();
	public String getTableName();
	public String getURLColumn();

}

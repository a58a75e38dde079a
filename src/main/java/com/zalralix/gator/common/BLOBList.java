/*
 * Row list with the filename, folder and ordinal columns of TripleStringList plus a fourth
 * urlvalue column that holds each row's file content as an FTVAL. The accessors check for the
 * urlvalue name and answer from column4Array at the current row, passing other names and indexes
 * to the superclass. urlvalue is also reported as the one indirect column. Reading urlvalue as a
 * value or file name returns the row's filename.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

/********************************************************************
* class BLOBList
* <P>
* derived class: TripleStringList
********************************************************************/
public class BLOBList extends TripleStringList 
{
	protected FTVAL [] column4Array;
	/**
	 * This instance field is what each urlvalue lookup compares against; flush sets it to null.
	 */
	protected String column4Name = "urlvalue";

	protected static final String COLUMN1NAME = "filename";
	protected static final String COLUMN2NAME = "folder";
	protected static final String COLUMN3NAME = "ordinal";
	protected static final String COLUMN4NAME = "urlvalue";

	public BLOBList(int count)
	{
		super(count, COLUMN1NAME, COLUMN2NAME, COLUMN3NAME);
		// The FTVAL array is sized to the same row count as the superclass columns, so one setRow
		// index addresses all four columns.
		column4Array = new FTVAL[count];
	}
	
	public void setRow(int index, String column1Value, String column2Value, String column3Value, FTVAL  column4Value)
	{
		super.setRow(index, column1Value, column2Value, column3Value);
		column4Array[index] = column4Value;
	}

	public IList clone(String newName)
	{
		// The copy has the same size, and its rows share the FTVAL objects of this list rather
		// than copying them; the copy is renamed afterwards.
		BLOBList il = new BLOBList(this.count);
		for (int i=0; i<count; i++)
		{
			il.setRow(i, this.column1Array[i], this.column2Array[i], this.column3Array[i], this.column4Array[i]);
		}
		il.rename(newName);
		return il;
	}
	
	/** flush resources associated with this column.
	*/
	public void flush()
	{
		column4Array = null;
		column4Name = null;

		super.flush();
	}
	
	/** get name of column
	*/
	public String getColumnName(int i)
	{
		// The fourth column's index equals the superclass column count, which places it after the
		// three string columns.
		if (i == (super.numColumns()))
			return column4Name;
		else return super.getColumnName(i);
	}

	public Object getObject(String columnName) throws NoSuchFieldException
	{
		if (columnName.compareTo(column4Name) == 0)
			return column4Array[currentRow];
		else return super.getObject(columnName);
	}
	
	public String getFileString(String columnName) throws NoSuchFieldException
	{
		if (columnName.compareTo(column4Name) == 0)
		{
			String fileString = null;
			try{
				fileString = column4Array[currentRow].getString();
			}catch(Exception e){e.printStackTrace();}
			return fileString;
		}
		else return super.getFileString(columnName);
	}
	
	public byte[] getFileData(String columnName) throws NoSuchFieldException
	{
		if (columnName.compareTo(column4Name) == 0)
		{
			return column4Array[currentRow].getBlob();
		}
		else return super.getFileData(columnName);
	}

	public String getValue(String columnName) throws NoSuchFieldException
	{
		if (columnName.compareTo(column4Name) == 0)
		{
			// urlvalue reads as the row's filename, so getFileName on urlvalue returns that name
			// too.
			String filename = super.getValue(COLUMN1NAME);
			return filename;
		}
		else return super.getValue(columnName);
	}
	
	/** get column contents as an FTVAL
	 */
	public FTVAL getFileContents(String columnName) throws NoSuchFieldException
	{
		if (columnName.compareTo(column4Name) == 0)
		{
			return this.column4Array[this.currentRow];
		}
		else return super.getFileContents(columnName);
	}

	/** get file name of column
	 */
	public String getFileName(String columnName) throws NoSuchFieldException
	{
		return getValue(columnName);
	}

	public int numColumns()
	{
		return 1 + super.numColumns();
	}

	/** return number of indirect columns in this list.
	*/
	public int numIndirectColumns()
	{
		// Only urlvalue is counted as indirect, and it is returned for index 0.
		return 1;
	}
	
	/** get name of indirect column
	 */
	public String getIndirectColumnName(int index)
	{
		if (index == 0)
			return column4Name;
		else return super.getIndirectColumnName(index);
	}
}

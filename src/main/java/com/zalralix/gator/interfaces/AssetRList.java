/*
 * Groups the rows of a list by the value in an asset ID column, so one fetched list can be read
 * back asset by asset. addList walks the input once and records, for each ID, the indexes of its
 * rows in a MyIList view. getAssets returns the IDs seen, and getList returns the view for one ID.
 * Each view reads through to the shared input list and moves that list's cursor before every value
 * read.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.IListBasic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Repeatable list.
 * This class is used for single fetch multiple retrieve. It is used to 
 * collate iList results into grouped accesses by the id of the asset in
 * an iList.
 */
public class AssetRList
{
	/**
	 * Maps each asset ID string to the MyIList that holds its row indexes; an ID repeated across
	 * rows keeps a single entry.
	 */
	protected Hashtable hashtable = new Hashtable();

	public AssetRList() {}

	public void addList(IListBasic inputList, String assetIDColumn) throws NoSuchFieldException
	{
		if (!inputList.hasData())
			return;
		// The loop stops at the first row that moveToRow cannot reach. i is stored zero-based and
		// the views add 1 back when they move, so the first row is recorded as 0 and reached as
		// row 1.
		for (int i = 0; inputList.moveToRow(3, i + 1); ++i) {
			String assetID = inputList.getValue(assetIDColumn);
			MyIList x = (MyIList)hashtable.get(assetID);
			if (x == null) {
				x = new MyIList(inputList);
				hashtable.put(assetID, x);
			}
			x.addRow(i);
		}		
	}

	public String[] getAssets()
	{
		// The keys come in Hashtable enumeration order, which is unspecified, so callers must not
		// expect input order.
		String[] rval = new String[hashtable.size()];
		int i = 0;
		Enumeration enoom = hashtable.keys();
		while (enoom.hasMoreElements()) {
			rval[i++] = (String)enoom.nextElement();
		}
		return rval;
	}

	public IListBasic getList(String assetID) 
	{
		IListBasic rval = (IListBasic)hashtable.get(assetID);
		if (rval != null)
			return rval;
		// An unknown ID gets a new SingleStringList instead of null, so callers need no null
		// check.
		return new SingleStringList(0, "dummy");
	}
  
  
	/**
	 * View of the rows of the reference list that belong to one asset.
	 */
	public class MyIList extends BaseList 
	{
		protected IListBasic referenceList;
		protected Vector rows = new Vector();

		public MyIList(IListBasic inputList)
		{
			super(0);
			referenceList = inputList;
		}

		public IList clone(String newName)
		{
			MyIList il = new MyIList(referenceList);
			il.count = count;
			// The clone shares this rows Vector rather than copying it, so a flush on either view
			// clears the rows of both.
			il.rows = rows;
			il.rename(newName);
			return il;
		}

		public void flush()
		{
			super.flush();
			rows.clear();
		}

		public void addRow(int rowNumber)
		{
			rows.addElement(Integer.valueOf(rowNumber));
			// rows and the base list's appended rows grow together, which lets currentRow index
			// into rows in the getters below.
			super.append();
		}

		public String getColumnName(int i)
		{
			return referenceList.getColumnName(i);
		}

		public int numColumns()
		{
			return referenceList.numColumns();
		}

		public String getIndirectColumnName(int index) 
		{
			return referenceList.getIndirectColumnName(index);
		}

		public int numIndirectColumns()
		{
			return referenceList.numIndirectColumns();
		}

    public byte[] getFileData(String columnName) throws NoSuchFieldException
    {
      // referenceList is shared by every view built from one input list, so its cursor must be
      // moved to this view's current row before each read. Without this step the read returns
      // whatever row another view or addList left it on.
      referenceList.moveToRow(3, ((Integer)rows.elementAt(currentRow)).intValue() + 1);
      return referenceList.getFileData(columnName);
    }
    
		public String getFileString(String columnName) throws NoSuchFieldException
		{
      referenceList.moveToRow(3, ((Integer)rows.elementAt(currentRow)).intValue() + 1);
			return referenceList.getFileString(columnName);
		}

		public FTVAL getFileContents(String columnName) throws NoSuchFieldException
		{
      referenceList.moveToRow(3, ((Integer)rows.elementAt(currentRow)).intValue() + 1);
			return referenceList.getFileContents(columnName);
		}

		public Object getObject(String columnName) throws NoSuchFieldException
		{
      referenceList.moveToRow(3, ((Integer)rows.elementAt(currentRow)).intValue() + 1);
			return referenceList.getObject(columnName);
		}

		public String getValue(String columnName) throws NoSuchFieldException
		{
      referenceList.moveToRow(3, ((Integer)rows.elementAt(currentRow)).intValue() + 1);
			return referenceList.getValue(columnName);
		}		
	}
}

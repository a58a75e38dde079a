/*
 * Holds one attribute the same way as NewAttributeItem, but URL attributes carry a third list,
 * folderString, which gives a folder for each file at the same index as its value and FTVAL.
 * Constructors convert from AttributeItem, AttributeItemFolder or NewAttributeItem, read the rows
 * of an IListBasic, or start empty for addValue. Every constructor creates fileString and
 * folderString together, so both are null for non-URL items, and isURL tests only fileString. When
 * a source has no folder data, each folder is the empty string.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.IListBasic;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <b><code>NewAttributeItemFolder</code></b> is the basic storage structure for
 *          an attribute and its contents.  URL attributes also keep the folder of each file.
 */
public class NewAttributeItemFolder implements Serializable
{
	private static final long serialVersionUID = -7424803182628995962L;

	private String attrID;	/* name of the attribute */
	private String filterID;
	private Vector valueString = null;	/* value(s) of the attribute */
	private Vector fileString = null;	/* if this is a URL attribute, the value(s) of the external file */
	/**
	 * Created only together with fileString, so it is non-null exactly when the item is a URL
	 * attribute.
	 */
	private Vector folderString = null;	/* if this is a URL attribute, the value(s) of the folder where the file belongs */

	private static final String VALUE = "value";
	private static final String URLVALUE = "urlvalue";
	private static final String FOLDER = "folder";
	private static final String EMPTY = "";
	private static final String DOH = "DOH!";

	/**
	 * Uses the same placeholder-key BLOB wrapping as NewAttributeItem: the bytes go into a
	 * temporary FTValList and come back out as an FTVAL; a null array fails when its length is
	 * read.
	 */
	private static FTVAL makeFTVAL( byte[] byteArray )
	{
		FTValList tList = new FTValList();
		tList.setValBLOB( DOH, byteArray, byteArray.length );
		FTVAL retVal = tList.getVal( DOH );
		return retVal;
	}

	/**
	 * AttributeItem has no folder data, so each URL value gets an empty folder; its byte[] files
	 * become FTVALs through makeFTVAL, and the filter ID stays null.
	 */
	public NewAttributeItemFolder( AttributeItem oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = null;

		valueString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				fileString.addElement( makeFTVAL(oldItem.getFileValue(jj)));
				folderString.addElement(EMPTY);
				jj++;
			}
		}
		else
		{
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				jj++;
			}
		}
	}

	/**
	 * Unlike the AttributeItem copy, this takes the folder of each URL value from the source at
	 * the same index.
	 */
	public NewAttributeItemFolder( AttributeItemFolder oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = null;

		valueString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				fileString.addElement( makeFTVAL(oldItem.getFileValue(jj)));
				folderString.addElement(oldItem.getFolderValue(jj));
				jj++;
			}
		}
		else
		{
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				jj++;
			}
		}
	}

	/**
	 * NewAttributeItem already holds FTVALs, so the same FTVAL objects are shared instead of being
	 * rebuilt; the filter ID is kept and every folder is empty.
	 */
	public NewAttributeItemFolder( NewAttributeItem oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = oldItem.getFilterID();

		valueString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				fileString.addElement( oldItem.getFileValue(jj));
				folderString.addElement(EMPTY);
				jj++;
			}
		}
		else
		{
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				jj++;
			}
		}
	}

	/**
	 * Creates an empty item whose vectors are only sized by nValues; when isUrl is set, use the
	 * three-argument addValue so all three lists grow together.
	 */
	public NewAttributeItemFolder( String name, String filter, int nValues, boolean isUrl )
	{
		attrID = name;
		filterID = filter;
		valueString = new Vector(nValues);
		if (isUrl)
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
		}
	}

	public NewAttributeItemFolder( String name, String filter, IListBasic data ) throws NoSuchFieldException
	{
		attrID = name;
		filterID = filter;

		int ii = 0;
		int nRows = data.numRows();

		boolean isUrl = false;
		boolean isFolder = false;
		int jj = 0;

		// Both flags come only from column names; the folder column is read only when a urlvalue
		// column is also present.
		while (jj < data.numColumns())
		{
			String fld_name = data.getColumnName(jj++);
			
			if (fld_name.equals(URLVALUE))
			{
				isUrl = true;
			}
			
			if (fld_name.equals(FOLDER))
			{
				isFolder = true;
			}
		}

		valueString = new Vector(nRows);  // value(s) of the attribute
		if (isUrl)
		{
			fileString = new Vector(nRows);  // if this is a URL field, the value(s) of the file
			folderString = new Vector(nRows);
		}

		// Rows are read from 1 upward until moveToRow returns false; each URL row adds one entry
		// to each of the three lists, with an empty folder when the list has no folder column.
		while (data.moveToRow(3, ii+1))
		{
			if (isUrl)
			{
				valueString.addElement(data.getValue(URLVALUE));
				fileString.addElement(data.getFileContents(URLVALUE));
				if (isFolder)
					folderString.addElement(data.getValue(FOLDER));
				else
					folderString.addElement(EMPTY);
			}
			else
			{
				valueString.addElement(data.getValue(VALUE));
			}

			++ii;
		}
	}

	public void addValue( String value )
	{
		valueString.addElement( value );
	}

	/**
	 * Requires a URL item, because fileString and folderString are null otherwise.
	 */
	public void addValue( String value, FTVAL data, String folder )
	{
		valueString.addElement( value );
		fileString.addElement( data );
		folderString.addElement( folder );
	}

	public boolean isURL()
	{
		return (fileString != null);
	}

	public String getAttributeID()
	{
		return(attrID);
	}

	public String getFilterID()
	{
		return(filterID);
	}

	public int countValues()
	{
		return(valueString.size());
	}

	public String getStringValue( int ii )
	{
		return( (String)valueString.elementAt( ii ) );
	}

	public FTVAL getFileValue( int ii )
	{
		return( (FTVAL)fileString.elementAt( ii ) );
	}

	public String getFolderValue( int ii )
	{
		return( (String)folderString.elementAt( ii ) );
	}

	/**
	 * Maps in place each value that is a key of newene to the value it maps to; the file and
	 * folder at that index are left as they were.
	 */
	public void replace( Hashtable newene )
	{
		for ( int kk = 0; kk < valueString.size(); kk++ )
		{
			Object oldenum = valueString.elementAt( kk );
			if ( newene.containsKey( oldenum ) )
			{
				valueString.setElementAt( newene.get( oldenum ), kk );
			}
		}
	}

	/**
	 * Removes from the caller's table the keys that are already values, then appends the rest in
	 * enumeration order; only valueString grows.
	 */
	public void add( Hashtable newene )
	{
		for ( int kk = 0; kk < valueString.size(); kk++ )
		{
			Object oldenum = valueString.elementAt( kk );
			if ( newene.containsKey( oldenum ) )
				newene.remove( oldenum );
		}
		Enumeration aEnum = newene.keys();
		while( aEnum.hasMoreElements() )
		{
			valueString.addElement( aEnum.nextElement() );
		}
	}

	/**
	 * Matches against the table's values, not its keys; kk advances only when nothing was removed,
	 * because a removal shifts the next value into slot kk.
	 */
	public void remove( Hashtable oldene )
	{
		int kk = 0;
		while( kk < valueString.size() )
		{
			Object enumcur = valueString.elementAt( kk );
			if ( oldene.contains( enumcur ) )
			{
				valueString.removeElementAt( kk );
			}
			else
			{
				kk++;
			}
		}
	}

	public boolean checkPresent( String oneene )
	{
		return( valueString.contains( oneene ) );
	}

} // NewAttributeItemFolder

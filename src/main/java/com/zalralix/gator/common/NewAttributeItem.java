/*
 * Holds one attribute: its ID, an optional filter ID and an ordered list of string values. URL
 * attributes also keep a list of FTVAL file contents, where each file sits at the same index as
 * its value. Items are copied from an AttributeItem, read from the rows of an IListBasic, or built
 * empty and filled with addValue. A non-null fileString is what makes an item a URL attribute, so
 * isURL and getFileValue depend on which constructor ran. replace, add and remove edit the string
 * values using a Hashtable that the caller supplies.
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
 * <b><code>NewAttributeItem</code></b> is the basic storage structure for
 *          an attribute and its contents.
 */
public class NewAttributeItem implements Serializable
{
	private static final long serialVersionUID = 4522207344491466687L;

	private String attrID;	/* name of the attribute */
	private String filterID;
	private Vector valueString = null;	/* value(s) of the attribute */
	private Vector fileString = null;	/* if this is a URL attribute, the value(s) of the external file */

	private static final String VALUE = "value";
	private static final String URLVALUE = "urlvalue";
	private static final String DOH = "DOH!";

	/**
	 * Wraps raw bytes in an FTVAL by storing them as a BLOB under a fixed placeholder key in a
	 * temporary FTValList and reading that entry back; byteArray must not be null, because its
	 * length is read.
	 */
	private static FTVAL makeFTVAL( byte[] byteArray )
	{
		FTValList tList = new FTValList();
		tList.setValBLOB( DOH, byteArray, byteArray.length );
		FTVAL retVal = tList.getVal( DOH );
		return retVal;
	}

	public NewAttributeItem( AttributeItem oldItem )
	{
		// The byte[] file values of a URL AttributeItem are turned into FTVALs through makeFTVAL;
		// the filter ID is not carried over and stays null.
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = null;

		valueString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				fileString.addElement( makeFTVAL(oldItem.getFileValue(jj)));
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
	 * Creates an empty item: nValues only sizes the vectors, so countValues returns 0 until
	 * addValue is called. Pass isUrl to get a fileString, which the two-argument addValue needs.
	 */
	public NewAttributeItem( String name, String filter, int nValues, boolean isUrl )
	{
		attrID = name;
		filterID = filter;
		valueString = new Vector(nValues);
		if (isUrl)
			fileString = new Vector(nValues);
	}

	public NewAttributeItem( String name, String filter, IListBasic data ) throws NoSuchFieldException
	{
		attrID = name;
		filterID = filter;

		int ii = 0;
		int nRows = data.numRows();

		boolean isUrl = false;
		int jj = 0;

		// A column named urlvalue anywhere in the list makes the whole item a URL attribute;
		// without one, each row's value column is read instead.
		while (jj < data.numColumns())
		{
			if ((data.getColumnName(jj++)).equals(URLVALUE))
			{
				isUrl = true;
			}
		}

		valueString = new Vector(nRows);  // value(s) of the attribute
		if (isUrl)
			fileString = new Vector(nRows);  // if this is a URL field, the value(s) of the file

		// Rows are visited from 1 upward until moveToRow returns false, so the row count read
		// above only sizes the vectors.
		while (data.moveToRow(3, ii+1))
		{
			if (isUrl)
			{
				valueString.addElement(data.getValue(URLVALUE));
				fileString.addElement(data.getFileContents(URLVALUE));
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
	 * Needs a URL item, because fileString is null otherwise; the value and its file are stored at
	 * the same index.
	 */
	public void addValue( String value, FTVAL data )
	{
		valueString.addElement( value );
		fileString.addElement( data );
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

	/**
	 * Rewrites in place each value that is a key of newene to the value it maps to; for example,
	 * values [a, b] with {a=x} become [x, b].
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
	 * First removes from the caller's table every key that is already a value, then appends the
	 * remaining keys in the table's enumeration order; values [a] with keys {a, b} leave the table
	 * as {b} and the values as [a, b].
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
	 * Deletes each value found among the table's values, since Hashtable.contains checks values,
	 * not keys. After a removal kk stays where it is, because the next element has shifted into
	 * that slot; removing a and b from [a, b, c] checks index 0 three times.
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

} // NewAttributeItem

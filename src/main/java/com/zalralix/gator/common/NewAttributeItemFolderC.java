/*
 * Holds one attribute as parallel lists that share the same indexes: string values, an ordinal
 * string for every value, and, for URL attributes, an FTVAL file and a folder for each value.
 * Items come from the older item types (whose ordinals become empty strings), from IListBasic
 * rows, from an empty start filled with addValue, or from a versioned stream. writeObject produces
 * that stream, and the stream constructors and readObject read it back in the same field order.
 * add can renumber ordinals so that newly added values are numbered first, and remove deletes the
 * same index from every list so the lists stay aligned. A non-null fileString marks a URL item.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.IListBasic;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <b><code>NewAttributeItemFolderC</code></b> is the basic storage structure for
 *          an attribute and its contents.  URL attributes also keep the folder of each file.
 *          Note that this version has an Ordinal column.
 */
public class NewAttributeItemFolderC implements Serializable
{
	private static final long serialVersionUID = 1036352919694364475L;
	
	protected String attrID;	/* name of the attribute */
	protected String filterID;
	protected Vector valueString = null;	/* value(s) of the attribute */
	/**
	 * Always created, unlike fileString and folderString, and holds one entry for each value; an
	 * entry is the empty string when no ordinal was known.
	 */
	protected Vector ordinalString = null;	/* ordinal(s) of the value(s) */
	protected Vector fileString = null;	/* if this is a URL attribute, the value(s) of the external file */
	protected Vector folderString = null;	/* if this is a URL attribute, the value(s) of the folder where the file belongs */

	protected static final String VALUE = "value";
	protected static final String URLVALUE = "urlvalue";
	protected static final String FOLDER = "folder";
	protected static final String ORDINAL = "ordinal";

	private static final String EMPTY = "";

	/**
	 * writeObject writes this number first and every reader checks it first; any other number is
	 * rejected with an IOException before any field is read.
	 */
	protected static final int VERSION = 1;

	/**
	 * Builds an item directly from the stream layout listed below; the element count is read up
	 * front and the vectors grow as each record is read, so a count of zero gives an empty item.
	 */
	public NewAttributeItemFolderC(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
	  	int vers = ois.readInt();
		// getClass() names the runtime class, so a subclass reports its own name in the message.
		if( vers != VERSION )
			throw new IOException("Bad version "+getClass().getName());
		/*
		 * 1. attrID
		 * 2. filterID
		 * 3. HasFile
		 * 4. <count>
		 * 5. count * (5a. valueString[jj], ordinalString[jj], 5b. FTVAL[jj], 5c. folderString[jj])
		 */
	  	attrID = (String)ois.readObject();		/* 1 */
	  	filterID = (String)ois.readObject();	/* 2 */
	  	// hasFile decides whether fileString and folderString exist, and also whether each record
	  	// carries an FTVAL and a folder after its value and ordinal.
	  	boolean hasFile = (boolean)ois.readBoolean();	/* 3 */
		int count = ois.readInt(); /* 4 */
		valueString = new Vector();
		ordinalString = new Vector();
		if( hasFile )
		{
			fileString = new Vector();
			folderString = new Vector();
		}
		// count-- > 0 runs the body exactly count times; a negative count reads no records.
		while( count-- > 0 ) /* 5 */
		{
			String s = (String)ois.readObject();				/* 5a */
			String o = (String)ois.readObject();				/* 5a */
			valueString.addElement( s );
			ordinalString.addElement( o );
			if( hasFile )
			{
				FTVAL val = new FTVAL();
				val.readObject(ois);								/* 5b */
				fileString.addElement( val );
				String folder = (String)ois.readObject();			/* 5c */
				folderString.addElement( folder );
			}
		}
	}

	/**
	 * Uses the same layout as the other stream constructor; only the FTVAL step differs, passing
	 * fileNameOnly to FTVAL.readObject.
	 */
	public NewAttributeItemFolderC(ObjectInputStream ois, boolean fileNameOnly) throws IOException, ClassNotFoundException
	{
	  	int vers = ois.readInt();
		if( vers != VERSION )
			throw new IOException("Bad version "+getClass().getName());
		/*
		 * 1. attrID
		 * 2. filterID
		 * 3. HasFile
		 * 4. <count>
		 * 5. count * (5a. valueString[jj], ordinalString[jj], 5b. FTVAL[jj], 5c. folderString[jj])
		 */
	  	attrID = (String)ois.readObject();		/* 1 */
	  	filterID = (String)ois.readObject();	/* 2 */
	  	boolean hasFile = (boolean)ois.readBoolean();	/* 3 */
		int count = ois.readInt(); /* 4 */
		valueString = new Vector();
		ordinalString = new Vector();
		if( hasFile )
		{
			fileString = new Vector();
			folderString = new Vector();
		}
		while( count-- > 0 ) /* 5 */
		{
			String s = (String)ois.readObject();				/* 5a */
			String o = (String)ois.readObject();				/* 5a */
			valueString.addElement( s );
			ordinalString.addElement( o );
			if( hasFile )
			{
				FTVAL val = new FTVAL();
				val.readObject(ois, fileNameOnly);					/* 5b */
				fileString.addElement( val );
				String folder = (String)ois.readObject();			/* 5c */
				folderString.addElement( folder );
			}
		}
	}

	/**
	 * Refills this existing object from the same stream layout, replacing the value and ordinal
	 * lists with new ones; the file and folder lists are assigned only when the stream's hasFile
	 * flag is true.
	 */
	public void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException
	{
	  	int vers = ois.readInt();
		if( vers != VERSION )
			throw new IOException("Bad version "+getClass().getName());
		/*
		 * 1. attrID
		 * 2. filterID
		 * 3. HasFile
		 * 4. <count>
		 * 5. count * (5a. valueString[jj], ordinalString[jj], 5b. FTVAL[jj], 5c. folderString[jj])
		 */
	  	attrID = (String)ois.readObject();		/* 1 */
	  	filterID = (String)ois.readObject();	/* 2 */
	  	boolean hasFile = (boolean)ois.readBoolean();	/* 3 */
		int count = ois.readInt(); /* 4 */
		valueString = new Vector();
		ordinalString = new Vector();
		if( hasFile )
		{
			fileString = new Vector();
			folderString = new Vector();
		}
		while( count-- > 0 ) /* 5 */
		{
			String s = (String)ois.readObject();				/* 5a */
			String o = (String)ois.readObject();				/* 5a */
			valueString.addElement( s );
			ordinalString.addElement( o );
			if( hasFile )
			{
				FTVAL val = new FTVAL();
				val.readObject(ois);								/* 5b */
				fileString.addElement( val );
				String folder = (String)ois.readObject();			/* 5c */
				folderString.addElement( folder );
			}
		}
	}

	/**
	 * Writes the layout the readers expect: version, attrID, filterID, a flag that is true when
	 * fileString is present, and the value count. Then, for each value, it writes the string and
	 * the ordinal and, for URL items, the FTVAL followed by its folder. Changing this order needs
	 * the same change in all three readers.
	 */
	public void writeObject(ObjectOutputStream oos) throws IOException
	{
		oos.writeInt(VERSION);
		/*
		 * 1. attrID
		 * 2. filterID
		 * 3. HasFile
		 * 4. <count>
		 * 5. count * (5a. valueString[jj], ordinalString[jj], 5b. FTVAL[jj], 5c. folderString[jj])
		 */
		oos.writeObject( attrID );
		oos.writeObject( filterID );
		if( fileString != null )
			oos.writeBoolean(true);
		else
			oos.writeBoolean(false);
		// The count is valueString.size(), so ordinalString, and for URL items fileString and
		// folderString, must hold at least that many entries, or elementAt throws.
		oos.writeInt(valueString.size());
		for( int jj = 0; jj < valueString.size(); jj++ )
		{
			String s = (String)valueString.elementAt(jj);
			oos.writeObject(s);
			oos.writeObject(ordinalString.elementAt(jj));
			if( fileString != null )
			{
				FTVAL v = (FTVAL)fileString.elementAt(jj);
				String f = (String)folderString.elementAt(jj);
				v.writeObject(oos);
				oos.writeObject(f);
			}
		}
	}

	/**
	 * Same as writeObject(ObjectOutputStream), except that fileNameOnly is passed to
	 * FTVAL.writeObject for each file.
	 */
	public void writeObject(ObjectOutputStream oos, boolean fileNameOnly) throws IOException
	{
		oos.writeInt(VERSION);
		/*
		 * 1. attrID
		 * 2. filterID
		 * 3. HasFile
		 * 4. <count>
		 * 5. count * (5a. valueString[jj], ordinalString[jj], 5b. FTVAL[jj], 5c. folderString[jj])
		 */
		oos.writeObject( attrID );
		oos.writeObject( filterID );
		if( fileString != null )
			oos.writeBoolean(true);
		else
			oos.writeBoolean(false);
		oos.writeInt(valueString.size());
		for( int jj = 0; jj < valueString.size(); jj++ )
		{
			String s = (String)valueString.elementAt(jj);
			oos.writeObject(s);
			oos.writeObject(ordinalString.elementAt(jj));
			if( fileString != null )
			{
				FTVAL v = (FTVAL)fileString.elementAt(jj);
				String f = (String)folderString.elementAt(jj);
				v.writeObject(oos, fileNameOnly);
				oos.writeObject(f);
			}
		}
	}

	/**
	 * AttributeItem carries no ordinals or folders, so each value gets empty strings for both; its
	 * byte[] files are wrapped by makeFTVAL and the filter ID stays null.
	 */
	public NewAttributeItemFolderC( AttributeItem oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = null;

		valueString = new Vector(nValues);
		ordinalString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				ordinalString.addElement( EMPTY );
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
				ordinalString.addElement(EMPTY);
				jj++;
			}
		}
	}

	/**
	 * Copies the folder at each index from the source; every ordinal starts as an empty string,
	 * and the filter ID stays null.
	 */
	public NewAttributeItemFolderC( AttributeItemFolder oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = null;

		valueString = new Vector(nValues);
		ordinalString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				ordinalString.addElement( EMPTY );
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
				ordinalString.addElement( EMPTY );
				jj++;
			}
		}
	}

	/**
	 * Reuses the source's FTVAL objects and folders and keeps its filter ID; only the ordinals are
	 * new, and all of them are empty.
	 */
	public NewAttributeItemFolderC( NewAttributeItemFolder oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = oldItem.getFilterID();

		valueString = new Vector(nValues);
		ordinalString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				ordinalString.addElement( EMPTY );
				fileString.addElement( oldItem.getFileValue(jj));
				folderString.addElement(oldItem.getFolderValue(jj));
				jj++;
			}
		}
		else
		{
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				ordinalString.addElement(EMPTY);
				jj++;
			}
		}
	}

	/**
	 * Keeps the filter ID and shares the source's FTVAL objects; NewAttributeItem has no folders,
	 * so every folder and ordinal is empty.
	 */
	public NewAttributeItemFolderC( NewAttributeItem oldItem )
	{
		int nValues = oldItem.countValues();

		attrID = oldItem.getAttributeID();
		filterID = oldItem.getFilterID();

		valueString = new Vector(nValues);
		ordinalString = new Vector(nValues);

		int jj = 0;

		if( oldItem.isURL() )
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
			while( jj < nValues )
			{
				valueString.addElement( oldItem.getStringValue(jj) );
				ordinalString.addElement( EMPTY );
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
				ordinalString.addElement(EMPTY);
				jj++;
			}
		}
	}

	/**
	 * Creates an empty item in which nValues only sizes the vectors. When isUrl is true, use the
	 * four-argument addValue so all four lists stay the same length.
	 */
	public NewAttributeItemFolderC( String name, String filter, int nValues, boolean isUrl )
	{
		attrID = name;
		filterID = filter;
		valueString = new Vector(nValues);
		ordinalString = new Vector(nValues);
		if (isUrl)
		{
			fileString = new Vector(nValues);
			folderString = new Vector(nValues);
		}
	}

	public NewAttributeItemFolderC( String name, String filter, IListBasic data ) throws NoSuchFieldException
	{
		attrID = name;
		filterID = filter;

		int ii = 0;
		int nRows = data.numRows();

		boolean isUrl = false;
		boolean isFolder = false;
		boolean isOrdinal = false;
		int jj = 0;

		// Once a column matches one name, the continue statements stop it from being tested
		// against the later names; each flag only records that such a column exists.
		while (jj < data.numColumns())
		{
			String fld_name = data.getColumnName(jj++);
			
			if (fld_name.equals(URLVALUE))
			{
				isUrl = true;
				continue;
			}
			
			if (fld_name.equals(FOLDER))
			{
				isFolder = true;
				continue;
			}

			if (fld_name.equals(ORDINAL))
				isOrdinal = true;
		}

		valueString = new Vector(nRows);  // value(s) of the attribute
		ordinalString = new Vector(nRows);  // value(s) of the ordinal
		if (isUrl)
		{
			fileString = new Vector(nRows);  // if this is a URL field, the value(s) of the file
			folderString = new Vector(nRows);
		}

		// Rows are read from 1 upward until moveToRow returns false. Every row adds an ordinal
		// (empty when there is no ordinal column) before the URL or plain value is read, so
		// valueString and ordinalString grow in step.
		while (data.moveToRow(3, ii+1))
		{
			String tmpord;
			if (isOrdinal)
				tmpord = data.getValue(ORDINAL);
			else
				tmpord = EMPTY;
			ordinalString.addElement(tmpord);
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

	public void addValue( String value, String ordinal )
	{
		valueString.addElement( value );
		ordinalString.addElement( ordinal );
	}

	/**
	 * Requires a URL item, because fileString and folderString are null otherwise.
	 */
	public void addValue( String value, String ordinal, FTVAL data, String folder )
	{
		valueString.addElement( value );
		ordinalString.addElement( ordinal );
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

	public String getOrdinalValue( int ii )
	{
		return( (String)ordinalString.elementAt( ii ) );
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
	 * Rewrites in place each value that is a key of newene to the value it maps to; the ordinal,
	 * file and folder at that index are not touched.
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
	 * Appends the new values with empty ordinals.
	 */
	public void add( Hashtable newene )
	{
		add( newene, false );
	}

	/**
	 * newene is changed: keys already present as values are removed first, so newene.size() below
	 * counts only the truly new values. With setOrdinal, every existing ordinal must parse as an
	 * integer, or Integer.valueOf throws NumberFormatException.
	 */
	public void add( Hashtable newene, boolean setOrdinal )
	{
		int kk;
		for ( kk = 0; kk < valueString.size(); kk++ )
		{
			Object oldenum = valueString.elementAt( kk );
			if ( newene.containsKey( oldenum ) )
				newene.remove( oldenum );
		}
		Enumeration aEnum = newene.keys();

		if (setOrdinal)
		{
			// Shift the existing ordinals up by the number of new values.
			for(kk = 0; kk < ordinalString.size(); kk++)
			{
				// For example, ordinals [1, 2] with two new keys become [3, 4], and the new values
				// then get 1 and 2 in the table's enumeration order.
				int newOrd = ((Integer.valueOf((String)ordinalString.elementAt(kk))).intValue())
					+ newene.size();
				ordinalString.setElementAt(String.valueOf(newOrd), kk);
			}
		}

		int ordinalValue = 1;
		while( aEnum.hasMoreElements() )
		{
			String memId = (String)aEnum.nextElement();
			valueString.addElement(memId);
			if (setOrdinal)
			{
				ordinalString.addElement(String.valueOf(ordinalValue));
				ordinalValue++;
			}
			else
				ordinalString.addElement(EMPTY);
		}
	}

	/**
	 * Matches against the table's values (Hashtable.contains), not its keys, and removes the same
	 * index from every list that exists so the lists stay aligned. kk advances only when nothing
	 * was removed, because the following value shifts into slot kk.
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
				ordinalString.removeElementAt( kk );
				if ( fileString != null )
				{
					fileString.removeElementAt( kk );
					folderString.removeElementAt( kk );
				}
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

	/**
	 * Placeholder key for the temporary FTValList that makeFTVAL uses.
	 */
	private static final String DOH = "DOH!";
	/**
	 * Wraps a byte array in an FTVAL by storing it as a BLOB in a new FTValList and reading that
	 * entry back; a null array fails when its length is read.
	 */
	private static FTVAL makeFTVAL( byte[] byteArray )
	{
		FTValList tList = new FTValList();
		tList.setValBLOB( DOH, byteArray, byteArray.length );
		FTVAL retVal = tList.getVal( DOH );
		return retVal;
	}


} // NewAttributeItemFolderC

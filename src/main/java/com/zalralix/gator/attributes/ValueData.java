/*
 * Holds one attribute definition as raw strings and turns several of its letter or word codes into
 * int constants for callers. Each field is set once by a constructor and no method reassigns it;
 * the getters either return a field as stored or map it through a fixed if-chain. Unknown or null
 * codes fall back to 0 in the type, storage, editing, value-style and embed getters, while diff
 * presentation and dependency type return -1 for an unrecognized code.
 */
package com.zalralix.gator.attributes;

import com.zalralix.gator.interfaces.IAttributeData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class defines the attribute type.
 *
 */

public class ValueData implements IAttributeData
{
    private String id;
    private String type;
    private String extid;
    private String exttable;
    private String extcolumn;
    private String storagemethod;
    private String editingmethod;
    /**
     * Value style code read by getValueMethod: M, S, N or O.
     */
    private String multipleflag;
    private String uploaddir;
    private String assettype;
    /**
     * Stays empty unless the first constructor gets a non-blank definition; getAssetTypeDef hands
     * out this same list, not a copy, so changes to it show up here.
     */
    private List assettypedef = new ArrayList();
    private String engineName;
	private String charsetName;
	private String contentType;
	private String diffMethod;
	private String diffConverter;
	private String diffPresentation;
	private String searchConverter;
    private String embedType;
	private String depType;
    // Constants
    private static final String URL = "url";

	public ValueData( 
			String id,
			String type, 
			String extid, 
			String exttable,
			String extcolumn, 
			String storagemethod,
			String editingmethod,
			String multipleflag, 
			String uploaddir,
			String assettype, 
			String assettdef,
			String engineName, 
			String charsetName,
			String contentType,
			String diffMethod,			
			String diffConverter,
			String diffPresentation,
			String searchConverter,
	        String embedType,
	        String depType )
	{
		 this.id = id;
	     this.type = type;
	     this.extid = extid;
	     this.exttable = exttable;
	     this.extcolumn = extcolumn;
	     this.storagemethod = storagemethod;
	     this.editingmethod = editingmethod;
	     this.multipleflag = multipleflag;
	     this.uploaddir = uploaddir;
	     this.assettype = assettype;
	     // Blank or null definitions leave the list empty; otherwise it is split on semicolons, so
	     // "a;b" gives [a, b] and "a;;b" gives three entries with an empty one in the middle, and
	     // whitespace around each name is kept.
	     if ( assettdef != null && assettdef.trim().length() > 0 )
	     	this.assettypedef.addAll(Arrays.asList(assettdef.split(";")));
	     this.engineName = engineName;
	     this.charsetName = charsetName;
	     this.contentType = contentType;
	     this.diffMethod = diffMethod;
	     this.diffConverter = diffConverter;
	     this.diffPresentation = diffPresentation;
	     this.searchConverter = searchConverter;
	     this.embedType = embedType;
	     this.depType = depType;	     
	}	 
	
	/**
	 * Same as the other constructor but without the asset type definition, so getAssetTypeDef
	 * returns an empty list.
	 */
	public ValueData( 
			String id,
			String type, 
			String extid, 
			String exttable,
			String extcolumn, 
			String storagemethod,
			String editingmethod,
			String multipleflag, 
			String uploaddir,
			String assettype, 			
			String engineName, 
			String charsetName,
			String contentType,
			String diffMethod,			
			String diffConverter,
			String diffPresentation,
			String searchConverter,
	        String embedType,
	        String depType )
	{
		 this.id = id;
	     this.type = type;
	     this.extid = extid;
	     this.exttable = exttable;
	     this.extcolumn = extcolumn;
	     this.storagemethod = storagemethod;
	     this.editingmethod = editingmethod;
	     this.multipleflag = multipleflag;
	     this.uploaddir = uploaddir;
	     this.assettype = assettype;
	     this.engineName = engineName;
	     this.charsetName = charsetName;
	     this.contentType = contentType;
	     this.diffMethod = diffMethod;
	     this.diffConverter = diffConverter;
	     this.diffPresentation = diffPresentation;
	     this.searchConverter = searchConverter;
	     this.embedType = embedType;
	     this.depType = depType;	     
		
	}
	public String getID()
	{
		return this.id;
	}
	
	public int getType()
	{
		 // Matching is exact and case sensitive; the numbers do not follow the order of the
		 // checks, since money is 4 and date is 5.
		 if ( this.type != null )
		 {
			if ( this.type.compareTo("string") == 0 )
			{
				return 1;
			}
			if( this.type.compareTo("int") == 0 )
			{
				return 2;
			}
			if( this.type.compareTo("float") == 0 )
			{
				return 3;
			}
			if( this.type.compareTo("date") == 0 )
			{
				return 5;
			}
			if( this.type.compareTo("money") == 0 )
			{
				return 4;
			}
			if( this.type.compareTo("text") == 0 )
			{
				return 6;
			}
			if( this.type.compareTo(ValueData.URL) == 0 )
			{
				return 7;
			}
			if( this.type.compareTo("asset") == 0 )
			{
				return 8;
			}
			if( this.type.compareTo("blob") == 0 )
			{
				return 9;
			}
		}
		// unknown type
		return 0;
	}
	public int getStorageMethod()
	{
		// Only "R" gives 1; "L", null and any other code all give 0.
		if ( this.storagemethod != null )
		{
			if ( this.storagemethod.compareTo("L") == 0 )
			{
				return 0;
			}
			if ( this.storagemethod.compareTo("R") == 0 )
			{
				return 1;
			}
		}
		// default is local
		return 0;
	}
	public int getEditingMethod()
	{
		// As with storage, only "R" gives 1 and everything else gives 0.
		if ( this.editingmethod != null )
		{
			if ( this.editingmethod.compareTo("L") == 0 )
			{
				return 0;
			}
			if ( this.editingmethod.compareTo("R") == 0 )
			{
				return 1;
			}
		}
		// default is local
		return 0;
	}
	public int getValueMethod()
	{
		// M gives 0, S 1, O 2 and N 3; null or any other code also gives 0, the same as M.
		if ( this.multipleflag != null )
		{
			if ( this.multipleflag.compareTo("M") == 0 )
			{
				return 0;
			}
			if ( this.multipleflag.compareTo("S") == 0 )
			{
				return 1;
			}
			if ( this.multipleflag.compareTo("N") == 0 )
			{
				return 3;
			}
			if ( this.multipleflag.equals("O") )
			{
				return 2;
			}
		}
		// default is multiple unordered
		return 0;
	}	

	/**
	 * Verify if the value for the attribute is multiple
	 */
	public boolean isMultiple()
	{
		// True for M, O and any unknown or null code; false only for S and N.
		return (this.getValueMethod() != 1 &&
				this.getValueMethod() != 3);
	}	
	
	/**
	 * Verify if the value for the attribute is unique
	 */
	public boolean isUnique()
	{
		// Only N maps to 3, so only that code counts as unique, and such an attribute is never
		// multiple.
		return (this.getValueMethod() 
				== 3);
	}	
	
	/**
	 * Verify if the attribute needs to use ordinals
	 */
	public boolean useOrdinals()
	{
		// Only O maps to 2.
		return (this.getValueMethod() 
				== 2);
	}	
	
    public String getAssetType()
    {
    	return assettype;
    }

	/**
	 * @return the asset types from the semicolon-separated definition
	 */
	public List getAssetTypeDef() {
		return assettypedef;
	}	
	
    public String getUploadDir()
    {
        return this.uploaddir;
    }

	public String getExternalTable()
	{
		return this.exttable;
	}

	public String getExternalColumn()
	{
		return this.extcolumn;
	}

	public String getExternalProductIDColumn()
	{
		return this.extid;
	}	
	

	public String getEngineName()
	{
		return this.engineName;
	}
	
	public String getCharsetName()
	{
		return this.charsetName;
	}
	
	public String getContentType()
	{
		return this.contentType;
	}
	
	public String getDiffMethod()
	{
		return this.diffMethod;
	}
	
	public String getDiffConverter()
	{
		return this.diffConverter;
	}
	
	public int getDiffPresentation()
	{
		if(diffPresentation == null)
			return 0;
		else if(diffPresentation.length()==0)
			return 0;
		else if(diffPresentation.equals("I"))
			return 0;
		else if(diffPresentation.equals("S"))
			return 1;
		else if(diffPresentation.equals("W"))
			return 2;
		else
			return -1;
	}

	public String getSearchConverter()
	{
		return this.searchConverter;
	}	
	
	public int getEmbeddedType()
	{
		// Only H gives 1; null, empty and any other code give 0.
		if(embedType == null)
			return 0;
		else if(embedType.length()==0)
			return 0;
		else if(embedType.equals("H"))
			return 1;
		else
			return 0;
	}
	
	public int getDepType()
	{
		// Null, empty and E give 0, G gives 1, V gives 2, and any other code gives -1.
		if(depType == null)
			return 0;
		else if(depType.length()==0)
			return 0;
		else if(depType.equals("E"))
			return 0;
		else if(depType.equals("G"))
			return 1;
		else if(depType.equals("V"))
			return 2;
		else
			return -1;
	}
}

package com.zalralix.gator.attributes;

/**
 * This class defines attribute schema names.
 *
 */

public class Schema
{
    /**
    * Attribute definition: attribute type
    */
    public static final String AttrDefnType = "type";
    /**
    * Attribute definition: external unique ID column
    */
    public static final String AttrDefnExternalid = "externalid";
    /**
    * Attribute definition: external table
    */
    public static final String AttrDefnExternalTable = "externaltable";
    /**
    * Attribute definition: external column
    */
    public static final String AttrDefnExternalColumn = "externalcolumn";
    /**
    * Attribute definition: define type that the attribute will take
    */
    public static final String AttrDefnAttributeType = "attributetype";
    /**
    * Attribute definition: engine name
    */
    public static final String AttrDefnEngineName = "enginename";
    /**
    * Attribute definition: charset name
    */
    public static final String AttrDefnCharsetName = "charsetname";
    /**
    * Attribute definition: method by which this attribute is stored
    */
    public static final String AttrDefnStorage = "storage";
    /**
    * Attribute definition: method by which this attribute is edited
    */
    public static final String AttrDefnEditing = "editing";
    /**
    * Attribute definition: Determines if the value for the attribute is
    * multiple or single
    */
    public static final String AttrDefnValueStyle = "valuestyle";
    /**
    * Attribute definition: upload directory
    */
    public static final String AttrDefnUploadDir = "upload";
    /**
    * Attribute definition: define the type of asset the attribute takes
    */
    public static final String AttrDefnAssetType = "assettypename";
    /**
    * Attribute definition: define the subtype of asset the attribute takes
    */
    public static final String AttrDefnAssetSubtype = "assetsubtypename";
    /**
    * Attribute definition: define the content type the attribute takes
    */
    public static final String AttrDefnContentType = "contenttype";
    /**
    * Attribute definition: define the diff method the attribute takes
    */
    public static final String AttrDefnDiffMethod = "diffmethod";
    /**
    * Attribute definition: define the diff conv attribute takes
    */
    public static final String AttrDefnDiffConverter = "diffconv";
    /**
    * Attribute definition: define the diff pres attribute takes
    */
    public static final String AttrDefnDiffPresentation = "diffpres";
    /**
    * Attribute definition: define the search conv attribute takes
    */
    public static final String AttrDefnSearchConverter = "searchconv";
    /**
    * Attribute definition: define the embedding type that the attribute takes
    */
    public static final String AttrDefnEmbeddedType = "embedtype";
    /**
    * Attribute definition: define the dependency type that the attribute takes
    */
    public static final String AttrDefnDepType = "deptype";
    /**
    * Attribute definition: define the list of Arguments associated with the definition of the attribute <p>
    */
    public static final String AttrDefnArg = "Arguments";
}

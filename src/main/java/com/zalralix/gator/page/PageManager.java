/*
 * Manages the Page asset type as a flex asset. It maps subtype names to definition ids and builds
 * attribute definitions and inspect descriptors from the definition's attribute rows and from each
 * filter's derived attribute rows. It writes and reads attribute values through the shared
 * AttributeValue helper, rejects duplicate values for unique attributes, and reports dependencies
 * and referring assets. Searches push the starting list, SQL constraint matches and rich-text
 * index hits onto a ConstraintMgr stack. setupReferences must run before most other methods,
 * because it builds attValue, sqlConstraintMatcher, blobService, indexPath and filterMgr, and
 * attValue stays null until then.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.data.AssetId;
import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.fatwire.assetapi.def.DependencyTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IReferrerAssetManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.gator.attributes.ValueData;
import com.zalralix.gator.common.AssetSorter;
import com.zalralix.gator.common.AttributeValue;
import com.zalralix.gator.common.ConfidenceAssetList;
import com.zalralix.gator.common.ConstraintMgr;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.SQLConstraintMatcher;
import com.zalralix.gator.common.ValueList;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IBaseFlexAssetManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFlexFilterManager;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRatedAssetManager;
import com.zalralix.gator.interfaces.IRelatableAssetManager;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.ISearchableAssetManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetColDef;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.common.SubtypeTable;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles storage, inspection, search, dependency tracking and publishing for page assets, and
 * calls the base transactional manager before or after its own work in each of those areas. The
 * rating and recommendation methods below return null for every input.
 */
public class PageManager extends BulkTransactionalAssetManager
    implements IBaseFlexAssetManager, ISearchableAssetManager, IRelatableAssetManager,
    IRatedAssetManager, IReferrerAssetManager
{
    /**
     * Default instance that is used only until setupReferences replaces it with the manager
     * located for PageAttribute; calls made before then reach this locally built object.
     */
    protected PageAttributeManager attributeManager = new PageAttributeManager();

    /**
     * Default instance that is used only until setupReferences replaces it with the manager
     * located for PageDefinition; the subtype and attribute-info lookups all go through this
     * field.
     */
    protected PageDefinitionManager definitionManager = new PageDefinitionManager();

    /**
     * Created in setupReferences; every search and count path that matches SQL constraints needs
     * that call to have happened first.
     */
    private SQLConstraintMatcher sqlConstraintMatcher;

    /**
     * Per-asset attribute value store shared by the write, read, dependency, referrer and lookup
     * methods; null until setupReferences creates it.
     */
    protected AttributeValue attValue = null;

    /**
     * Reads the stored binary data of blob attributes for embedded-link dependencies and is passed
     * to each page when native attributes are read; made in setupReferences.
     */
    protected IBlobService blobService = null;

    /**
     * Directory prefix for rich-text index names built in GetIndexName; setupReferences sets it to
     * an empty string when the property is absent, so the name is never prefixed with null.
     */
    private String indexPath;

    /**
     * Asset type of the subtype definitions; it is also the table joined in getSubtypeOfAsset and
     * the referenced type of the type column.
     */
    protected String templateType = "PageDefinition";

    /**
     * Asset type of attributes; lookups and counts that are asked about any other attribute type
     * return an empty list or zero without querying.
     */
    protected String attributeType = "PageAttribute";

    /**
     * Primary-table column that holds each page's definition id; install adds it as a BIGINT
     * column and the SQL built here filters and joins on it.
     */
    protected static String typeColumn = "flextemplateid";

    private static final String CATEGORY = "category";

    private static final Log log_asset = LogFactory.getLog("com.fatwire.logging.cs.xcelerate.asset");

    protected static final String ASSETID = "assetid";

    protected static final String DERIVED = "derived";

    protected static final String ASSETTYPE = "assettype";

    private static final String VALUE = "value";

    protected static final String URLVALUE = "urlvalue";

    private static final String SIMPLE = "simple";

    /**
     * Column names of the empty result list substituted when a text search finds no index.
     */
    private static final String ENTRY = "ENTRY";

    private static final String RELEVANCE = "RELEVANCE";

    /**
     * Inserted between table name and attribute id when index names are built.
     */
    private static final String _I = "_I";

    /**
     * Engine name whose queries get special parser and relevance handling in
     * GetRichTextMatchedFlexAssetList.
     */
    private static final String AV = "AV";

    /**
     * Located in setupReferences from filterType; copyFixDataForAssettype skips it while it is
     * null.
     */
    protected IFlexFilterManager filterMgr = null;

    /**
     * Set in setupReferences; refersTo also reports this type as referenced when it is non-empty.
     */
    protected String filterType = null;

    /**
     * Extra primary-table columns that install appends after the type column; the single entry
     * defines the category column.
     */
    private static final AssetColDef[] pageDef = { 
        new AssetColDef(CATEGORY, 12, 4, false, false, "Category")
    };

    /**
     * Looks up the definition id for a subtype name through definitionManager. A null or empty
     * name returns null without any lookup, and callers such as getAttributesDefinitions and
     * buildSearch treat null as an unknown subtype.
     */
    public String getSubtypeID( String templateName )
    throws AssetException
    {
        if (((templateName != null) && (templateName.length() != 0)))
            return definitionManager.loadType(templateName);
        else
            return null;
    }

    /**
     * Reverse of getSubtypeID: returns the definition name for a definition id, or null for a null
     * or empty id without querying.
     */
    public String getSubtype( String templateid )
    throws AssetException
    {
        if (((templateid != null) && (templateid.length() != 0)))
            return definitionManager.loadName(templateid);
        else
            return null;
    }

    /**
     * Returns the attribute rows of a definition; the readers here expect columns such as assetid,
     * name, required, type and the display column named by cc.attrDisplayStyle.
     */
    public IList getAttributeInfo( String typeAssetID )
    throws AssetException
    {
        return definitionManager.getAttributeInfo(typeAssetID);
    }

    /**
     * Loads attribute data for several ids in one call through the attribute manager.
     */
    public IAttributeData[] getAttributes( String[] ids )
    throws AssetException
    {
        return attributeManager.getMultipleFastData(ids);
    }

    /**
     * Copies the fixed data of the attribute type and the filter type before the base class copies
     * its own, so the dependent types are handled first. A type is skipped when its name is
     * already in fixedassettypes.
     */
    public void copyFixDataForAssettype( IReplicate rep, Hashtable fixedassettypes,
            StringBuffer errors )
    throws AssetException
    {
        // Hashtable.contains tests values, not keys, so a type counts as already copied only when
        // its name is stored as a value in the table.
        if (!fixedassettypes.contains(attributeType))
        {
            attributeManager.copyFixDataForAssettype(rep, fixedassettypes, errors);
        }
        // filterMgr is null before setupReferences, and in that case the filter step is skipped.
        if ((filterMgr != null) && (! fixedassettypes.contains(filterType)))
        {
            filterMgr.copyFixDataForAssettype(rep, fixedassettypes, errors);
        }
        super.copyFixDataForAssettype(rep, fixedassettypes, errors);
    }

    /**
     * Builds the metadata attribute for the type column: a required, non-editable ASSET reference
     * to templateType whose description comes from the asset type listing. If the listing has no
     * description field, the description stays empty.
     */
    private AttributeDef _getTypeColumnAttributeDef(  )
    {
        //mark type colmn as assetreference
        Map assetRefMap = new HashMap(  );
        assetRefMap.put( templateType, "" );

        AttributeDefProperties props = new AttributeDefProperties(  );
        props.setAssetRef( assetRefMap );

        FTValList args = new FTValList(  );
        args.setValString( ASSETTYPE, templateType );

        String desc = "";
        // Lists the definition asset type by name; only its description column is read below.
        IList list = AssetType.List( csHandle, args, null );
        // the PageDefinition reference is not editable
        props.setEditable( false );

        try
        {
            desc = list.getValue( "description" );
        }
        catch ( NoSuchFieldException e )
        {
            desc = "";
        }

        props.setAssetType( templateType );

        // The fourth argument is the required flag, as with the attribute rows built from
        // isRequired below.
        AttributeDef attdef = new AttributeDefImpl( typeColumn, desc,
                AttributeTypeEnum.ASSET, true );
        attdef.setIsMetadataAttribute( true );
        attdef.setProperties( props );

        return attdef;
    }

    /**
     * Builds the full attribute definition list for a subtype in a fixed order: category, parent
     * node, rank and node code come first. A null subtype returns only those four, and an unknown
     * subtype throws. Otherwise the list goes on with the type column, the definition's own
     * attributes, and then each filter's derived attributes in enumeration order.
     */
    protected List<AttributeDef> getAttributesDefinitions( String subType ) throws AssetException
    {
        List<AttributeDef> ret = new ArrayList<AttributeDef>(  );
        // Category choices are looked up for the Page asset type, whatever subtype is asked for.
        ret.add( _getCategory( csHandle, "Page" ) );
        ret.add( _getParentNode(  ) );
        ret.add( _getRank(  ) );
        ret.add( _getNodeCode(  ) );

        if ( null == subType )
        {
            return ret;
        }

        // A name that resolves to no id stops here with an AssetException naming the subtype.
        String subtypeID = getSubtypeID( subType );

        if ( null == subtypeID )
        {
            throw new AssetException( "Unknown subtype " + subType );
        }

        IList attributes = getAttributeInfo( subtypeID );

        try
        {
            ret.add( _getTypeColumnAttributeDef(  ) );
            // Own attributes are passed with no filter id and derived false, so they stay
            // editable.
            ret.addAll( _attributeListFromIList( attributes, null, false ) );

            // Each filter listed in the derived info contributes its own attribute rows, which are
            // marked as derived and tagged with the filter id.
            IFilterInfo info = getDerivedInfo( subtypeID );
            Enumeration filters = info.getFilters(  );

            while ( filters.hasMoreElements(  ) )
            {
                String filter = (String) filters.nextElement(  );
                IList allAttributes = info.getAttributeInfo( filter );

                // A filter that has no attribute rows adds nothing to the list.
                if ( allAttributes != null )
                {
                    ret.addAll( _attributeListFromIList( allAttributes, filter, true ) );
                }
            }
        }
        catch ( NoSuchFieldException ex )
        {
            // A missing column in any attribute row surfaces as an AssetException wrapping the
            // field error.
            throw new AssetException( ex );
        }

        return cloneAttributeDefList( ret );
    }

    /**
     * Turns attribute rows into one AttributeDef per row. The description falls back to the name,
     * and required is true only for the string T. Example: a row with name price, an empty display
     * column and required F gives a def named price, described as price, and not required.
     */
    private List<AttributeDef> _attributeListFromIList( IList attributes, String filterId, boolean derived )
            throws AssetException, NoSuchFieldException
    {
        List<AttributeDef> def = new ArrayList<AttributeDef>( );
        String descColumn = Properties.getRequiredProperty( csHandle, "cc.attrDisplayStyle" );

        if ( ( null != attributes ) && attributes.hasData(  ) )
        {
            // Reads the current row and then moves forward, so the list must start on its first
            // row; numRows limits the number of passes.
            for ( int x = 0; x < attributes.numRows(  ); x++ )
            {
                String name = attributes.getValue( "name" );
                String descr = attributes.getValue( descColumn );

                // make sure valid display stuff
                if ( null == descr || descr.length(  ) == 0 )
                {
                    descr = name;
                }

                // Only the exact string T marks an attribute required; null, F or a lowercase t
                // all give false.
                boolean isRequired = "T".equals( attributes.getValue( "required" ) );
                AttributeDefProperties props = new AttributeDefProperties(  );

                // Derived attributes are computed from a filter, so they are marked read-only and
                // carry the filter id.
                if ( derived )
                {
                    props.setDerivedFlexAttribute( true );
                    props.setEditable( false );
                    props.setFilterID( filterId );
                }

                ValueData vd = _getValueData( attributes );
                // Fills size, value count, storage, external data and other settings on props and
                // returns the data type for the constructor below.
                AttributeTypeEnum dataType = _massageAttrData( vd, props );

                AttributeDef atDef = new AttributeDefImpl( name, descr, dataType, isRequired );
                atDef.setIsMetadataAttribute( false );

                atDef.setProperties( props );

                def.add( atDef );
                // advance to the next row
                attributes.moveToRow( 1, 0 );
            }
        }

        return def;
    }

    /**
     * Maps the stored dependency code: 0 gives EXISTS, 1 GREATER, 2 EXACT and -1 NONE. Any other
     * code fails the assert when assertions are on and otherwise returns null.
     */
    private DependencyTypeEnum _getDepType( int depType )
    {
        if ( depType == 0 )
        {
            return DependencyTypeEnum.EXISTS;
        }

        if ( depType == 2 )
        {
            return DependencyTypeEnum.EXACT;
        }

        if ( depType == 1 )
        {
            return DependencyTypeEnum.GREATER;
        }

        if ( depType == -1 )
        {
            return DependencyTypeEnum.NONE;
        }

        assert ( false ) : "Unknown dependency type " + depType;

        return null;
    }

    /**
     * Converts ValueData into an AttributeTypeEnum plus properties. Codes 1 to 9 map to STRING,
     * INT, FLOAT, MONEY, DATE, LARGE_TEXT, URL, ASSET and BLOB, each with its own extras. The
     * common settings are applied after the switch for every code, including an unknown one, for
     * which the returned type stays null.
     */
    private AttributeTypeEnum _massageAttrData( ValueData vd, AttributeDefProperties props )
    {
        AttributeTypeEnum dataType = null;

        switch ( vd.getType(  ) )
        {
            case 1:
                dataType = AttributeTypeEnum.STRING;

                // String attributes are sized to the configured maximum searchable size.
                int maxLength = Properties.getMaxSearchableSize( csHandle );
                props.setSize( maxLength );

                break;

            case 2:
                dataType = AttributeTypeEnum.INT;

                break;

            case 3:
                dataType = AttributeTypeEnum.FLOAT;

                break;

            case 4:
                dataType = AttributeTypeEnum.MONEY;

                break;

            case 5:
                dataType = AttributeTypeEnum.DATE;

                break;

            case 6:
                dataType = AttributeTypeEnum.LARGE_TEXT;

                // The size is the text between the first ( and the first ) of the cc.bigtext
                // property. Example: a value of X(4000) gives begin 1, length text 4000 and size
                // 4000.
                String ccBigText = (String) csHandle.GetProperty( "cc.bigtext" );
                int begin = ccBigText.indexOf( "(" );

                // begin must be above zero, so a property with no ( or one starting with ( leaves
                // the size unset.
                if ( begin > 0 )
                {
                    String len = ccBigText.substring( begin + 1, ccBigText.indexOf( ")" ) );
                    int maxLength2 = 0;

                    try
                    {
                        maxLength2 = Integer.parseInt( len );
                    }
                    catch ( NumberFormatException ex )
                    {
                    }

                    // A length that does not parse leaves maxLength2 at zero, and then no size is
                    // set.
                    if ( maxLength2 > 0 )
                    {
                        props.setSize( maxLength2 );
                    }
                }

                // Embedded links are allowed only when the embedded type code equals 1; the URL
                // and BLOB cases use the same test.
                props.setAllowEmbeddedLinks( 1 == vd.getEmbeddedType(  ) );

                break;

            case 7:
                dataType = AttributeTypeEnum.URL;

                props.setUploadDir( vd.getUploadDir(  ) );
                props.setAllowEmbeddedLinks( 1 == vd.getEmbeddedType(  ) );

                break;

            case 8:
                dataType = AttributeTypeEnum.ASSET;

                // Asset references carry a dependency type, the referenced asset type and the
                // allowed subtypes. Failing to load the subtypes is only logged as a warning, and
                // the subtypes are then left unset.
                DependencyTypeEnum depType = _getDepType( vd.getDepType(  ) );
                props.setDepType( depType );
                props.setAssetType( vd.getAssetType(  ) );

                // The subtype table is keyed by the attribute manager's asset type name and looked
                // up with this attribute's id.
                SubtypeTable st = new SubtypeTable( csHandle,
                        attributeManager.getAssetTypeName(  ) );

                try
                {
                    props.setSubtypes( Arrays.asList( st.getSubtype( vd.getID(  ) )
                                                        .getAllSubtypes(  ) ) );
                }
                catch ( AssetException e )
                {
                    log.warn( e );
                }

                break;

            case 9:
                dataType = AttributeTypeEnum.BLOB;

                props.setAllowEmbeddedLinks( 1 == vd.getEmbeddedType(  ) );

                break;

            default:
                // With assertions off an unknown code falls through, dataType stays null, and the
                // common properties below are still set.
                assert ( false ) : "Unknown type " + vd.getType(  );
        }

        // Common settings for every type: value count, editing and storage style, then external
        // id, table and column, and the content, charset and engine fields.
        AttributeDefProperties.ValueCount vcount = _getValueCount( vd.getValueMethod(  ) );
        props.setValueCount( vcount );

        props.setEditingStyple( _getEditingStyle( vd.getEditingMethod(  ) ) );
        props.setStorageStyle( _getStorageStyle( vd.getStorageMethod(  ) ) );

        String extId = vd.getExternalProductIDColumn(  );

        // External id, table and column are copied only when non-empty, so empty strings never
        // overwrite the property defaults.
        if ( ( null != extId ) && ( extId.length(  ) > 0 ) )
        {
            props.setExternalId( extId );
        }

        String extTable = vd.getExternalTable(  );

        if ( ( null != extTable ) && ( extTable.length(  ) > 0 ) )
        {
            props.setExternalTable( extTable );
        }

        String extCol = vd.getExternalColumn(  );

        if ( ( null != extCol ) && ( extCol.length(  ) > 0 ) )
        {
            props.setExternalCol( extCol );
        }

        props.setContentType( vd.getContentType(  ) );

        props.setCharset( vd.getCharsetName(  ) );

        props.setSearchEngineName( vd.getEngineName(  ) );

        props.setConvertEngine( vd.getSearchConverter(  ) );

        props.setAttributeId( Long.valueOf( vd.getID(  ) ) );

        return dataType;
    }

    /**
     * Maps storage code 0 to LOCAL and 1 to REMOTE; any other code fails the assert or returns
     * null.
     */
    private String _getStorageStyle( int storageMethod )
    {
        if ( 0 == storageMethod )
        {
            return "LOCAL";
        }

        if ( 1 == storageMethod )
        {
            return "REMOTE";
        }

        assert ( false ) : "Unknown storage method " + storageMethod;

        return null;
    }

    /**
     * Returns a new properties object on each call: a core flex asset type that uses the site plan
     * tree and does not allow added subtypes.
     */
    public IAssetTypeProperties getAssetTypeProperties(  ) throws AssetException
    {
        IAssetTypeProperties props = new AssetTypeProperties(  );
        props.setIsFlexAsset( true );
        props.setIsCoreAssetType( true );
        props.setCanAddSubtypes( false );
        props.setUsesSitePlanTree( true );

        return props;
    }

    /**
     * Lists the definitions available to the given site.
     */
    public IList getLegalSubtypes( String site ) throws AssetException
    {
        return definitionManager.getAllTypes( site ).getResults(  );
    }

    /**
     * Maps editing code 0 to LOCAL and 1 to REMOTE, the same as the storage mapping; any other
     * code fails the assert or returns null.
     */
    private String _getEditingStyle( int editingMethod )
    {
        if ( 0 == editingMethod )
        {
            return "LOCAL";
        }

        if ( 1 == editingMethod )
        {
            return "REMOTE";
        }

        assert ( false ) : "Unknown editing method " + editingMethod;

        return null;
    }

    /**
     * Maps the value method code: 0 gives MULTI, 1 SINGLE, 2 MULTI_ORDERED and 3 SINGLEUNIQUE; any
     * other code fails the assert or returns null.
     */
    private AttributeDefProperties.ValueCount _getValueCount( int valueMethod )
    {
        if ( valueMethod == 0 )
        {
            return AttributeDefProperties.ValueCount.MULTI;
        }

        if ( valueMethod == 1 )
        {
            return AttributeDefProperties.ValueCount.SINGLE;
        }

        if ( valueMethod == 3 )
        {
            return AttributeDefProperties.ValueCount.SINGLEUNIQUE;
        }

        if ( valueMethod == 2 )
        {
            return AttributeDefProperties.ValueCount.MULTI_ORDERED;
        }

        assert ( false ) : "Unknown value count " + valueMethod;

        return null;
    }

    /**
     * Reads the current attribute row into a ValueData. Any absent column throws
     * NoSuchFieldException, which getAttributesDefinitions turns into an AssetException.
     */
    private ValueData _getValueData( IList attributes ) throws NoSuchFieldException
    {
        return new ValueData( attributes.getValue( "assetid" ),
            attributes.getValue( "type" ), attributes.getValue( "externalid" ),
            attributes.getValue( "externaltable" ), attributes.getValue( "externalcolumn" ),
            attributes.getValue( "storage" ), attributes.getValue( "editing" ),
            attributes.getValue( "valuestyle" ), attributes.getValue( "upload" ),
            attributes.getValue( "assettypename" ), attributes.getValue( "enginename" ),
            attributes.getValue( "charsetname" ), attributes.getValue( "contenttype" ),
            attributes.getValue( "diffmethod" ), attributes.getValue( "diffconv" ),
            attributes.getValue( "diffpres" ), attributes.getValue( "searchconv" ),
            attributes.getValue( "embedtype" ), attributes.getValue( "deptype" ) );
    }

    /**
     * Adds the BIGINT type column and the pageDef columns to the schema, lets the base class
     * install with that schema, and then installs attribute value storage. The columns must be
     * added before super.install, and attValue must already exist from setupReferences.
     */
    public void install( Vector schema, String uploadDir, String aclList, boolean bTrack )
    throws AssetException {
        Vector cc_Null = new Vector(2);
        schema.addElement(
            new ColumnDefinition(csHandle,typeColumn,java.sql.Types.BIGINT,null,null, cc_Null)
        );
        for ( int i = 0; i < pageDef.length; ++i ) {
            ColumnDefinition coldef = pageDef[i].makeColDef(csHandle);
            schema.addElement(coldef);
        }
        super.install(schema,uploadDir,aclList,bTrack);
        // Runs after the base install, so the primary table exists before attribute storage is
        // installed.
        attValue.install(aclList);
    }

    /**
     * Wires this manager to the other managers. The asset name passed in is ignored, and "Page" is
     * always given to the base class. The order matters: the attribute manager must be located
     * before AttributeValue is built on it, and the matcher needs both attValue and the primary
     * table name.
     */
    public void setupReferences( ICS cs, IAssetTypeManager assetTypeManager,
            String assetInstanceName ) throws AssetException {
        super.setupReferences( cs, assetTypeManager, "Page" );

        // These casts throw ClassCastException if the locator returns a manager of another class.
        attributeManager = (PageAttributeManager) assetTypeManager
                .locateAssetManager( "PageAttribute" );
        definitionManager = (PageDefinitionManager) assetTypeManager
                .locateAssetManager( "PageDefinition" );
        attValue = new AttributeValue( cs, "Page", attributeManager, null );
        blobService = BlobServiceFactory.make( cs );
        // Uses csHandle and assetPrimaryTableName, which this method reads only after
        // super.setupReferences, and the attValue built just above.
        sqlConstraintMatcher = new SQLConstraintMatcher( csHandle, attValue, null,
                assetPrimaryTableName );
        indexPath = Properties.getProperty( csHandle, "mwb.searchdir" );
        filterType = "PageFilter";
        if (indexPath == null) {
            indexPath = "";
        }
        if (filterType != null) {
            filterMgr = (IFlexFilterManager) assetTypeManager.locateAssetManager(filterType);
        }
    }

    /**
     * Builds the category metadata attribute: an editable, optional STRING whose enum maps each
     * category code to its description for the given asset type. A row missing a field is skipped.
     * If two rows share a code, the later description wins.
     */
    private AttributeDef _getCategory(ICS ics, String assetType)
    {
        FTValList where = new FTValList();

        where.setValString( ASSETTYPE, assetType );

        IList categoryCodes = ContentCatalog.Lookup( ics, "Category", where, null );
        Map<String,String> categoryenumValues = new HashMap<String,String>(  );

        if (null != categoryCodes && categoryCodes.hasData())
        {
            for( int x = 0; x < categoryCodes.numRows(); x++ )
            {
                try
                {
                    String category = categoryCodes.getValue("category");
                    String disp = categoryCodes.getValue("description");
                    categoryenumValues.put( category, disp );
                }
                catch ( NoSuchFieldException e )
                { }
                // Advances even after a row that failed to read, so a bad row cannot stall the
                // loop.
                categoryCodes.moveToRow(1, 0);
            }
        }

        if (categoryCodes != null) {
            // Runs whenever a list came back, including an empty one, after its rows have been
            // read.
            ics.RegisterList(categoryCodes.getName(), null);
        }

        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData( null, categoryenumValues );
        // The display name comes from the UI naming lookup, with Category as the default.
        String displayName = Asset.getUIName(ics, assetType, CATEGORY, "Category");
        AttributeDef attdef = new AttributeDefImpl( CATEGORY, displayName, AttributeTypeEnum.STRING, false );
        attdef.setIsMetadataAttribute(true);
        AttributeDefProperties categoryProperties = new AttributeDefProperties(  );
        categoryProperties.setEnumData( enumData );
        categoryProperties.setEditable( true );        
        attdef.setProperties( categoryProperties );
        return attdef;        
    }

    /**
     * Metadata attribute SPTParent: an optional, editable ASSET with an empty description.
     */
    private AttributeDef _getParentNode()
    {
        AttributeDef attdef = new AttributeDefImpl( "SPTParent", "", AttributeTypeEnum.ASSET, false );
        attdef.setIsMetadataAttribute(true);

        AttributeDefProperties properties = new AttributeDefProperties();

        properties.setEditable( true );
        attdef.setProperties( properties );

        return attdef;
    }

    /**
     * Metadata attribute SPTRank: an optional, editable INT with an empty description.
     */
    private AttributeDef _getRank()
    {
        AttributeDef attdef = new AttributeDefImpl( "SPTRank", "", AttributeTypeEnum.INT, false );
        attdef.setIsMetadataAttribute(true);

        AttributeDefProperties properties = new AttributeDefProperties();

        properties.setEditable( true );
        attdef.setProperties( properties );

        return attdef;
    }

    /**
     * Metadata attribute SPTNCode: an optional, editable STRING with an empty description.
     */
    private AttributeDef _getNodeCode()
    {
        AttributeDef attdef = new AttributeDefImpl( "SPTNCode", "", AttributeTypeEnum.STRING, false );
        attdef.setIsMetadataAttribute(true);

        AttributeDefProperties properties = new AttributeDefProperties();
        properties.setEditable( true );
        attdef.setProperties( properties );

        return attdef;
    }

    /**
     * Rewrites a page's stored values by removing the old instance's native values and then
     * creating the new instance's values. Removing first is needed, or the values just written
     * would be cleared.
     */
    protected void writeLocalData( BulkTransactionalAssetInstance newInstance,
            BulkTransactionalAssetInstance oldInstance, boolean afterPublishWrite,
            IAssetDataAccumulator ada) throws AssetException
    {
        // An old instance that is not a Page, null included, removes nothing.
        this.removeLocalData( oldInstance );
        createLocalData( newInstance, ada, afterPublishWrite );
    }

    /**
     * Clears the stored native values for a page id. A voided page is also taken out of the site
     * plan tree; anything that is not a Page is ignored.
     */
    protected void removeLocalData( BulkTransactionalAssetInstance instance )
            throws AssetException
    {
        if ( instance instanceof Page )
        {
            Page p = (Page) instance;
            attValue.clearImmediateNativeAttributes( p.Get( "id" ) );

            if (p.isVoided()) {
                // a voided page is removed from the site plan tree
                p.removeFromSitePlan(csHandle);

            }

        }
    }

    /**
     * Refuses to save a page whose definition id is not a legal asset, and names both ids in the
     * message. For normal writes it then clears derived values and lets the definition recompute
     * them.
     */
    protected void processInstance(BulkTransactionalAssetInstance assetInstance,
        boolean afterPublishWrite)
    throws AssetException {
        Page prodInst = (Page)assetInstance;
        if (! ComplexAsset.isLegalAsset(csHandle,templateType,prodInst.getTemplateAssetID())) {
            throw new AssetException(
                 "Unable to save asset " +prodInst.getAssetTypeName()
                +":"+prodInst.getAssetID()
                +". " +templateType +":" +prodInst.getTemplateAssetID()
                +" does not exist.");
        }
        // Writes made after publishing keep the derived values they arrived with; only the other
        // writes recompute them.
        if (!afterPublishWrite) {
            prodInst.clearDerivedValues();
            String templateid = prodInst.getTemplateAssetID();
            if (templateid != null) {
                definitionManager.filterAsset(templateid, prodInst);
            }      
        }
    }

    /**
     * Normal create path; writes are treated as not following a publish.
     */
    protected void createLocalData( BulkTransactionalAssetInstance newInstance,
            IAssetDataAccumulator ada)
    throws AssetException
    {
       createLocalData(newInstance,ada,false);
    }
    
    /**
     * Writes all attribute values of a page in one setImmediateAttributes call. Unique constraints
     * are checked first, so a violation throws before anything is written. For each attribute row
     * the id, filter id and values are gathered into parallel arrays indexed by row.
     */
    protected void createLocalData( BulkTransactionalAssetInstance newInstance,
            IAssetDataAccumulator ada, boolean afterPublishWrite )
            throws AssetException
    {
        if ( newInstance instanceof Page )
        {
            Page p = (Page) newInstance;
            verifyConstraints(p);
            IList all = p.getAllAttributes();

            if ( ( null != all ) && all.hasData(  ) )
            {
                int total = all.numRows(  );
                String[] attributeIDs = new String[total];
                String[] filterIDs = new String[total];
                IListBasic[] listBasicValues = new IListBasic[total];

                for ( int i = 0; i < total; i++ )
                {
                    // Rows are addressed from 1, so array slot i holds row i+1.
                    all.moveTo( i + 1 );

                    try
                    {
                        String id = all.getValue( ASSETID );
                        String filterID = all.getValue( DERIVED );

                        // An empty derived column means the attribute belongs to the definition
                        // itself, and it is passed on as null. Example: derived values "", "",
                        // "42" give filter ids null, null and 42.
                        if ( ( filterID != null ) && ( filterID.length(  ) == 0 ) )
                        {
                            filterID = null;
                        }

                        attributeIDs[i] = id;
                        filterIDs[i] = filterID;
                        IListBasic values = p.getAttribute( filterID, id );
                        listBasicValues[i] = values;
                    }
                    catch ( NoSuchFieldException e )
                    {
                        // A row missing a field is only logged, and that slot in each array stays
                        // null.
                        log_asset.info( e );
                    }
                }

                try
                {
                    attValue.setImmediateAttributes( p.Get( "id" ), attributeIDs, filterIDs, listBasicValues, null, ada, afterPublishWrite );
                }
                catch ( NoSuchFieldException e )
                {
                    log_asset.info( e );
                }
            }
        }
    }

    /**
     * Rejects a page when a unique attribute already has the same value on another page of the
     * same definition. One query, listing the ids of the other pages, is built once and reused for
     * every value. Example: pages A and B share a definition and sku is unique; if A holds X1,
     * saving B with X1 counts 1 and throws.
     */
    protected void verifyConstraints( Page page )
            throws AssetException
    {
        String templateAssetID = page.getTemplateAssetID();
        String assetID = page.getAssetID();
        // The query is SELECT id AS assetid FROM the primary table WHERE flextemplateid equals
        // this definition id AND id differs from this page's id.
        CompositeString queryTables = new CompositeString(new CompositeStringBuffer().append(assetPrimaryTableName));
        CompositeString queryConstraints = new CompositeString(new CompositeStringBuffer().
                append(typeColumn).append("=").append(templateAssetID)
                .append(" AND ").append( "id" ).append("!=").append(assetID));
        BetterSimpleQuery sq = new BetterSimpleQuery(false,
                queryTables, queryConstraints);
        sq.addColumn("assetid", new CompositeString(
                new CompositeStringBuffer().append( "id" )));
        // The cached query result is keyed by the primary table name.
        ICacheKeys ck = QueryListFactory.makeCacheKey();
        ck.addKey(assetPrimaryTableName);
        IQueryList theAssetIDQuery = QueryListFactory.makeQuery(csHandle,
                sq, ck, assetPrimaryTableName);
        IList input = page.getAllAttributes();
        try
        {
            for ( int i = 0; input.moveToRow( 3, i + 1 ); i++ )
            {
                String attrID = input.getValue( ASSETID );
                // Attributes that are not unique are skipped entirely, so their values are never
                // counted.
                if ( isAttributeUnique( attrID, templateAssetID ) )
                {
                    String filterID = input.getValue( DERIVED );
                    IListBasic values;
                    // Derived values are read with their filter id, and own values are read by
                    // attribute id alone.
                    if ( (filterID != null) && (filterID.length() != 0) )
                    {
                        values = page.getAttribute(filterID, attrID);
                    }
                    else
                    {
                        values = page.getAttribute(attrID);
                    }
                    for ( int j = 0; values.moveToRow( 3, j + 1 ); j++ )
                    {
                        String value = values.getValue( VALUE );
                        int countOfOthers = attValue
                            .countSpecifiedImmediateValues(attrID, value, theAssetIDQuery);
                        // Any other page holding the value sets the error number and throws a
                        // translated message naming the attribute.
                        if (countOfOthers > 0) {
                            csHandle.SetErrno(-13009);
                            FTValList list0 = new FTValList();
                            list0.setValString("attrid", getAttributeName(attrID));
                            throw new AssetException(
                                XcelErrorCode.translate(csHandle, list0,
                                        "FlexAssetConstraintViolated"),false);
                        }
                    }
                }
            }
        }
        catch ( NoSuchFieldException e )
        {
            // A missing field sets the error number and rethrows with the field error's message
            // only.
            e.printStackTrace(  );
            csHandle.SetErrno( -13050 );
            throw new AssetException( e.getMessage(  ) );
        }        
    }

    /**
     * Builds a readable attribute name such as PageAttribute:sku for error messages. The error
     * number is saved before the lookup and restored afterwards, so the caller's error state
     * survives. When the name cannot be found the id is used, as in PageAttribute:123.
     */
    protected String getAttributeName( String attrid )
    {
            FTValList query = new FTValList(  );
            query.setValString( "id", attrid );
            int errcode = csHandle.GetErrno(  );
            IList data = Asset.List( csHandle, query, null, attributeType );

            if ( null != data && data.hasData(  ) )
            {
                try
                {
                    String rval = data.getValue( "name" );
                    csHandle.SetErrno( errcode );

                    return attributeType + ":" + rval;
                }
                catch ( NoSuchFieldException e )
                {
                }
            }

            csHandle.SetErrno( errcode );

            return attributeType + ":" + attrid;
    }

    /**
     * Uniqueness comes from the attribute's cached data; an attribute unknown to the manager
     * counts as not unique.
     */
    protected boolean isAttributeUnique( String attrID, String templateAssetID ) throws AssetException
    {
        IAttributeData ai = attributeManager.getFastData( attrID );

        if ( ai == null )
        {
            return false;
        }

        return ai.isUnique(  );
    }

    public String getTypeColumn()
    {
        return typeColumn;
    }

    /**
     * Writes one inspect descriptor per attribute row into rval under prefix plus name. Each
     * descriptor has editable or readonly, required or optional, array and ordinal wrappers, and
     * then the type text. Example: no filter, required T, single value, type 2 and description
     * Count give "=<quoted Count> editable required int unconstrained".
     */
    protected void describeAttributes( IList allAttributes, FTValList rval, String prefix,
            String filter ) throws AssetException, NoSuchFieldException
    {
        String descColumn = Properties.getRequiredProperty( csHandle, "cc.attrDisplayStyle" );

        for ( int i = 0; allAttributes.moveToRow( 3, i + 1 ); i++ )
        {
            String attrid = allAttributes.getValue( ASSETID );
            String attrname = allAttributes.getValue( "name" );
            String attrdesc = allAttributes.getValue( descColumn );

            if ( attrdesc == null || attrdesc.length(  ) == 0 )
            {
                attrdesc = attrname;
            }

            String metaName = prefix + attrname;
            String required = allAttributes.getValue( "required" );

            ValueData vd = new ValueData( attrid, allAttributes.getValue( "type" ),
                    allAttributes.getValue( "externalid" ),
                    allAttributes.getValue( "externaltable" ),
                    allAttributes.getValue( "externalcolumn" ),
                    allAttributes.getValue( "storage" ),
                    allAttributes.getValue( "editing" ),
                    allAttributes.getValue( "valuestyle" ),
                    allAttributes.getValue( "upload" ),
                    allAttributes.getValue( "assettypename" ),
                    allAttributes.getValue( "enginename" ),
                    allAttributes.getValue( "charsetname" ),
                    allAttributes.getValue( "contenttype" ),
                    allAttributes.getValue( "diffmethod" ),
                    allAttributes.getValue( "diffconv" ),
                    allAttributes.getValue( "diffpres" ),
                    allAttributes.getValue( "searchconv" ),
                    allAttributes.getValue( "embedtype" ),
                    allAttributes.getValue( "deptype" ) );

            StringBuffer sb = new StringBuffer();
            sb.append("=");
            sb.append(ComplexAsset.quoteInspectString(attrdesc));
            // Own attributes are editable, and attributes derived through a filter are read-only.
            if (filter == null) {
                sb.append(" editable");
            } else {
                sb.append(" readonly");
            }
            if (required.equals("T")) {
                sb.append(" required");
            } else {
                sb.append(" optional");
            }
            // Multi-valued attributes add array 0. Ordered ones wrap the type in a struct whose
            // bracket is closed after the type switch.
            if (vd.isMultiple()) {
                sb.append(" array 0");
            }
            if (vd.useOrdinals()) {
                sb.append(" struct[ordinal=required float unconstrained,data=required");
            }

            // Codes 3 and 4 both describe as float, and codes 7 and 9 both as file. A code not
            // listed adds no type text.
            switch ( vd.getType() )
            {
                case 2:
                    sb.append(" int unconstrained");
                    break;
                case 1:
                    sb.append(" string length ");
                    sb.append(Integer.toString(Properties.getMaxSearchableSize(csHandle)));
                    break;
                case 6:
                    // Large text uses the length in parentheses from cc.bigtext, as in
                    // _massageAttrData; without a ( beyond the first character it is described as
                    // unlimited.
                    String ccBigText = (String) csHandle.GetProperty( "cc.bigtext" );
                    int begin = ccBigText.indexOf( "(" );

                    if ( begin > 0 )
                    {
                        sb.append( " string length " + ccBigText.substring( begin + 1, ccBigText.indexOf( ")" ) ) );
                    } else {
                        sb.append( " string unlimited" );
                    }
                    break;
                case 8:
                    sb.append(" assetreference types [");
                    sb.append(vd.getAssetType());
                    sb.append("]");
                    break;
                case 5:
                    sb.append(" date");
                    break;
                case 3:
                case 4:
                    sb.append(" float unconstrained");
                    break;
                case 9:
                case 7:
                    sb.append(" file");
                    break;
            }

            // Closes the struct bracket opened for ordered values above.
            if (vd.useOrdinals()) {
                sb.append("]");
            }
            rval.setValString(metaName,sb.toString());
        }
    }

    /**
     * Builds the inspect field list for a subtype in this order: the type column, the base class
     * fields, the category enum, the definition's own attributes, and then each filter's derived
     * attributes. When inputFields is given it is filled and returned as it is; otherwise a new
     * list is made.
     */
    public FTValList inspect(String subType,
            FTValList inputFields, String pubid)
        throws AssetException
    {
        FTValList rval;

        if (inputFields == null) {
            rval = new FTValList();
        } else {
            rval = inputFields;
        }
        // Set before the base call, so the base inspect receives a list that already holds the
        // type column.
        rval.setValString(typeColumn,"readonly required assetreference types ["+templateType+"]");
        String subtypeID = getSubtypeID(subType);
        rval = super.inspect(subType, rval, pubid);
        try {
            // Category descriptor: UI form prefix, then enum entries written as
            // "code"="description" joined by commas. Example: rows news/News and blog/Blog give
            // enum["news"="News","blog"="Blog"] . With no rows the category key is not set at all.
            String value = Asset.getUIForm(csHandle,assetPrimaryTableName, CATEGORY,"Category");
            value = value + "editable optional string enum[";
            FTValList where = new FTValList();

            where.setValString(ASSETTYPE, assetPrimaryTableName);

            IList categoryCodes = ContentCatalog.Lookup(csHandle,"Category",where, null);

            if (categoryCodes != null && categoryCodes.hasData())
            {
                value = value + "\"" + categoryCodes.getValue("category")
                        + "\"";

                value  = value + "=\"" + categoryCodes.getValue("description")
                    + "\"";

                // The first row is written before the loop, and each further row is added while
                // moveToRow keeps advancing.
                while (categoryCodes.moveToRow(1, 0)) {
                    value = value + ",\""
                            + categoryCodes.getValue("category") + "\"";

                    value = value + "=\"" + categoryCodes.getValue("description")
                        + "\"";
                }

                value = value + "] ";
                rval.setValString(CATEGORY,value);

            }

            if (categoryCodes != null) {
                csHandle.RegisterList(categoryCodes.getName(), null);
            }
            IList allAttributes =  getAttributeInfo(subtypeID);
            // Own attributes are keyed Attribute_ plus the attribute name and have no filter, so
            // they are described as editable.
            describeAttributes(allAttributes,rval,"Attribute_",null);
            IFilterInfo info = getDerivedInfo(subtypeID);
            Enumeration filters = info.getFilters();
            while (filters.hasMoreElements()) {
                String filter = (String)filters.nextElement();
                allAttributes = info.getAttributeInfo(filter);
                if (allAttributes != null) {
                    // Derived keys join the filter id and the name with no separator; for example
                    // filter 55 and attribute price give DAttribute_55price.
                    describeAttributes(allAttributes,rval,"DAttribute_"+filter,filter);
                }
            }

            return rval;
        }
        catch (NoSuchFieldException e) {
            csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Returns the filters of a definition and their attribute rows, which are used by
     * getAttributesDefinitions, inspect and buildSearch.
     */
    public IFilterInfo getDerivedInfo(String typeAssetID)
    throws AssetException {
        return definitionManager.getDerivedInfo(typeAssetID);
    }

    /**
     * Reads a batch of pages. It first collects ids and, when tracking applies, logs each page's
     * dependency on its subtype. Then it fetches native values for every id in one call and hands
     * each page its list before reading its site node. Values are loaded lazily when lazy is 2 or
     * 3.
     */
    protected void readLocalData( BulkTransactionalAssetInstance[] ai, boolean localRead, int deptype, int lazy )
            throws AssetException
    {
        // Dependencies are tracked only for non-local reads, and only when rendering says
        // dependents should be tracked for this deptype.
        boolean needsDeps = ! localRead
                && Render.ShouldTrackDependents( csHandle, deptype );
        Page[] prodInsts = new Page[ai.length];
        String[] assetIDs = new String[ai.length];

        int i;
        for ( i = 0; i < ai.length; i++ )
        {
            Page prodInst = (Page) ai[i];
            prodInsts[i] = prodInst;
            assetIDs[i] = prodInst.getAssetID();

            // Record the dependency of this asset on its subtype
            String subtypeAssetID = prodInst.getSubtypeAssetID();
            logDependency( needsDeps, templateType, subtypeAssetID, deptype );
        }

        AssetRList nativeList = attValue.getImmediateNativeAttributesMultipleAssets( assetIDs );

        for ( i = 0; i < prodInsts.length;  )
        {
            // The index advances inside the body, and the page's own id selects its slice of the
            // batched result.
            Page prodInst = prodInsts[ i++ ];
            String assetID = prodInst.getAssetID();
            IListBasic nativeAttributes = nativeList.getList( assetID );

            try
            {
                prodInst.setNativeAttributes( csHandle, nativeAttributes, blobService, (lazy == 2) || (lazy == 3) );
                prodInst.ReadNode(csHandle);
            }
            catch ( NoSuchFieldException e )
            {
                // A missing field is logged, and the page keeps whatever was set before the
                // failure.
                log_asset.info( e );
            }
        }
    }

    public ComplexAsset create( )
    {
        return create(null);
    }

   /**
    * Creates a page with the given id, or with none when id is null, and reads its site node at
    * once.
    */
   public ComplexAsset create(Long id)
    {
        Page pti = new Page(csHandle, id);
        pti.ReadNode(csHandle);
        return pti;
    }

    /**
     * Appends one child reference per association, in association order; duplicates are kept.
     */
    private void _getPageAssocations( Page asset, List<AssetId> children )
    {
        IAssetAssociation[] assocs = asset.GetAssetAssociations(  );

        if ( ( null != assocs ) && ( assocs.length > 0 ) )
        {
            Map<String, List<IAssetAssociation>> typedAssociations =
                new HashMap<String, List<IAssetAssociation>>(  );

            for ( IAssetAssociation assoc : assocs )
            {
                List<IAssetAssociation> temp = typedAssociations.get( assoc.getCode(  ) );

                if ( null == temp )
                {
                    temp = new ArrayList<IAssetAssociation>(  );

                    typedAssociations.put( assoc.getCode(  ), temp );
                }

                temp.add( assoc );

                AssetIdImpl childRef =
                    new AssetIdImpl( assoc.getChildType(  ), assoc.getChildId(  ) );
                children.add( childRef );
            }
        }
    }

    /**
     * Lists the assets a page points to: association children first, then every value of
     * ASSET-typed attributes with a non-empty referenced type. Example: an attribute referencing
     * Media with values 101 and 102 adds Media:101 and Media:102. Attributes unknown to the
     * attribute manager are skipped.
     */
    public List<AssetId> getChildrenReferences( ComplexAsset ca ) throws AssetException
    {
        Page pgi = (Page) ca;
        String assetID = pgi.getAssetID();
        IList attrs = pgi.getAllAttributes();

        List<AssetId> children = new ArrayList<AssetId>(  );

        // get associations
        _getPageAssocations( pgi, children );

        try
        {
            for ( int i = 0; attrs.moveToRow( 3, i + 1 ); i++ )
            {
                String attrAssetID = attrs.getValue( ASSETID );
                IAttributeData ai = attributeManager.getFastData( attrAssetID );
                if ( ai != null && ai.getType() == 8 )
                {
                    String attrType = ai.getAssetType();
                    IList attributeValueList = attValue.getImmediateAttribute(
                            assetID, attrAssetID );

                    if ( attrType != null && attrType.length(  ) != 0 )
                    {
                        for ( int j = 0; attributeValueList.moveToRow(
                                        3, j + 1 ); j++ )
                        {
                            String val = attributeValueList.getValue( VALUE );

                            // Stored values are parsed as long ids; a value that does not parse
                            // throws NumberFormatException.
                            AssetIdImpl childRef = new AssetIdImpl( attrType,
                                    Long.parseLong( val ) );
                            children.add( childRef );
                        }
                    }
                }
            }

            return children;
        }
        catch ( NoSuchFieldException e )
        {
            e.printStackTrace(  );
            csHandle.SetErrno( -13050 );
            throw new AssetException( "Missing field" );
        }
    }

    /**
     * Adds, after the base dependencies, a dependency on each attribute asset and one on each
     * value of asset-typed attributes. Links in embedded-link attributes add their mirror
     * dependencies. Last come the definition and the page's site plan publish dependencies.
     */
    public void getAssetDependencies( AssetList assetDeps, ComplexAsset ca ) throws AssetException
    {
        super.getAssetDependencies( assetDeps, ca );
        Page pgi = (Page) ca;

        String conservative = (String) Properties.getProperty( csHandle,"mwb.conservativedependencies");
        // If the property is absent or exactly true, the code is V; any other value, such as
        // false, gives E.
        String exactDepType = (conservative == null) ? "V" : (conservative.equals("true")) ? "V" : "E";

        String assetID = pgi.getAssetID();
        IList attrs = pgi.getAllAttributes();
        String aid = pgi.getTemplateAssetID();
        try
        {
            for ( int i = 0; attrs.moveToRow( 3, i + 1 ); i++ )
            {
                String attrAssetID = attrs.getValue( ASSETID );
                ComplexAsset.addToDepList( csHandle, assetDeps, attributeType,
                        attrAssetID, exactDepType );

                IAttributeData ai = attributeManager.getFastData( attrAssetID );
                if ( ai != null )
                {
                    if ( ai.getType() == 8 )
                    {
                        String attrType = ai.getAssetType();
                        int deptype = ai.getDepType();
                        String depString;

                        // The attribute's dependency code 0 gives E, 1 gives G and 2 gives V; any
                        // other code falls back to E.
                        switch ( deptype )
                        {
                            case 0:
                                depString = "E";
                                break;

                            case 1:
                                depString = "G";
                                break;

                            case 2:
                                depString = "V";
                                break;

                            default:
                                depString = "E";
                        }

                        IList attributeValueList = attValue.getImmediateAttribute(
                                assetID, attrAssetID );
                        if ( attrType != null && attrType.length(  ) != 0 )
                        {
                            for ( int j = 0; attributeValueList.moveToRow(
                                            3, j + 1 ); j++ )
                            {
                                String val = attributeValueList.getValue( VALUE );

                                ComplexAsset.addToDepList( csHandle, assetDeps,
                                    attrType, val, depString );
                            }
                        }
                    }
                    else if ( ai.getEmbeddedType(  ) == 1 )
                    {
                        IListBasic attributeValueList = attValue.getImmediateAttribute(
                                assetID, attrAssetID );
                        // URL and BLOB values are read as file contents. A blob value is an id
                        // that is read through blobService, and its urldata content is used.
                        boolean isURL = ( ai.getType(  ) == 7 )
                                || ( ai.getType(  ) == 9 );
                        boolean isBlob = ( ai.getType(  ) == 9 );

                        for ( int j = 0; attributeValueList.moveToRow(
                                        3, j + 1 ); j++ )
                        {
                            String valString = null;
                            FTVAL val = null;

                            if ( isURL )
                            {
                                if ( isBlob )
                                {
                                    String valId = attributeValueList.getValue( VALUE );
                                    IListBasic blobData = blobService.readBinaryData(
                                            valId, false );

                                    val = blobData.getFileContents( "urldata" );
                                }
                                else
                                {
                                    val = attributeValueList.getFileContents( URLVALUE );
                                }
                            }
                            else
                            {
                                valString = attributeValueList.getValue( VALUE );
                            }

                            // A link is parsed from file contents when present, otherwise from
                            // non-empty text. A value giving neither adds no dependency.
                            EmbeddedLink link = null;

                            if ( val != null )
                            {
                                link = new EmbeddedLink( csHandle, val, false, false );
                            }
                            else if ( ( valString != null ) && valString.length(  ) > 0 )
                            {
                                link = new EmbeddedLink( csHandle, valString, false );
                            }

                            if ( link != null )
                            {
                                link.GetMirrorDeps( assetDeps );
                            }
                        }
                    }
                }
            }

            // The definition dependency is added only when the page has a non-empty definition id.
            if ( ( aid != null ) && ( aid.length(  ) != 0 ) )
            {
                ComplexAsset.addToDepList( csHandle, assetDeps, templateType, aid, exactDepType );
            }

            pgi.getSitePlanPubDependencies( csHandle, assetDeps );
        }
        catch ( NoSuchFieldException e )
        {
            e.printStackTrace(  );
            csHandle.SetErrno( -13050 );
            throw new AssetException( "Missing field" );
        }
    }

    /**
     * Clears references to a deleted asset. If it is a definition, the type column of every page
     * using it is cleared. Native references and the references of each external attribute are
     * then cleared before the base class runs. The id must parse as a long when it is a
     * definition.
     */
    public void removeAssetDependency( String assetType, String assetID )
    throws AssetException {
        //Clear all Page instances with the deleted
        //PageDefinition as their subtype.
        if ( assetType.compareTo( templateType ) == 0) {
            // _numericId lets only a value that parses as a long into this SQL text; any other id
            // throws first.
            ClearRows("SELECT id FROM " +assetPrimaryTableName +
                " WHERE " +typeColumn +"=" +_numericId(assetID), typeColumn);
        }

        //Clear all NativeAttributes that refer to
        //asset being deleted.
        attValue.clearNativeReferences(assetType,assetID);
        //Clear all FlexAttributes that refer to
        //asset being deleted.
        IList attrList = attributeManager.getAllExternalAttributeAssets().
                getResults();

        try {
            for (int i = 0; attrList.moveToRow(3, i + 1);
                    i++) {
                String attrID = attrList.getValue(ASSETID);
                attValue.clearReference(attrID, assetType, assetID);
            }
        }
        catch (NoSuchFieldException e) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing field: " +e.getMessage());
        }
        super.removeAssetDependency(assetType, assetID);
    }

    /**
     * Collects assets that refer to the given one: non-voided pages of a definition, native
     * attribute references, and each external attribute's references. Then the base class adds its
     * own.
     */
    public void listAssetReferers( String assetType, String assetID, FTValList referringAssets )
    throws AssetException {
        if (assetType.compareTo( templateType ) == 0) {
            // Pages whose status is VO are left out of the referrers.
            AddRows(referringAssets,"SELECT id FROM " +assetPrimaryTableName +
                " WHERE " +typeColumn +"=" +_numericId(assetID) +" AND "
                + "status" +" <> " +quoteSQLString("VO"));
        }
        attValue.addNativeReferences(referringAssets,assetType,assetID);

        IList attrList = attributeManager.getAllExternalAttributeAssets().
                getResults();

        try {
            for (int i = 0; attrList.moveToRow(3, i + 1);
                    i++) {
                String attrID = attrList.getValue(ASSETID);
                attValue.addReference(referringAssets, attrID, assetType, assetID);
            }
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing field: " +e.getMessage(),false);
        }
        // An error number of -500 left by the lookups is cleared, so it does not reach the base
        // call.
        if (csHandle.GetErrno() == -500) {
            csHandle.ClearErrno();
        }
        super.listAssetReferers(assetType,assetID,referringAssets);
    }

    /**
     * Finds referrers for many assets in batches of 100. The table maps asset id to type,
     * definition ids also go into the type-column batch, and every id goes into the reference
     * batch. Example: 250 ids are sent as batches of 100, 100 and 50.
     */
    public void getAssetsReferringToAssets( Hashtable assets,
            FTValList referringAssets ) throws AssetException
    {
        try
        {
            Enumeration list = null;
            int countAC = 0;
            int countTemp = 0;
            int countRefs = 0;
            StringBuffer sbAC = new StringBuffer();
            StringBuffer sbTemp = new StringBuffer();
            StringBuffer sbRefs = new StringBuffer();
            IList attrList = attributeManager.getAllExternalAttributeAssets()
                    .getResults();
            list = assets.keys();
            String assetID;
            String assetType;
            ArrayList types = new ArrayList();
            ArrayList ids = new ArrayList();

            while (list.hasMoreElements())
            {
                assetID = (String) list.nextElement();
                assetType = (String) assets.get(assetID);

                if (ids.size() == 100)
                {
                    ids.clear();
                    types.clear();
                }

                ids.add(assetID);
                types.add(assetType);

                // Only definition ids feed the type-column batch, and they are written in numeric
                // form through _numericId.
                if (assetType.equals(templateType))
                {
                    if (countTemp == 100)
                    {
                        addTempReferrers(referringAssets, sbTemp.toString());
                        countTemp = 0;
                        sbTemp = new StringBuffer();
                    }

                    if (countTemp > 0)
                    {
                        sbTemp.append(",");
                    }

                    sbTemp.append(_numericId(assetID));
                    countTemp++;
                }

                // A full batch is sent before the next id is appended, so no batch ever holds more
                // than 100 ids.
                if (countRefs == 100)
                {
                    addRefReferrers(referringAssets, sbRefs.toString(),
                            attrList);
                    countRefs = 0;
                    sbRefs = new StringBuffer();
                }

                if (countRefs > 0)
                {
                    sbRefs.append(",");
                }

                // Ids in the reference batch are appended as given, without numeric conversion.
                sbRefs.append(assetID);
                countRefs++;
            }

            // add the leftovers
            if (countTemp > 0)
            {
                addTempReferrers(referringAssets, sbTemp.toString());
            }

            if (countRefs > 0)
            {
                addRefReferrers(referringAssets, sbRefs.toString(), attrList);
            }

            super.getAssetsReferringToAssets(assets, referringAssets);
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing field: " + e.getMessage(), false);
        }
    }

    /**
     * Adds the native references, then each external attribute's references, for the
     * comma-separated id list.
     */
    protected void addRefReferrers( FTValList referringAssets, String whereClause,
            IList attrList ) throws AssetException, NoSuchFieldException
    {
        attValue.addNativeReferences(referringAssets, whereClause);
        for (int i = 0; attrList.moveToRow(3, i + 1);
                i++) {
            String attrID = attrList.getValue(ASSETID);
            attValue.addReferences(referringAssets, attrID, whereClause);
        }
    }

    /**
     * Adds the non-voided pages whose type column is in the comma-separated definition id list.
     */
    protected void addTempReferrers( FTValList referringAssets, String whereClause ) throws AssetException
    {
        AddRows(referringAssets,"SELECT id FROM " +
            assetPrimaryTableName + " WHERE " +
                        typeColumn + " IN (" + whereClause + ")"
                        + " AND " + "status" + " <> " + quoteSQLString("VO"));
    }

    /**
     * Looks up values of one attribute for the pages that match. Another attribute type gives an
     * empty list. When PerformConstraint returns true, the SQL matcher answers directly; otherwise
     * the values come from the list popped off the constraint stack.
     */
    public IQueryList lookupAttributeValues(String site, IQueryList startingAssetList,
            ISearchState constraint, String attributeAssetType,
            String attributeAssetID,
            boolean immediateOnly
            ) throws AssetException, NoSuchFieldException {
        if (! attributeType.equals(attributeAssetType)) {
            return QueryListFactory.makeList(
                    new ValueList(0));
        }
        ConstraintMgr cl = new ConstraintMgr();
        // Opens the base level of the constraint stack, which holds the starting list when one is
        // given.
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            return sqlConstraintMatcher.
                getMatchingAttributeValues(site, constraint, attributeAssetID,
                                           immediateOnly);
        }
        else {
            // The popped list combines the starting list with any SQL and rich-text matches that
            // PerformConstraint folded in.
            IQueryList result = cl.pop();
            try {
                return attValue.lookupAttributeValue
                (result, attributeAssetID, immediateOnly);
            }
            catch (NoSuchFieldException e) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Wrong fields");
            }
        }
    }

    /**
     * Same flow as lookupAttributeValues, but for a list of attributes at once, with no check on
     * the attribute type.
     */
    public IQueryList lookupMultipleAttributeValues(
            String site, IQueryList startingAssetList,
            ISearchState constraint, 
            IList attributeList, boolean immediateOnly)
    throws NoSuchFieldException, AssetException
    {
        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            return sqlConstraintMatcher.getMatchingMultipleValues(site,
                    constraint, attributeList, immediateOnly);
        }
        else {
            IQueryList result = cl.pop();
            try {
                return attValue.lookupMultipleValues(result,
                        attributeList, immediateOnly);
            }
            catch (NoSuchFieldException e) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Wrong fields");
            }
        }
    }
    /**
     * Same flow as lookupMultipleAttributeValues, with results grouped by asset.
     */
    public IQueryList lookupMultipleAttributeValuesByAsset(
            String site, IQueryList startingAssetList,
            ISearchState constraint, 
            IList attributeList, boolean immediateOnly)
    throws NoSuchFieldException, AssetException
    {
        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            return sqlConstraintMatcher.getMatchingMultipleValuesByAsset(
                    site, constraint, attributeList, immediateOnly);
        }
        else {
            IQueryList result = cl.pop();
            try {
                return attValue.lookupMultipleValuesByAsset(result,
                        attributeList, immediateOnly);
            }
            catch (NoSuchFieldException e) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Wrong fields");
            }
        }
    }
    /**
     * Counting form of lookupAttributeValues; another attribute type counts as zero without
     * querying.
     */
    public int countAttributeValues(String site, IQueryList startingAssetList,
            ISearchState constraint, String attributeAssetType,
            String attributeAssetID,
            boolean immediateOnly
            ) throws AssetException, NoSuchFieldException {
        if (! attributeType.equals(attributeAssetType)) {
            return 0;
        }
        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null)
                && (PerformConstraint(site, cl, constraint))) {
            return sqlConstraintMatcher.
                countMatchingAttributeValues(site, constraint, attributeAssetID,
                                           immediateOnly);
        }
        else {
            IQueryList result = cl.pop();
            try {
                return attValue.countAttributeValue
                (result, attributeAssetID, immediateOnly);
            }
            catch (NoSuchFieldException e) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Wrong fields");
            }
        }
    }
    /**
     * Returns matching pages. A direct SQL match is used when possible, then the combined
     * constraint list; when both are null, every page of the site is returned ordered by assetid.
     */
    public IQueryList getAssetList(String site,
            IQueryList startingAssetList, ISearchState constraint)
    throws NoSuchFieldException, AssetException {
        IQueryList result = null;
        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            result = sqlConstraintMatcher.getMatchingAssetList(site, constraint);
        }
        if (result == null) {
            result = cl.pop();
        }
        if (result == null) {
            return super.getAssetQueryList(site, "ORDER BY assetid ASC");
        }
        return result;
    }
    /**
     * Same as the other getAssetList, except that the direct match comes from attValue and honours
     * immediateOnly.
     */
    public IQueryList getAssetList(String site,
            IQueryList startingAssetList, ISearchState constraint,
            boolean immediateOnly)
    throws NoSuchFieldException, AssetException {
        IQueryList result = null;
        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            result = attValue.GetMatchedProductList(site,
                    constraint,immediateOnly);
        }
        if (result == null) {
            result = cl.pop();
        }
        if (result == null) {
            return super.getAssetQueryList(site, "ORDER BY assetid ASC");
        }
        return result;
    }

    /**
     * Counts matching pages, using -1 to mean not yet known. The direct SQL count is tried first,
     * then the size of the combined list; if it is still -1, all of the site's assets are counted.
     */
    public int countAssets(String site,
            IQueryList startingAssetList, ISearchState constraint)
    throws NoSuchFieldException, AssetException {
        int result = -1;
        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            result = sqlConstraintMatcher.countMatchingAssetList(site,
                    constraint);
        }
        if (result == -1) {
            IQueryList res = cl.pop();
            if (res == null) {
                result = -1;
            }
            else {
                result = res.getResultCount();
            }
        }
        if (result == -1) {
            return super.countAllAssetList(site);
        }
        return result;
    }
    /**
     * Looks up values by asset over the starting list with no constraint. Another attribute type
     * gives an empty two-column assetid/value list.
     */
    public IQueryList lookupAttributeValuesByAsset(
            IQueryList startingAssetList, String attributeAssetType, 
            String attributeAssetID, boolean immediateOnly)
    throws NoSuchFieldException, AssetException
    {
        if (! attributeType.equals(attributeAssetType)) {
            return QueryListFactory.makeList(new DoubleStringList(0,
                    "assetid","value"));
        }
        return attValue.lookupAttributeValuesByAsset
            (startingAssetList, attributeAssetID, immediateOnly);
    }
    /**
     * Constrained form of the method above, with the same empty result for another attribute type
     * and the same direct-or-popped choice as lookupAttributeValues.
     */
    public IQueryList lookupAttributeValuesByAsset
        (String site, IQueryList startingAssetList, ISearchState constraint,
                String attributeAssetType, 
                String attributeAssetID,
                boolean immediateOnly)
    throws NoSuchFieldException, AssetException
    {
        if (! attributeType.equals(attributeAssetType)) {
            return QueryListFactory.makeList(new DoubleStringList(0,
                    "assetid","value"));
        }

        ConstraintMgr cl = new ConstraintMgr();
        cl.push(0);
        if (startingAssetList != null) {
            cl.addConstraint(startingAssetList);
        }
        if ((constraint != null) &&
                (PerformConstraint(site, cl, constraint))) {
            return sqlConstraintMatcher.getMatchingAttributeValuesByAsset(
                    site,
                    constraint,attributeAssetID, immediateOnly);
        }
        else {
            IQueryList result = cl.pop();
            try {
                return attValue.lookupAttributeValuesByAsset
                (result, attributeAssetID, immediateOnly);
            }
            catch (NoSuchFieldException e) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Wrong fields");
            }
        }
    }
    /**
     * Counts values by asset over the starting list; another attribute type gives zero.
     */
    public int countAttributeValuesByAsset
        (IQueryList startingAssetList, String attributeAssetType, 
                String attributeAssetID, boolean immediateOnly)
    throws NoSuchFieldException, AssetException
    {
        if (! attributeType.equals(attributeAssetType)) {
            return 0;
        }
        return attValue.countAttributeValuesByAsset(startingAssetList,
                attributeAssetID, immediateOnly);
    }

    public void createIndex( String attributeAssetType, String attributeAssetID ) throws AssetException
    {
    }

    public void deleteIndex( String attributeAssetType, String attributeAssetID ) throws AssetException
    {
    }

    /**
     * Returns the asset ids of the rows whose asset type equals this manager's attribute type. The
     * first pass counts rows to size the list and the second fills it. Example: row types
     * PageAttribute, X and PageAttribute give a two-row list of the first and third ids.
     */
    protected IList filterAttrList(IList attributeList)
        throws NoSuchFieldException {
        int i = 0;
        int rcount = 0;
       while (attributeList.moveToRow(3,i + 1)) {
            String attributeType =
                attributeList.getValue(ASSETTYPE);
            // The local attributeType shadows the field, so this.attributeType is needed here to
            // compare with the field.
            if (attributeType.equals(this.attributeType)) {
                rcount++;
            }
            i++;
        }
        SingleStringList ssl = new SingleStringList(rcount, ASSETID);
        i = 0;
        rcount = 0;
        while (attributeList.moveToRow(3,i + 1)) {
            String attributeType =
                attributeList.getValue(ASSETTYPE);
            if (attributeType.equals(this.attributeType)) {
                String attrid = attributeList.getValue(ASSETID);
                ssl.setRow(rcount,attrid);
                rcount++;
            }
            i++;
        }
        return ssl;
    }

    /**
     * Returns true only when the search has no rich-text parts and cl reports no constraint yet;
     * the caller then asks the SQL matcher directly. With a starting list, the SQL match is pushed
     * on its own level and folded into cl by the pop, and false is returned. Rich-text searches
     * take the complex path and also return false.
     */
    private boolean PerformConstraint(String site, ConstraintMgr cl, ISearchState constraint)
    throws AssetException, NoSuchFieldException
    {
        boolean isSimple = ! hasRichTextConstraints(constraint);
        if (isSimple) {
            if (! cl.isConstrained()) {
                return true;
            }
            else {
                cl.push(GetConstraintType(constraint));
                cl.addConstraint(sqlConstraintMatcher.getMatchingAssetList(
                        site,
                        constraint));
                cl.pop();
                return false;
            }
        }
        PerformComplexConstraint(site, cl, constraint);
        return false;
    }

    /**
     * Pushes a level for this search state and adds the rich-text hits and then the SQL match. It
     * then recurses into nested constraints (type code 3) that themselves hold rich text, and pops
     * once at the end. Each push must be matched by this pop, or the caller's later pop would take
     * the wrong level.
     */
    private void PerformComplexConstraint(String site, ConstraintMgr cl,
                ISearchState constraint)
    throws AssetException, NoSuchFieldException
    {
        cl.push(GetConstraintType(constraint));
        GetRichTextMatchedFlexAssetList(site, cl, constraint);
        cl.addConstraint(sqlConstraintMatcher.getMatchingAssetList(site,
                constraint));
        IConstraintIterator itr = constraint.getConstraints();
        itr.reset();
        IConstraint cc;
        while (true) {
            cc = itr.getNext();
            if (cc == null) {
                break;
            }
            // only nested constraints are descended into
            if (cc.getConstraintType() != 3) {
                continue;
            }
            INestedConstraint nc = (INestedConstraint)cc;
            ISearchState nestedSearch = nc.getSearchState();
            if (! hasRichTextConstraints(nestedSearch)) {
                continue;
            }
            PerformComplexConstraint(site, cl, nestedSearch);
        }
        cl.pop();
    }
    /**
     * Passes search type 0 or 1 through as the stack level type; any other type sets the error
     * number and throws.
     */
    private int GetConstraintType(ISearchState constraint)
       throws AssetException {
           switch (constraint.getType()) {
           case 0:
               return 0;
           case 1:
               return 1;
           default:
               csHandle.SetErrno(-13050);
               throw new AssetException("Invalide constraint type");
       }
    }

    /**
     * After the base mirroring, sends the site plan subtree of every SitePlanTree node whose
     * object is one of these Page ids. A list without the nid field is logged and the next id is
     * tried.
     */
    public void mirrorAll(IPubSession session, MirrorQueue mirrorQueue, String[] allAssetids)
    throws AssetException {
        super.mirrorAll(session, mirrorQueue, allAssetids);

        if (allAssetids != null && allAssetids.length > 0) {
            String query2;
            String wheretype;
            String whereids2;
            for (int k = 0; k < allAssetids.length; k++) {
                wheretype=new String("otype="+quoteSQLString("Page"));
                // Builds the oid condition for one id at a time, so a separate query runs per
                // asset.
                whereids2=csHandle.SQLExp("SitePlanTree","OR","=",allAssetids[k],"oid");
                query2=new String("SELECT nid FROM SitePlanTree WHERE "+wheretype+" AND ("+whereids2+")");
            
                IList nodeids = csHandle.SQL("SitePlanTree", query2, "temporary", -1, false, new StringBuffer());
                try {
                    if (nodeids != null && nodeids.hasData()) {
                        // The first node is sent before moveToRow is called, so a list with data
                        // always sends at least one subtree.
                        do {
                            mirrorQueue.sendSubtree(csHandle, "SitePlanTree", TextTo.aLong(nodeids.getValue("nid")));
                        } while (nodeids.moveToRow(1, 0));
                    }
                    // The node list is flushed and its name released after use, even when it has
                    // no rows.
                    if (nodeids != null)  {
                            nodeids.flush();
                            csHandle.RegisterList(nodeids.getName(), null);
                    }
                } catch (NoSuchFieldException e) {
                    csHandle.LogMsg("Page:mirrorAll - can not find field nid in SitePlanTree list ");
                }
            }
        }
    }

    /**
     * Publishes the page through the base class first, then sends its site plan subtree when the
     * page has a site node; otherwise nothing more is sent.
     */
    public void publishAsset(IPubSession session, MirrorQueue mq, ComplexAsset asset)
    throws AssetException {
        super.publishAsset(session, mq, asset);
        Page pi = (Page) asset;
        Long nodeId = null;
        if (pi.GetSiteNode() != null) {
            nodeId = pi.GetSiteNode().GetNodeId();
            mq.sendSubtree(csHandle, "SitePlanTree", nodeId);
        }
    }


    // rich text constraint type
    private static final int[] knownConstraintTypes =
        { 1 };

    /**
     * True when the search contains any constraint of the types listed in knownConstraintTypes.
     */
    private static boolean hasRichTextConstraints(ISearchState constraint) {
        return constraint.hasMatchingConstraintTypes(knownConstraintTypes);
    }
    /**
     * Adds one sorted, confidence-filtered list to cl for each rich-text constraint of this search
     * state. A constraint on another attribute type adds an empty list, and one on an attribute
     * unknown to the manager is skipped. An attribute with no search engine throws a translated
     * error.
     */
    private void GetRichTextMatchedFlexAssetList(String site, ConstraintMgr cl,
            ISearchState constraint) throws AssetException {
        IConstraintIterator itr = constraint.getConstraints();
        itr.reset();
        IConstraint c;
        while (true) {
            c = itr.getNext();
            if (c == null) {
                return;
            }
            if (c.getConstraintType() != 1) {
                continue;
            }
            IRichTextConstraint rtc = (IRichTextConstraint)c;
            if (attributeType.compareTo(rtc.getAttributeTypeName()) != 0) {
                cl.addConstraint(QueryListFactory.makeList
                    (new ConfidenceAssetList(0)));
                continue;
            }
            String attributeID = rtc.getAttributeID();
            IAttributeData ai = attributeManager.getFastData(attributeID);
            if (ai == null) {
                continue;
            }
            String engineName = ai.getEngineName();
            if (engineName.length() == 0) {
                csHandle.SetErrno(gtrErrors.noIndexForAttribute);
                FTValList list0 = new FTValList();
                list0.setValString("attrid", attributeID);
                // Convert generic error code to meaningful string
                throw new AssetException(XcelErrorCode.translate(
                		csHandle, list0, "FlexAssetNoRTIndex"));
            }
            String indexName = GetIndexName(attributeID);
            String characterSet = ai.getCharsetName();
            String parser = rtc.getParser();
            String expression = rtc.getExpression();
            String relevance = null;
            // For the AV engine, a simple parser makes the expression the relevance text and
            // clears the expression; the parser is always dropped. For other engines an empty
            // parser is passed as null.
            if (engineName.compareTo(AV) == 0) {
                if (parser != null && parser.compareTo(SIMPLE) == 0) {
                    relevance = expression;
                    expression = "";
                }
                parser = null;
            }
            else if (parser.length() == 0) {
                parser = null;
            }
            StringBuffer sbError = new StringBuffer();
            // The error number is cleared first, so the test after the search sees only errors
            // raised by the search itself.
            csHandle.ClearErrno();
            IList results = csHandle.Search(indexName, expression, relevance, parser,
                    rtc.getMaxAnswers(), null, null,
                    engineName, characterSet, sbError);
            // A null result with error -101 becomes an empty ENTRY/RELEVANCE list, while any other
            // error throws with the engine's error text.
            if (results == null && csHandle.GetErrno() != -101) {
                throw new AssetException(
                        "Search error: " + ComplexAsset.getErrorMessage(csHandle)
                        + ": " + "Text = " + sbError.toString());
            }
            else if (results == null) {
                results = new DoubleStringList(0, ENTRY, RELEVANCE);
            }
            csHandle.ClearErrno();
            try {
                // Hits are sorted for the site and limited by the constraint's confidence before
                // they are added to cl.
                AssetSorter ps = new AssetSorter(site,
                        csHandle, results, rtc.getConfidence());
                IList al = ps.getSortedList();
                cl.addConstraint(QueryListFactory.makeList(al));
            }
            catch (NoSuchFieldException e) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Missing field");
            }
        }
    }

    /**
     * Builds an index name from the index path, the primary table, _I and the attribute id.
     * Example: path /idx/, table Page and id 123 give /idx/Page_I123.
     */
    private String GetIndexName(String attributeID) {
        return indexPath + assetPrimaryTableName + _I
                        + attributeID;
    }

    /**
     * Lets the definition manager collect filter dependencies for a definition of this table's
     * type.
     */
    public void findFilterDependencies(String typeAssetID,
            IFilterDependencies deps)
    throws AssetException {
        definitionManager.findFilterDependencies(assetPrimaryTableName,null,
                typeAssetID, deps);
    }

  /**
   * Joins a page to its definition through the type column and returns the definition name. A page
   * with no matching row returns null, and the id must parse as a long.
   */
  public String getSubtypeOfAsset( String assetID ) throws AssetException
  {
    IList subtypeRows = QuerySQL(
        "SELECT " + templateType + "." + "name" + " FROM "
        + assetPrimaryTableName + "," + templateType + " WHERE "
        + assetPrimaryTableName + "." + typeColumn + "="
        + templateType + "." + "id" + " AND "
        + assetPrimaryTableName + "." + "id" + "=" + _numericId( assetID ),
            templateType );

    try
    {
      if ( !subtypeRows.hasData() )
      {
        return null;
      }

      return subtypeRows.getValue( "name" );
    }
    catch ( NoSuchFieldException e )
    {
      e.printStackTrace();
      csHandle.SetErrno( -13050 );
      throw new AssetException( e.getMessage(), false );
    }
  }

    /**
     * Re-formats an id as a plain long, so that only a parsed number enters SQL text. Example:
     * 0042 becomes 42, while " 42" or abc throws AssetException because parseLong does not trim.
     */
    private static String _numericId( String id ) throws AssetException
    {
        try
        {
            return String.valueOf( Long.parseLong( id ) );
        }
        catch ( NumberFormatException e )
        {
            throw new AssetException( "Invalid asset id: " + id );
        }
    }

    /**
     * Reports the attribute type and, when it is set, the filter type as types this manager refers
     * to; any other type gives false.
     */
    public boolean refersTo (String assetType) throws AssetException {
      if (assetType.equals(attributeType))
         return true;
      if (filterType != null && filterType.length() > 0 && assetType.equals(filterType))
         return true;
      return false;
   }

// IRatedAssetManager implementation

    public IQueryList getRulesetIDs(IQueryList assetIDs) 
    throws NoSuchFieldException, AssetException
    {
    	//we know the assets supported by this manager do not
        //have rulesets
        return null;
    }

    public IQueryList getRulesetEncoding(IQueryList assetIDs)
    throws NoSuchFieldException, AssetException {
    	//we know the assets supported by this manager do not
        //have rulesets
        return null;
    }



// IRelatableAssetManager implementation

	public ITypedQueryList locateRecommendations(IQueryList assets, String relationTypeID)
        throws NoSuchFieldException, AssetException {
    	//we know the assets supported by this manager do not
        //have recomendations
        return null;
	}


    /**
     * Adds page search criteria after the base criteria have been built without a subtype. A null
     * subtype returns false when excluding and true otherwise, and an unknown subtype returns
     * false. A known subtype restricts the type column, then adds own and derived attribute
     * criteria and returns false as soon as any of them fails.
     */
    public boolean buildSearch(String optionalSubtype, SearchObject so, String assetPrimaryAlias,
            String prefix, FTValList attributes, boolean excludeFlag)
    throws AssetException {
        if (! super.buildSearch(null, so, assetPrimaryAlias,
           prefix, attributes, excludeFlag))
            return false;
        if (optionalSubtype == null && excludeFlag)
            return false;
        if (optionalSubtype == null) {
            return true;
        }
        String stid = getSubtypeID(optionalSubtype);
        if (stid == null || stid.length() == 0) {
            return false;
        }
        so.addCriteria(assetPrimaryAlias + "." + typeColumn +"=" +stid);
        try {
            IList allAttributes = getAttributeInfo(stid);
            if (! searchAttributes(allAttributes, so, prefix, attributes,
                    excludeFlag, "Attribute_", assetPrimaryAlias, null)) {
                return false;
            }
            IFilterInfo info = getDerivedInfo(stid);
            Enumeration filters = info.getFilters();

            while (filters.hasMoreElements()) {
                String filter = (String)filters.nextElement();
                allAttributes = info.getAttributeInfo(filter);
                if (! searchAttributes(allAttributes, so, prefix, attributes,
                    excludeFlag, "DAttribute_" +filter,assetPrimaryAlias, filter)) {
                return false;
            }
            }
            return true;
        }
        catch (NoSuchFieldException e) {
            csHandle.SetErrno( -13050 );
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Adds a search criterion for each enabled attribute row, keyed prefix, a colon and the meta
     * name. Example: prefix s and attribute price give s:Attribute_price. Disabled attributes are
     * skipped, and the first failing criterion returns false.
     */
    protected boolean searchAttributes(
            IList allAttributes, SearchObject so,
            String prefix, FTValList attributes,
            boolean excludeFlag, String attrPrefix,
            String assetPrimaryAlias, String filter) throws NoSuchFieldException, AssetException {
        for (int i = 0; allAttributes.moveToRow(3,i+1);i++) {
            String attrid = allAttributes.getValue(ASSETID);
            String attrname = allAttributes.getValue("name");
            String metaName = attrPrefix + attrname;
            if (! ComplexAsset.isAttrEnabled(attributes,excludeFlag,metaName))
                continue;
            if (! attValue.buildSearch(so, attrid, prefix + ":" + metaName, assetPrimaryAlias,filter)) {
                return false;
            }
        }
        return true;
    }
}

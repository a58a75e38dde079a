/*
 * Manages attribute assets. Each attribute's settings live in an extension table, its arguments go
 * through an index manager, and its subtypes sit in a subtype table, with the base class handling
 * the primary row. All three helpers are built in setupReferences or install and must exist before
 * any read, write or removal. Creating, updating or removing an attribute also calls every manager
 * that implements the attributable or searchable interface, so they can create, reassess, drop or
 * reindex their per-attribute storage and search indices. Updates compare the old and new instance
 * to choose how much of that work to redo.
 */
package com.zalralix.gator.attributes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.ISyncHash;
import COM.FutureTense.Interfaces.Utilities;

import com.fatwire.assetapi.def.AssetTypeDefManager;
import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.fatwire.assetapi.util.AssetUtil;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.interfaces.IAttributableAssetManager;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeInstance;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IAttributeTypeManager;
import com.zalralix.gator.interfaces.IPresentationObject;
import com.zalralix.gator.interfaces.ISearchableAssetManager;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.common.SubtypeTable;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.LockTable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AttributeManager extends BulkTransactionalAssetManager implements IAttributeManager
{
    /**
     * Returns nothing and only resets the five collaborator fields to null. setupReferences and
     * install are what fill them in again.
     */
    public void AttributeManager()
    {
        m_atm = null;
        m_attrTypeHandle = null;
        m_indexManager = null;
        m_extension = null;
        m_subtypeTable=null;
    }

    /**
     * The base setup must run first so that csHandle and the table name exist. The attribute type
     * manager is then looked up under "AttrTypes", and the three helper tables are bound to the
     * asset type passed in.
     */
    public void setupReferences(ICS ics, IAssetTypeManager atm, String assetType) throws AssetException
    {
        super.setupReferences(ics, atm, assetType);
        m_atm = atm;
        m_attrTypeHandle = (IAttributeTypeManager)atm.locateAssetManager("AttrTypes");
        m_indexManager = new IndexMgr(ics, assetType);
        m_extension = new AttrExtension(ics, assetType);
        m_subtypeTable = new SubtypeTable(ics, assetType);
    }

    public void install(Vector coldefs, String uploadDir, String acl, boolean doTrack) throws AssetException
    {
        // Column constraints are created with the codes 1 and 3 and attached to the two columns
        // added below.
        Vector cc_Null = new Vector(2);
        cc_Null.addElement(new ColumnConstraint(csHandle, 1));
        Vector cc_Unique_NotNull = new Vector(2);
        cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));
        // These two columns are appended to the caller's vector before super.install runs, so the
        // base table is created with a 64-character name and a BIGINT attributetype reference.
        coldefs.addElement(new ColumnDefinition(csHandle, "name", Types.VARCHAR, new Integer(64), null, cc_Unique_NotNull));
        coldefs.addElement(new ColumnDefinition(csHandle, "attributetype", Types.BIGINT, null, null, cc_Null));
        super.install(coldefs, uploadDir, acl, doTrack);
        // The helpers are rebuilt against assetPrimaryTableName only after super.install, because
        // that call is what sets up the base table they extend.
        m_indexManager = new IndexMgr(csHandle, assetPrimaryTableName);
        m_indexManager.install(acl);
        m_extension = new AttrExtension(csHandle, assetPrimaryTableName);
        m_extension.install(acl);
        m_subtypeTable = new SubtypeTable(csHandle, assetPrimaryTableName);
        m_subtypeTable.install(acl);
    }

    /**
     * Tears down in order: per-attribute storage for every existing attribute, then the extension,
     * index and subtype tables, then the base tables. Each step's AssetException is swallowed so
     * the later steps still run.
     */
    public void deinstall() throws AssetException
    {
        try
        {
            IList il = getAllAssetList(null);
            // Walks the list one row at a time, counting from 1. The loop ends when moveToRow
            // reports there is no row x+1, so an empty list does nothing.
            for(int x = 0; il.moveToRow(3, x + 1); x++)
            {
                String assetID = il.getValue("assetid");
                try
                {
                    // A failure here only skips this attribute's storage cleanup. The loop moves
                    // on to the next attribute.
                    DropOldTables(assetID);
                }
                catch(AssetException ae) {}
            }

        }
        catch(NoSuchFieldException nsfe)
        {
            // A missing column is the one error that aborts deinstall. Errno -13050 is set before
            // the exception is thrown, and in that case none of the later table drops run.
            csHandle.SetErrno(-13050);
            throw new AssetException("SQL call returned list with unknown columns: " + nsfe.getMessage(), nsfe);
        }
        catch(AssetException ae) { }
        catch(Exception ex)
        {
            csHandle.LogMsg("Unexpected flex attribute Exception!!! " + ex.getMessage());
        }

        try
        {
            m_extension.deinstall();
        }
        catch(AssetException ae) { }

        try
        {
            m_indexManager.deinstall();
        }
        catch(AssetException ae) { }

        try
        {
            m_subtypeTable.deinstall();
        }
        catch(AssetException ae) { }

        super.deinstall();
    }

    /**
     * Fills in an editing descriptor for each local field, reusing the caller's list when one is
     * given, and then hands the list to the base class to add its own entries. A null flist
     * produces a fresh list.
     */
    public FTValList inspect(String subType, FTValList flist, String defaultLocale)
        throws AssetException
    {
        FTValList r;
        if(flist == null)
            r = new FTValList();
        else
            r = flist;
        r.setValString("attributetype", "editable optional assetreference types [AttrTypes]");
        r.setValString("type", "editable required string enum[\"string\",\"int\",\"float\",\"money\",\"date\",\"text\",\"url\",\"asset\",\"blob\"]");
        r.setValString("externalid", "editable optional string length 20");
        r.setValString("externaltable", "editable optional string length 32");
        r.setValString("externalcolumn", "editable optional string length 32");
        r.setValString("enginename", "editable optional string enum[\"AV\",\"Verity\",\"Autonomy\"]");
        r.setValString("charsetname", "editable optional string length 16");
        r.setValString("storage", "editable required string enum[\"L\"=\"Local\" default,\"R\"=\"Remote\"]");
        r.setValString("editing", "editable required string enum[\"L\"=\"Local\" default,\"R\"=\"Remote\"]");
        r.setValString("valuestyle", "editable required string enum[\"S\"=\"single value\" default,\"N\"=\"single unique value\",\"M\"=\"multivalue\",\"O\"=\"ordered\"]");
        r.setValString("upload", "editable optional string length 128");
        r.setValString("assettypename", "editable optional string length 32");
        r.setValString("assetsubtypename", "editable optional array 0 string length 32");
        r.setValString("contenttype", "editable optional string length 32");
        r.setValString("diffmethod", "editable optional string length 128");
        r.setValString("diffconv", "editable optional string length 128");
        r.setValString("diffpres", "editable optional string enum[\"I\"=\"In-line\" default,\"S\"=\"Summary\",\"W\"=\"Window\"]");
        r.setValString("searchconv", "editable optional string length 128");
        r.setValString("embedtype", "editable optional string enum[\"U\"=\"Unknown\" default,\"H\"=\"HTML\"]");
        r.setValString("deptype", "editable optional string enum[\"E\"=\"exists\" default,\"V\"=\"exact\"]");
        r.setValString("Arguments", "editable optional list 0 [name=required string unlimited,value=required string unlimited]");

        // The base inspect runs after the local keys are set, so it receives and returns the same
        // list with both sets of entries.
        r = super.inspect(subType, r, defaultLocale);
        return r;
    }

    /**
     * Shorthand for create(null), which makes an instance with no id yet.
     */
    public ComplexAsset create()
    {
        return create(null);
    }

    public ComplexAsset create(Long id)
    {
        // The instance is bound to csHandle and this manager's primary table. The id may be null.
        AttributeInstance ai = new AttributeInstance(csHandle, assetPrimaryTableName, id);
        return ai;
    }

    /**
     * Copies the extension row into the instance, then loads the instance's arguments and
     * subtypes. Three instance keys differ from their column names: diffconv reads diffconverter,
     * diffpres reads diffpresentation, and searchconv reads searchconverter.
     */
    protected void readLocalData(BulkTransactionalAssetInstance bti, boolean lock, int locktimeout, int locklevel)
        throws AssetException
    {
        String assetID = bti.getAssetID();
        IList localInfo = m_extension.getRow(assetID);
        // With no extension row, every field is set to an empty string rather than left unset.
        // This gives later code such as RebuildTables and createLocalData a value for each key.
        if(localInfo.hasData())
        {
            try
            {
                bti.set("type", localInfo.getValue("type"));
                bti.set("externalid", localInfo.getValue("externalid"));
                bti.set("externaltable", localInfo.getValue("externaltable"));
                bti.set("externalcolumn", localInfo.getValue("externalcolumn"));
                bti.set("enginename", localInfo.getValue("enginename"));
                bti.set("charsetname", localInfo.getValue("charsetname"));
                bti.set("storage", localInfo.getValue("storage"));
                bti.set("editing", localInfo.getValue("editing"));
                bti.set("valuestyle", localInfo.getValue("valuestyle"));
                bti.set("upload", localInfo.getValue("upload"));
                bti.set("assettypename", localInfo.getValue("assettypename"));
                bti.set("contenttype", localInfo.getValue("contenttype"));
                bti.set("diffmethod", localInfo.getValue("diffmethod"));
                bti.set("diffconv", localInfo.getValue("diffconverter"));
                bti.set("diffpres", localInfo.getValue("diffpresentation"));
                bti.set("searchconv", localInfo.getValue("searchconverter"));
                bti.set("embedtype", localInfo.getValue("embedtype"));
                bti.set("deptype", localInfo.getValue("deptype"));
            }
            catch(NoSuchFieldException nsfe)
            {
                nsfe.printStackTrace();
                csHandle.SetErrno(-13050);
                throw new AssetException(nsfe.getMessage());
            }
        }
        else
        {
            bti.set("type", "");
            bti.set("externalid", "");
            bti.set("externaltable", "");
            bti.set("externalcolumn", "");
            bti.set("enginename", "");
            bti.set("charsetname", "");
            bti.set("storage", "");
            bti.set("editing", "");
            bti.set("valuestyle", "");
            bti.set("upload", "");
            bti.set("assettypename", "");
            bti.set("contenttype", "");
            bti.set("diffmethod", "");
            bti.set("diffconv", "");
            bti.set("diffpres", "");
            bti.set("searchconv", "");
            bti.set("embedtype", "");
            bti.set("deptype", "");
        }
        // The cast assumes every instance this manager reads was made by create(), which returns
        // AttributeInstance.
        AttributeInstance ai = (AttributeInstance)bti;
        // The index manager supplies the arguments list that ReassessIndices later compares. The
        // subtype table supplies the subtypes for this asset id.
        m_indexManager.load(ai);
        ai.setSubtypes(m_subtypeTable.getSubtype(assetID));
    }

    /**
     * Asks each attributable asset manager whether it holds any value for this attribute. It
     * returns true at the first manager that does, and false when none do or when there are no
     * such managers.
     */
    public boolean isUsedByFlexAsset(String attrID) throws AssetException
    {
        IList assetManagers = m_atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);
        try{
            for(int x = 0; assetManagers.moveToRow(3, x+1); x++){
                String assetName = assetManagers.getValue("assettype");
                IAttributableAssetManager iaam = (IAttributableAssetManager)m_atm.locateAssetManager(assetName);
                if(iaam.checkAnyAttributeValues(assetPrimaryTableName, attrID)){
                    return true;
                }
            }
        }
        catch(NoSuchFieldException e){
            e.printStackTrace();
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: "+e.getMessage());
        }
        return false;
    }

    /**
     * Has every attributable asset manager create storage for the new attribute, then calls
     * CreateIndices so each searchable manager adds a search index for it. Used on creation and
     * after a rebuild.
     */
    private void CreateNewTables(String attrID) throws AssetException
    {
        IList assetManagers = m_atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);
        try
        {
            for(int x = 0; assetManagers.moveToRow(3, x + 1); x++)
            {
                String assetName = assetManagers.getValue("assettype");
                IAttributableAssetManager iaam = (IAttributableAssetManager)m_atm.locateAssetManager(assetName);
                iaam.createAttribute(assetPrimaryTableName, attrID);
            }
        }
        catch(NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
        CreateIndices(attrID);
    }

    /**
     * Removes this attribute's search indices and then its storage in every attributable manager.
     */
    private void DropOldTables(String oldID) throws AssetException
    {
        // A failed index deletion is ignored so that storage is still dropped. Callers therefore
        // get an error only from the storage step or from a missing list column.
        try
        {
            DeleteIndices(oldID);
        }
        catch(AssetException ae) { }

        IList assetManagers = m_atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);
        try
        {
            for(int x = 0; assetManagers.moveToRow(3, x + 1); x++)
            {
                String assetName = assetManagers.getValue("assettype");
                IAttributableAssetManager iaam = (IAttributableAssetManager)m_atm.locateAssetManager(assetName);
                // A manager name that cannot be located is skipped rather than failing the whole
                // drop.
                if(iaam != null)
                    iaam.deleteAttribute(assetPrimaryTableName, oldID);
            }

        }
        catch(NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
    }

    /**
     * For each manager that implements the searchable interface, deletes the index it keeps for
     * this attribute id. Managers that cannot be located are skipped.
     */
    private void DeleteIndices(String oldID) throws AssetException
    {
        IList assetManagers = m_atm.getAllAssetManagerNames(ISEARCHASSETMANAGER);
        try
        {
            for(int x = 0; assetManagers.moveToRow(3, x + 1); x++)
            {
                String assetName = assetManagers.getValue("assettype");
                ISearchableAssetManager isam = (ISearchableAssetManager)m_atm.locateAssetManager(assetName);
                if(isam != null)
                    isam.deleteIndex(assetPrimaryTableName, oldID);
            }

        }
        catch(NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
    }

    /**
     * Asks every searchable asset manager to build an index for this attribute. It is called after
     * CreateNewTables, or on its own when only the index settings changed.
     */
    private void CreateIndices(String attrID) throws AssetException
    {
        IList assetManagers = m_atm.getAllAssetManagerNames(ISEARCHASSETMANAGER);
        try
        {
            for(int x = 0; assetManagers.moveToRow(3, x + 1); x++)
            {
                String assetName = assetManagers.getValue("assettype");
                ISearchableAssetManager isam = (ISearchableAssetManager)m_atm.locateAssetManager(assetName);
                isam.createIndex(assetPrimaryTableName, attrID);
            }
        }
        catch(NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
    }

    /**
     * Lets each attributable manager adjust its existing storage for this attribute without
     * dropping it. writeLocalData uses this when only the editing method changed.
     */
    private void ReassessTables(String attrID) throws AssetException
    {
        IList assetManagers = m_atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);
        try
        {
            for(int x = 0; assetManagers.moveToRow(3, x + 1); x++)
            {
                String assetName = assetManagers.getValue("assettype");
                IAttributableAssetManager iaam = (IAttributableAssetManager)m_atm.locateAssetManager(assetName);
                iaam.reassessAttribute(assetPrimaryTableName, attrID);
            }
        }
        catch(NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
    }

    /**
     * Decides whether existing storage must be dropped and recreated. That happens when the type
     * or storage method differs, when remote storage points at a different external table, column
     * or product id column, or when a type-7 attribute's upload directory changes. For example, an
     * old and new type of 7 with uploads "a" and "b" returns true.
     */
    private boolean RebuildTables(AttributeInstance oldai, AttributeInstance newai)
    {
        if(oldai.getType() != newai.getType())
            return true;
        if(oldai.getStorageMethod() != newai.getStorageMethod())
            return true;
        // storage method 1 is remote storage
        if( oldai.getStorageMethod() == 1 &&
            ((oldai.getExternalTable().compareTo(newai.getExternalTable()) != 0)||
            (oldai.getExternalColumn().compareTo(newai.getExternalColumn()) != 0)||
            (oldai.getExternalProductIDColumn().compareTo(newai.getExternalProductIDColumn()) != 0))
        )
            return true;
        // type 7 is blob
        if(oldai.getType() == 7 && oldai.getUploadDir().compareTo(newai.getUploadDir()) != 0)
            return true;
        return false;
    }

    /**
     * True only when the editing method differs. Storage is then reassessed in place instead of
     * rebuilt.
     */
    private boolean ReassessAttribute(AttributeInstance oldai, AttributeInstance newai)
    {
        if(oldai.getEditingMethod() != newai.getEditingMethod())
            return true;
        return false;
    }

    /**
     * Decides whether search indices need rebuilding. It compares engine, charset, search
     * converter and the arguments, treating a null value the same as an empty string, so null
     * versus "" is not a change.
     */
    private boolean ReassessIndices(AttributeInstance oldai, AttributeInstance newai)
        throws AssetException
    {
        String oldEN = oldai.getEngineName();
        if(oldEN == null)
            oldEN = "";
        String newEN = newai.getEngineName();
        if(newEN == null)
            newEN = "";
        if(oldEN.compareTo(newEN) != 0)
            return true;
        String oldCS = oldai.getCharsetName();
        if(oldCS == null)
            oldCS = "";
        String newCS = newai.getCharsetName();
        if(newCS == null)
            newCS = "";
        if(oldCS.compareTo(newCS) != 0)
            return true;
        String oldSC = oldai.getSearchConverter();
        if(oldSC == null)
            oldSC = "";
        String newSC = newai.getSearchConverter();
        if(newSC == null)
            newSC = "";
        if(!oldSC.equals(newSC))
            return true;
        IList oldArgs = oldai.getArguments();
        IList newArgs = newai.getArguments();
        // A different number of argument rows is a change straight away. For example, 2 old rows
        // against 3 new rows returns true without reading any values.
        if(oldArgs.numRows() != newArgs.numRows())
        {
            return true;
        } else {
            try{
                // Indexes the new arguments by their "value" column. Each old key must appear
                // there and must give the same string from getArgument on both instances,
                // otherwise the method reports a change.
                HashedList newhl = new HashedList(newArgs, "value");
                for(int x=0; oldArgs.moveToRow(3, x + 1); x++){
                    String key = oldArgs.getValue("value");
                    if(!newhl.contains(key))
                        return true;
                    String oldValue = oldai.getArgument(key);
                    String newValue = newai.getArgument(key);
                    if(oldValue.compareTo(newValue) != 0)
                        return true;
                }
            }
            catch(NoSuchFieldException nsfe)
            {
                csHandle.SetErrno(-13050);
                throw new AssetException("Wrong fields in lists: " + nsfe.getMessage());
            }
        }
        return false;
    }

    /**
     * Saves the extension row, arguments and subtypes of a newly created attribute. Per-attribute
     * storage and indices are created only when the instance is not voided, so a voided attribute
     * gets metadata but no tables.
     */
    protected void createLocalData(BulkTransactionalAssetInstance bti, IAssetDataAccumulator iada)
        throws AssetException
    {
        AttributeInstance ai = (AttributeInstance)bti;
        String assetID = ai.getAssetID();
        // The argument order has to match the parameter order of AttrExtension.saveRow. The same
        // 18 keys are passed in the same order wherever saveRow is called.
        m_extension.saveRow(assetID,
            ai.get("type"),
            ai.get("externalid"),
            ai.get("externaltable"),
            ai.get("externalcolumn"),
            ai.get("enginename"),
            ai.get("charsetname"),
            ai.get("storage"),
            ai.get("editing"),
            ai.get("valuestyle"),
            ai.get("upload"),
            ai.get("assettypename"),
            ai.get("contenttype"),
            ai.get("diffmethod"),
            ai.get("diffconv"),
            ai.get("diffpres"),
            ai.get("searchconv"),
            ai.get("embedtype"),
            ai.get("deptype")
        );
        m_indexManager.save(ai);
        m_subtypeTable.setSubtype(assetID, ai.getSubtypes());
        if(!ai.isVoided())
        {
            CreateNewTables(assetID);
        }
    }

    /**
     * The four branches are exclusive and checked from the most to the least disruptive change. A
     * rebuild wins over a reassess, which wins over a reindex. Every branch clears the
     * type-definition caches.
     */
    protected void writeLocalData(BulkTransactionalAssetInstance bti, BulkTransactionalAssetInstance oldBti, boolean atPublishTime, IAssetDataAccumulator iada)
        throws AssetException
    {
        // Both casts assume the old and new instances came from this manager.
        AttributeInstance oldai = (AttributeInstance)oldBti;
        AttributeInstance ai = (AttributeInstance)bti;
        String assetID = ai.getAssetID();
        // Rebuild path: old storage and indices are dropped before the new settings are saved, and
        // CreateNewTables then builds storage and indices from the saved settings.
        if(RebuildTables(oldai, ai))
        {
            DropOldTables(assetID);
            m_extension.saveRow(assetID,
                ai.get("type"),
                ai.get("externalid"),
                ai.get("externaltable"),
                ai.get("externalcolumn"),
                ai.get("enginename"),
                ai.get("charsetname"),
                ai.get("storage"),
                ai.get("editing"),
                ai.get("valuestyle"),
                ai.get("upload"),
                ai.get("assettypename"),
                ai.get("contenttype"),
                ai.get("diffmethod"),
                ai.get("diffconv"),
                ai.get("diffpres"),
                ai.get("searchconv"),
                ai.get("embedtype"),
                ai.get("deptype")
            );
            m_indexManager.save(ai);
            m_subtypeTable.setSubtype(assetID, ai.getSubtypes());
            CreateNewTables(assetID);
        }
        else
        if(ReassessAttribute(oldai, ai))
        {
            m_extension.saveRow(assetID,
                ai.get("type"),
                ai.get("externalid"),
                ai.get("externaltable"),
                ai.get("externalcolumn"),
                ai.get("enginename"),
                ai.get("charsetname"),
                ai.get("storage"),
                ai.get("editing"),
                ai.get("valuestyle"),
                ai.get("upload"),
                ai.get("assettypename"),
                ai.get("contenttype"),
                ai.get("diffmethod"),
                ai.get("diffconv"),
                ai.get("diffpres"),
                ai.get("searchconv"),
                ai.get("embedtype"),
                ai.get("deptype")
            );
            m_indexManager.save(ai);
            m_subtypeTable.setSubtype(assetID, ai.getSubtypes());
            ReassessTables(assetID);
        }
        else
        if(ReassessIndices(oldai, ai))
        {
            String oldID = oldai.getAssetID();
            DeleteIndices(oldID);
            m_indexManager.save(ai);
            m_subtypeTable.setSubtype(assetID, ai.getSubtypes());
            m_extension.saveRow(assetID,
                ai.get("type"),
                ai.get("externalid"),
                ai.get("externaltable"),
                ai.get("externalcolumn"),
                ai.get("enginename"),
                ai.get("charsetname"),
                ai.get("storage"),
                ai.get("editing"),
                ai.get("valuestyle"),
                ai.get("upload"),
                ai.get("assettypename"),
                ai.get("contenttype"),
                ai.get("diffmethod"),
                ai.get("diffconv"),
                ai.get("diffpres"),
                ai.get("searchconv"),
                ai.get("embedtype"),
                ai.get("deptype")
            );
            CreateIndices(assetID);
        }
        else
        {
            m_indexManager.save(ai);
            m_subtypeTable.setSubtype(assetID, ai.getSubtypes());
            m_extension.saveRow(assetID,
                ai.get("type"),
                ai.get("externalid"),
                ai.get("externaltable"),
                ai.get("externalcolumn"),
                ai.get("enginename"),
                ai.get("charsetname"),
                ai.get("storage"),
                ai.get("editing"),
                ai.get("valuestyle"),
                ai.get("upload"),
                ai.get("assettypename"),
                ai.get("contenttype"),
                ai.get("diffmethod"),
                ai.get("diffconv"),
                ai.get("diffpres"),
                ai.get("searchconv"),
                ai.get("embedtype"),
                ai.get("deptype")
            );
        }
        // The cache key comes from the old instance's type and name, so the cached definition
        // stored under the old name is the one removed.
        _clearTypeCache(oldai.getAssetType(), oldai.getName());
    }

    /**
     * Attempts all four cleanup steps even when an earlier one fails. Only the last failure is
     * rethrown, after its errno is restored, because the later steps can change the errno.
     */
    protected void removeLocalData(BulkTransactionalAssetInstance bti)
        throws AssetException
    {
        AttributeInstance ai = (AttributeInstance)bti;
        String assetID = ai.getAssetID();
        int errno = 0;
        AssetException ae = null;

        try
        {
            DropOldTables(assetID);
        }
        catch(AssetException e)
        {
            ae = e;
            // Errno is read right after the failure so it belongs to the step whose exception is
            // kept.
            errno = csHandle.GetErrno();
        }

        try
        {
            m_extension.clearRow(assetID);
        }
        catch(AssetException e)
        {
            ae = e;
            errno = csHandle.GetErrno();
        }

        try
        {
            // Clearing the arguments and then saving writes an empty argument set through the
            // index manager. This removes the stored arguments without needing a separate delete
            // call.
            ai.clearArguments();
            m_indexManager.save(ai);
        }
        catch(AssetException e)
        {
            ae = e;
            errno = csHandle.GetErrno();
        }

        try
        {
            m_subtypeTable.deleteOwner(assetID);
        }
        catch(AssetException e)
        {
            ae = e;
            errno = csHandle.GetErrno();
        }

        if(ae != null)
        {
            csHandle.SetErrno(errno);
            throw ae;
        }
    }

    /**
     * Clears the whole asset type definition cache every time. The attribute definition cache
     * loses only the entry keyed by this asset type and name, and only when assetType is non-null,
     * so a null call leaves that cache untouched.
     */
    private void _clearTypeCache(String assetType, String name) {
        ISyncHash assetDefCache = csHandle.GetSynchronizedHash(AssetTypeDefManager.class.getName(), true, -1, 1000, true, true);
        assetDefCache.clear();

        ISyncHash attrsTypeCache = csHandle.GetSynchronizedHash(AttributeDef.class.getName(), true, -1, 1000, true, true);
        if(null != attrsTypeCache && null != assetType){
            attrsTypeCache.remove(AssetUtil.getCacheKey(assetType, name));
        }
    }

    /**
     * Takes a lock on the referenced AttrTypes asset for the save, so the attribute type cannot
     * change while this attribute is written.
     */
    protected void getSaveReadLocks(LockTable lt, BulkTransactionalAssetInstance bti)
        throws AssetException
    {
        AttributeInstance ai = (AttributeInstance)bti;
        addLock(lt, "AttrTypes", ai.getAttributeTypeAssetID());
    }

    /**
     * Before saving, a reference to an attribute type that is not a legal AttrTypes asset is
     * cleared to null. A warning is logged only when the id was a non-blank string, so blank ids
     * are cleared silently.
     */
    protected void processInstance(BulkTransactionalAssetInstance bti, boolean atPublishTime)
        throws AssetException
    {
        AttributeInstance ai = (AttributeInstance)bti;
        if(!ComplexAsset.isLegalAsset(csHandle, "AttrTypes", ai.getAttributeTypeAssetID()))
        {
            if(Utilities.goodString(ai.getAttributeTypeAssetID()))
            {
            	 log.warn(
                    new StringBuilder("AttrTypes:").append(ai.getAttributeTypeAssetID())
                    .append(" does not exist - ")
                    .append("setting ").append("attributetype").append(" to null for ")
                    .append(ai.getAssetType()).append(":").append(ai.getAssetID())
                    .toString()
                );
            }
            ai.setAttributeTypeAssetID(null);
        }
    }

    /**
     * Passing a null argument to the base query returns every asset of this type.
     */
    public IQueryList getAllAttributeAssets() throws AssetException
    {
        return super.getAssetQueryList(null);
    }

    /**
     * Lists only attributes recorded in the extension table as external. The query itself is done
     * by AttrExtension.
     */
    public IQueryList getAllExternalAttributeAssets() throws AssetException
    {
        return m_extension.getExternalAttributes();
    }

    /**
     * Reads several attributes in one extension query. The ids are sorted on a copy, so the
     * caller's array keeps its order, and results follow the order of the returned rows, not the
     * input. It returns a zero-length array when no rows match.
     */
    public IAttributeData[] getMultipleFastData(String assetIDs[]) throws AssetException
    {
        String ids[] = new String[assetIDs.length];
        System.arraycopy(assetIDs, 0, ids, 0, assetIDs.length);
        Arrays.sort(ids);
        IList r = m_extension.getRows(ids);
        if(!r.hasData())
            return new IAttributeData[0];
        // The array is sized from the row count, so each returned row fills exactly one slot.
        IAttributeData rval[] = new IAttributeData[r.numRows()];
        try
        {
            int offset = 0;
            while(r.moveToRow(3, offset + 1))
            {
                // The row's own assetid is used, so each result keeps the right id even when the
                // rows come back in a different order or some ids are missing.
                ValueData vd = new ValueData(
                    r.getValue("assetid"),
                    r.getValue("type"),
                    r.getValue("externalid"),
                    r.getValue("externaltable"),
                    r.getValue("externalcolumn"),
                    r.getValue("storage"),
                    r.getValue("editing"),
                    r.getValue("valuestyle"),
                    r.getValue("upload"),
                    r.getValue("assettypename"),
                    r.getValue("enginename"),
                    r.getValue("charsetname"),
                    r.getValue("contenttype"),
                    r.getValue("diffmethod"),
                    r.getValue("diffconverter"),
                    r.getValue("diffpresentation"),
                    r.getValue("searchconverter"),
                    r.getValue("embedtype"),
                    r.getValue("deptype"));
                rval[offset++] = vd;
            }
            return rval;
        }
        catch(NoSuchFieldException nsfe)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException(nsfe.getMessage());
        }
    }

    /**
     * Reads one attribute straight from the extension table without loading the full asset. It
     * returns null when there is no row, and uses the caller's id instead of a column value.
     */
    public IAttributeData getFastData(String assetID)
        throws AssetException
    {
        IList r = m_extension.getRow(assetID);
        if(!r.hasData())
            return null;
        try
        {
            ValueData vd = new ValueData(
                assetID,
                r.getValue("type"),
                r.getValue("externalid"),
                r.getValue("externaltable"),
                r.getValue("externalcolumn"),
                r.getValue("storage"),
                r.getValue("editing"),
                r.getValue("valuestyle"),
                r.getValue("upload"),
                r.getValue("assettypename"),
                r.getValue("enginename"),
                r.getValue("charsetname"),
                r.getValue("contenttype"),
                r.getValue("diffmethod"),
                r.getValue("diffconverter"),
                r.getValue("diffpresentation"),
                r.getValue("searchconverter"),
                r.getValue("embedtype"),
                r.getValue("deptype")
            );
            return vd;
        }
        catch(NoSuchFieldException nsfe)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException(nsfe.getMessage());
        }
    }

    /**
     * Loads the attribute at level 2 and delegates to its attribute type's presentation object. It
     * returns null when the asset cannot be loaded or has no attribute type.
     */
    public IPresentationObject getPresentationObject(String assetID)
            throws AssetException
    {
        ComplexAsset ca = load(assetID, 2);
        if(ca == null)
            return null;
        IAttributeInstance ai = (IAttributeInstance)ca;
        String attTypeID = ai.getAttributeTypeAssetID();
        if(attTypeID != null && attTypeID.length() != 0)
            return m_attrTypeHandle.getPresentationObject(attTypeID);
        else
            return null;
    }

    /**
     * A missing attribute type adds no dependency. Otherwise the AttrTypes asset is added with
     * dependency type "E". A null id counts as missing.
     */
    public void getAssetDependencies(AssetList al, ComplexAsset ca)
        throws AssetException
    {
        IAttributeInstance ai = (IAttributeInstance)ca;
        String attType = ai.getAttributeTypeAssetID();
        if(attType == null || attType.length() == 0)
        {
            return;
        } else
        {
            ComplexAsset.addToDepList(csHandle, al, "AttrTypes", attType, "E");
            return;
        }
    }

    /**
     * For an AttrTypes referer query, adds this table's ids that point at the given type, leaving
     * out rows whose status is VO. The base class is always asked as well.
     */
    public void listAssetReferers(String assetType, String assetID, FTValList referringAssets)
        throws AssetException
    {
        if(assetType.compareTo("AttrTypes") == 0)
        {
            AddRows(referringAssets, (new StringBuilder("SELECT id FROM ")).append(assetPrimaryTableName).append(" WHERE ").append("attributetype").append("=").append(assetID).append(" AND ").append("status").append(" <> ").append(quoteSQLString("VO")).toString());
        }
        super.listAssetReferers(assetType, assetID, referringAssets);
    }

    /**
     * Collects the AttrTypes ids from the map and runs the referer query in batches of at most
     * 100. For example, 250 AttrTypes ids give queries of 100, 100 and 50 ids, and ids of other
     * types are skipped.
     */
    public void getAssetsReferringToAssets(Hashtable assetsToTypes, FTValList referringAssets)
        throws AssetException
    {
        int cnt = 0;
        StringBuffer assetIDs = new StringBuffer();
        for(Enumeration e = assetsToTypes.keys(); e.hasMoreElements();)
        {
            String currentAssetID = (String)e.nextElement();
            String currentAssetType = (String)assetsToTypes.get(currentAssetID);
            if(currentAssetType.equals("AttrTypes"))
            {
                // The batch is flushed before the 101st id would be added, and cnt and the buffer
                // are reset so the next id starts a new list.
                if(cnt == 100)
                {
                    addReferrers(referringAssets, assetIDs.toString());
                    cnt = 0;
                    assetIDs = new StringBuffer();
                }
                if(cnt > 0)
                    assetIDs.append(",");
                assetIDs.append(currentAssetID);
                cnt++;
            }
        }

        // Sends whatever partial batch is left. When no AttrTypes ids were found, no query runs
        // here.
        if(cnt > 0)
            addReferrers(referringAssets, assetIDs.toString());
        super.getAssetsReferringToAssets(assetsToTypes, referringAssets);
    }


    /**
     * Builds 20 metadata definitions, one per local field plus the Arguments list, and returns
     * them through cloneAttributeDefList.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType) {
        List<AttributeDef> retList = new ArrayList<AttributeDef>();
        {
            retList.add(_getDeptTypeAttributeDef());
            retList.add(_getEmbedTypeAttributeDef());
            retList.add(_getSearchconvAttributeDef());
            retList.add(_getDiffpresAttributeDef());
            retList.add(_getDeffconvAttributeDef());
            retList.add(_getDiffmethodAttributeDef());
            retList.add(_getContenttypeAttributeDef());
            retList.add(_getAssettypenameAttributeDef());
            retList.add(_getUploadAttributeDef());
            retList.add(_getValuestyleAttributeDef());
            retList.add(_getEditingAttributeDef());
            retList.add(_getStorageAttributeDef());
            retList.add(_getEnginenameAttributeDef());
            retList.add(_getCharsetnameAttributeDef());
            retList.add(_getExternalcolumnAttributeDef());
            retList.add(_getExternaltableAttributeDef());
            retList.add(_getExternalidAttributeDef());
            retList.add(_getTypeAttributeDef());
            retList.add(_getAttributetypeAttributeDef());
            retList.add(_getArgumentsAttributeDef());
        }

        return cloneAttributeDefList(retList);
    }

    /**
     * Every local definition goes through here, so each one gets an empty description, is marked
     * as metadata, and receives the given properties.
     */
    private AttributeDef _getFromDescr(String attrName,AttributeTypeEnum aType,boolean isMandatory,AttributeDefProperties props){
        AttributeDef attdef = new AttributeDefImpl(attrName, "", aType, isMandatory);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }



    /**
     * Arguments is a multi-valued list whose rows each need a name and a value string. The minimum
     * element count is 0, so an attribute can have no arguments at all.
     */
    private AttributeDef _getArgumentsAttributeDef() {
        //name
        AttributeDef nameDef = new AttributeDefImpl("name","", AttributeTypeEnum.STRING, true);
        //value
        AttributeDef valueDef= new AttributeDefImpl("value","", AttributeTypeEnum.STRING, true);

        Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
        rMap.put("name", nameDef);
        rMap.put("value", valueDef);

        AttributeDefProperties rAttProps = new AttributeDefProperties();
        rAttProps.setEditable(true);
        rAttProps.setMinElementCount(0);
        rAttProps.setDataMap(rMap);
        rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        return _getFromDescr("Arguments", AttributeTypeEnum.LIST, false,rAttProps);
    }
    /**
     * Refers only to AttrTypes assets and is marked not editable. The attribute type is optional.
     */
    private AttributeDef _getAttributetypeAttributeDef() {
        Map assetRefMap = new HashMap();
        assetRefMap.put("AttrTypes", "");
        AttributeDefProperties props = new AttributeDefProperties();
        props.setAssetRef(assetRefMap);
        props.setEditable(false);
        return _getFromDescr("attributetype", AttributeTypeEnum.ASSET, false, props);
    }
    /**
     * Optional string limited to 20 characters, matching the length given in inspect.
     */
    private AttributeDef _getExternalidAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(20);
        return _getFromDescr("externalid", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getExternaltableAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(32);
        return _getFromDescr("externaltable", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getExternalcolumnAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(32);
        return _getFromDescr("externalcolumn", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getCharsetnameAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(16);
        return _getFromDescr("charsetname", AttributeTypeEnum.STRING, false, props);
    }
    /**
     * The engine choices are AV, Verity and Autonomy. There is no default because the first
     * EnumData argument is null.
     */
    private AttributeDef _getEnginenameAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("AV", "");
        typeValues.put("Verity", "");
        typeValues.put("Autonomy", "");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);

        return _getFromDescr("enginename", AttributeTypeEnum.STRING, false, props);
    }
    /**
     * Required, with values L and R and a default of "Local". RebuildTables treats a change of
     * storage method as a full rebuild.
     */
    private AttributeDef _getStorageAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("L", "Local");
        typeValues.put("R", "Remote");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("Local", typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);

        return _getFromDescr("storage", AttributeTypeEnum.STRING, true, props);
    }
    /**
     * Required, with the same L and R choices as storage. A change here alone leads writeLocalData
     * to the reassess path.
     */
    private AttributeDef _getEditingAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("L", "Local");
        typeValues.put("R", "Remote");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("Local", typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);

        return _getFromDescr("editing", AttributeTypeEnum.STRING, true, props);
    }
    /**
     * Required, with four codes for single, unique single, multiple and ordered values. The
     * default is "single value".
     */
    private AttributeDef _getValuestyleAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("S", "single value");
        typeValues.put("N", "single unique value");
        typeValues.put("M", "multivalue");
        typeValues.put("O", "ordered");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("single value", typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);

        return _getFromDescr("valuestyle", AttributeTypeEnum.STRING, true, props);
    }
    private AttributeDef _getUploadAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(128);
        return _getFromDescr("upload", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getAssettypenameAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(32);
        return _getFromDescr("assettypename", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getContenttypeAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(32);
        return _getFromDescr("contenttype", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getDiffmethodAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(128);
        return _getFromDescr("diffmethod", AttributeTypeEnum.STRING, false, props);
    }
    /**
     * Defines the diffconv field. It is a 128-character string like diffmethod and searchconv.
     */
    private AttributeDef _getDeffconvAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(128);
        return _getFromDescr("diffconv", AttributeTypeEnum.STRING, false, props);
    }
    private AttributeDef _getSearchconvAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(128);
        return _getFromDescr("searchconv", AttributeTypeEnum.STRING, false, props);
    }
    /**
     * Optional, with codes U and H and a default of "Unknown".
     */
    private AttributeDef _getEmbedTypeAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("U", "Unknown");
        typeValues.put("H", "HTML");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("Unknown", typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);

        return _getFromDescr("embedtype", AttributeTypeEnum.STRING, false, props);
    }

    /**
     * Defines deptype with codes E and V, defaulting to "exists".
     */
    private AttributeDef _getDeptTypeAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("E", "exists");
        typeValues.put("V", "exact");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("exists", typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);


        return _getFromDescr("deptype", AttributeTypeEnum.STRING, false, props);
    }
    /**
     * Optional presentation choice among I, S and W, defaulting to "In-line".
     */
    private AttributeDef _getDiffpresAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("I", "In-line");
        typeValues.put("S", "Summary");
        typeValues.put("W", "Window");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("In-line", typeValues);

        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);

        return _getFromDescr("diffpres", AttributeTypeEnum.STRING, false, props);
    }



    /**
     * Required, and restricted to the nine type names also listed in inspect. There is no default
     * value.
     */
    private AttributeDef _getTypeAttributeDef() {
        Map<String,String> typeValues = new HashMap<String, String>();
        typeValues.put("string", "");
        typeValues.put("int", "");
        typeValues.put("url", "");
        typeValues.put("float", "");
        typeValues.put("date", "");
        typeValues.put("text", "");
        typeValues.put("asset", "");
        typeValues.put("blob", "");
        typeValues.put("money", "");
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, typeValues);
        AttributeDefProperties props = new AttributeDefProperties();

        props.setEditable(true);
        props.setEnumData(enumData);
        return _getFromDescr("type", AttributeTypeEnum.STRING, true, props);
    }

    /**
     * Adds the ids of attributes whose attributetype is in the given comma-separated list. Unlike
     * listAssetReferers, this query does not filter on status.
     */
    protected void addReferrers(FTValList referringAssets, String assetIDs)
        throws AssetException
    {
        AddRows(referringAssets, (new StringBuilder("SELECT id FROM ")).append(assetPrimaryTableName).append(" WHERE ").append("attributetype").append(" IN (").append(assetIDs).append(")").toString());
    }

    /**
     * When an AttrTypes asset is removed, the attributetype column is cleared on every row that
     * pointed at it. The definition cache is flushed for any asset type before the base class
     * runs.
     */
    public void removeAssetDependency(String assetType, String removeAssetID)
        throws AssetException
    {
        if(assetType.compareTo("AttrTypes") == 0)
            ClearRows((new StringBuilder("SELECT id FROM ")).append(assetPrimaryTableName).append(" WHERE ").append("attributetype").append("=").append(removeAssetID).toString(), "attributetype");
        _clearTypeCache(null, null);
        super.removeAssetDependency(assetType, removeAssetID);
    }

    /**
     * Returns one ValueData for every extension row. It gives a zero-length array when the table
     * is empty.
     */
    public IAttributeData[] getAllAttributeData() throws AssetException {
        IList l = m_extension.getAllRows();
        IAttributeData rval[] = new IAttributeData[l.numRows()];
        try
        {
            for(int x = 0; l.moveToRow(3, x + 1); x++)
            {
                ValueData vd = new ValueData(
                    l.getValue("assetid"),
                    l.getValue("type"),
                    l.getValue("externalid"),
                    l.getValue("externaltable"),
                    l.getValue("externalcolumn"),
                    l.getValue("storage"),
                    l.getValue("editing"),
                    l.getValue("valuestyle"),
                    l.getValue("upload"),
                    l.getValue("assettypename"),
                    l.getValue("enginename"),
                    l.getValue("charsetname"),
                    l.getValue("contenttype"),
                    l.getValue("diffmethod"),
                    l.getValue("diffconverter"),
                    l.getValue("diffpresentation"),
                    l.getValue("searchconverter"),
                    l.getValue("embedtype"),
                    l.getValue("deptype"));
                rval[x] = vd;
            }

            return rval;
        }
        catch(NoSuchFieldException nsfe)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException(nsfe.getMessage());
        }
    }

    /**
     * Returns false when the base search fails or when any local field, assetsubtypename, or
     * Arguments is enabled in the parameters. Otherwise it returns true.
     */
    public boolean buildSearch(
        String assetSubType,
        SearchObject so,
        String assetPrimary,
        String table,
        FTValList parameters,
        boolean searchedFlag)
        throws AssetException
    {
        if(!super.buildSearch(assetSubType, so, assetPrimary, table, parameters, searchedFlag))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "type"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "externalid"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "externaltable"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "externalcolumn"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "enginename"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "charsetname"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "storage"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "editing"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "valuestyle"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "upload"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "assettypename"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "assetsubtypename"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "contenttype"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "diffmethod"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "diffconv"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "diffpres"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "searchconv"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "embedtype"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "deptype"))
            return false;
        if(ComplexAsset.isAttrEnabled(parameters, searchedFlag, "Arguments"))
            return false;
        return true;
    }

    /**
     * Reports a type that cannot add subtypes, is not rendered or previewed, is not a flex asset,
     * and needs unique names. unique names are backed by the name column added in install.
     */
    public IAssetTypeProperties getAssetTypeProperties() throws AssetException
    {
        IAssetTypeProperties rval = new AssetTypeProperties();
        rval.setCanAddSubtypes(false);
        rval.setRenderUsingTemplate(false);
        rval.setCanPreview(false);
        rval.setIsFlexAsset(false);
        rval.setNameMustBeUnique(true);
        return rval;
    }

    /**
     * Passes the bulk delete to every attributable manager whose attribute asset type is this
     * table, so they delete matching entries before the base class deletes the assets themselves.
     */
    public void deleteHeterogeneousAssetsOneTypeNoLock(Hashtable idToTypes) throws AssetException
    {
        IList assetManagers = m_atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);
        try
        {
            for(int x = 0; assetManagers.moveToRow(3, x + 1); x++)
            {
                String assetName = assetManagers.getValue("assettype");
                IAttributableAssetManager iaam = (IAttributableAssetManager)m_atm.locateAssetManager(assetName);
                if(iaam.getAttributeAssetType().equals(assetPrimaryTableName))
                {
                    IAssetManager am = (IAssetManager)iaam;
                    am.deleteHeterogeneousAssetsOneTypeNoLock(idToTypes);
                }
            }

        }
        catch(NoSuchFieldException e)
        {
            e.printStackTrace();
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
        super.deleteHeterogeneousAssetsOneTypeNoLock(idToTypes);
    }

    /**
     * The base rows are deleted first, then the extension and index rows owned by the same ids.
     */
    public void deleteassetsNoLocks(Map assetIds)
        throws AssetException
    {
        super.deleteassetsNoLocks(assetIds);
        m_extension.deleteOwners(assetIds);
        m_indexManager.deleteOwners(assetIds);
    }

    /**
     * Only AttrTypes is reported as a referenced type.
     */
    public boolean refersTo(String assetType)
    {
        return assetType.equals("AttrTypes") ? true : false;
    }

    /**
     * Merges the base class's dependencies with AttrTypes through a Hashtable, so duplicates
     * collapse. For example, a base result of {"A","AttrTypes"} gives two entries, and their order
     * follows Hashtable enumeration, not the input.
     */
    public String[] getAssetTypesOnWhichIDepend()
        throws AssetException
    {
        String initialValue[] = super.getAssetTypesOnWhichIDepend();
        Hashtable ht = new Hashtable();
        int x;
        for(x = 0; x < initialValue.length; x++)
            ht.put(initialValue[x], initialValue[x]);
        ht.put("AttrTypes", "AttrTypes");
        String rval[] = new String[ht.size()];
        x = 0;
        for(Enumeration e = ht.keys(); e.hasMoreElements();)
        {
            rval[x++] = (String)e.nextElement();
        }

        return rval;
    }

    /**
     * Used to find other asset managers by name or by interface.
     */
    private IAssetTypeManager m_atm;
    private IAttributeTypeManager m_attrTypeHandle;
    /**
     * Holds each attribute's arguments. readLocalData loads them, and the save paths write them
     * back.
     */
    private IndexMgr m_indexManager;
    /**
     * Holds the per-attribute settings row that the fast-data readers return.
     */
    private AttrExtension m_extension;
    private SubtypeTable m_subtypeTable;
    private static final String ASSETID = "assetid";
    private static final String TYPE = "type";
    private static final String EXTID = "externalid";
    private static final String EXTTABLE = "externaltable";
    private static final String EXICSOLUMN = "externalcolumn";
    private static final String ENGINE = "enginename";
    private static final String CHARSET = "charsetname";
    private static final String STORAGEMETHOD = "storage";
    private static final String EDITINGMETHOD = "editing";
    private static final String MULTIPLEFLAG = "valuestyle";
    private static final String UPLOADDIR = "upload";
    private static final String ASSETTYPE = "assettype";
    private static final String ASSETTYPENAME = "assettypename";
    private static final String CONTENTTYPE = "contenttype";
    private static final String DIFFMETHOD = "diffmethod";
    private static final String DIFFCONVERTER = "diffconverter";
    private static final String DIFFPRESENTATION = "diffpresentation";
    private static final String SEARCHCONVERTER = "searchconverter";
    private static final String EMBEDTYPE = "embedtype";
    private static final String DEPTYPE = "deptype";
    private static final String EMPTY = "";
    /**
     * These interface names are passed to getAllAssetManagerNames to select which managers are
     * told about attribute changes.
     */
    private static final String IATTRIBASSETMANAGER = "com.zalralix.gator.interfaces.IAttributableAssetManager";
    private static final String ISEARCHASSETMANAGER = "com.zalralix.gator.interfaces.ISearchableAssetManager";
    private static final String VALUE = "value";
    private static final String SELECT_ = "SELECT ";
    private static final String _FROM_ = " FROM ";
    private static final String _WHERE_ = " WHERE ";
    private static final String EQUALS = "=";
    /**
     * Inequality operator in the form used for the status check in listAssetReferers.
     */
    protected static final String _LTGT_ = " <> ";


}

/*
 * Manages history datum assets and keeps each one mirrored in visitor data as a history attribute
 * def, named by the asset's id, whose field defs are the referenced HFields asset ids with a
 * "fld_" prefix. On save, createLocalData and writeLocalData run CreateDatum or UpdateDatum
 * against the visitor data connection. They then store the def name in a BaseExtension row keyed
 * by asset id. readLocalData reads that row back and calls GetDatum to rebuild the category and
 * field list from visitor data. Removal and deinstall go the other way, deleting the defs before
 * the extension rows and tables.
 */
package com.zalralix.gator.historydatums;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.TransactionalAssetInstance;
import com.zalralix.assetframework.common.TransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.BaseExtension;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.interfaces.IHistoryDatumManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.INameIterator;
import com.zalralix.visitor.interfaces.INamedObject;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Asset manager for history datums. Each history datum asset is mirrored
 * in visitor data as a history attribute def whose fields are the
 * referenced HFields assets.
 *
 */
public class HistoryDatumManager
    extends TransactionalAssetManager
    implements IHistoryDatumManager
{

    /**
     * Connection to visitor data where history attribute defs, field defs and categories live; set
     * in setupReferences, so every datum operation needs that call to have run first.
     */
    protected IVisitorDataConnection ivdm; // Visitor Data Manager
    /**
     * Extension table holding one row per asset, with the history attribute def name in its
     * "ruleid" column.
     */
    protected BaseExtension extension;

    public void HistoryDatumManager()
    {
        ivdm = null;
        extension = null;
    }

    /**
     * Connects the extension and the visitor data connection after the base setup; the other
     * methods of this manager read both fields.
     */
    public void setupReferences(ICS cs, IAssetTypeManager assetType,
        String assetName)
        throws AssetException
    {
        super.setupReferences(cs, assetType, assetName);
        this.extension = new BaseExtension(cs, assetName);
        ivdm = VisitorDataFactory.getConnection(cs);
    }

    @SuppressWarnings("unchecked")
    public FTValList inspect(String subType, FTValList inputFields, String pubid)
        throws AssetException
    {
        FTValList list;

        if (inputFields == null)
            list = new FTValList();
        else
            list = inputFields;

        // Field descriptors for the three schema attributes; the Fields descriptor matches
        // _getValuesAttributeDef, requiring at least one HFields reference.
        list.setValString(Schema.DAttrName,
            "readonly required int unconstrained");
        list.setValString(Schema.DCategory,
            "editable optional string length 255");
        list.setValString(Schema.DFields,
            "editable required list 1 [assetid=required assetreference types [HFields]]");
        // A non-null inputFields list is filled in place and the same list is passed to the base
        // class.
        list = super.inspect(subType, list, pubid);
        return list;
    }

    /**
     * Create a new HistoryDatum Instance
     */
    public ComplexAsset create()
    {
        return create(null);
    }

    /** 
     * Create a new HistoryDatum instance
     * @param fixedid Used to upload to an exact id in the database
     */
    public ComplexAsset create(Long fixedid)
    {
        // The instance is bound to the primary table; a null fixedid comes from the no-argument
        // create.
        HistoryDatumInstance sti = new HistoryDatumInstance(csHandle,
            assetPrimaryTableName, fixedid);
        return sti;
    }
    
    /**
     * This method creates an iterator that walks through all of the HistoryDatum assets.
     */
    public IQueryList getAllDatums()
        throws AssetException
    {
        return getAssetQueryList(null);
    }

    /**
     * Delete the HistoryDatum object
     *
     * Removes the history attribute def of every history datum, then
     * deinstalls the extension table and the asset type itself
     */
    public void deinstall()
        throws AssetException
    {
        // Loads every datum and deletes its visitor data definition before the extension and asset
        // type are removed.
        IList lists = getAllDatums().getResults();
        int i = 0;
        try
        {
            // Rows are addressed from 1, hence i + 1; the loop ends when moveToRow returns false.
            for (; lists.moveToRow(3, i + 1); i++)
            {
                try
                {
                    String currentID = lists.getValue("assetid");
                    HistoryDatumInstance currentInst = (HistoryDatumInstance)load(
                        currentID, 1);
                    // A datum that fails to load or delete throws AssetException, which is caught,
                    // so the loop goes on to the next row.
                    DeleteDatum(currentInst);
                } catch (AssetException e)
                {
                }
            }
        } catch (NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Wrong fields in lists");
        }

        // The extension goes before the base deinstall.
        extension.deinstall();
        super.deinstall();
    }

    /**
     * Install the HistoryDatum object
     *
     * @param schema Vector of column definitions for the primary table;
     *						 a unique name column is added to it
     * @param uploadDir Upload directory for the asset type
     * @param aclList ACL list used for the tables
     * @param bTrack Passed on to the base installer
     */
    public void install(Vector schema, String uploadDir, String aclList,
        boolean bTrack)
        throws AssetException
    {
        // Adds a "name" column with a constraint to the caller's schema vector, so the passed
        // vector is changed before the base install sees it.
        Vector cc_Unique_NotNull = new Vector(2);
        cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));
        schema.addElement(new ColumnDefinition(csHandle, "name", 12,
            new Integer(64), null, cc_Unique_NotNull));

        super.install(schema, uploadDir, aclList, bTrack);

        // Rebuilt here from assetPrimaryTableName, whereas setupReferences builds it from
        // assetName.
        extension = new BaseExtension(csHandle, assetPrimaryTableName);
        extension.install(aclList);
    }


	protected void createLocalData(TransactionalAssetInstance newInstance,
		IAssetDataAccumulator ada)	throws AssetException
	{
        // CreateDatum sets attrname to the new def name, so the saveRow that follows stores that
        // name; with no fields CreateDatum returns early and the saved value is whatever the
        // instance already held.
        HistoryDatumInstance newInst = (HistoryDatumInstance) newInstance;
        String assetID = newInst.getAssetID();
        CreateDatum(newInst);
        extension.saveRow(assetID, newInst.get(Schema.DAttrName));
	}

	protected void writeLocalData(TransactionalAssetInstance newInstance,
		TransactionalAssetInstance oldInstance,	boolean afterPublishWrite,
		IAssetDataAccumulator ada)
		throws AssetException
	{
		HistoryDatumInstance oldInst = (HistoryDatumInstance) oldInstance;
        HistoryDatumInstance newInst = (HistoryDatumInstance) newInstance;
        String assetID = newInst.getAssetID();
        // UpdateDatum may clear attrname (no fields left) or set it to a new def name, and the
        // extension row is rewritten with the result either way.
        UpdateDatum(newInst, oldInst);
        extension.saveRow(assetID, newInst.get(Schema.DAttrName));
	}

	protected void removeLocalData(TransactionalAssetInstance instance)
		throws AssetException
	{
        HistoryDatumInstance newInst = (HistoryDatumInstance) instance;
        String assetID = newInst.getAssetID();

        // The exception and errno from DeleteDatum are held back so the extension row is still
        // cleared; the saved errno is restored before rethrowing, so the caller sees the value
        // read after the failed delete.
        AssetException ae = null;
        int errno = 0;
        try
        {
            DeleteDatum(newInst);
        } catch (AssetException e)
        {
            errno = csHandle.GetErrno();
            ae = e;
		}

		extension.clearRow(assetID);

		if (ae != null)
		{
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	protected void processInstance(TransactionalAssetInstance instance,
		boolean afterPublishWrite)
		throws AssetException
	{
        // Checks run before the base processing, so an instance with no fields is rejected with an
        // AssetException before anything is written.
        Properties.confirmMarketingStudio(csHandle);
        HistoryDatumInstance newInst = (HistoryDatumInstance) instance;
        CheckDatum(newInst);
		super.processInstance(instance,afterPublishWrite);
	}

    /**
     * Read all the data for the current instance
     *
     * @param ai Instance to read into
     * @param isLocal Unused here
     * @param deptype Unused here
     * @param lazy Unused here
     */
	protected void readLocalData(TransactionalAssetInstance ai,	boolean isLocal,
		int deptype, int lazy)
		throws AssetException
	{
		String assetID = ai.getAssetID();
        // The "ruleid" column holds the def name; an asset with no extension row gets an empty
        // attrname, which makes GetDatum do nothing.
        IList extensionInfo = extension.getRow(assetID);
        if (extensionInfo.hasData())
            try
            {
                ai.set(Schema.DAttrName, extensionInfo.getValue("ruleid"));
            } catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                csHandle.SetErrno(-13050);
                throw new AssetException(e.getMessage());
            }
        else
            ai.set(Schema.DAttrName, "");
        // Category and field list are rebuilt from visitor data, replacing whatever fields the
        // instance held.
        GetDatum((HistoryDatumInstance) ai);
	}

    /**
     * Publish dependancies
     */
    public void publishFlush(IPubSession pubsession, MirrorQueue mirrorQueue)
        throws AssetException
    {
        // HFields assets are flushed before the base flush.
        ComplexAsset.publishFlush(csHandle, "HFields", pubsession, mirrorQueue);
        super.publishFlush(pubsession, mirrorQueue);
    }

    /**
     * List other assets which this asset references
     */
    public void listAssetReferers(String type, String id, FTValList partialList)
        throws AssetException
    {
        if (type.equals("HFields"))
        {
        }

        super.listAssetReferers(type, id, partialList);
    }

    /**
     * Get a list of other assets referencing these assets
     */
    public void getAssetsReferringToAssets(Hashtable assetsToCheck,
        FTValList referers)
        throws AssetException
    {
        super.getAssetsReferringToAssets(assetsToCheck, referers);
    }

    /**
     * Remove any asset dependencies
     */
    public void removeAssetDependency(String type, String id)
        throws AssetException
    {
        if (type.equals("HFields"))
        {
        }
        super.removeAssetDependency(type, id);
    }

    /**
     * Get a list of assets that are dependant upon this asset
     */
    public void getAssetDependencies(AssetList deps, ComplexAsset configInst)
        throws AssetException
    {
        HistoryDatumInstance pgi = (HistoryDatumInstance) configInst;

        // Each referenced HFields asset id becomes one dependency entry.
        IList x = pgi.getFields();
        try
        {
            for (int i = 0; x.moveToRow(3, i + 1); i++)
            {
                String assetID = x.getValue("assetid");
                ComplexAsset.addToDepList(csHandle, deps, "HFields", assetID);
            }
        } catch (NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    public String getNameFromAccessID(String id)
        throws AssetException
    {
        return getNameFromAccessID(id, null);
    }

    // return an assets name from its access ID
    public String getNameFromAccessID(String inid, String pid)
        throws AssetException
    {
        // Only an all-digit inid reaches the queries, where it is placed as a number; any other
        // inid, such as "abc", is returned unchanged as the name.
        int k, i = 0;
        boolean ok = true;
        while (i < inid.length())
        {
            k = inid.charAt(i++);
            if (k < '0' || k > '9')
            {
                ok = false;
                break;
            }
        }
        if (ok)
        {
            IList lst = null;
            // With a publication, the asset must be linked to it or to pubid 0; a non-numeric pid
            // returns null. Assets whose status is VO are excluded in both queries.
            if (pid != null)
            {
                if (!isNumericID(pid))
                    return null;
                lst = QuerySQL("SELECT " + assetPrimaryTableName + "."
                    + "name" + " AS name"
                    + " FROM " + assetPrimaryTableName + ","
                    + "AssetPublication" + " WHERE "
                    + assetPrimaryTableName + "." + "id" + "="
                    + inid + " AND " + assetPrimaryTableName + "."
                    + "status" + " <> "
                    + Properties.quoteSQLString(csHandle, "VO") + " AND "
                    + "AssetPublication" + "."
                    + "assetid" + "=" + assetPrimaryTableName + "."
                    + "id" + " AND ("
                    + "AssetPublication" + "."
                    + "pubid" + "=" + pid + " OR "
                    + "AssetPublication" + "."
                    + "pubid" + "=0)");
            } else
                lst = QuerySQL("SELECT name AS name"
                    + " FROM " + assetPrimaryTableName
                    + " WHERE " + "id" + "=" + inid + " AND "
                    + "status" + " <> "
                    + Properties.quoteSQLString(csHandle, "VO"));
            // No matching row falls through to return null.
            if (lst.hasData())
                try
                {
                    return lst.getValue("name");
                } catch (NoSuchFieldException e)
                {
                    csHandle.SetErrno(-13050);
                    throw new AssetException(e.getMessage());
                }
        } else
            return inid;
        return null;
    }

    
    /**
     * Same checks and queries as getNameFromAccessID but returns the id; unlike that method, a
     * non-digit inid returns null.
     */
    public String getAssetIDFromAccessID(String inid, String pid)
        throws AssetException
    {
        int k, i = 0;
        boolean ok = true;
        while (i < inid.length())
        {
            k = inid.charAt(i++);
            if (k < '0' || k > '9')
            {
                ok = false;
                break;
            }
        }
        if (ok)
        {
            IList lst = null;
            if (pid != null)
            {
                if (!isNumericID(pid))
                    return null;
                lst = QuerySQL("SELECT " + assetPrimaryTableName + "."
                    + "id" + " AS id"
                    + " FROM " + assetPrimaryTableName + ","
                    + "AssetPublication" + " WHERE "
                    + assetPrimaryTableName + "." + "id" + "="
                    + inid + " AND " + assetPrimaryTableName + "."
                    + "status" + " <> "
                    + Properties.quoteSQLString(csHandle, "VO") + " AND "
                    + "AssetPublication" + "."
                    + "assetid" + "=" + assetPrimaryTableName + "."
                    + "id" + " AND ("
                    + "AssetPublication" + "."
                    + "pubid" + "=" + pid + " OR "
                    + "AssetPublication" + "."
                    + "pubid" + "=0)");
            } else
                lst = QuerySQL("SELECT id AS id"
                    + " FROM " + assetPrimaryTableName
                    + " WHERE " + "id" + "=" + inid + " AND "
                    + "status" + " <> "
                    + Properties.quoteSQLString(csHandle, "VO"));
            if (lst.hasData())
                try
                {
                    return lst.getValue("id");
                } catch (NoSuchFieldException e)
                {
                    csHandle.SetErrno(-13050);
                    throw new AssetException(e.getMessage());
                }
        }
        return null;
    }

    /**
     * True only for a non-empty all-digit string; "12a" and null give false.
     */
    private static boolean isNumericID(String s)
    {
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c < '0' || c > '9')
                return false;
        }
        return true;
    }

    /**
     * Builds a name/attrid list of history attribute defs, keeping those in reqCat (all when
     * reqCat is null) whose id resolves to an asset name for pid.
     */
    public IList getDatumList(String reqCat, String pid)
        throws AssetException
    {
        INamedObjectIterator x = ivdm.getAllHistoryAttributeDefObjects(null);
        int i = 0;
        int rowCount = 0;
        // first pass counts the matching rows, second pass fills them in
        for (; x.moveToRow(3, i + 1); i++)
        {
            INamedObject y = x.getObject();
            IHistoryAttributeDef def = (IHistoryAttributeDef) y;
            String thiscat = def.getAttributeCategory();
            // A def with a null category matches only when reqCat is null; otherwise the match is
            // exact.
            if ((reqCat == null)
                || ((thiscat != null) && (thiscat.compareTo(reqCat) == 0)))
            {

                String attrName = y.getName();
                // Defs whose name is not an asset id visible in pid return null and are skipped; a
                // non-numeric def name is counted with itself as the asset name.
                String assetName = getNameFromAccessID(attrName, pid);
                if (assetName != null)
                    rowCount++;
            }
        }
        // Sized from the first pass; the second pass repeats the same tests so j never passes
        // rowCount.
        DoubleStringList tsl = new DoubleStringList(rowCount, "name",
            "attrid");

        i = 0;
        int j = 0;
        for (; x.moveToRow(3, i + 1); i++)
        {
            INamedObject y = x.getObject();
            IHistoryAttributeDef def = (IHistoryAttributeDef) y;
            String thiscat = def.getAttributeCategory();
            if ((reqCat == null)
                || ((thiscat != null) && (thiscat.compareTo(reqCat) == 0)))
            {

                String attrName = y.getName();
                String assetName = getNameFromAccessID(attrName, pid);
                if (assetName != null)
                {
                    // Row j holds the asset name and the def name, which is the asset id.
                    tsl.setRow(j++, assetName, attrName);
                }
            }
        }
        return tsl;
    }

    public boolean buildSearch(String type, SearchObject so, String tname, String p,
        FTValList attr, boolean strict)
        throws AssetException
    {
        // Returns false if any of the three history datum attributes is enabled for the search.
        if (super.buildSearch(type, so, tname, p, attr, strict) == false) return false;

        if (ComplexAsset.isAttrEnabled(attr, strict, Schema.DAttrName)) return false;
        if (ComplexAsset.isAttrEnabled(attr, strict, Schema.DCategory)) return false;
        if (ComplexAsset.isAttrEnabled(attr, strict, Schema.DFields)) return false;

        return true;
    }

    /**
     * Does nothing when attrname is empty, as readLocalData sets it for assets without an
     * extension row.
     */
    private void GetDatum(HistoryDatumInstance prodInst)
        throws AssetException
    {
        String datumName = prodInst.get(Schema.DAttrName);
        if ((datumName != null) && (datumName.length() != 0))
        {
            // A named def missing from visitor data throws.
            IHistoryAttributeDef hAttrDef = ivdm.getHistoryAttributeDef(datumName);
            if (hAttrDef == null)
                throw new AssetException("Bad definition returned");
            prodInst.setCategory(ivdm.getHistoryAttributeCategory(datumName));
            prodInst.clearFields();
            INamedObjectIterator iter = hAttrDef.getAllFieldDefs();
            int i = 0;
            for (; iter.moveToRow(3, i + 1); i++)
            {
                String name = iter.getName();
                // Field def names carry the prefix, so "fld_1234" is stored on the instance as
                // field 1234.
                prodInst.addField(doTrim(name));
            }
        }
    }

    /**
     * Prefix that turns an HFields asset id into a field def name in visitor data.
     */
    private static final String ATTRPREFIX = "fld_";

    /**
     * Drops the first four characters, assuming the name was built with ATTRPREFIX.
     */
    private static String doTrim(String x)
    {
        return x.substring(ATTRPREFIX.length());
    }

    /**
     * Called from processInstance; a datum must reference at least one field.
     */
    private void CheckDatum(HistoryDatumInstance prodInst) throws AssetException
    {
        if (prodInst.getFields().numRows() == 0)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("Need fields in history element");
        }
    }

    /**
     * Creates the def named by the asset id with its category, description and prefixed field
     * names, then records that name in attrname.
     */
    private void CreateDatum(HistoryDatumInstance prodInst)
        throws AssetException
    {
        IList fields = prodInst.getFields();
        if (fields.numRows() == 0)
            return;
        String assetID = prodInst.getAssetID();
        String category = prodInst.getCategory();
        // Empty category and description are turned into null before they are passed to visitor
        // data.
        if ((category != null) && (category.length() == 0))
            category = null;
        // The category is created before the def that refers to it.
        if (category != null)
            ivdm.createAttributeCategory(category, null);
        String description = prodInst.get("description");
        if ((description != null) && (description.length() == 0))
            description = null;
        // Collects "fld_" + asset id for each field row, e.g. field 1234 becomes "fld_1234".
        INameIterator ni = ivdm.createNameIterator();
        IList x = prodInst.getFields();
        try
        {
            for (int i = 0; x.moveToRow(3, i + 1); i++)
            {
                String name = x.getValue("assetid");
                ni.set(ATTRPREFIX + name);
            }
        } catch (NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }

        if (ivdm.createHistoryAttributeDef(assetID, description, category) == null)
            throw new AssetException("Error creating history attribute: "
                + assetID);

        // If fields cannot be assigned, the new def is removed again and the method throws.
        if (ivdm.setFieldDefs(assetID, ni) == false)
        {
            ivdm.removeHistoryAttributeDef(assetID);
            throw new AssetException("Error assigning fields to history attribute: "
                + assetID);
        }

        // The def name equals the asset id, which the save methods then write to the extension
        // row.
        prodInst.set(Schema.DAttrName, assetID);
    }

    /**
     * Keeps the existing def when category, description and field set are unchanged; otherwise
     * deletes the old def and creates a new one.
     */
    private void UpdateDatum(HistoryDatumInstance prodInst,
        HistoryDatumInstance oldInst)
        throws AssetException
    {
        IList x = prodInst.getFields();
        String oldName = oldInst.get(Schema.DAttrName);
        // An emptied field list removes any old def and clears attrname, leaving no def.
        if (x.numRows() == 0)
        {
            if ((oldName != null) && (oldName.length() != 0))
            {
                DeleteDatum(oldInst);
                prodInst.set(Schema.DAttrName, null);
            }
            return;
        }
        if ((oldName != null) && (oldName.length() != 0))
        {
            String prodCategory = prodInst.getCategory();
            String oldCategory = oldInst.getCategory();
            // Null and empty category or description count as equal.
            if (prodCategory == null)
                prodCategory = "";
            if (oldCategory == null)
                oldCategory = "";
            String prodDescription = prodInst.get("description");
            String oldDescription = oldInst.get("description");
            if (prodDescription == null)
                prodDescription = "";
            if (oldDescription == null)
                oldDescription = "";
            if ((prodCategory.compareTo(oldCategory) == 0)
                && (prodDescription.compareTo(oldDescription) == 0))
            {
                IList oldx = oldInst.getFields();
                int i;
                // Fields count as unchanged when counts match and every new asset id is found in
                // the old list; old {10, 20} and new {20, 10} reach i == 2 and return.
                if (oldx.numRows() == x.numRows())
                {
                    try
                    {
                        HashedList hl = new HashedList(oldx, "assetid");
                        for (i = 0; x.moveToRow(3, i + 1); i++)
                        {
                            String assetID = x.getValue("assetid");
                            if (hl.contains(assetID) == false)
                                break;
                        }
                        // unchanged field set: keep the existing definition
                        if (i == x.numRows())
                            return;
                    } catch (NoSuchFieldException e)
                    {
                        csHandle.SetErrno(-13050);
                        throw new AssetException(e.getMessage());
                    }
                }
            }
            // Any change rebuilds the def from scratch under the same asset-id name.
            DeleteDatum(oldInst);
            CreateDatum(prodInst);
        } else
            CreateDatum(prodInst);
    }

    /**
     * A no-op when attrname is empty; otherwise removes the field defs and the def, then clears
     * attrname.
     */
    private void DeleteDatum(HistoryDatumInstance prodInst)
        throws AssetException
    {
        String oldName = prodInst.get(Schema.DAttrName);
        if ((oldName == null) || (oldName.length() == 0))
            return;
        // Rebuilds the prefixed field names from the instance's current field rows.
        INameIterator ni = ivdm.createNameIterator();
        int i;
        IList x = prodInst.getFields();
        try
        {
            for (i = 0; x.moveToRow(3, i + 1); i++)
            {
                String name = x.getValue("assetid");
                ni.set(ATTRPREFIX + name);
            }
        } catch (NoSuchFieldException e)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }

        String assetID = prodInst.getAssetID();

        // Field defs are removed under the asset id and the def under attrname; CreateDatum makes
        // the two the same.
        ivdm.removeFieldDefs(assetID, ni);
        boolean ok = ivdm.removeHistoryAttributeDef(oldName);
        if (!ok)
            throw new AssetException("Couldn't remove history attribute def");
        // Cleared so later saves see the instance as having no def.
        prodInst.set(Schema.DAttrName, null);

    }

    /**
     * Retrieve a list of history attributes linked to this field
     *
     * If a history attribute contains this field then it will be accessible
     * from the object returned from this method. If the field is not used
     * by any history attribute, then the object returned will contain no
     * results.
     *
     * @param  historyfieldID The field to search for
     * @return An object containing any results
     */
    public IList getTypesForAttribute(String historyfieldID)
        throws AssetException
    {
        // Looks up the field def "fld_" + historyfieldID and throws if visitor data has none.
        INamedObjectIterator x = ivdm.getAllHistoryAttributeDefObjects(null);
        IHistoryAttributeFieldDef fielddef = ivdm
            .getHistoryAttributeFieldDef(ATTRPREFIX + historyfieldID);
        if (fielddef == null)
        {
            csHandle.SetErrno(-13050);
            throw new AssetException("History Attribute does not exist");
        }
        int i = 0;
        int rowCount = 0;
        // The same count-then-fill passes as getDatumList; a null iterator gives an empty list.
        if (x != null)
        {
            for (; x.moveToRow(3, i + 1); i++)
            {
                INamedObject y = x.getObject();
                IHistoryAttributeDef def = (IHistoryAttributeDef) y;
                if (def.isFieldDefined(fielddef))
                    rowCount++;
            }
        }
        com.zalralix.assetframework.common.AssetList historyValList =
            new com.zalralix.assetframework.common.AssetList(rowCount);
        if (x != null)
        {
            i = 0;
            rowCount = 0;
            for (; x.moveToRow(3, i + 1); i++)
            {
                INamedObject y = x.getObject();
                IHistoryAttributeDef def = (IHistoryAttributeDef) y;
                if (def.isFieldDefined(fielddef))
                {
                    String historyValID = def.getName();
                    // Stores the def name, which is the history datum asset id.
                    historyValList.setRow(rowCount++, historyValID);
                }
            }
        }
        return historyValList;
    }
    
	/**
	 * History datums are a core asset type with unique names and no subtypes, templates or
	 * preview.
	 */
	public IAssetTypeProperties getAssetTypeProperties()
	throws AssetException
	{
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsCoreAssetType(true);
		props.setNameMustBeUnique(true);
		return props;
	}


	/**
	 * After the base delete, each def name the extension lists for these ids is removed from
	 * visitor data; a failed removal throws before the extension rows are deleted.
	 */
	public void deleteassetsNoLocks(Map ids)
		throws AssetException
	{
		super.deleteassetsNoLocks(ids);
		Vector v = extension.getOwnersValues(ids);
		for (int i = 0; i < v.size(); i++)
		{
			String ruleid = (String) v.elementAt(i);
	        boolean ok = ivdm.removeHistoryAttributeDef(ruleid);
	        if (!ok)
	            throw new AssetException("Couldn't remove history attribute def");
		}		
		extension.deleteOwners(ids);
	}
	
    /**
     * The three metadata attribute defs, returned as a cloned list; an exception while building
     * stops the adds and what was added is still returned.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        try {
            ret.add(_getAttrnameAttributeDef());
            ret.add(_getCategoryAttributeDef());
            ret.add(_getValuesAttributeDef());
        } catch (Exception ex) {
        }
        return cloneAttributeDefList(ret);
    }

    /**
     * Read-only string attribute holding the def name.
     */
    private AttributeDef _getAttrnameAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(false);
        AttributeDef attdef = new AttributeDefImpl(Schema.DAttrName, "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }

    /**
     * Editable optional string, size 255, as in inspect.
     */
    private AttributeDef _getCategoryAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setSize(255);
        AttributeDef attdef = new AttributeDefImpl(Schema.DCategory, "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }

    /**
     * Editable, multi-valued list needing at least one element, each an "assetid" reference
     * restricted to HFields assets.
     */
    private AttributeDef _getValuesAttributeDef() {
        Map assetRMap = new HashMap();
        assetRMap.put("HFields","");
        AttributeDefProperties assetProps = new AttributeDefProperties();
        assetProps.setAssetRef(assetRMap);
        AttributeDef assetidDef = new AttributeDefImpl("assetid", "", AttributeTypeEnum.ASSET, true);
        assetidDef.setProperties(assetProps);
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setMinElementCount(1);
        props.setDataMap(Collections.singletonMap(assetidDef.getName(), assetidDef));
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        AttributeDef attdef = new AttributeDefImpl(Schema.DFields, "", AttributeTypeEnum.LIST, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
}

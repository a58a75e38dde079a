/*
 * Manages a filter asset type whose instances each have a name, a class and an ordered list of
 * name/value arguments. Arguments are kept in a separate argument table, which is read, replaced
 * or cleared as instances are loaded, saved or removed. When a non-voided filter is first created,
 * every asset manager registered under the attributable-manager interface is asked to create
 * filter structures for it, and removal or deinstall asks them to delete those structures.
 * Filtering, description and dependency calls load the filter instance and hand it the request.
 * The attribute type this filter type depends on is looked up once and cached.
 */
package com.zalralix.gator.flexfilters;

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
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IAttributableAssetManager;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.IFlexFilterManager;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.IFlexGroupTemplateManager;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FlexFilterManager extends TransactionalAssetManager implements IFlexFilterManager {
    /**
     * Argument table for this type's instances. It is created in setupReferences and rebuilt in
     * install, so both must have run before any read or write of arguments.
     */
    private PValueTable pvalueTable = null;
    private static final String EMPTY = "";
    /**
     * Interface name passed to getAllAssetManagerNames to list the managers whose filter
     * structures are created and dropped alongside each filter.
     */
    private static final String IATTRIBASSETMANAGER = "com.zalralix.gator.interfaces.IAttributableAssetManager";
    private static final String ASSETTYPE = "assettype";
    /**
     * Filled lazily by getAttributeType and getAttributeManager and then reused for the life of
     * this manager.
     */
    protected String attributeType = null;
    protected IAttributeManager attributeManager = null;
    protected IAssetTypeManager atm = null;

    public void FlexFilterManager() {}

    /**
     * Must be called before the other methods, because both the argument table and the asset type
     * manager used for manager lookups are set here.
     */
    public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName)
            throws AssetException {
        super.setupReferences(cs, assetTypeManager, assetInstanceName);
        pvalueTable = new PValueTable(cs, assetInstanceName);
        atm = assetTypeManager;
    }

    /**
     * Adds field descriptors for arguments and class to the given list, or to a new one when it is
     * null, before the base class adds its own. A non-null list is changed in place and returned.
     */
    public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException {
        FTValList rval;

        if (inputFields == null) {
            rval = new FTValList();
        } else {
            rval = inputFields;
        }

        rval.setValString("arguments", "editable optional array 0 struct [name=required string unlimited,value=required string unlimited]"); //$NON-NLS-1$

        rval.setValString("class", "editable required string length 32"); //$NON-NLS-1$

        rval = super.inspect(subType, rval, pubid);
        return rval;
    }

    /**
     * The name column is 64 long and the class column 32 long, matching the class attribute size.
     * The argument table is created only after the base install has run.
     */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException {
        Vector cc_Null = new Vector(2);

        cc_Null.addElement(new ColumnConstraint(csHandle, 1));

        Vector cc_Unique_NotNull = new Vector(2);
        cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));

        schema.addElement(new ColumnDefinition(csHandle, "name", 12 /*STRING*/, new Integer(64), null, cc_Unique_NotNull));

        schema.addElement(new ColumnDefinition(csHandle, "class", 12 /*STRING*/, new Integer(32), null, cc_Null));

        super.install(schema, uploadDir, aclList, bTrack);
        pvalueTable = new PValueTable(csHandle, assetPrimaryTableName);
        pvalueTable.install(aclList);
    }

    /**
     * Each step is tried even if an earlier one fails. The last failure and the errno captured
     * with it are rethrown at the end. A list with unexpected columns aborts at once, before the
     * argument table and base tables are touched.
     */
    public void deinstall() throws AssetException {
        AssetException ae = null;
        int errno = 0;

        try {
            IList assetnameList = getAllAssetList(null);

            // Walks rows starting at 1 until moveToRow reports no such row, so an empty list drops
            // nothing.
            for (int j = 0; assetnameList.moveToRow(3, j + 1); ++j) {
                String filterName = assetnameList.getValue("assetid");
                try {
                    dropOldTables(filterName);
                } catch (AssetException e) {
                    ae = e;
                    errno = csHandle.GetErrno();
                }
            }
        } catch (NoSuchFieldException e) {
            csHandle.SetErrno(-13050);
            throw new AssetException("SQL call returned list with unknown columns");
        }

        try {
            pvalueTable.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = csHandle.GetErrno();
        }

        try {
            super.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = csHandle.GetErrno();
        }

        if (ae != null) {
            csHandle.SetErrno(errno);
            throw ae;
        }
    }
    /**
     * Asks each attributable asset manager to build filter structures keyed by this filter type
     * and the new filter's id.
     */
    private void createNewTables(String newID) throws AssetException {
        IList managers = atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);

        try {
            for (int i = 0; managers.moveToRow(3, i + 1); ++i) {
                String assetname = managers.getValue(ASSETTYPE);
                IAttributableAssetManager am = (IAttributableAssetManager) atm.locateAssetManager(assetname);
                am.createFilter(assetPrimaryTableName, newID);
            }
        } catch (NoSuchFieldException e) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
    }

    /**
     * Manager names that no longer resolve to a manager are skipped, so a missing asset type does
     * not stop the others from being cleaned up.
     */
    protected void dropOldTables(String oldID) throws AssetException {
        IList managers = atm.getAllAssetManagerNames(IATTRIBASSETMANAGER);

        try {
            for (int i = 0; managers.moveToRow(3, i + 1); ++i) {
                String assetname = managers.getValue(ASSETTYPE);
                IAttributableAssetManager am = (IAttributableAssetManager) atm.locateAssetManager(assetname);
                if (am != null) {
                    am.deleteFilter(assetPrimaryTableName, oldID);
                }
            }
        } catch (NoSuchFieldException e) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing fields: " + e.getMessage());
        }
    }

    public ComplexAsset create() {
        return create(null);
    }

    /**
     * A null id, as passed by create(), leaves the id for the instance to assign.
     */
    public ComplexAsset create(Long id) {
        FlexFilterInstance instance = new FlexFilterInstance(csHandle, assetPrimaryTableName, id);
        return instance;
    }

    /**
     * Only instances with a non-empty asset id have stored arguments. Those rows come back ordered
     * by name ascending.
     */
    protected void readLocalData(TransactionalAssetInstance ai, boolean isLocal, int deptype, int lazy)
            throws AssetException {
        String assetID = ai.getAssetID();
        if (null != assetID && assetID.length() > 0) {
            FlexFilterInstance prodInst = (FlexFilterInstance) ai;
            try {
                prodInst.setArguments(pvalueTable.getArguments(assetID));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                csHandle.SetErrno(-13050);
                throw new AssetException(e.getMessage());
            }
        }
    }

    /**
     * Arguments are written first. Dependent filter structures are built only for instances that
     * are not voided.
     */
    protected void createLocalData(TransactionalAssetInstance newInstance, IAssetDataAccumulator ada)
            throws AssetException {
        FlexFilterInstance prodInst = (FlexFilterInstance) newInstance;
        String assetID = prodInst.getAssetID();
        try {
            pvalueTable.setArguments(assetID, prodInst.getArguments());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
        if (!newInstance.isVoided()) {
            createNewTables(assetID);
        }
    }

    /**
     * Only the argument rows are rewritten. setArguments clears the owner's rows before inserting,
     * so the saved list fully replaces the old one. Filter structures are not recreated on update.
     */
    protected void writeLocalData(TransactionalAssetInstance newInstance, TransactionalAssetInstance oldInstance,
            boolean afterPublishWrite, IAssetDataAccumulator ada) throws AssetException {
        FlexFilterInstance prodInst = (FlexFilterInstance) newInstance;
        String assetID = prodInst.getAssetID();
        try {
            pvalueTable.setArguments(assetID, prodInst.getArguments());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            csHandle.SetErrno(-13050);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Both cleanup steps run even if the first fails. The later failure overrides the earlier one
     * when both fail.
     */
    protected void removeLocalData(TransactionalAssetInstance instance) throws AssetException {
        String assetID = instance.getAssetID();
        AssetException ae = null;
        int errno = 0;

        // drop dependant tables
        try {
            dropOldTables(assetID);

        } catch (AssetException e) {
            ae = e;
            errno = csHandle.GetErrno();
        }

        // remove params
        try {
            pvalueTable.clear(assetID);
        } catch (AssetException e) {
            ae = e;
            errno = csHandle.GetErrno();
        }

        if (ae != null) {
            csHandle.SetErrno(errno);
            throw ae;
        }
    }

    /**
     * Returns true only when the base search succeeds and the arguments attribute is not enabled
     * for this request. The subtype is always passed to the base as null.
     */
    public boolean buildSearch(String optionalSubtype, SearchObject so, String assetPrimaryAlias, String prefix,
            FTValList attributes, boolean excludeFlag) throws AssetException {
        boolean fromPointClause = super.buildSearch(null, so, assetPrimaryAlias, prefix, attributes, excludeFlag);

        if (! fromPointClause ) {
            return false;
        }

        // The arguments are not columns of the primary table, so a search that enables them is
        // reported as not buildable here.
        if( ComplexAsset.isAttrEnabled(attributes, excludeFlag, Schema.FlexFilterArguments)) {
            return false;
        }

        return true;
    }

    /**
     * Loads the filter and lets it apply itself to the instance. An id that loads nothing leaves
     * the instance untouched without error.
     */
    public void filterAsset(String filterID, IFilterableAssetInstance instance) throws AssetException {
        FlexFilterInstance inst = (FlexFilterInstance) load(filterID, 1);
        if (inst != null) {
            inst.filterAsset(csHandle, instance);
        }
    }

    /**
     * Same load-and-delegate pattern as filterAsset, filling desc with the attributes this filter
     * derives.
     */
    public void getFilterInfo(String filterID, String defTypeName, String groupDefTypeName, IFilterDescription desc)
            throws AssetException {
        FlexFilterInstance inst = (FlexFilterInstance) load(filterID, 1);
        if (inst != null) {
            inst.describeDerivedAttributes(csHandle, defTypeName, groupDefTypeName, desc);
        }
    }

    /**
     * Same load-and-delegate pattern, adding this filter's dependencies for the given asset and
     * group types into deps.
     */
    public void findFilterDependencies(String filterID, String assetTypeName, String groupTypeName,
            IFilterDependencies deps) throws AssetException {

        FlexFilterInstance inst = (FlexFilterInstance) load(filterID, 1);
        if (inst != null) {
            inst.getFilterDeps(csHandle, assetTypeName, groupTypeName, deps);
        }
    }

    public ICS getICS() {
        return csHandle;
    }

    /**
     * Resolves the name through the manager of this type's attribute type, looked up on first use.
     */
    public String getAttributeIdentifier(String attrName) throws AssetException {
        return getAttributeManager().locate(attrName);
    }

    /**
     * The group type name is used directly as the asset type of the manager that resolves the
     * group.
     */
    public String getGroupIdentifier(String groupType, String groupName) throws AssetException {
        return getGroupManager(groupType).locate(groupName);
    }

    public String getGroupTypeIdentifier(String groupType, String groupTypeName) throws AssetException {
        return getGroupTypeManager(groupType).locate(groupTypeName);
    }

    /**
     * The template asset type is looked up through getGroupTypeType on every call, without
     * caching.
     */
    protected IFlexGroupTemplateManager getGroupTypeManager(String groupType) throws AssetException {
        return (IFlexGroupTemplateManager) atm.locateAssetManager(getGroupTypeType(groupType));
    }

    protected IAttributeManager getAttributeManager() throws AssetException {
        if (attributeManager == null) {
            attributeManager = (IAttributeManager) atm.locateAssetManager(getAttributeType());
        }
        return attributeManager;
    }

    protected IFlexGroupManager getGroupManager(String groupType) throws AssetException {
        return (IFlexGroupManager) atm.locateAssetManager(groupType);
    }

    /**
     * After the first successful lookup from the filter type manager, keyed by this type's name,
     * the cached value is returned without another query.
     */
    public String getAttributeType() throws AssetException {
        if (attributeType != null) {
            return attributeType;
        }

        IFlexFilterTypeManager mgr = FlexTypeManagerFactory.getFlexFilterTypeManager(csHandle);
        attributeType = mgr.getAttributeType(assetPrimaryTableName);
        return attributeType;
    }

    public String getGroupTypeType(String groupType) throws AssetException {
        IFlexGroupTypeManager mgr = FlexTypeManagerFactory.getFlexGroupTypeManager(csHandle);
        return mgr.getTemplateType(groupType);

    }

    public String getFilterType() {
        return assetPrimaryTableName;
    }

    /**
     * Filter types cannot have subtypes, are not rendered or previewed, are not flex assets, and
     * require unique names.
     */
    public IAssetTypeProperties getAssetTypeProperties() throws AssetException {
        IAssetTypeProperties props = new AssetTypeProperties();
        props.setCanAddSubtypes(false);
        props.setRenderUsingTemplate(false);
        props.setCanPreview(false);
        props.setIsFlexAsset(false);
        props.setNameMustBeUnique(true);
        return props;
    }

    /**
     * The descriptor is read at once so that it holds the stored attribute type.
     */
    public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException {
        IAssetTypeDescriptor rval = new FlexFilterTypeDescriptor(assetPrimaryTableName);
        rval.read(csHandle);
        return rval;
    }

    /**
     * Base rows are deleted first, then the argument rows of the same ids in batches.
     */
    public void deleteassetsNoLocks(Map assetids) throws AssetException {
        super.deleteassetsNoLocks(assetids);
        pvalueTable.deleteOwners(assetids);
    }

    /**
     * Also removes this type's entry from the filter type manager after the base deletion.
     */
    public void deleteAssetType() throws AssetException {
        super.deleteAssetType();
        IFlexFilterTypeManager ftm = FlexTypeManagerFactory.getFlexFilterTypeManager(csHandle);
        ftm.remove(assetPrimaryTableName);
    }

    /**
     * True only when the given type is this filter type's attribute type.
     */
    public boolean refersTo(String assetType) throws AssetException {
        if (assetType.equals(getAttributeType())) {
            return true;
        }
        return false;
    }

    /**
     * Merges the base dependencies with the attribute type, using the Hashtable to drop
     * duplicates. For example, base types A and B with attribute type A give two entries. The
     * order follows Hashtable enumeration, not the input order.
     */
    public String[] getAssetTypesOnWhichIDepend() throws AssetException {
        String[] initialValue = super.getAssetTypesOnWhichIDepend();
        Hashtable ht = new Hashtable();
        int i = 0;

        for (; i < initialValue.length; ++i) {
            ht.put(initialValue[i], initialValue[i]);
        }

        // mark self as dependant on attribute
        ht.put(getAttributeType(), getAttributeType());

        String[] rval = new String[ht.size()];
        i = 0;
        Enumeration keys = ht.keys();
        while (keys.hasMoreElements()) {
            rval[i++] = (String) keys.nextElement();
        }
        return rval;
    }

    /**
     * Any exception while building is ignored, so the list may hold fewer than two definitions.
     * The returned list is passed through cloneAttributeDefList.
     */
    protected List<AttributeDef> getAttributesDefinitions(String subType) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        try {
            ret.add(_getArgumentsAttributeDef());
            ret.add(_getClassAttributeDef());
        } catch (Exception ex) {
            // do nothing
        }
        return cloneAttributeDefList(ret);
    }

    /**
     * Builds a multi-valued array attribute with no minimum count whose element is a struct of
     * required string fields name and value. This matches the arguments descriptor set in inspect.
     */
    private AttributeDef _getArgumentsAttributeDef() {
        AttributeDef nameDef = new AttributeDefImpl("name", "", AttributeTypeEnum.STRING, true);
        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, true);

        Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();

        rMap.put("name", nameDef);
        rMap.put("value", valueDef);

        AttributeDef rstructDef = new AttributeDefImpl("Arguments", AttributeTypeEnum.STRUCT);
        AttributeDefProperties rProps = new AttributeDefProperties();
        rProps.setDataMap(rMap);
        rstructDef.setProperties(rProps);

        AttributeDefProperties rAttProps = new AttributeDefProperties();
        rAttProps.setEditable(Boolean.TRUE);
        rAttProps.setMinElementCount(0);
        rAttProps.setDataMap(Collections.singletonMap(rstructDef.getName(), rstructDef));
        rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);

        AttributeDef attdef = new AttributeDefImpl(Schema.FlexFilterArguments, "", AttributeTypeEnum.ARRAY ,false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(rAttProps);
        return attdef;
    }

    /**
     * Required, editable string limited to 32 characters, the same length as the class column
     * created in install.
     */
    private AttributeDef _getClassAttributeDef() {
        AttributeDefProperties props = new AttributeDefProperties();
        props.setSize(32);
        props.setEditable(true);
        AttributeDef attdef = new AttributeDefImpl(Schema.FlexFilterClass, "", AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        return attdef;
    }
}

/*
 * Manages flex group assets. It stores each group's own attribute values, parent links and
 * relationships, and, when attribute inheritance is on, copies attribute values down the group
 * hierarchy to children. Saves arrive through createLocalData or writeLocalData. These write
 * attributes through attrIndex and attrMap, then reconcile parent links through GroupMgr and root
 * flags through RootMgr. addImmediateParent and removeImmediateParent copy or clear a parent's
 * attributes on one child, and setAttributesFromParent repeats that for the children's own
 * children. The session variable _CurrentSavingFlexAssetID_ marks the asset being saved so no
 * change event is queued for it, and setupReferences must run first because it sets the type names
 * and creates the helper managers.
 */
package com.zalralix.gator.flexgroups;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.data.AssetId;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.BaseFlexManager;
import com.zalralix.gator.common.DoubleHashedList;
import com.zalralix.gator.common.GroupMgr;
import com.zalralix.gator.common.HashGroupInstance;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.common.RootMgr;
import com.zalralix.gator.common.TypedAssetList;
import com.zalralix.gator.common.UniqueAssetHash;
import com.zalralix.gator.interfaces.AssetListResult;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IAttributableAssetManager;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.IFlexGroupTemplateManager;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class FlexGroupManager
  extends BaseFlexManager
  implements IFlexGroupManager
{
  /**
   * Type manager passed to setupReferences; used to find the manager of each child's asset type
   * when attribute values are pushed to or cleared from children.
   */
  private IAssetTypeManager assetTypeManager = null;

  /**
   * Manager for this group type's template assets; it answers subtype and template lookups and
   * filters instances in processInstance.
   */
  private IFlexGroupTemplateManager ptMgr = null;
  /**
   * Holds the parent-child links for this group type; every hierarchy read and write in this class
   * goes through it.
   */
  private GroupMgr groupMgr = null;
  /**
   * Records which assets of a given type have no parent, so root listings and counts can be
   * answered.
   */
  private RootMgr rootMgr = null;

  /**
   * When false, no attribute values are copied to or cleared from children; setupReferences reads
   * it from cc.attributeinheritance, defaulting to true.
   */
  private boolean inheritAttributes = true;

  protected static final String PARENTID = "parentid";
  protected static final String CHILDTYPE = "childtype";
  protected static final String CHILDID = "childid";
  protected static final String ORDINAL = "ordinal";

  public FlexGroupManager()
  {
    // Column holding each group's template ID; install adds it to the schema, and getDefinitions
    // and removeAssetDependency build SQL on it.
    this.typeColumn = "flexgrouptemplateid";
  }

  /**
   * Reads this group type's definition row, then wires up the template manager and the link and
   * root helpers. An empty lookup or a missing column sets the error number and throws
   * AssetException. The superclass setup runs last, after groupType, templateType, attributeType
   * and filterType are set.
   */
  public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName)
    throws AssetException
  {
    IFlexGroupTypeManager fgm = FlexTypeManagerFactory.getFlexGroupTypeManager(cs);
    IList x = fgm.getAll(assetInstanceName);
    if (!x.hasData()) {
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Flex group " + assetInstanceName + " not found");
    }
    try {
      this.groupType = assetInstanceName;
      this.templateType = x.getValue("templatetype");
      this.attributeType = x.getValue("attributetype");
      this.filterType = x.getValue("filtertype");
    }
    catch (NoSuchFieldException e) {
      this.csHandle.SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }

    this.assetTypeManager = assetTypeManager;
    // The template type name read from the definition row selects which manager serves subtype and
    // template lookups.
    this.ptMgr = ((IFlexGroupTemplateManager)assetTypeManager.locateAssetManager(this.templateType));

    this.pgMgr = this;

    this.groupMgr = new GroupMgr(cs, assetInstanceName);
    this.rootMgr = new RootMgr(cs, assetInstanceName);

    // Read once here, so a change to the property only takes effect on the next setupReferences
    // call.
    this.inheritAttributes = Properties.getOptionalBoolean(cs, "cc.attributeinheritance", true);

    super.setupReferences(cs, assetTypeManager, assetInstanceName, null);
  }

  /**
   * The legal subtypes are the templates the template manager returns for the given site.
   */
  public IList getLegalSubtypes(String site) throws AssetException
  {
    return this.ptMgr.getAllTypes(site).getResults();
  }

  /**
   * Adds the nullable template ID column to the schema before the superclass creates the tables,
   * then installs the link and root tables for this group type.
   */
  public void install(Vector schema, String uploadDir, String aclList, boolean bTrack)
    throws AssetException
  {
    Vector cc_Null = new Vector(2);
    cc_Null.addElement(new ColumnConstraint(this.csHandle, 1));

    Vector cc_Unique_NotNull = new Vector(2);

    cc_Unique_NotNull.addElement(new ColumnConstraint(this.csHandle, 3));

    schema.addElement(
      new ColumnDefinition(this.csHandle, "flexgrouptemplateid", -5, null, 
      null, cc_Null));

    super.install(schema, uploadDir, aclList, bTrack);
    this.groupMgr.install(aclList);
    this.rootMgr.install(aclList); }

  /**
   * Tries each deinstall step even when one fails. The link tables go first, and their failure
   * stops the method at once. The root tables and the superclass follow, and each of those is
   * caught. If either caught step failed, the last failure's exception and error number are
   * rethrown.
   */
  public void deinstall() throws AssetException {
    AssetException ae = null;
    int errno = 0;

    this.groupMgr.deinstall();
    try {
      this.rootMgr.deinstall();
    }
    catch (AssetException e)
    {
      ae = e;
      // The error number is saved now because the next step may overwrite it.
      errno = this.csHandle.GetErrno();
    }

    try
    {
      super.deinstall();
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }

    if (ae != null) {
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  public ComplexAsset create()
  {
    return create(null);
  }

  /**
   * Builds an unsaved in-memory group for this type's primary table; the id, which may be null, is
   * passed to FlexGroupInstance unchanged.
   */
  public ComplexAsset create(Long id)
  {
    FlexGroupInstance pti = new FlexGroupInstance(this.csHandle, this.assetPrimaryTableName, id);
    return pti;
  }

  /**
   * Reads the parent's inheritable native values for the given attributes and pushes them to its
   * immediate children. A NoSuchFieldException from the read becomes an AssetException with the
   * error number set.
   */
  private void SetChildrenAttributesLoadValues(String assetID, String[] attributeIDs, boolean afterPublishWrite)
    throws AssetException
  {
    try
    {
      IListBasic[] values = this.attrIndex.readInheritableNativeAttributes(assetID, attributeIDs);
      SetChildrenAttributes(assetID, attributeIDs, values, afterPublishWrite);
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Pushes the given attribute values from assetID to each immediate child whose manager is
   * attributable, passing null values to clear them instead. If one group fails, the remaining
   * groups get null, the groups up to and including the failing one are cleared again, and the
   * first failure is rethrown with its error number.
   */
  private void SetChildrenAttributes(String assetID, String[] attributeIDs, IListBasic[] values, boolean afterPublishWrite)
    throws AssetException, NoSuchFieldException
  {
    IList children = this.groupMgr.getImmediateChildren(assetID);
    // Children are bucketed by manager so each attributable manager gets one call with the list of
    // its child IDs; children of other managers are skipped.
    UniqueAssetHash uah = new UniqueAssetHash();
    try
    {
      int i = 0;
      while (children.moveToRow(3, i + 1))
      {
        String assetType = children.getValue("assettype");
        String assetID2 = children.getValue("assetid");
        IAssetManager amgr = this.assetTypeManager.locateAssetManager(assetType);
        if ((amgr instanceof IAttributableAssetManager))
          uah.enterGroup(amgr, assetType, assetID2);
        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing field");
    }

    HashGroupInstance group = uah.getGroups();
    AssetException ae = null;
    int errno = 0;
    // successCount counts the groups tried so far; happyCount keeps how many of them must be
    // cleared after a failure.
    int successCount = 0;
    int happyCount = 0;
    while (group != null)
    {
      IList il = group.getAssetList();
      IAttributableAssetManager am = (IAttributableAssetManager)group.getAssetManager();
      successCount++;
      try {
        am.setAttributesFromParent(il, assetID, attributeIDs, values, afterPublishWrite);
      }
      catch (AssetException e)
      {
        // Only the first failure is kept. Example: with groups A, B, C and B failing, happyCount
        // becomes 2 and values becomes null. C is then called with null, and the cleanup below
        // clears A and B.
        if (ae == null) {
          ae = e;
          errno = this.csHandle.GetErrno();
          // When values was already null every call was a clear, so nothing has to be undone.
          if (values == null)
            happyCount = 0;
          else {
            happyCount = successCount;
          }
          values = null;
        }
      }
      group = group.getNext();
    }
    if (ae != null)
    {
      // clear the inherited values again on the groups handled before the failure
      group = uah.getGroups();
      // Walks the groups again from the start and clears the first happyCount of them. An
      // exception thrown here propagates in place of the original one.
      while ((group != null) && (happyCount != 0))
      {
        happyCount--;
        IList il = group.getAssetList();
        IAttributableAssetManager am = (IAttributableAssetManager)group.getAssetManager();
        am.setAttributesFromParent(il, assetID, attributeIDs, null, afterPublishWrite);

        group = group.getNext();
      }
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  /**
   * Single-attribute form of SetChildrenAttributes: pushes one attribute's values to each
   * attributable child group. Unlike the array form it undoes nothing. Every group is tried, and
   * the last failure is rethrown with its error number.
   */
  private void SetChildrenAttribute(String assetID, String attributeID, IListBasic values)
    throws AssetException, NoSuchFieldException
  {
    IList children = this.groupMgr.getImmediateChildren(assetID);
    UniqueAssetHash uah = new UniqueAssetHash();
    try
    {
      int i = 0;
      while (children.moveToRow(3, i + 1))
      {
        String assetType = children.getValue("assettype");
        String assetID2 = children.getValue("assetid");
        IAssetManager amgr = this.assetTypeManager.locateAssetManager(assetType);
        if ((amgr instanceof IAttributableAssetManager))
          uah.enterGroup(amgr, assetType, assetID2);
        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing field");
    }

    AssetException ae = null;
    int errno = 0;
    for (HashGroupInstance group = uah.getGroups(); group != null; group = group.getNext())
    {
      IList il = group.getAssetList();
      try {
        ((IAttributableAssetManager)group.getAssetManager())
          .setAttributeFromParent(
          il, 
          assetID, 
          attributeID, 
          values);
      }
      catch (AssetException e)
      {
        ae = e;
        errno = this.csHandle.GetErrno();
      }
    }
    if (ae != null) {
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  /**
   * Hash key for one attribute value row; two keys are equal when both the value text and the
   * ordinal match. hashCode and equals call methods on both fields, so neither may be null.
   */
  protected static class ValueKey
  {
    protected String val;
    protected String ordinal;

    public ValueKey(String val, String ordinal)
    {
      this.val = val;
      this.ordinal = ordinal;
    }

    public int hashCode() {
      // Sum of the two string hash codes; equal keys give equal sums because equals compares both
      // fields.
      return this.val.hashCode() + this.ordinal.hashCode();
    }

    public boolean equals(Object o) {
      if (!(o instanceof FlexGroupManager.ValueKey))
        return false;
      FlexGroupManager.ValueKey other = (FlexGroupManager.ValueKey)o;
      return (other.val.equals(this.val)) && (other.ordinal.equals(this.ordinal));
    }
  }

  /**
   * Compares two attribute value lists as sets of (value, ordinal) pairs. Lists with different row
   * counts count as different, as does an indirect column in the first list or a missing value or
   * ordinal column. Example: rows (red,1),(blue,2) and (blue,2),(red,1) are equal, while
   * (red,1),(blue,2) and (red,2),(blue,1) are not.
   */
  private boolean valuesAreEqual(IList val1, IList val2)
  {
    if (val1.numRows() != val2.numRows()) {
      return false;
    }
    if (val1.numIndirectColumns() > 0) {
      return false;
    }
    Hashtable ht = new Hashtable();
    try {
      int i = 0;

      String val;
      while (val1.moveToRow(3, i + 1))
      {
        val = val1.getValue("value");
        String ordinal = val1.getValue("ordinal");
        ValueKey key = new ValueKey(val, ordinal);
        // Each key is stored as its own value, which lets the lookup below search values.
        ht.put(key, key);

        i++;
      }

      i = 0;
      while (val2.moveToRow(3, i + 1))
      {
        val = val2.getValue("value");
        String ordinal = val2.getValue("ordinal");
        ValueKey key = new ValueKey(val, ordinal);
        // Hashtable.contains searches the stored values; since each value is its key, this matches
        // by value and ordinal.
        if (!ht.contains(key))
          return false;
        i++;
      }

      return true;
    }
    catch (NoSuchFieldException e) {
    }
    return false;
  }

  /**
   * First save of a group. Writes its own attribute values and index, its root flag, its parent
   * links and its relationships. The asset ID is kept in _CurrentSavingFlexAssetID_ meanwhile so
   * no change event is queued for the asset itself, and the finally block removes it on every
   * exit.
   */
  protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada, boolean afterPublishWrite) throws AssetException
  {
    FlexGroupInstance prodInst = (FlexGroupInstance)newInstance;
    String assetID = prodInst.getAssetID();
    this.csHandle.SetVar("_CurrentSavingFlexAssetID_", assetID);

    IList parents = null;
    try {
      IList attrs = MapAttributes(prodInst.getAllAttributes());
      // IDs from getUniqueAttributes go to the attribute map and the index; the arrays below
      // instead hold one slot per attribute row.
      String[] uniqueAttrs = getUniqueAttributes(attrs);
      String[] attrIDs = new String[attrs.numRows()];
      IListBasic[] values = new IListBasic[attrs.numRows()];
      String[] filters = new String[attrs.numRows()];

      int i = 0;
      while (attrs.moveToRow(3, i + 1))
      {
        String attrID = attrs.getValue("assetid");

        String filter = attrs.getValue("derived");
        // An empty derived value is turned into null so it is handled the same as a missing one;
        // the same rule is applied in the other loops of this class.
        if ((filter != null) && (filter.length() == 0))
          filter = null;
        attrIDs[i] = attrID;
        filters[i] = filter;
        values[i] = prodInst.getAttribute(filter, attrID);
        i++;
      }

      // The map entries come first, then the values, then the index built over the stored values.
      this.attrMap.addImmediateAttributes(assetID, uniqueAttrs);

      this.attrIndex.setImmediateAttributes(assetID, attrIDs, filters, values, null, ada, 
        afterPublishWrite);
      this.attrIndex.buildIndex(assetID, uniqueAttrs);

      parents = MapParents(prodInst.getTotalParentAssetIDs());
      // An asset with no parents is flagged as a root; each addImmediateParent call below clears
      // the flag again.
      this.rootMgr.setRootStatus(this.assetPrimaryTableName, assetID, !parents
        .hasData());
      i = 0;
      while (parents.moveToRow(3, i + 1))
      {
        String parentID = parents.getValue("assetid");
        String filterID = parents.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0))
          filterID = null;

        // newAsset is true here, unlike the incremental path; with inheritance on, each parent's
        // attributes are copied onto this asset.
        addImmediateParent(filterID, parentID, this.assetPrimaryTableName, assetID, true, true, afterPublishWrite);

        i++;
      }

      // Relationships are mapped with the negation of afterPublishWrite and stored under this
      // asset ID.
      this.relMap.set(assetID, MapRelationships(prodInst.getAllRelationships(), !afterPublishWrite));
    }
    catch (NoSuchFieldException e)
    {
      // A missing column in any of the lists sets the error number and is rethrown as
      // AssetException.
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }
    finally
    {
      this.csHandle.RemoveVar("_CurrentSavingFlexAssetID_");
    }
  }

  protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada) throws AssetException
  {
    createLocalData(newInstance, ada, false);
  }

  protected void writeLocalData(BulkTransactionalAssetInstance newInstance, BulkTransactionalAssetInstance oldInstance, boolean afterPublishWrite, IAssetDataAccumulator ada)
    throws AssetException
  {
    // Updates go through incrementalSave, which diffs the new instance against the old one instead
    // of rewriting everything.
    incrementalSave(newInstance.getAssetID(), (FlexGroupInstance)newInstance, (FlexGroupInstance)oldInstance, ada, afterPublishWrite);
  }

  /**
   * Deletes what is stored for a group: its rule set, parent links, child links, indexes, own
   * attributes and relationships. Each step is tried even if an earlier one fails, and the last
   * failure's exception and error number are rethrown at the end.
   */
  protected void removeLocalData(BulkTransactionalAssetInstance instance)
    throws AssetException
  {
    FlexGroupInstance prodInst = (FlexGroupInstance)instance;
    String assetID = prodInst.getAssetID();
    this.csHandle.SetVar("_CurrentSavingFlexAssetID_", assetID);

    AssetException ae = null;
    int errno = 0;

    try {
      deleteRuleset(prodInst);
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }

    try
    {
      // Removing the parent links also clears the attributes this group inherited from those
      // parents, through removeImmediateParent.
      clearImmediateParents(this.assetPrimaryTableName, assetID);
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }
    try
    {
      // Each child loses the attributes it inherited from this group when its link is removed.
      clearImmediateChildren(assetID);
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }
    try
    {
      deleteAllIndexes(assetID);
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }
    try
    {
      deleteAllImmediateAttributes(assetID, null);
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }

    this.relMap.clear(assetID);
    // The marker variable is removed before the rethrow so a failed delete does not leave it set
    // for later calls.
    this.csHandle.RemoveVar("_CurrentSavingFlexAssetID_");

    if (ae != null) {
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  /**
   * Checks a group before it is saved. Its template must be a legal asset of the template type,
   * otherwise the AssetException names both. Outside after-publish writes, derived values are
   * cleared and the instance is passed to the template manager's filterAsset. A null template
   * skips the filtering.
   */
  protected void processInstance(BulkTransactionalAssetInstance assetInstance, boolean afterPublishWrite)
    throws AssetException
  {
    FlexGroupInstance prodInst = (FlexGroupInstance)assetInstance;
    if (!ComplexAsset.isLegalAsset(this.csHandle, this.templateType, prodInst.getTemplateAssetID()))
      throw new AssetException("Unable to save asset " + prodInst.getAssetTypeName() + ":" + prodInst.getAssetID() + ". " + this.templateType + ":" + prodInst.getTemplateAssetID() + " does not exist.");
    if (!afterPublishWrite) {
      prodInst.clearDerivedValues();
    }

    String templateid = prodInst.getTemplateAssetID();
    if ((templateid == null) || (afterPublishWrite)) {
      return;
    }
    this.ptMgr.filterAsset(templateid, prodInst);
  }

  /**
   * Saves changes to an existing group by diffing old and new data. It drops the index and all own
   * attributes, then works out which attribute IDs children must lose or receive. It rewrites the
   * own values and pushes the changes to children. Finally it reconciles parent links by (parent
   * ID, filter) pair and rewrites relationships.
   */
  private void incrementalSave(String assetID, FlexGroupInstance prodInst, FlexGroupInstance oldInst, IAssetDataAccumulator ada, boolean afterPublishWrite)
    throws AssetException
  {
    this.csHandle.SetVar("_CurrentSavingFlexAssetID_", assetID);
    try
    {
      IList oldattrs = oldInst.getAllAttributes();
      IList newattrs = MapAttributes(prodInst.getAllAttributes());
      // IDs from both versions, so index entries for attributes dropped in the new version are
      // removed too.
      String[] uniqueAttrs = getUniqueAttributes(oldattrs, newattrs);

      this.attrIndex.removeIndex(assetID, uniqueAttrs);
      deleteAllImmediateAttributes(assetID, null);

      String[] uniqueOldAttrs = getUniqueAttributes(oldattrs);
      String[] uniqueNewAttrs = getUniqueAttributes(newattrs);

      HashedList oldList = new HashedList(oldattrs, "assetid");
      HashedList newList = new HashedList(newattrs, "assetid");

      Vector removeList = new Vector();
      Vector addList = new Vector();

      // removeList gets old IDs that vanished or whose merged values changed; addList gets the
      // changed IDs plus new ones. Example: old a,b,c and new b,c,d, with b unchanged and c
      // changed, give removeList a,c and addList c,d.
      for (int i = 0; i < uniqueOldAttrs.length; i++)
      {
        String oldID = uniqueOldAttrs[i];
        if (!newList.contains(oldID))
        {
          removeList.addElement(oldID);
        }
        else
        {
          if (valuesAreEqual(oldInst.getMergedAttribute(oldID), prodInst.getMergedAttribute(oldID)))
            continue;
          removeList.addElement(oldID);
          addList.addElement(oldID);
        }

      }

      for (int i = 0; i < uniqueNewAttrs.length; i++)
      {
        String newID = uniqueNewAttrs[i];
        if (oldList.contains(newID))
          continue;
        addList.addElement(newID);
      }

      // Children lose the values inherited for removed or changed attributes before the new own
      // values are written.
      if (this.inheritAttributes)
      {
        String[] oldIDs = new String[removeList.size()];
        removeList.copyInto(oldIDs);
        SetChildrenAttributes(assetID, oldIDs, null, afterPublishWrite);
      }

      // One slot per new attribute row, filled in row order so attrIDs, filters and values stay
      // aligned by index.
      String[] attrIDs = new String[newattrs.numRows()];
      String[] filters = new String[newattrs.numRows()];
      IListBasic[] values = new IListBasic[newattrs.numRows()];

      int i = 0;
      while (newattrs.moveToRow(3, i + 1))
      {
        String newAttrID = newattrs.getValue("assetid");
        String filterID = newattrs.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0))
          filterID = null;
        filters[i] = filterID;
        attrIDs[i] = newAttrID;
        values[i] = prodInst.getAttribute(filterID, newAttrID);
        i++;
      }
      try
      {
        this.attrIndex.setImmediateAttributes(assetID, attrIDs, filters, values, null, ada, 
          afterPublishWrite);

        this.attrMap.addImmediateAttributes(assetID, uniqueNewAttrs);
        this.attrIndex.buildIndex(assetID, uniqueNewAttrs);
      } catch (AssetException e) {
        // With no current transaction block, the changes are undone by hand. Indexes and own
        // attributes are dropped, every new attribute is cleared from the children, and the
        // original error number is restored before the rethrow. When a block is current, the
        // exception is rethrown alone.
        TransactionBlock block = TransactionBlockFct.getCurrentBlock();
        if (null == block)
        {
          int errno = this.csHandle.GetErrno();

          deleteAllIndexes(assetID);
          deleteAllImmediateAttributes(assetID, null);
          if (this.inheritAttributes)
            SetChildrenAttributes(assetID, uniqueNewAttrs, null, afterPublishWrite);
          this.csHandle.SetErrno(errno);
        }
        throw e;
      }

      if (this.inheritAttributes) {
        String[] newIDs = new String[addList.size()];
        addList.copyInto(newIDs);
        try {
          // Loads the just-written values back and pushes only the added or changed attributes to
          // children; failure is handled the same way as above.
          SetChildrenAttributesLoadValues(assetID, newIDs, afterPublishWrite);
        }
        catch (AssetException e)
        {
          TransactionBlock block = TransactionBlockFct.getCurrentBlock();
          if (null == block)
          {
            int errno = this.csHandle.GetErrno();

            deleteAllIndexes(assetID);
            deleteAllImmediateAttributes(assetID, null);
            SetChildrenAttributes(assetID, uniqueNewAttrs, null, afterPublishWrite);
            this.csHandle.SetErrno(errno);
          }
          throw e;
        }
      }

      IList oldParents = oldInst.getTotalParentAssetIDs();

      IList newParents = MapParents(prodInst.getTotalParentAssetIDs());

      // Root status follows the new parent list; a group left with no parents becomes a root.
      this.rootMgr.setRootStatus(this.assetPrimaryTableName, assetID, 
        !newParents.hasData());

      // Parents are keyed by (assetid, derived), so the same parent under a different filter
      // counts as a different link.
      DoubleHashedList oldhl = new DoubleHashedList(oldParents, "assetid", "derived");

      DoubleHashedList newhl = new DoubleHashedList(newParents, "assetid", "derived");

      i = 0;
      while (oldParents.moveToRow(3, i + 1))
      {
        String oldParentID = oldParents.getValue("assetid");
        String oldFilterID = oldParents.getValue("derived");
        if ((oldFilterID != null) && (oldFilterID.length() == 0))
          oldFilterID = null;
        // Links present only in the old version are removed, which also clears the attributes
        // inherited through them.
        if (!newhl.contains(oldParentID, oldFilterID))
          removeImmediateParent(oldFilterID, oldParentID, this.assetPrimaryTableName, assetID);
        i++;
      }

      i = 0;
      while (newParents.moveToRow(3, i + 1))
      {
        String newParentID = newParents.getValue("assetid");
        String newFilterID = newParents.getValue("derived");
        if ((newFilterID != null) && (newFilterID.length() == 0))
          newFilterID = null;
        // Only links new in this version are added, with newAsset false.
        if (!oldhl.contains(newParentID, newFilterID)) {
          try {
            addImmediateParent(newFilterID, newParentID, this.assetPrimaryTableName, assetID, false, true, afterPublishWrite);
          }
          catch (AssetException e)
          {
            int errno = this.csHandle.GetErrno();
            // After any failure except a circular parent structure, the link just added is removed
            // again, and errors from that removal are ignored. The original error number is then
            // restored and the exception rethrown.
            if (errno != gtrErrors.circularParentStructure) {
              try {
                removeImmediateParent(newFilterID, newParentID, this.assetPrimaryTableName, assetID);
              }
              catch (AssetException e2)
              {
              }
            }
            this.csHandle.SetErrno(errno);
            throw e;
          }
        }
        i++;
      }

      this.relMap.set(assetID, MapRelationships(prodInst.getAllRelationships(), !afterPublishWrite));
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException(e.getMessage(), false);
    }
    finally
    {
      this.csHandle.RemoveVar("_CurrentSavingFlexAssetID_");
    }
  }

  public ITypedQueryList getLeafChildren(IQueryList assetIDList)
    throws NoSuchFieldException, AssetException
  {
    return this.groupMgr.getLeafChildren(assetIDList);
  }

  /**
   * Ancestors of assets of this group type itself; the two-argument form takes the child type
   * explicitly.
   */
  public ITypedQueryList getAncestors(IQueryList assetIDList) throws NoSuchFieldException, AssetException
  {
    return this.groupMgr.getAncestors(this.assetPrimaryTableName, assetIDList);
  }

  public ITypedQueryList getAncestors(String childType, IQueryList assetIDList) throws NoSuchFieldException, AssetException
  {
    return this.groupMgr.getAncestors(childType, assetIDList);
  }

  public IList getParentIdentifiers(IList assetIDList) throws AssetException, NoSuchFieldException
  {
    return this.groupMgr.getAllParents(this.assetPrimaryTableName, assetIDList);
  }

  public IList getImmediateParentIdentifiers(IList assetIDList) throws NoSuchFieldException, AssetException
  {
    return this.groupMgr.getAllImmediateParents(this.assetPrimaryTableName, assetIDList);
  }

  /**
   * Links a child to a parent: marks the child as not a root and records the link. When
   * inheritance is on and the child's manager is attributable, it copies every attribute listed
   * for the parent, with the values read from attrIndex, onto the child. A parent with no
   * attributes stops after the link is recorded.
   */
  public void addImmediateParent(String filterID, String parentAssetID, String childType, String childAssetID, boolean newAsset, boolean flexParent, boolean afterPublishWrite) throws AssetException
  {
    this.rootMgr.setRootStatus(childType, childAssetID, false);
    this.groupMgr.addImmediateParent(filterID, childType, childAssetID, parentAssetID, newAsset, flexParent);

    if (!this.inheritAttributes) {
      return;
    }
    IAssetManager amgr = this.assetTypeManager.locateAssetManager(childType);
    if (!(amgr instanceof IAttributableAssetManager)) {
      return;
    }
    IAttributableAssetManager aam = (IAttributableAssetManager)amgr;

    IList parentsAttributes = this.attrMap.getCompleteAttributes(parentAssetID);
    if (!parentsAttributes.hasData()) {
      return;
    }
    String[] attrIDs = new String[parentsAttributes.numRows()];
    IListBasic[] attrValues = new IListBasic[parentsAttributes.numRows()];

    int i = 0;
    try {
      while (parentsAttributes.moveToRow(3, i + 1))
      {
        String attrID = parentsAttributes.getValue("assetid");
        IListBasic values = this.attrIndex.getCompleteAttribute(parentAssetID, attrID);
        attrIDs[i] = attrID;
        attrValues[i] = values;
        i++;
      }
      // Arrays are index-aligned: attrValues[i] holds the values of attrIDs[i].
      aam.setAttributesFromParent(childAssetID, parentAssetID, attrIDs, attrValues, afterPublishWrite);
    }
    catch (NoSuchFieldException e)
    {
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Bad fields back from ...");
    }
  }

  /**
   * Unlinks a child from a parent and clears every attribute the child inherited from that parent.
   * A failure in deleting the link is held, and root status and the clearing still run. That
   * failure is rethrown at the end or at whichever early return is taken.
   */
  public void removeImmediateParent(String filterID, String parentAssetID, String childType, String childAssetID) throws AssetException
  {
    AssetException ae = null;
    int errno = 0;
    try {
      this.groupMgr.deleteImmediateParent(filterID, childType, childAssetID, parentAssetID);
    }
    catch (AssetException e) {
      ae = e;
      errno = this.csHandle.GetErrno();
    }

    IList x = this.groupMgr.getImmediateParents(childType, childAssetID);
    // Checked after the delete, so a child whose last parent was just removed becomes a root.
    if (!x.hasData())
    {
      this.rootMgr.setRootStatus(childType, childAssetID, true);
    }

    if (!this.inheritAttributes) {
      if (ae != null) {
        this.csHandle.SetErrno(errno);
        throw ae;
      }
      return;
    }
    IAssetManager amgr = this.assetTypeManager.locateAssetManager(childType);
    if (!(amgr instanceof IAttributableAssetManager)) {
      if (ae != null) {
        this.csHandle.SetErrno(errno);
        throw ae;
      }
      return;
    }
    IAttributableAssetManager aam = (IAttributableAssetManager)amgr;

    IList parentsAttributes = this.attrMap.getCompleteAttributes(parentAssetID);
    if (!parentsAttributes.hasData()) {
      if (ae != null) {
        this.csHandle.SetErrno(errno);
        throw ae;
      }
      return;
    }
    String[] attrIDs = new String[parentsAttributes.numRows()];

    try
    {
      int i = 0;
      while (parentsAttributes.moveToRow(3, i + 1))
      {
        String attrID = parentsAttributes.getValue("assetid");
        attrIDs[i] = attrID;
        i++;
      }
      // Null values with afterPublishWrite false clear the child's values that came from this
      // parent instead of setting them.
      aam.setAttributesFromParent(childAssetID, parentAssetID, attrIDs, null, false);
    }
    catch (NoSuchFieldException e)
    {
      this.csHandle.SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }

    if (ae != null) {
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  /**
   * Removes every filtered parent link of one child and tries all of them; the last failure's
   * exception and error number are rethrown.
   */
  public void clearImmediateParents(String childType, String childAssetID) throws AssetException {
    AssetException ae = null;
    int errno = 0;

    IList parents = this.groupMgr.getImmediateParentsByFilter(childType, childAssetID);
    try
    {
      int i = 0;
      while (parents.moveToRow(3, i + 1))
      {
        String parentAssetID = parents.getValue("assetid");
        String filterID = parents.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0))
          filterID = null;
        try {
          removeImmediateParent(filterID, parentAssetID, childType, childAssetID);
        }
        catch (AssetException e) {
          ae = e;
          errno = this.csHandle.GetErrno();
        }
        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing fields");
    }

    if (ae != null) {
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  /**
   * Batch form: each row names a child in assetid and its parent in parentid; all links are tried
   * and the last failure is rethrown.
   */
  public void clearImmediateParents(String childType, Map childAssets) throws AssetException {
    AssetException ae = null;
    int errno = 0;

    IList parents = this.groupMgr.getImmediateParentsByFilter(childType, childAssets);
    try
    {
      int i = 0;
      while (parents.moveToRow(3, i + 1))
      {
        String childAssetID = parents.getValue("assetid");
        String parentAssetID = parents.getValue("parentid");
        String filterID = parents.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0))
          filterID = null;
        try {
          removeImmediateParent(filterID, parentAssetID, childType, childAssetID);
        }
        catch (AssetException e) {
          ae = e;
          errno = this.csHandle.GetErrno();
        }
        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing fields");
    }

    if (ae != null) {
      this.csHandle.SetErrno(errno);
      throw ae;
    }
  }

  public IList getImmediateParents(String childType, String childAssetID) throws AssetException {
    return this.groupMgr.getImmediateParents(childType, childAssetID);
  }

  public IList getImmediateParentsByFilter(String childType, String childAssetID) throws AssetException
  {
    return this.groupMgr.getImmediateParentsByFilter(childType, childAssetID);
  }

  public AssetRList getImmediateParentsByFilterMultipleAssets(String childType, String[] childAssetIDs)
    throws AssetException
  {
    return this.groupMgr.getImmediateParentsByFilterMultipleAssets(childType, childAssetIDs);
  }

  public IList getImmediateChildren(String site, String assetID) throws AssetException
  {
    return getImmediateChildren(site, assetID, null);
  }

  public IList getImmediateChildren(String site, String assetID, String optionalAssetType) throws AssetException
  {
    return this.groupMgr.getImmediateChildren(site, assetID, optionalAssetType);
  }

  public int countImmediateChildren(String site, String assetID) throws AssetException {
    return countImmediateChildren(site, assetID, null);
  }

  public int countImmediateChildren(String site, String assetID, String optionalAssetType) throws AssetException {
    return this.groupMgr.countImmediateChildren(site, assetID, optionalAssetType);
  }

  public IList getCompleteParents(String childType, IList childAssetIDList) throws AssetException, NoSuchFieldException
  {
    return this.groupMgr.getAllParents(childType, childAssetIDList);
  }

  public IList getImmediateParents(String childType, IList childAssetIDList) throws NoSuchFieldException, AssetException
  {
    return this.groupMgr.getAllImmediateParents(childType, childAssetIDList);
  }

  /**
   * Returns all children of the given assets, or only those whose type equals optionalTypeFilter.
   * The filtered result is built in two passes, first counting matches and then filling a
   * TypedAssetList sized to that count. Example: 5 children of which 2 match give a list of 2
   * rows.
   */
  public IList getChildAssets(IList assetIDs, String optionalTypeFilter) throws AssetException, NoSuchFieldException
  {
    IList childList = this.groupMgr.getAllChildren(assetIDs);
    if (optionalTypeFilter == null) {
      return childList;
    }
    try {
      int i = 0;
      int matchCount = 0;

      while (childList.moveToRow(3, i + 1))
      {
        childList.getValue("assetid");
        String assetType = childList.getValue("assettype");

        if (assetType.compareTo(optionalTypeFilter) == 0) {
          matchCount++;
        }
        i++;
      }

      TypedAssetList tal = new TypedAssetList(matchCount);

      i = 0;
      matchCount = 0;

      while (childList.moveToRow(3, i + 1))
      {
        String assetID = childList.getValue("assetid");
        String assetType = childList.getValue("assettype");
        if (assetType.compareTo(optionalTypeFilter) == 0) {
          tal.setRow(matchCount++, assetType, assetID);
        }
        i++;
      }
      return tal;
    }
    catch (NoSuchFieldException e)
    {
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Wrong field types back from getAllParents");
    }
  }

  /**
   * Shorter form that records the link as on an existing asset (newAsset false) with a flex
   * parent.
   */
  public void addImmediateParent(String filterID, String parentAssetID, String childType, String childAssetID, boolean afterPublishWrite)
    throws AssetException
  {
    addImmediateParent(filterID, parentAssetID, childType, childAssetID, false, true, afterPublishWrite);
  }

  /**
   * Sets the attributes the listed assets inherit from parentAssetID, or clears them when values
   * is null. It then cascades to each asset's own children under that asset's write lock and
   * queues a change event for it. Old inherited data for these attributes is removed from the
   * index, the native store and the map before anything new is written.
   */
  public void setAttributesFromParent(IList assetIDList, String parentAssetID, String[] attributeIDs, IListBasic[] values, boolean afterPublishWrite)
    throws AssetException, NoSuchFieldException
  {
    try
    {
      this.attrIndex.removeIndex(assetIDList, attributeIDs);
      this.attrIndex.clearInheritedNativeAttributes(attributeIDs, parentAssetID);
      this.attrMap.deleteInheritedAttributes(attributeIDs, parentAssetID);
      if (values != null) {
        this.attrMap.addInheritedAttributes(assetIDList, attributeIDs, parentAssetID);

        try
        {
          this.attrIndex.setInheritedAttributes(assetIDList, attributeIDs, values, parentAssetID, afterPublishWrite);
        }
        catch (AssetException e) {
          // With no current transaction block, the new map entries are removed and the index
          // rebuilt before the rethrow; inside a block the exception is rethrown alone.
          TransactionBlock block = TransactionBlockFct.getCurrentBlock();
          if (null == block)
          {
            int errno = this.csHandle.GetErrno();
            this.attrMap.deleteInheritedAttributes(attributeIDs, parentAssetID);
            this.attrIndex.buildIndex(assetIDList, attributeIDs);
            this.csHandle.SetErrno(errno);
          }
          throw e;
        }

      }

      try
      {
        // The index is rebuilt after either a set or a clear so it reflects the stored inherited
        // values.
        this.attrIndex.buildIndex(assetIDList, attributeIDs);
      } catch (AssetException e) {
        TransactionBlock block = TransactionBlockFct.getCurrentBlock();
        if (null == block)
        {
          int errno = this.csHandle.GetErrno();

          this.attrIndex.clearInheritedNativeAttributes(attributeIDs, parentAssetID);
          this.attrMap.deleteInheritedAttributes(attributeIDs, parentAssetID);
          this.csHandle.SetErrno(errno);
        }
        throw e;
      }

      if (!this.inheritAttributes) {
        return;
      }
      int i = 0;
      while (assetIDList.moveToRow(3, i + 1))
      {
        String assetID = assetIDList.getValue("assetid");
        String lockKey = makeLockKey(assetID);

        // The write lock covers the push to this asset's children and is released in finally even
        // when the push fails.
        this.lockManager.enterWriteLock(lockKey);
        try
        {
          SetChildrenAttributesLoadValues(assetID, attributeIDs, afterPublishWrite);
        }
        finally
        {
          this.lockManager.leaveWriteLock(lockKey);
        }
        i++;

        // Queued only after this asset's children were updated without error.
        _fireChildrenChangedEvent(assetID);
      }
    }
    catch (AssetException e)
    {
      // Any failure above, including the rethrows from the inner handlers, clears these attributes
      // from the children of every listed asset, each under its lock. The error number is then
      // restored and the exception rethrown.
      int errno = this.csHandle.GetErrno();
      if (this.inheritAttributes) {
        int i = 0;
        while (assetIDList.moveToRow(3, i + 1))
        {
          String assetID = assetIDList.getValue("assetid");

          String lockKey = makeLockKey(assetID);
          this.lockManager.enterWriteLock(lockKey);
          try
          {
            SetChildrenAttributes(assetID, attributeIDs, null, afterPublishWrite);
          }
          finally
          {
            this.lockManager.leaveWriteLock(lockKey);
          }
          i++;
        }

      }

      this.csHandle.SetErrno(errno);
      throw e;
    }
  }

  /**
   * Single-asset form with the same order of steps and the same undo; the change event is queued
   * only after the whole call succeeds.
   */
  public void setAttributesFromParent(String assetID, String parentAssetID, String[] attributeIDs, IListBasic[] values, boolean afterPublishWrite)
    throws AssetException, NoSuchFieldException
  {
    try
    {
      this.attrIndex.removeIndex(assetID, attributeIDs);
      this.attrIndex.clearInheritedNativeAttributes(assetID, attributeIDs, parentAssetID);
      this.attrMap.deleteInheritedAttributes(assetID, attributeIDs, parentAssetID);
      if (values != null) {
        this.attrMap.addInheritedAttributes(assetID, attributeIDs, parentAssetID);
        try
        {
          this.attrIndex.setInheritedAttributes(assetID, attributeIDs, values, parentAssetID, afterPublishWrite);
        } catch (AssetException e) {
          TransactionBlock block = TransactionBlockFct.getCurrentBlock();
          if (null == block)
          {
            int errno = this.csHandle.GetErrno();
            this.attrMap.deleteInheritedAttributes(assetID, attributeIDs, parentAssetID);
            this.attrIndex.buildIndex(assetID, attributeIDs);
            this.csHandle.SetErrno(errno);
          }
          throw e;
        }
      }

      try
      {
        this.attrIndex.buildIndex(assetID, attributeIDs);
      } catch (AssetException e) {
        TransactionBlock block = TransactionBlockFct.getCurrentBlock();
        if (null == block)
        {
          int errno = this.csHandle.GetErrno();
          this.attrIndex.clearInheritedNativeAttributes(assetID, attributeIDs, parentAssetID);
          this.attrMap.deleteInheritedAttributes(assetID, attributeIDs, parentAssetID);
          this.csHandle.SetErrno(errno);
        }
        throw e;
      }

      if (!this.inheritAttributes) {
        return;
      }
      String lockKey = makeLockKey(assetID);
      this.lockManager.enterWriteLock(lockKey);
      try
      {
        SetChildrenAttributesLoadValues(assetID, attributeIDs, afterPublishWrite);
      }
      finally
      {
        this.lockManager.leaveWriteLock(lockKey);
      }
    }
    catch (AssetException e)
    {
      int errno = this.csHandle.GetErrno();
      if (this.inheritAttributes)
      {
        String lockKey = makeLockKey(assetID);
        this.lockManager.enterWriteLock(lockKey);
        try
        {
          SetChildrenAttributes(assetID, attributeIDs, null, afterPublishWrite);
        }
        finally
        {
          this.lockManager.leaveWriteLock(lockKey);
        }
      }
      this.csHandle.SetErrno(errno);
      throw e;
    }

    _fireChildrenChangedEvent(assetID);
  }

  /**
   * Sets one inherited attribute for the listed assets. attrIndex writes the values, then each
   * asset's map entry is replaced, and an entry is kept only when values has rows. With
   * inheritance on, each asset's children receive the same values under its write lock, and a
   * change event is queued.
   */
  public void setAttributeFromParent(IList assetIDList, String parentAssetID, String attributeID, IListBasic values)
    throws AssetException, NoSuchFieldException
  {
    this.attrIndex.setAttributesFromParent(assetIDList, parentAssetID, attributeID, values);
    int i = 0;
    while (assetIDList.moveToRow(3, i + 1))
    {
      String assetID = assetIDList.getValue("assetid");
      this.attrMap.deleteInheritedAttribute(assetID, attributeID, parentAssetID);
      if ((values != null) && (values.hasData())) {
        this.attrMap.addInheritedAttribute(assetID, attributeID, parentAssetID);
      }
      i++;
    }
    if (!this.inheritAttributes) {
      return;
    }
    i = 0;
    while (assetIDList.moveToRow(3, i + 1))
    {
      String assetID = assetIDList.getValue("assetid");

      String lockKey = makeLockKey(assetID);

      this.lockManager.enterWriteLock(lockKey);
      try
      {
        SetChildrenAttribute(assetID, attributeID, values);
      }
      finally
      {
        this.lockManager.leaveWriteLock(lockKey);
      }
      i++;

      _fireChildrenChangedEvent(assetID);
    }
  }

  private class AssetListenerRegistry extends NameBasedPersistentListenerRegistry<AbstractAssetEventListener> {
    public AssetListenerRegistry() {
      super("AssetListener_reg");
    }
  }

  /**
   * Queues a pull-mode UPDATE event for a group whose children changed, under its AssetId in the
   * request's __ASSETEVENTSTOEXECUTE__ map. Nothing is queued for the asset being saved or when
   * that map is absent.
   */
  private void _fireChildrenChangedEvent(String id) throws AssetException
  {
    if (id.equals(this.csHandle.GetVar("_CurrentSavingFlexAssetID_"))) {
      return;
    }
    AssetEvent e = new AssetEvent()
    {
      public ICS getICS() {
        return FlexGroupManager.this.csHandle;
      }

      public AssetId getId()
      {
        // The ID string is parsed to a long on each call, so id must be a decimal number.
        return new AssetIdImpl(FlexGroupManager.this.getAssetTypeName(), Long.parseLong(id));
      }

      public AssetEvent.OP_TYPE getOp() {
        return AssetEvent.OP_TYPE.UPDATE;
      }

      public boolean isPullMode() {
        return true;
      }
    };
    if (null != this.csHandle.GetObj("__ASSETEVENTSTOEXECUTE__"))
      ((HashMap)this.csHandle.GetObj("__ASSETEVENTSTOEXECUTE__")).put(e.getId(), e);
  }

  public ITypedQueryList locateRecommendations(IQueryList assets, String relationTypeID)
    throws AssetException, NoSuchFieldException
  {
    // Recommendations are the union of the relationships of the given assets for one relation
    // type.
    return this.relMap.getUnion(relationTypeID, assets);
  }

  public String getParentType()
  {
    return this.assetPrimaryTableName;
  }

  /**
   * Unlinks every child of one group, clearing what each child inherited from it; unlike
   * clearImmediateParents, the first failure stops the loop.
   */
  public void clearImmediateChildren(String assetID) throws AssetException {
    IList children = this.groupMgr.getImmediateChildrenByFilter(assetID);
    try
    {
      int i = 0;
      while (children.moveToRow(3, i + 1))
      {
        String childType = children.getValue("assettype");
        String childID = children.getValue("assetid");
        String filterID = children.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0))
          filterID = null;
        removeImmediateParent(filterID, assetID, childType, childID);

        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing fields");
    }
  }

  /**
   * Batch form: each row names the parent in assetid and the child in childtype and childid.
   */
  public void clearImmediateChildren(Map assetIDs) throws AssetException {
    IList children = this.groupMgr.getImmediateChildrenByFilter(assetIDs);
    try
    {
      int i = 0;
      while (children.moveToRow(3, i + 1))
      {
        String assetID = children.getValue("assetid");
        String childType = children.getValue("childtype");
        String childID = children.getValue("childid");
        String filterID = children.getValue("derived");
        if ((filterID != null) && (filterID.length() == 0))
          filterID = null;
        removeImmediateParent(filterID, assetID, childType, childID);

        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing fields");
    }
  }

  public void setRootStatus(String childType, String childID, boolean isRoot)
    throws AssetException
  {
    this.rootMgr.setRootStatus(childType, childID, isRoot);
  }

  public IList getRootAssets(String site, String childType, String childPrimaryTable, String childPrimaryKey, String fieldName, String fieldCriteria)
    throws AssetException
  {
    // RootMgr takes the primary key and table before the child type, which is the reverse of this
    // method's parameter order.
    return this.rootMgr.getRoots(site, childPrimaryKey, childPrimaryTable, 
      childType, fieldName, fieldCriteria);
  }

  public int countRootAssets(String site, String childType, String childPrimaryTable, String childPrimaryKey, String fieldName, String fieldCriteria)
    throws AssetException
  {
    return this.rootMgr.countRoots(site, childPrimaryKey, childPrimaryTable, 
      childType, fieldName, fieldCriteria);
  }

  public IList getRootAssets(String site, String fieldName, String criteria)
    throws AssetException
  {
    // Roots of this group type itself, keyed by its id column in its own primary table.
    return this.rootMgr.getRoots(site, "id", this.assetPrimaryTableName, 
      this.assetPrimaryTableName, fieldName, criteria);
  }

  public int countRootAssets(String site, String fieldName, String criteria)
    throws AssetException
  {
    return this.rootMgr.countRoots(site, "id", this.assetPrimaryTableName, 
      this.assetPrimaryTableName, fieldName, criteria);
  }

  public AssetListResult getMatchingAssetList(String site, ISearchState criteria, String assetType)
    throws AssetException
  {
    return this.groupMgr.getMatchingAssetList(site, criteria, assetType);
  }

  public void listAssetReferers(String assetType, String assetID, FTValList referringAssets)
    throws AssetException
  {
    // Adds references from group links first, then whatever the superclass finds.
    this.groupMgr.addAssetRef(referringAssets, assetType, assetID);

    super.listAssetReferers(assetType, assetID, referringAssets);
  }

  /**
   * Collects referrers by passing the table's keys to addRefReferrers as comma-separated batches
   * of at most 100 IDs. Example: 250 IDs give calls with 100, 100 and 50 IDs.
   */
  public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets)
    throws AssetException
  {
    Enumeration enoom = assets.keys();
    int countRefs = 0;
    StringBuffer sbRefs = new StringBuffer();
    while (enoom.hasMoreElements())
    {
      String assetID = (String)enoom.nextElement();
      String assetType = (String)assets.get(assetID);
      // A full batch is sent before the 101st ID is added, then a fresh buffer starts.
      if (countRefs == 100)
      {
        addRefReferrers(referringAssets, sbRefs.toString());
        countRefs = 0;
        sbRefs = new StringBuffer();
      }
      if (countRefs > 0)
        sbRefs.append(",");
      sbRefs.append(assetID);
      countRefs++;
    }
    // Sends the last partial batch; an empty table sends nothing here.
    if (countRefs > 0)
    {
      addRefReferrers(referringAssets, sbRefs.toString());
    }

    super.getAssetsReferringToAssets(assets, referringAssets);
  }

  protected void addRefReferrers(FTValList referringAssets, String whereClause)
    throws AssetException
  {
    this.groupMgr.addAssetRefs(referringAssets, whereClause);
  }

  /**
   * Removes references from this group type to a deleted asset. It clears relationships for
   * AdvCols, groups using it as their template, relationship refs, native attribute references and
   * references held in each external attribute, and then the superclass's references.
   */
  public void removeAssetDependency(String assetType, String assetID) throws AssetException
  {
    if (assetType.compareTo("AdvCols") == 0) {
      this.relMap.clearRelationship(assetID);
    }

    if (assetType.compareTo(this.templateType) == 0)
    {
      // Selects the groups whose template column equals the deleted asset's ID and passes them
      // with that column to ClearRows.
      ClearRows(
        "SELECT id FROM " + 
        this.assetPrimaryTableName + " WHERE " + 
        this.typeColumn + "=" + assetID, this.typeColumn);
    }

    this.relMap.clearAssetRef(assetType, assetID);

    this.attrIndex.clearNativeReferences(assetType, assetID);
    IList attrList = this.attr.getAllExternalAttributeAssets().getResults();
    try
    {
      int i = 0;
      while (attrList.moveToRow(3, i + 1))
      {
        String attrID = attrList.getValue("assetid");
        this.attrIndex.clearReference(attrID, assetType, assetID);

        i++;
      }
    }
    catch (NoSuchFieldException e)
    {
      this.csHandle.SetErrno(-13050);
      throw new AssetException("Missing field: " + e.getMessage());
    }

    super.removeAssetDependency(assetType, assetID);
  }

  public String getSubtype(String templateid) throws AssetException {
    // Null or empty input returns null without a template lookup.
    if ((templateid == null) || (templateid.length() == 0))
      return null;
    return this.ptMgr.loadName(templateid);
  }

  public String getSubtypeID(String templateName) throws AssetException {
    if ((templateName == null) || (templateName.length() == 0))
      return null;
    return this.ptMgr.loadType(templateName);
  }

  public IList getAttributeInfo(String typeAssetID) throws AssetException
  {
    return this.ptMgr.getAttributeInfo(typeAssetID);
  }

  public IList getGroupInfo(String typeAssetID) throws AssetException
  {
    return this.ptMgr.getGroupInfo(typeAssetID);
  }

  public IFilterInfo getDerivedInfo(String typeAssetID) throws AssetException
  {
    return this.ptMgr.getDerivedInfo(typeAssetID);
  }

  public void findFilterDependencies(String typeAssetID, IFilterDependencies deps) throws AssetException
  {
    this.ptMgr.findFilterDependencies(this.assetPrimaryTableName, this.groupType, typeAssetID, deps);
  }

  public IList getGroupTypes(IList groupIDs) throws AssetException, NoSuchFieldException
  {
    return getAssetTypes(groupIDs);
  }

  public IAssetTypeDescriptor createAssetTypeDescriptor()
    throws AssetException
  {
    // The descriptor is filled from the database before it is returned.
    IAssetTypeDescriptor rval = new FlexGroupTypeDescriptor(this.assetPrimaryTableName);
    rval.read(this.csHandle);
    return rval;
  }

  public void deleteassetsNoLocks(Map assetids)
    throws AssetException
  {
    // Child links are cleared first, so children lose inherited values and may become roots before
    // the groups are deleted; root records owned by the deleted IDs go last.
    clearImmediateChildren(assetids);
    super.deleteassetsNoLocks(assetids);
    this.rootMgr.deleteOwners(assetids);
  }

  public void deleteAssetType()
    throws AssetException
  {
    // The type definition row is removed only after the superclass deletion has succeeded.
    super.deleteAssetType();

    IFlexGroupTypeManager ftm = FlexTypeManagerFactory.getFlexGroupTypeManager(this.csHandle);

    ftm.remove(this.assetPrimaryTableName);
  }

  public boolean refersTo(String assetType)
  {
    if (assetType.equals(this.templateType)) {
      return true;
    }

    if (assetType.equals(this.attributeType)) {
      return true;
    }

    // The filter type counts only when it is set and non-empty.
    if ((this.filterType != null) && (this.filterType.length() > 0) && 
      (assetType.equals(this.filterType)))
    {
      return true;
    }
    return false;
  }

  /**
   * Adds the template, attribute and non-empty filter types to the superclass's list. A Hashtable
   * removes duplicates, so the order of the result follows its enumeration rather than insertion.
   */
  public String[] getAssetTypesOnWhichIDepend()
    throws AssetException
  {
    String[] initialValue = super.getAssetTypesOnWhichIDepend();
    Hashtable ht = new Hashtable();
    int i;
    for (i = 0; i < initialValue.length; i++)
    {
      ht.put(initialValue[i], initialValue[i]);
    }

    ht.put(this.templateType, this.templateType);
    ht.put(this.attributeType, this.attributeType);

    if ((this.filterType != null) && (this.filterType.length() > 0))
    {
      ht.put(this.filterType, this.filterType);
    }

    String[] rval = new String[ht.size()];
    i = 0;
    Enumeration enoom = ht.keys();
    while (enoom.hasMoreElements())
    {
      rval[(i++)] = ((String)enoom.nextElement());
    }
    return rval;
  }

  /**
   * Returns assetid and parentid (the template ID) for the listed groups whose status is not VO
   * and that have a template. list goes into the IN clause as given, so it must already be a
   * comma-separated ID list.
   */
  protected IList getDefinitions(String list)
    throws AssetException
  {
    return QuerySQL("SELECT id AS assetid," + this.typeColumn + 
      " AS parentid" + " FROM " + 
      this.assetPrimaryTableName + 
      " WHERE " + "status" + 
      "<>" + quoteSQLString("VO") + 
      " AND " + 
      this.typeColumn + " IS NOT NULL" + 
      " AND " + "id" + " IN (" + 
      list + ")");
  }
}

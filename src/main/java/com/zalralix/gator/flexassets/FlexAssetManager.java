package com.zalralix.gator.flexassets;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.data.AssetId;
import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.fatwire.cs.core.db.TransactionBlock;
import com.fatwire.cs.core.db.TransactionBlockFct;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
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
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IBaseFlexAssetManager;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFlexAssetManager;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.IFlexTemplateManager;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FlexAssetManager extends BaseFlexManager implements IBaseFlexAssetManager, IFlexAssetManager
{
	private IFlexTemplateManager ptMgr=null;//Manager of the flex template type of this flex asset type.

	public FlexAssetManager()
	{
		// Each asset is tied to its flex template through this column. getTemplate, getDefinitions
		// and removeAssetDependency query it by this name.
		this.typeColumn="flextemplateid";
	}

	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName) throws AssetException
	{/* Look up the group, template, attribute and filter types associated with this flex asset type. */
		// The related type names must be read before the group and template managers can be
		// located by them. Errno -13050 is set before each throw, as on the other missing-field
		// paths.
		IFlexAssetTypeManager ftm=FlexTypeManagerFactory.getFlexAssetTypeManager(cs);
		IList x = ftm.getAll(assetInstanceName);
		if (!x.hasData()) {
			csHandle.SetErrno(-13050);
			throw new AssetException("Flex asset " + assetInstanceName + " not found");
		}
		try {
			groupType=x.getValue("grouptype");
			templateType=x.getValue("templatetype");
			attributeType=x.getValue("attributetype");
			this.filterType=x.getValue("filtertype");
		}	catch(NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
		pgMgr=(IFlexGroupManager) assetTypeManager.locateAssetManager(groupType);
		ptMgr=(IFlexTemplateManager) assetTypeManager.locateAssetManager(templateType);
		super.setupReferences(cs,assetTypeManager,assetInstanceName,"externalid");
	}

	public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException
	{
		FTValList rval;
		if (inputFields == null)
			rval = new FTValList();
		else
			rval = inputFields;
		// Set before super.inspect so the base class sees the renderid descriptor. When
		// inputFields is given, the caller's list is changed in place.
		rval.setValString("renderid", "editable optional assetreference type Template subtype " + this.assetPrimaryTableName);
		rval=super.inspect(subType, rval, pubid);
		return rval;
	}

	public IList getLegalSubtypes(String site) throws AssetException
	{
		//Subtypes are the flex templates available on the site.
		return ptMgr.getAllTypes(site).getResults();
	}	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
	{  //Build and add in our required attributes.
		// The three columns are added to schema before super.install, so the base install creates
		// them together with the rest of the table.
		Vector cc_Null=new Vector(2);
		cc_Null.addElement(new ColumnConstraint(csHandle,1));
		Vector cc_Unique_NotNull=new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle,3));
		schema.addElement(new ColumnDefinition(csHandle,"flextemplateid",
			                                   -5, null, null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle,"externalid",
			                                   12, new Integer(20), null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle,"renderid",
			                                   -5, null, null, cc_Null));
		//Then call BaseFlexManager install.
		super.install(schema, uploadDir, aclList, bTrack);
	}
	/**
	 * errno is read right after the failure and set again before rethrowing, so it reaches the
	 * caller unchanged.
	 */
	public void deinstall() throws AssetException
	{
		//Do our deletions, but store first error.
		AssetException ae=null;
		int errno=0;
		try {
			super.deinstall();
		} catch (AssetException e) {ae = e;errno = csHandle.GetErrno();}  //Anything our base class found.
		if (ae!=null) {csHandle.SetErrno(errno);throw ae;}  //What we found.
	}

	public ComplexAsset create()
	{
		return new FlexAssetInstance(csHandle, assetPrimaryTableName);
	}

	public ComplexAsset create(Long assetId)
	{
		return new FlexAssetInstance(csHandle, assetPrimaryTableName, assetId);
	}

	/**
	 * Writes the attributes, parents and relationships of a newly created flex asset.
	 * @param newInstance ComplexAsset to insert.
	 * @param ada IAssetDataAccumulator used for bulk storage operations.
	 * @param afterPublishWrite true when called after a publish write.
	 * @throws AssetException
	 */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada,
	                               boolean afterPublishWrite) throws AssetException
	{
		FlexAssetInstance prodInst=(FlexAssetInstance)newInstance;
		verifyConstraints(prodInst);  //Can we handle this object?  Or do we think it is valid??
		String assetID=prodInst.getAssetID();
		//Bracket the following calls as being associated with an assetID!
		csHandle.SetVar("_CurrentSavingFlexAssetID_", assetID);
		// Until RemoveVar below, _CurrentSavingFlexAssetID_ holds this asset's id, which keeps
		// _fireChildrenChangedEvent from firing for it.
		try {
			IList attrs=MapAttributes(prodInst.getAllAttributes());   //External id to internal id
			String[] uniqueAttrs=getUniqueAttributes(attrs);
			String[] attrIDs=new String[attrs.numRows()];
			IListBasic[] values=new IListBasic[attrs.numRows()];
			String[] filters=new String[attrs.numRows()];
			// Rows are read from 1 while the arrays are filled from 0. The loop stops when
			// moveToRow finds no row i+1, so with 3 rows it fills indexes 0, 1 and 2 of all three
			// arrays.
			for (int i=0;attrs.moveToRow(3,i+1);i++)  //Grab all values for immediate attributes.
			{
				String attrID=attrs.getValue("assetid");
				String filterID=attrs.getValue("derived");
				// An empty derived value is treated the same as a missing one, so the attribute
				// value is read and stored without a filter.
				if (filterID!=null && filterID.length()==0)
					filterID=null;
				attrIDs[i]=attrID;
				filters[i]=filterID;
				values[i]=prodInst.getAttribute(filterID,attrID);
			}
			// Map entries and values are written before buildIndex adds indexes for the unique
			// attributes.
			this.attrMap.addImmediateAttributes(assetID,uniqueAttrs);
			this.attrIndex.setImmediateAttributes(assetID,attrIDs,filters,values,
			                                      prodInst.getExternalAssetID(), ada, afterPublishWrite);
			this.attrIndex.buildIndex(assetID,uniqueAttrs);  // Add indexes for any unique attributes.
			// Set up parent relationships.
			IList parents=MapParents(prodInst.getTotalParentAssetIDs());
			// An asset with no parents is marked root, and one with any parent is not.
			pgMgr.setRootStatus(this.assetPrimaryTableName,assetID,
			                    !parents.hasData());
			for (int i=0;parents.moveToRow(3,i+1);i++)
			{
				String parentID=parents.getValue("assetid");
				String filterID=parents.getValue("derived");
				if (filterID!=null && filterID.length()==0)
					filterID=null;
				pgMgr.addImmediateParent(filterID, parentID, this.assetPrimaryTableName, assetID, true, false, afterPublishWrite);
			}
			relMap.set(assetID, MapRelationships(prodInst.getAllRelationships(),!afterPublishWrite));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} finally {
			csHandle.RemoveVar("_CurrentSavingFlexAssetID_");
		}
	}
	/**
	 * Writes the attributes, parents and relationships of a newly created flex asset,
	 * not after a publish write.
	 * @param newInstance ComplexAsset to insert.
	 * @param ada IAssetDataAccumulator used for bulk storage operations.
	 * @throws AssetException
	 */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada) throws AssetException
	{
		createLocalData(newInstance,ada,false);
	}

	/**
	 * Writes the changes between the old and new state of a flex asset.
	 * @param newInstance ComplexAsset holding the new details for the asset.
	 * @param oldInstance Previously stored state of the asset.
	 * @param afterPublishWrite true when called after a publish write.
	 * @param ada IAssetDataAccumulator used for bulk storage operations.
	 * @throws AssetException
	 */
	protected void writeLocalData(BulkTransactionalAssetInstance newInstance, BulkTransactionalAssetInstance oldInstance,
	                              boolean afterPublishWrite, IAssetDataAccumulator ada) throws AssetException
	{
		verifyConstraints((FlexAssetInstance)newInstance);  //Can we handle this object?  Or do we think it is valid??
		incrementalSave(newInstance.getAssetID(), (FlexAssetInstance)newInstance,
		                (FlexAssetInstance)oldInstance, ada, afterPublishWrite);
	}

	/**
	 * Each deletion step runs in its own try, so one failure does not stop the later ones. Only
	 * the last exception is kept, together with the errno read right after it. relMap is cleared
	 * in every case, and the kept exception is rethrown after that with its errno restored.
	 */
	protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException
	{
		// Attempt every deletion; the last error is rethrown at the end.
		FlexAssetInstance prodInst=(FlexAssetInstance)instance;
		String assetID=prodInst.getAssetID();
		//Asset ID is a tag set around all calls that may eventually need it.
		csHandle.SetVar("_CurrentSavingFlexAssetID_", assetID);
		AssetException ae=null;
		int errno=0;
		try {
			deleteRuleset(prodInst);
		} catch (AssetException ae2)
		{
			ae=ae2;
			errno=csHandle.GetErrno();
		}
		try {
			pgMgr.clearImmediateParents(assetPrimaryTableName,assetID);
		} catch (AssetException ae2)
		{
			ae=ae2;
			errno=csHandle.GetErrno();
		}
		try {
			pgMgr.setRootStatus(assetPrimaryTableName,assetID,false);
		} catch (AssetException ae2)
		{
			ae=ae2;
			errno=csHandle.GetErrno();
		}
		try {
			deleteAllIndexes(assetID);
		} catch (AssetException e)
		{
			ae=e;
			errno=csHandle.GetErrno();
		}
		try {
			deleteAllImmediateAttributes(assetID, prodInst.getExternalAssetID());
		} catch (AssetException e2)
		{
			ae=e2;
			errno=csHandle.GetErrno();
		}
		this.relMap.clear(assetID);
		csHandle.RemoveVar("_CurrentSavingFlexAssetID_");
		if (ae!=null) {csHandle.SetErrno(errno);throw ae;}
	}
	protected void processInstance(BulkTransactionalAssetInstance assetInstance, boolean afterPublishWrite) throws AssetException
	{
		FlexAssetInstance prodInst=(FlexAssetInstance)assetInstance;
		/* The flex template of the asset must exist before the asset can be saved. */
		if (!ComplexAsset.isLegalAsset(csHandle, templateType, prodInst.getTemplateAssetID()))
			throw new AssetException("Unable to save asset " + prodInst.getAssetTypeName() + ":" + prodInst.getAssetID() +
			                         ". " + templateType + ":" + prodInst.getTemplateAssetID() + " does not exist.");
		// Derived values are cleared and recomputed from the template's filters only on a normal
		// save. After a publish write, the values received are kept as they are.
		if (!afterPublishWrite)
		{
			//Clear derived values and let the template's filters compute them again.
			prodInst.clearDerivedValues();
			String templateid=prodInst.getTemplateAssetID();
			if (templateid!=null)
				ptMgr.filterAsset(templateid,prodInst);
		}
	}

	private void incrementalSave(String assetID, FlexAssetInstance prodInst, FlexAssetInstance oldInst, IAssetDataAccumulator ada, boolean afterPublishWrite) throws AssetException
	{
		//Asset ID is a tag set around all calls that may eventually need it.
		csHandle.SetVar("_CurrentSavingFlexAssetID_", assetID);
		try {
			//Update attributes.  Delete all old ones first.  And, for unique attributes, rebuild indexes.
			IList oldAttrs=oldInst.getAllAttributes();
			IList newattrs=MapAttributes(prodInst.getAllAttributes());   //External id to internal id
			// Takes the unique attributes of both the old and the new set, so indexes for
			// attributes dropped in this save are removed too. After the old values are deleted,
			// the list is recomputed from the new set only for rebuilding.
			String[] uniqueAttrs=getUniqueAttributes(oldAttrs, newattrs);
			this.attrIndex.removeIndex(assetID,uniqueAttrs);
			this.deleteAllImmediateAttributes(assetID, oldInst.getExternalAssetID());
			uniqueAttrs=getUniqueAttributes(newattrs);  //Only need to index new attributes.
			String[] attrIDs=new String[newattrs.numRows()];
			IListBasic[] values=new IListBasic[newattrs.numRows()];
			String[] filters=new String[newattrs.numRows()];
			for (int i=0;newattrs.moveToRow(3,i+1);i++)  //Grab all values for immediate attributes.
			{
				String newAttrID=newattrs.getValue("assetid");
				String newFilterID=newattrs.getValue("derived");
				if (newFilterID!=null && newFilterID.length()==0)
					newFilterID=null;
				attrIDs[i]=newAttrID;
				values[i]=prodInst.getAttribute(newFilterID,newAttrID);
				filters[i]=newFilterID;
			}
			try {
				// If storing values or building indexes fails outside a transaction block, both
				// the indexes and the immediate attributes of this asset are deleted.
				this.attrIndex.setImmediateAttributes(assetID,attrIDs,filters,values,
				                                      prodInst.getExternalAssetID(), ada, afterPublishWrite);
				this.attrMap.addImmediateAttributes(assetID,uniqueAttrs);
				this.attrIndex.buildIndex(assetID,uniqueAttrs);  // Add indexes for any unique attributes.
			} catch (AssetException e) {
				//Outside a transaction block, undo the partial changes here.
				TransactionBlock block = TransactionBlockFct.getCurrentBlock();
				if (null == block) {
					// errno is read before the cleanup calls and set again after them, so the
					// caller sees the error of the original failure. Inside a transaction block
					// nothing is undone here and the exception is simply rethrown.
					int errno = csHandle.GetErrno();
					this.deleteAllIndexes(assetID);
					this.deleteAllImmediateAttributes(assetID, prodInst.getExternalAssetID());
					csHandle.SetErrno(errno);
				}
				throw e;
			}
			// Set up parent relationships.
			IList oldParents=oldInst.getTotalParentAssetIDs();
			IList newParents=MapParents(prodInst.getTotalParentAssetIDs());
			//An asset without parents is a root asset.
			pgMgr.setRootStatus(this.assetPrimaryTableName,assetID,
			                    !newParents.hasData());
			//Remove any relationships that no longer are around.  Add new ones.
			DoubleHashedList oldhl=new DoubleHashedList(oldParents, "assetid", "derived");
			DoubleHashedList newhl=new DoubleHashedList(newParents, "assetid", "derived");
			for (int i=0;oldParents.moveToRow(3,i+1);i++)
			{
				String oldParentID=oldParents.getValue("assetid");
				String oldFilterID=oldParents.getValue("derived");
				if (oldFilterID!=null && oldFilterID.length()==0)
					oldFilterID=null;
				if (!newhl.contains(oldParentID, oldFilterID)) //Not in new set?  Nuke.
					pgMgr.removeImmediateParent(oldFilterID, oldParentID, this.assetPrimaryTableName, assetID);
			}
			for (int i=0;newParents.moveToRow(3,i+1);i++)
			{
				String newParentID=newParents.getValue("assetid");
				String newFilterID=newParents.getValue("derived");
				if (newFilterID!=null && newFilterID.length()==0)
					newFilterID=null;
				if (!oldhl.contains(newParentID, newFilterID)) //Not in old set?  Add.
				{
					try {
						// On failure outside a transaction block, only the link being added is
						// removed again. Links already added in this loop stay.
						pgMgr.addImmediateParent(newFilterID, newParentID, this.assetPrimaryTableName, assetID, false, false, afterPublishWrite);
					} catch (AssetException e) {
						//Outside a transaction block, undo the partial changes here.
						TransactionBlock block = TransactionBlockFct.getCurrentBlock();
						if (null == block) {
							int errno = csHandle.GetErrno();
							pgMgr.removeImmediateParent(newFilterID, newParentID, this.assetPrimaryTableName, assetID);
							csHandle.SetErrno(errno);
						}
						throw e;
					}
				}
			}
			//Rebuild all relationships.
			relMap.set(assetID, MapRelationships(prodInst.getAllRelationships(),!afterPublishWrite));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage()); //Missing fields.
		} finally {
			csHandle.RemoveVar("_CurrentSavingFlexAssetID_");
		}
	}

	public ITypedQueryList getAncestors(IQueryList assetIDList) throws NoSuchFieldException, AssetException
	{
		return this.pgMgr.getAncestors(this.assetPrimaryTableName,assetIDList);
	}

	public IList getParentIdentifiers(IList assetIDList) throws AssetException, NoSuchFieldException
	{
		return this.pgMgr.getCompleteParents(this.assetPrimaryTableName,assetIDList);
	}

	public IList getImmediateParentIdentifiers(IList assetIDList) throws NoSuchFieldException,
		AssetException {
		return this.pgMgr.getImmediateParents(this.assetPrimaryTableName,assetIDList);
	}

	/**
	 * Order matters here. Indexes are removed before the inherited values they cover are deleted,
	 * and rebuilt only after the new values are written. Null values only clear what the parent
	 * had set. The index is still rebuilt and an event still goes out for every asset in the list.
	 */
	public void setAttributesFromParent(IList assetIDList, String parentAssetID, String[] attributeIDs,
	                                    IListBasic[] values, boolean afterPublishWrite) throws AssetException, NoSuchFieldException {
		//Remove any indexes dependent on this attribute information.
		this.attrIndex.removeIndex(assetIDList,attributeIDs);
		//Delete inherited values and maps between asset and attribute.
		this.attrIndex.clearInheritedNativeAttributes(attributeIDs, parentAssetID);
		this.attrMap.deleteInheritedAttributes(attributeIDs, parentAssetID);
		//Now, reset all malleable attributes.
		if (values!=null)
		{
			this.attrMap.addInheritedAttributes(assetIDList,attributeIDs,parentAssetID);
			try {
				this.attrIndex.setInheritedAttributes(assetIDList, attributeIDs, values,
				                                      parentAssetID, afterPublishWrite);
			} catch (AssetException e) {
				//Outside a transaction block, undo the partial changes here.
				TransactionBlock block = TransactionBlockFct.getCurrentBlock();
				if (null == block) {
					int errno = csHandle.GetErrno();
					this.attrMap.deleteInheritedAttributes(attributeIDs, parentAssetID);
					this.attrIndex.buildIndex(assetIDList,attributeIDs);
					csHandle.SetErrno(errno);
				}
				throw e;
			}
		}
		//Rebuild all indexes with new information.
		try {
			this.attrIndex.buildIndex(assetIDList,attributeIDs);
		} catch (AssetException e) {
			//Outside a transaction block, undo the partial changes here.
			TransactionBlock block = TransactionBlockFct.getCurrentBlock();
			if (null == block) {
				int errno = csHandle.GetErrno();
				this.attrIndex.clearInheritedNativeAttributes(attributeIDs, parentAssetID);
				this.attrMap.deleteInheritedAttributes(attributeIDs, parentAssetID);
				csHandle.SetErrno(errno);
			}
			throw e;
		}
		//Fire event
      for (int i = 0; i < assetIDList.numRows(); i++) {
         // Rows are 1-based: i from 0 to numRows-1 visits rows 1 to numRows.
         assetIDList.moveTo(i + 1);
         this._fireChildrenChangedEvent(assetIDList.getValue("assetid"));
      }
	}

	/**
	 * Single-asset form of the list version above, with the same order of steps and the same
	 * handling of null values.
	 */
	public void setAttributesFromParent(String assetID, String parentAssetID, String[] attributeIDs,
	                                    IListBasic[] values, boolean afterPublishWrite) throws AssetException, NoSuchFieldException {
		//Remove any indexes dependent on this attribute information.
		this.attrIndex.removeIndex(assetID,attributeIDs);
		//Delete inherited values and maps between asset and attribute.
		this.attrIndex.clearInheritedNativeAttributes(assetID, attributeIDs, parentAssetID);
		this.attrMap.deleteInheritedAttributes(assetID, attributeIDs, parentAssetID);
		//Now, reset all malleable attributes.
		if (values!=null)
		{
			this.attrMap.addInheritedAttributes(assetID,attributeIDs,parentAssetID);
			try {
				this.attrIndex.setInheritedAttributes(assetID, attributeIDs, values,
				                                      parentAssetID, afterPublishWrite);
			} catch (AssetException e) {
				//Outside a transaction block, undo the partial changes here.
				TransactionBlock block = TransactionBlockFct.getCurrentBlock();
				if (null == block) {
					int errno = csHandle.GetErrno();
					this.attrMap.deleteInheritedAttributes(assetID, attributeIDs, parentAssetID);
					this.attrIndex.buildIndex(assetID, attributeIDs);
					csHandle.SetErrno(errno);
				}
				throw e;
			}
		}
		//Rebuild all indexes with new information.
		try {
			this.attrIndex.buildIndex(assetID,attributeIDs);
		} catch (AssetException e) {
			//Outside a transaction block, undo the partial changes here.
			TransactionBlock block = TransactionBlockFct.getCurrentBlock();
			if (null == block) {
				int errno = csHandle.GetErrno();
				this.attrIndex.clearInheritedNativeAttributes(assetID, attributeIDs, parentAssetID);
				this.attrMap.deleteInheritedAttributes(assetID, attributeIDs, parentAssetID);
				csHandle.SetErrno(errno);
			}
			throw e;
		}
		//Fire event
      _fireChildrenChangedEvent(assetID);
	}

	/**
	 * The asset-attribute map entry is re-added only when values has data. Null or empty values
	 * leave each asset with no inherited link for attributeID.
	 */
	public void setAttributeFromParent(IList assetIDList, String parentAssetID, String attributeID, IListBasic values)
	    throws AssetException, NoSuchFieldException {
		this.attrIndex.setAttributesFromParent(assetIDList,parentAssetID,attributeID,values);
		for (int i=0;assetIDList.moveToRow(3,i+1);i++)
		{
			String assetID=assetIDList.getValue("assetid");
			this.attrMap.deleteInheritedAttribute(assetID, attributeID, parentAssetID);
			if (values!=null && values.hasData())
				this.attrMap.addInheritedAttribute(assetID, attributeID, parentAssetID);
		//Fire event
			_fireChildrenChangedEvent(assetID);
		}
	}

	private class AssetListenerRegistry extends NameBasedPersistentListenerRegistry<AbstractAssetEventListener>
	{
		public AssetListenerRegistry()
		{
			super("AssetListener_reg");
		}
	}

   /**
    * Returns early when id is the asset whose save is in progress, as stored in
    * _CurrentSavingFlexAssetID_ by the create, write and remove paths, so an asset gets no extra
    * update event from its own save. Otherwise the event is queued only when a map is stored under
    * __ASSETEVENTSTOEXECUTE__. With no map, the event is dropped. The map is keyed by the event
    * id, so a later event under an equal key replaces an earlier one.
    */
   private void _fireChildrenChangedEvent(final String id) throws AssetException {
      //Don't fire when the current save matches the id.
      if (id.equals(csHandle.GetVar("_CurrentSavingFlexAssetID_")))
      {
         return;
      }
      AssetEvent e = new AssetEvent() {

         public ICS getICS() {
            return csHandle;
         }

         public AssetId getId() {
            // id must be a decimal number, or Long.parseLong throws NumberFormatException. getId
            // is already called when the event is put into the queue map.
            return new AssetIdImpl(getAssetTypeName(), Long.parseLong(id));
         }

         public OP_TYPE getOp() {
            return AssetEvent.OP_TYPE.UPDATE;
         }

         public boolean isPullMode() {
            return true;
         }
      };

      //Queue the event if a pending event map is present.
      if (null != csHandle.GetObj("__ASSETEVENTSTOEXECUTE__"))
      {
         ((HashMap) csHandle.GetObj("__ASSETEVENTSTOEXECUTE__")).put(e.getId(), e);
      }

   }

	public ITypedQueryList locateRecommendations(IQueryList assets, String relationTypeID) throws NoSuchFieldException, AssetException
	{
		return this.relMap.getUnion(relationTypeID,assets);
	}

	public String getParentType()
	{
		return this.groupType;
	}

	public IList getRootAssets(String site, String fieldName, String criteria) throws AssetException {
		return this.pgMgr.getRootAssets(site,this.assetPrimaryTableName,this.assetPrimaryTableName,"id",fieldName,criteria);
	}

	public int countRootAssets(String site, String fieldName, String criteria) throws AssetException {
		return this.pgMgr.countRootAssets(site,this.assetPrimaryTableName,this.assetPrimaryTableName,"id",fieldName,criteria);
	}

	public void getAssetDependencies(AssetList assetDeps,ComplexAsset ca) throws AssetException
	{
		//First, build up standard table/row based depenencies.
		super.getAssetDependencies(assetDeps,ca);
		//Handle any other code dependency specific to this asset's internal structure.
		FlexAssetInstance pgi=(FlexAssetInstance)ca;
		String templateID=pgi.getRenderTemplate();
		if (templateID!=null && templateID.length()!=0)  //A dependency on the template.
			ComplexAsset.addToDepList(this.csHandle, assetDeps, "Template", templateID, "E");
	}
	/* Clear the references held by this asset type to the given asset. */
	public void removeAssetDependency(String assetType, String assetID) throws AssetException
	{
		// These checks are independent rather than exclusive, so one type can clear several kinds
		// of reference. relMap and attribute references are cleared for every type.
		if(assetType.compareTo("AdvCols")==0)
		{
			this.relMap.clearRelationship(assetID);
		}
		if (assetType.compareTo(this.templateType)==0)
			this.ClearRows("SELECT id FROM "+this.assetPrimaryTableName+" WHERE "+this.typeColumn+"="+assetID,
			               this.typeColumn);
		if (assetType.equals("Template"))
			this.ClearRows("SELECT id FROM "+this.assetPrimaryTableName+" WHERE "+"renderid"+"="+assetID,
			               "renderid");
		this.relMap.clearAssetRef(assetType,assetID);
		this.attrIndex.clearNativeReferences(assetType,assetID);
		// clearReference is asked of every external attribute asset, not only those used by this
		// type.
		IList attrList=this.attr.getAllExternalAttributeAssets().getResults();
		try {
			for (int i=0;attrList.moveToRow(3,i+1);i++)
			{
				String attrID=attrList.getValue("assetid");
				this.attrIndex.clearReference(attrID, assetType, assetID);
			}
		} catch (NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field: "+e.getMessage());
		}
		super.removeAssetDependency(assetType, assetID);
	}

	/**
	 * Precedence is a non-empty renderid on the asset, then the render template of its flex
	 * template, then the superclass result. Returns null when OBJECTID is absent, no row is found,
	 * or no flex template is set.
	 */
	public String getTemplate(FTValList factors) throws AssetException
	{
		String assetID=factors.getValString("OBJECTID");

		if (assetID==null)  //No information about the asset.  Return nothing.
			return null;
		//Look up the linked template.
		IList results=this.QuerySQL("SELECT "+"renderid"+","+this.typeColumn+" FROM "+this.assetPrimaryTableName+" WHERE "+
		                            "id"+"="+quoteSQLString(assetID));
		if (!results.hasData())
			return null;
		try {
			results.moveToRow(0,0);
			//See if Render ID is filled in...
			String renderID=results.getValue("renderid");
			if (renderID!=null && renderID.length()!=0)
				return renderID;  //A direct link by this asset trumps any template based value.
			String templateID=results.getValue(this.typeColumn);
			if (templateID==null || templateID.length()==0)
				return null;  //No flex template set.
			String x=this.ptMgr.getRenderTemplate(templateID);
			if (x!=null)
				return x;
			//Can't find a template?  Fall back to the superclass.
			return super.getTemplate(factors);
		} catch (NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field: "+e.getMessage());
		}
	}

/* getSubtype() Returns the actual template name rather than its internal identifier.  */
	public String getSubtype(String templateid) throws AssetException {
		// Null or empty ids return null without a lookup.
		if(templateid!=null && templateid.length()!=0)
			return this.ptMgr.loadName(templateid);
		return null;
	}

/* getSubtypeID returns the template internal identifier, if supplied the template name. */
	public String getSubtypeID(String templateName) throws AssetException
	{
		if(templateName !=null && templateName.length()!=0)
			return this.ptMgr.loadType(templateName);
		return null;
	}

/**
 *  Returns information about the attributes of the given flex template.
 *  @param typeAssetID  Identifier of the flex template.
 *  @return Data structure containing attribute information for this template.
 */
	public IList getAttributeInfo(String typeAssetID) throws AssetException
	{
		return this.ptMgr.getAttributeInfo(typeAssetID);
	}

/**
 *  Returns information about the groups of the given flex template.
 *  @param typeAssetID  Identifier of the flex template.
 *  @return Data structure containing group information for this template.
 */
	public IList getGroupInfo(String typeAssetID) throws AssetException
	{
		return this.ptMgr.getGroupInfo(typeAssetID);
	}

/**
 *  Returns information about the derived attributes of the given flex template.
 *  @param typeAssetID  Identifier of the flex template.
 *  @return Data structure containing filter information for this template.
 */
	public IFilterInfo getDerivedInfo(String typeAssetID) throws AssetException
	{
		return this.ptMgr.getDerivedInfo(typeAssetID);
	}

	public void findFilterDependencies(String typeAssetID, IFilterDependencies deps)
	    throws AssetException
	{
		this.ptMgr.findFilterDependencies(this.assetPrimaryTableName, this.groupType, typeAssetID, deps);
	}

	/**
	 * Given the groups that are the parents of an asset, gather the subtypes of each of these parents.
	 * @param groupIDs List of group identifiers.
	 * @return IList Information about the types of the given groups.
	 */
	public IList getGroupTypes(IList groupIDs) throws AssetException, NoSuchFieldException
	{
		return this.pgMgr.getAssetTypes(groupIDs);
	}
	public boolean buildSearch(String optionalSubtype, SearchObject so
	                                 , String assetPrimaryAlias, String prefix, FTValList attributes, boolean excludeFlag
	                                 ) throws AssetException
	{
		if (!super.buildSearch(optionalSubtype, so, assetPrimaryAlias, prefix, attributes, excludeFlag))
			return false;
		return true;
	}

	public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException
	{
		IAssetTypeDescriptor rval=new FlexAssetTypeDescriptor(this.assetPrimaryTableName);
		rval.read(csHandle);
		return rval;
	}

	public void deleteAssetType() throws AssetException
	{  //Delete Asset type behaviors.
		super.deleteAssetType();
		//Remove the flex asset type registration.
		IFlexAssetTypeManager ftm=FlexTypeManagerFactory.getFlexAssetTypeManager(csHandle);
		ftm.remove(this.assetPrimaryTableName);
	}

/* Returns, for each non-voided asset of the given list, its type column value as parentid. */
	protected IList getDefinitions(String list) throws AssetException
	{
		// list goes into the IN clause as given, so it must already be a comma-separated list of
		// ids. Voided assets and assets with no flex template are left out.
		return this.QuerySQL("SELECT id AS assetid,"+this.typeColumn+" AS parentid FROM "+this.assetPrimaryTableName+" WHERE "+"status"+"<>"+quoteSQLString("VO")+" AND "+this.typeColumn+" IS NOT NULL AND id IN (" +
		                     list+
		                     ")");
	}

	public boolean refersTo(String assetType)
	{
		// filterType is optional and counts only when non-empty.
		if (assetType.equals(this.groupType))
			return true;
		if (assetType.equals(this.templateType))
			return true;
		if (assetType.equals(this.attributeType))
			return true;
		if (this.filterType!=null && this.filterType.length()>0 && assetType.equals(filterType))
			return true;
		return false;
	}

	public String[] getAssetTypesOnWhichIDepend() throws AssetException
	{ //Get any assets types that the primary loader of this asset type also requires prior to its installation.
		//We also require the group, template, attribute and filter types.
		String[] initialValue=super.getAssetTypesOnWhichIDepend();
		// The Hashtable drops duplicates between the superclass list and the related types. The
		// returned order follows Hashtable key order, not insertion order.
		Hashtable ht=new Hashtable();
		for (int i=0;i<initialValue.length;i++)
			ht.put(initialValue[i],initialValue[i]);
		ht.put(this.groupType,this.groupType);
		ht.put(this.templateType,this.templateType);
		ht.put(this.attributeType,this.attributeType);
		// The filter type is optional and is added only when non-empty.
		if (this.filterType!=null && this.filterType.length()>0)
			ht.put(this.filterType,this.filterType);
		String[] rval=new String[ht.size()];
		int i=0;
		Enumeration enoom=ht.keys();
		while (enoom.hasMoreElements())
		{
			rval[i++]=(String)enoom.nextElement();
		}

		return rval;
	}

   @Override
   protected List<AttributeDef> getAttributesDefinitions(String subType) throws AssetException {
      // The superclass may return null, in which case a new list is used so the renderid
      // definition can still be added.
      List<AttributeDef> ret = super.getAttributesDefinitions(subType);
      if (null == ret)
      {
         ret = new ArrayList<AttributeDef>();
      }
      List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
      try {
         attributeList.add(this._getRenderIdAttributeDef());
         ret.addAll(cloneAttributeDefList(attributeList));
         return ret;
      } catch (Exception ex)
      {
         throw new AssetException(ex);
      }
   }
   /**
    * Describes renderid as an editable metadata attribute referring to a Template with this asset
    * type as subtype, matching the descriptor set by inspect.
    */
   private AttributeDef _getRenderIdAttributeDef() {
      Map assetRefMap = new HashMap();
      assetRefMap.put("Template", this.assetPrimaryTableName);
      AttributeDefProperties props = new AttributeDefProperties();
      props.setAssetRef(assetRefMap);
      props.setEditable(true);
      AttributeDef attdef = new AttributeDefImpl("renderid", "", AttributeTypeEnum.ASSET, false);
      attdef.setIsMetadataAttribute(true);
      attdef.setProperties(props);
      return attdef;
   }
}

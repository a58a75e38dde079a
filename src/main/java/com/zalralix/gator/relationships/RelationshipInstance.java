package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.VisitorAssetInstance;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.IRelationshipInstance;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.site.Publication;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * RelationshipInstance is the concrete implementation of the complex
 * asset subtype for relationship recommender tasks.
 */
public class RelationshipInstance extends VisitorAssetInstance
	implements IRelationshipInstance {
        private static final long serialVersionUID = -7490560020733786240L;
        // Member Variables

	/*
	*	The order preference specifications.
	*/
	protected SortSpecsC sortSpecs = new SortSpecsC();

	/*
         * The manual recomendations list definition.
         */
	protected ManualRecsC manualRecs = new ManualRecsC();

	/*
	 * Asset types for recommendations to lookup.
	 */
	protected RecTypes recTypes = new RecTypes();

	/** The selection ruleset's mapData. */
	protected RulesetMap mapData = new RulesetMap();

	public RelationshipInstance(ICS ics,String typename)
	{
		this(ics, typename, null);
	}

	public RelationshipInstance(ICS ics,String typename, Long id)
	{
		super(ics,typename, id);
		// Initialize member variable here
		set(Schema.TEMPLATEID,"");
		set(Schema.SelectionStyle,"");
		initializeRuleset(Schema.SelectionRuleset);
		set(Schema.SelectionQuery,"");
		set(Schema.ElementAsset,"");
		set(Schema.Overrideable,"");
                set(Schema.MapStyle,"");
	}

	/*
	 *	Used either for rulesets or selection rulesets; this class
	 *	keeps a single map regardless of rulesetSchema.
	 */
	protected RulesetMap getRulesetMap(String rulesetSchema)
	{
		return mapData;
	}
	protected void setRulesetMap(String rulesetSchema, RulesetMap data)
	{
		mapData = data;
	}

        public RulesetMap getSelectionRulesetMap() {
                return mapData;
        }

        public void setSelectionRulesetMap(RulesetMap data) {
                mapData = data;
        }

        public void clearSelectionRulesetMap() {
                mapData.clearKeys();
        }

	/*
	 * Overrides AssetInstance.copyFixAssetData.
	 * @param ics    The ICS context.
	 * @param src    The original source (normally Master) ComplexAsset.
	 * @param replicate The Replication context.
	 */
	public void copyFixAssetData(ICS ics,ComplexAsset src, IReplicate replicate)
		throws AssetException
	{
		super.copyFixAssetData(ics,src,replicate);

		// src must be a RelationshipInstance, or this cast throws ClassCastException. The parent
		// copies first, and then each part fixes its own references for the replicate.
		RelationshipInstance ri = (RelationshipInstance) src;

		copyFixRuleset(ics,Schema.SelectionRuleset,ri,replicate);
		sortSpecs.copyFixData(ics,ri.sortSpecs,replicate);
		manualRecs.copyFixData(ics,ri.manualRecs,replicate);
		recTypes.copyFixData(ics,ri.recTypes,replicate);

		// The template id is mapped through the replicate, so the copy refers to the mapped
		// template and not the source's id.
		setRenderTemplate(mapAssetID("Template",ri.getRenderTemplate(),replicate));
	}

	/*
	 * Overrides AssetInstance.shareFixAssetData.
	 * @param ics    The ICS context.
	 * @param replicate The Replication context.
	 */
	public boolean shareFixAssetData(ICS ics,IReplicate replicate)
		throws AssetException
	{
		boolean rval = super.shareFixAssetData(ics,replicate);

		shareFixRuleset(ics,Schema.SelectionRuleset,replicate);
		sortSpecs.shareFixData(ics,replicate);
		manualRecs.shareFixData(ics,replicate);
		recTypes.shareFixData(ics,replicate);

		// The template reference is checked along with the other parts, but it does not affect the
		// returned value.
		checkAssetRef(ics,"Template",getRenderTemplate(),replicate);

		return rval;
	}

	// Member Access Methods

	public void setRecTypes(RecTypes  rt){
		recTypes = rt;
	}

	public RecTypes  getRecTypes(){
		return recTypes;
	}

      /*
       *      Serializes the RelationshipInstance object using the
       *      specified output stream.
       */
      public void serializeMe(ObjectOutputStream x) throws IOException
	  {
		super.serializeMe(x);
		serializeRuleset(Schema.SelectionRuleset, x);
		// Marker read back before the SortSpecsC object
		x.writeObject(new Boolean(true));
		// Write the SortSpecsC object
		sortSpecs.writeObject(x);

		// This marker plays the same role for manualRecs, against streams that hold a bare
		// ManualRecs object. The write order here must match the read order in deSerializeMe.
		x.writeObject(new Boolean(true));

		// Write the ManualRecsC object
		manualRecs.writeObject(x);

		// Write the RecTypes object
		recTypes.writeObject(x);
	}

       /*
        * Deserializes the RelationshipInstance object using the specified
        * input stream. <p>
        *
        * @param x The object input stream
        */
        public void deSerializeMe(ObjectInputStream x) throws Exception {
		super.deSerializeMe(x);
		deserializeRuleset(Schema.SelectionRuleset,x);
		// This is either an old SortSpecs object or the Boolean marker. Only in the marker case
		// does SortSpecsC read its own data from the stream.
		Object    o = x.readObject();


		if (o instanceof SortSpecs)
		{
			// Convert the old Sortspecs object to the a
			// new SortSpecsC object
			sortSpecs    = new SortSpecsC((SortSpecs)o);
		}
		else
		{
			// Read the SortSpecsC object from the stream
			sortSpecs	= new SortSpecsC(x);
		}

		// Read boolean/manualrecs
		o = x.readObject();

		if (o instanceof ManualRecs)
		{
			// Convert the old ManualRecs object to the a
			// new ManualRecsC object
			manualRecs    = new ManualRecsC((ManualRecs)o);
		}
		else
		{
			// Read the ManualRecsC object from the stream
			manualRecs	= new ManualRecsC(x);
		}

		// Try to read the RecTypes object; fall back to an empty one.
		try
		{
			recTypes = new RecTypes(x);
		}
		catch (Exception ex) {
			recTypes = new RecTypes();
		}
	}

	/*
	 * Specialized gather method.
	 * @param ics     The ICS (context) to source the properties from.
	 * @param sPrefix The prefix to place on the values fetched from ics.
	 * @param attrs   The list of attributes to include/exclude (null is all).
	 * @param excludeFlag When true the attrs is an exclude list.
	 */
	public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
        {
		super.gather(ics,sPrefix, excludeFlag, attrs);

		// For a prefix "ra", the lists are read from "ra:Sortorder" and "ra:Manualrecs". These are
		// the same names scatter registers.
		String fullPrefix = sPrefix + ":";

		recTypes.gather(ics,fullPrefix,excludeFlag,attrs);

		if (isAttrEnabled(attrs,excludeFlag,Schema.SortspecsPostfix))
		{
			IList l = ics.GetList(fullPrefix + Schema.SortspecsPostfix);

			// The list is reset before reading, so a missing list leaves it empty. When the
			// attribute is disabled, the current sortSpecs is kept.
			sortSpecs    = new SortSpecsC( );
			if (l != null)
			{
				try
				{
					sortSpecs.readList(l);
				}
				catch (java.lang.NoSuchFieldException ex)
				{
					; // Ignore, same as blank
				}
			}
		}

		if (isAttrEnabled(attrs,excludeFlag,Schema.ManualrecsPostfix))
		{
			IList l = ics.GetList(fullPrefix + Schema.ManualrecsPostfix);

			// The same reset applies here: a missing list empties manualRecs, and a disabled
			// attribute keeps it.
			manualRecs = new ManualRecsC( );
			if (l != null)
			{
				try
				{
					manualRecs.readList(l);
				}
				catch (java.lang.NoSuchFieldException ex)
				{
					; // Ignore, same as blank
				}
			}
		}

		gatherRuleset(ics,Schema.SelectionRuleset, fullPrefix, excludeFlag, attrs);
        }

	/*
	 * Specialized scatter method.
	 * @param ics     The ICS (context) to store the properties into.
	 * @param sPrefix The prefix to place on the values placed into ics.
	 * @param attrs   The list of attributes to include/exclude (null is all).
	 * @param excludeFlag When true the attrs is an exclude list.
	 */
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
	{
		super.scatter(ics,sPrefix,excludeFlag,attrs);

		String fullPrefix = sPrefix + ":";

		recTypes.scatter(ics,fullPrefix,excludeFlag,attrs);

		if (isAttrEnabled(attrs,excludeFlag,Schema.SortspecsPostfix)) {
			ics.RegisterList(fullPrefix + Schema.SortspecsPostfix,sortSpecs.getList());
		}

		if (isAttrEnabled(attrs,excludeFlag,Schema.ManualrecsPostfix)) {
			ics.RegisterList(fullPrefix + Schema.ManualrecsPostfix,manualRecs.getList());
		}

		scatterRuleset(ics,Schema.SelectionRuleset, fullPrefix, excludeFlag, attrs);
	}

	/**
	 * Returns true if the member may take the action specified on the
	 * field specified.  Fields that are not specified in this method
	 * are delegated through the asset instance and to the list manager
	 * for the field.
	 *
	 * @param ics The ICS context object.
	 * @param action The action being considered for the target.
	 * @param fieldName The field being acted upon.
	 * @param memberid The member subject of the action.
	 * @param replacingMember If this is a 'moveto' the member subject of the action.
	 * @return true if the member may take the action specified on the field specified.
	 */
	public boolean canTakeAction(ICS ics,String action,
		String fieldName,String memberid,String replacingMember)
	{
		if (fieldName.equals(Schema.ManualrecsPostfix))
			// Manualrecs
		{
			if (action.equals("remove"))
			{
				// if has children never clear
				if (manualRecs.nonEmptyBuckets())
				{
					return false;
				}
				return manualRecs.checkPresent(null,memberid);
			}
			else
				if (action.equals("moveto"))
			{
				// only allowed during child selection of manual
				// case.
				if (getSelectionStyle() != 1)
				{
					return false;
				}
				if (manualRecs.nonEmptyBuckets())
				{
					return false;
				}
				if (! manualRecs.checkPresent(null,memberid))
				{
					return false;
				}
				if (replacingMember == null)
				{
					// append to list
					return true;
				}
				if (! manualRecs.checkPresent(null,replacingMember))
				{
					return false;
				}
				return manualRecs.canMove(null,memberid,replacingMember);
			}
			else
				if (action.equals("change"))
			{
				// if has children never change
				if (manualRecs.nonEmptyBuckets())
				{
					return false;
				}
				// check for member presence
				return manualRecs.checkPresent(null,memberid);
			}
			else
				if (action.equals("add"))
			{
				// if has children never add
				if (manualRecs.nonEmptyBuckets())
				{
					return false;
				}
				return true;
			}
			else
			{
				return super.canTakeAction(ics,action,fieldName,memberid,replacingMember);
			}
		}
		else
		{
			return super.canTakeAction(ics,action,fieldName,memberid,replacingMember);
		}
	}

	/**
	 * Returns the asset types that may be added as children of the
	 * field specified.  Fields that are not specified in this method
	 * are delegated through the asset instance.
	 *
	 * @param ics The ICS context object.
	 * @param attributename The field being acted upon.
	 * @param pubid The ID of the publication this member will be published to.
	 * @return A list with an assettype column, or null.
	 */
	public IList legalChildTypes(ICS ics,String attributename,String pubid) throws AssetException
	{
		if (attributename.equals(Schema.ManualrecsPostfix))
		{
			// When all types are allowed, every asset type of the publication is offered. pubid
			// must be numeric, or new Long throws NumberFormatException. A publication that fails
			// to load gives null.
			if (isAll())
			{
				Publication x = Publication.Load(ics,new Long(pubid),null,false);
				if (x == null) return null;
				IList rval = ((Publication)x).Children(ics,"AssetType",
					null,null,null,"AssetType.assettype");
				return rval;
			}

			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			IAssetManager am;

			String[] assettypes = getAllAssetTypes();

			// The Hashtable removes duplicates, such as two types sharing one parent. Row order
			// follows the Hashtable, not the order of the asset types.
			Hashtable myHash = new Hashtable();

			// First, build the list of asset types.
			for (int i=0;i < assettypes.length;i++)
			{
				String assetType = assettypes[i];

				myHash.put(assetType,assetType);
				// With map type 0, a groupable type also admits its parent type. With map type 1,
				// the listed types are used unchanged.
				switch (getMaptype())
				{
					case 0:
					{
						// Need to expand any groupable assettype to include its parent.
						am = atm.locateAssetManager(assetType);

						if ((am != null) && (am instanceof IGroupableAssetManager))
						{
							String parentType = ((IGroupableAssetManager)am).getParentType();
							myHash.put(parentType,parentType);
						}
						break;
					}
					default:
					{
						// As is
					}
				}
			}

			// Now, build an IList using the list generated above.
			SingleStringList ssl = new SingleStringList(myHash.size(),"assettype");

			int i = 0;
			for (Enumeration elements = myHash.elements();elements.hasMoreElements();)
			{
				ssl.setRow(i,(String) elements.nextElement());
				i++;
			}
			return ssl;
		}
		else
		{
			return super.legalChildTypes(ics,attributename,pubid);
		}
	}

	/**
	 * Returns how recommended items reference groupby assets.
	 * @return 0 when the map style is unset, empty or "C", otherwise 1.
	 */
	public int getMaptype()
	{
		String x = get(Schema.MapStyle);
		return ((x == null) || (x.length() == 0) || x.equals("C")) ? 0 : 1;
	}

	/**
	 * Sets wether the recommended elements can reference groupby assets.
	 * @param value Legal values are 0 and 1.
	 */
	public void setMaptype(int value)
	{
		String x = null;
		// Any value other than 0 or 1 stores "U", which getMaptype reads back as 1.
		switch (value)
		{
			case 0:
			{
				x = "C";
				break;
			}
			case 1:
			{
				x = "N";
				break;
			}
			default:
			{
				x = "U";
				break;
			}
		}
		set(Schema.MapStyle,x);
	}
	/**
	 * Returns how overrideable the settings are.
	 * @return 0 when unset or "T", otherwise 1.
	 */
	public int getOverrideable()
	{
		String x = get(Schema.Overrideable);
		return ((x == null) || x.equals("T")) ? 0 : 1;
	}

	/**
	 * Sets how overrideable the settings are.
	 * @param value Legal values are 0 and 1.
	 */
	public void setOverrideable(int value)
	{
		String x = null;
		// Any value other than 0 or 1 stores "U", which getOverrideable reads back as 1.
		switch (value)
		{
			case 0:
			{
				x = "T";
				break;
			}
			case 1:
			{
				x = "F";
				break;
			}
			default:
			{
				x = "U";
				break;
			}
		}
		set(Schema.Overrideable,x);
	}

	/**
	 * Returns how this task selects elements.
	 * @return 0 (ruleset), 1 (manual) or 2 (query).
	 */
	public int getSelectionStyle() {
		String x = get(Schema.SelectionStyle);
		// Only "F" or null give 2 and only "R" gives 0. Every other value, including "H", "U" and
		// "", gives 1.
		if ((x == null) || (x.compareTo("F") == 0)) return 2;
		return (x.compareTo("R") == 0) ? 0 :
			1;
	}

	/**
	 * Sets how this task selects elements.
	 * @param method 0 (ruleset), 1 (manual) or 2 (query).
	 */
	public void setSelectionStyle(int method) {
		String x = null;
		// Any value outside 0 to 2 stores "U", which getSelectionStyle reads back as 1, the manual
		// style.
		switch(method)
		{
			case 1 :  x = "H";
				break;
			case 0 : x = "R";
				break;
			case 2 :   x = "F";
				break;
			default : x = "U";
				break;
		}
		set(Schema.SelectionStyle,x);
	}

	/**
	 * Returns the sort order specifications.
	 * @return IList object containing the sort order specifications.
	 */
	public IList getSortOrder() {
		return	sortSpecs.getList();
	}


	/**
	 * Sets the sort order specifications.
	 * @param sortCriteria IList object containing the
	 * specified sort order specs
	 * @exception NoSuchFieldException if key in sortCriteria
	 * not found
	 */
	public void setSortOrder(IList sortCriteria) throws java.lang.NoSuchFieldException
	{
		sortSpecs.readList(sortCriteria);
	}

	/**
	 * Stores the name of the ruleset used to select elements.
	 * @param ics the FutureTense context object reference.
	 * @param varName The name of the FutureTense variable
	 * to store the ruleset name.
	 */
	public void getSelectionRuleset(ICS ics,String varName) {
		getRuleset(ics,Schema.SelectionRuleset,varName);

	}

	/**
	 * Sets the name of ruleset to use to selecting elements.
	 * @param ics the FutureTense context object reference.
	 * @param varName The name of the FutureTense variable found in
	 * the CS context to to retrieve the value.
	 */
	public void setSelectionRuleset(ICS ics,String varName) {
		setRuleset(ics,Schema.SelectionRuleset, varName);
	}

	/**
	 * Sets the query string to use to select elements.
	 * @param queryString The string representing the query to use to select elements.
	 * @see #getSQLQueryString
	 */
	public void setSQLQueryString(String queryString) {
		set(Schema.SelectionQuery,queryString);
	}

	/**
	 * Gets the query string to use to select elements.
	 * @return A string actually containing the selection SQL query.
	 * @see #setSQLQueryString
	 */
	public String getSQLQueryString() 	{
		return	get(Schema.SelectionQuery);
	}

	/**
	 * Sets the function to use to query for a elements for an instance.
	 * @param elementID The ID of the element for the element.  This id
	 * is a standard asset reference in the format of AssetType:ID
	 */
	public void setElementAsset(String elementID) {
		set(Schema.ElementAsset,elementID);
	}

	/** Returns the element asset
	 */
	public String getElementAsset() {
		return get(Schema.ElementAsset);
	}

	/**
	 * returns the list of manual recommendations.
	 */
	public IList getManualRecommendations() {
		return	manualRecs.getList();
	}
	public void	setManualRecommendations(IList list) throws  java.lang.NoSuchFieldException {
		manualRecs.readList(list);
	}
	public void	clearManualRecommendations() {
		manualRecs.clear();
	}
	public IList	sortManualRecommendations(String bucket) {
		return	manualRecs.getSortedBucket(bucket);
	}

	public void	addManualRecommendation(String assetType,String assetID,double confidence,String bucket) {
		manualRecs.add(assetType,assetID,confidence,bucket);
	}

	public void	deleteManualRecommendation(String assetType,String assetID,String bucket)
	{
		manualRecs.delete(assetType,assetID,bucket);
	}

	/**    Sets the template asset ID.
	 *     @param templateID The getASSETID() of the template  AssetType:nnn.
	 */
	public void setRenderTemplate(String templateID) {
		set(Schema.TEMPLATEID,templateID);
	}


	/**    returns the template asset ID.
	 *     @return A string representing the templateID  AssetType:nnn.
	 */
	public String getRenderTemplate() {
		return	get(Schema.TEMPLATEID);
	}


	/*
	*	Notifies the instance that the specified member within the list
	*	named attributename will be replaced by the list provided.
	*/
	public void changeRef(ICS ics,String attributename,IList list) throws java.lang.NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
		{
			manualRecs.replace(list);
		}
		else
		{
			super.changeRef(ics,attributename,list);
		}
	}

	/*
	*	Notifies the instance that the members in list have been
	*	appended to the list named attributename.
	*/
	public void addMembers(ICS ics,String attributename,IList list) throws java.lang.NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
		{
			manualRecs.add(list);
		}
		else
		{
			super.addMembers(ics,attributename,list);
		}
	}

	/*
	*	Notifies the instance that the members in list have been
	*	removed from the list named attributename.
	*/
	public void removeMembers(ICS ics,String attributename,IList list) throws java.lang.NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
		{
			manualRecs.remove(list);
		}
		else
		{
			super.removeMembers(ics,attributename,list);
		}
	}

	/*
	*	Notifies the instance that the members of the list named
	*	attributename have been reordered.
	*/
	public void reorder(ICS ics,String attributename,IList list) throws java.lang.NoSuchFieldException {
		if (attributename.equals(Schema.ManualrecsPostfix))
		{
			manualRecs.reorder(list);
		}
		else
		{
			super.reorder(ics,attributename,list);
		}
	}

	/**
	 * Returns a String array that represents the asset types of the assets
	 * to use.
	 * @return A String array that represents the
	 * assettypes of the assets to use.
	 */
	public String[] getAllAssetTypes() {
		return	recTypes.getAllAssetTypes();
	}

	/**
	 * Adds the specified asset type to the queryable list.
	 */
	public void addAssetType(String assetType) {
		recTypes.addAssetType(assetType);
	}

	/**
	 * Removes the specified asset type from the queryable list.
	 */
	public void deleteAssetType(String assetType) {
		recTypes.deleteAssetType(assetType);
	}

	/**
	 * Removes all asset types from the queryable list.
	 */
	public void clearAssetTypes() {
		recTypes.clearAssetTypes();
	}

	/**
	 * Marks the asset as Unspecified for the asset types.
	 */
	public void setAll() {
		recTypes.setAll();
	}

	/**
	 * Returns true when the asset is marked as Unspecified for the asset types.
	 */
	public boolean isAll() {
		return	recTypes.isAll();
	}

	public boolean hasType(String type)
	{
		return recTypes.hasType(type);
	}
}

/*
 * Holds the data of a flex asset on top of VisitorAssetInstance: attribute values, parent groups
 * and relationships, each kept in a container keyed by filter id, plus one rating ruleset map.
 * gather reads all of these from ICS variables under a prefix, and scatter writes them back under
 * the same names. Both are driven by the attribute and group definitions and the per-filter
 * derived info that BaseFlexManager returns for the asset's template. Serialization writes the
 * parent data, the ruleset and then the three containers in a fixed order that deserialization
 * must mirror. Member-widget operations turn "Attribute_" field names into attribute ids through
 * an SQL lookup.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.attributes.ValueData;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BaseFlexInstance extends VisitorAssetInstance
{
	private static final long serialVersionUID = -7165150533231323085L;
	/**
	 * Attribute values keyed by filter id; the null filter holds the asset's own values and any
	 * other filter holds values derived for that filter.
	 */
	protected NewAttributesFolderC attributes;
	protected NewGroupsC groups;
	protected NewRelationshipsC relationships;
	/**
	 * The single ruleset map; getRulesetMap and setRulesetMap ignore the schema name, so every
	 * schema reads and replaces this same map.
	 */
	protected RulesetMap mapData;

	private static final Log log_asset=LogFactory.getLog("com.fatwire.logging.cs.xcelerate.asset");

	/**
	 * Key for short-lived FTValList objects used only to turn a byte array into an FTVAL: a blob
	 * is stored under this key and read straight back.
	 */
	protected static final String DOH="DOH!";

	/**
	 * These strings serve both as column names in IList rows and as suffixes of ICS variable
	 * names, so renaming one changes the variable layout that templates see.
	 */
	protected static final String VALUE			="value";
	protected static final String URLVALUE	="urlvalue";
	protected static final String FILE			="file";
	protected static final String ASSETID		="assetid";
	protected static final String RELATIONSHIPID ="relationshipid";
	protected static final String CONFIDENCE	="confidence";
	protected static final String ASSETTYPE		="assettype";
	protected static final String ORDINAL		="ordinal";
	protected static final String DATA			="data";


	public BaseFlexInstance(ICS ics, String typename)
	{
		// A null id is passed through to the three-argument constructor.
		this(ics, typename, null);
	}

	public BaseFlexInstance(ICS ics, String typename, Long id)
	{
		super(ics, typename, id);
		// All containers start empty and mapData starts as a fresh map; the same "ruleset" schema
		// name is used by every ruleset call in this class.
		attributes=new NewAttributesFolderC();
		groups=new NewGroupsC();
		relationships=new NewRelationshipsC();
		mapData=new RulesetMap();

		initializeRuleset("ruleset");
	}

	@Override
	protected RulesetMap getRulesetMap(String rulesetSchema)
	{
		return mapData;
	}

	@Override
	protected void setRulesetMap(String rulesetSchema, RulesetMap data)
	{
		mapData = data;
	}

	/**
	 * From a scatter template, we need to know which keys are set in this ruleset...
	 */

	public RulesetMap getRatingRulesetMap()
	{
		return mapData;
	}

	public void setRatingRulesetMap(RulesetMap map)
	{
		mapData=map;
	}

	public void clearRatingRulesetMap()
	{
		// Clears keys in place, so any caller holding this map sees the change; if
		// setRatingRulesetMap was given null, this call throws a NullPointerException.
		mapData.clearKeys();
	}

	/**
	* Take another instance, and copy relevant data to this instance.
	* @param ics
	* @param src
	* @param replicate
	*/
	@Override
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException
	{
		// The parent class copies first; the cast then requires src to be a BaseFlexInstance, and
		// a ClassCastException is thrown otherwise. The group and filter types passed on come from
		// the source's manager, not this instance's.
		super.copyFixAssetData(ics, src, replicate);
		BaseFlexInstance srcdef=(BaseFlexInstance)src;
		BaseFlexManager srcmgr=(BaseFlexManager)srcdef.assetManager;
		attributes.copyFixData(ics, srcdef.attributes, srcmgr, replicate);
		groups.copyFixData(ics, srcdef.groups, srcmgr.getGroupType(), srcmgr.getFilterType(), replicate);
		relationships.copyFixData(ics, srcdef.relationships, srcmgr.getFilterType(), replicate);
		copyFixRuleset(ics, "ruleset", srcdef, replicate);
	}

	/**
	* Fix up the shared data of this instance for replication.
	* @param ics
	* @param replicate
	*/
	@Override
	public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
	{
		// The returned flag comes from the parent call alone; the container and ruleset fix-ups
		// run after it for their side effects.
		boolean rval = super.shareFixAssetData(ics,replicate);
		BaseFlexManager srcmgr=(BaseFlexManager)assetManager;
		attributes.shareFixData(ics, srcmgr, replicate);
		groups.shareFixData(ics, srcmgr.getGroupType(), srcmgr.getFilterType(), replicate);
		relationships.shareFixData(ics, srcmgr.getFilterType(), replicate);
		shareFixRuleset(ics, "ruleset", replicate);
		return rval;
	}

	/**
	 * Write order is parent data, ruleset, then a Boolean marker before each of attributes, groups
	 * and relationships. deSerializeMe must read in exactly this order, and both calls must be
	 * given the same fileNameOnly flag because only the attribute section uses it.
	 */
	public void serializeMe(ObjectOutputStream out, boolean fileNameOnly)
		throws IOException
	{
		super.serializeMe(out);
		serializeRuleset("ruleset", out);
		// The marker is not one of the legacy container classes, so on read it sends deSerializeMe
		// into the branch that builds the container from the rest of the stream.
		out.writeObject(new Boolean(true));
		attributes.writeObject(out, fileNameOnly);
		out.writeObject(new Boolean(true));
		groups.writeObject(out);
		out.writeObject(new Boolean(true));
		relationships.writeObject(out);
	}

	/**
	 * Reads each section slot as one object first. Older streams hold a whole container object of
	 * a legacy class there, which is wrapped in the current class. Newer streams hold the Boolean
	 * marker, which falls to the else branch and reads the new format.
	 */
	public void deSerializeMe(ObjectInputStream in, boolean fileNameOnly)
		throws Exception
	{
		super.deSerializeMe(in);
		deserializeRuleset("ruleset", in);
		// Example: a legacy stream with an AttributesFolder object here is wrapped by
		// NewAttributesFolderC(AttributesFolder), while a current stream yields Boolean(true) and
		// the constructor then reads the attribute data that follows.
		Object attrObject=in.readObject();
		if (attrObject instanceof Attributes)
			attributes= new NewAttributesFolderC((Attributes) attrObject);
		else if (attrObject instanceof NewAttributes)
			attributes= new NewAttributesFolderC((NewAttributes) attrObject);
		else if (attrObject instanceof AttributesFolder)
			attributes= new NewAttributesFolderC((AttributesFolder) attrObject);
		else if (attrObject instanceof NewAttributesFolder)
			attributes= new NewAttributesFolderC((NewAttributesFolder) attrObject);
		else
			attributes= new NewAttributesFolderC(in, fileNameOnly);

		// The same legacy-or-marker choice is made for groups; this read must come after the
		// attribute section has been fully consumed.
		Object groupObject=in.readObject();
		if (groupObject instanceof Groups)
			groups= new NewGroupsC((Groups) groupObject);
		else if (groupObject instanceof NewGroups)
			groups= new NewGroupsC((NewGroups) groupObject);
		else
			groups= new NewGroupsC(in);

		// The relationships slot is last; a mismatch in earlier sections leaves the stream
		// misaligned here.
		Object relObject=in.readObject();
		if (relObject instanceof Relationships)
			relationships= new NewRelationshipsC((Relationships) relObject);
		else if (relObject instanceof NewRelationships)
			relationships= new NewRelationshipsC((NewRelationships) relObject);
		else
			relationships= new NewRelationshipsC(in);
	}

	/**
	 * Identical to the two-argument form except that the attributes are written without the
	 * fileNameOnly flag; pair it with the one-argument deSerializeMe.
	 */
	@Override
	public void serializeMe(ObjectOutputStream out)
		throws IOException
	{
		super.serializeMe(out);
		serializeRuleset("ruleset", out);
		out.writeObject(new Boolean(true));
		attributes.writeObject(out);
		out.writeObject(new Boolean(true));
		groups.writeObject(out);
		out.writeObject(new Boolean(true));
		relationships.writeObject(out);
	}

	@Override
	public void deSerializeMe(ObjectInputStream in)
		throws Exception
	{
		// Mirrors the one-argument serializeMe; the attribute else branch uses the stream-only
		// constructor.
		super.deSerializeMe(in);
		deserializeRuleset("ruleset", in);
		Object attrObject=in.readObject();
		if (attrObject instanceof Attributes)
			attributes= new NewAttributesFolderC((Attributes) attrObject);
		else if (attrObject instanceof NewAttributes)
			attributes= new NewAttributesFolderC((NewAttributes) attrObject);
		else if (attrObject instanceof AttributesFolder)
			attributes= new NewAttributesFolderC((AttributesFolder) attrObject);
		else if (attrObject instanceof NewAttributesFolder)
			attributes= new NewAttributesFolderC((NewAttributesFolder) attrObject);
		else
			attributes= new NewAttributesFolderC(in);

		Object groupObject=in.readObject();
		if (groupObject instanceof Groups)
			groups= new NewGroupsC((Groups) groupObject);
		else if (groupObject instanceof NewGroups)
			groups= new NewGroupsC((NewGroups) groupObject);
		else
			groups= new NewGroupsC(in);

		Object relObject=in.readObject();
		if (relObject instanceof Relationships)
			relationships= new NewRelationshipsC((Relationships) relObject);
		else if (relObject instanceof NewRelationships)
			relationships= new NewRelationshipsC((NewRelationships) relObject);
		else
			relationships= new NewRelationshipsC(in);
	}

	/**
	 * Use this only as a la carte method of updating the groups data for an asset
	 */
	private void gatherArrayGroup(ICS ics,String prefix,String filter) throws NumberFormatException
	{
		// Array layout: the count is in "P:Total" and entry i in "P:i". Example: prefix
		// "a:Group_Cat" with Total "2" reads "a:Group_Cat:0" and "a:Group_Cat:1". A missing or
		// non-numeric Total makes parseInt throw NumberFormatException.
		prefix+=":";
		int count=Integer.parseInt(ics.GetVar(prefix+"Total"));
		for(int i = 0; i < count; i++)
			gatherGroupInstance(ics,prefix+i,filter);
	}

	/**
	 * Use this only as a la carte method of updating the groups data for an asset
	 */
	private void gatherScalarGroup(ICS ics,String prefix,String filter)
	{
		gatherGroupInstance(ics,prefix,filter);
	}

	/**
	 * Use this only as a la carte method of updating the groups data for an asset
	 */
	private void gatherGroupInstance(ICS ics,String prefix,String filter)
	{
		// A missing or empty variable adds nothing, so blank form rows do not create parent ids.
		String groupid=ics.GetVar(prefix);
		if((groupid==null)||(groupid.length()==0))return;
		groups.addID(filter,groupid);
	}

	/**
	 * Use this only as a la carte method of updating the attributes data for an asset
	 * @param prefix java.lang.String
	 */
	private void gatherArrayAttribute(ICS ics,String prefix,String attrid,ValueData vd, String filter) throws NumberFormatException
	{
		// Uses the same "P:Total" and "P:i" layout as groups. Types 7 and 9 mark the item as
		// file-valued. The result of each gatherAttributeInstance call is ignored here, so a
		// missing entry still adds an empty value, and the finished item replaces the stored
		// attribute.
		prefix+=":";
		int count=Integer.parseInt(ics.GetVar(prefix+"Total"));
		int type=vd.getType();
		NewAttributeItemFolderC item =
			new NewAttributeItemFolderC(attrid,filter,count,((type==7)||(type==9)));
		for(int i = 0; i < count; i++)
			gatherAttributeInstance(ics,prefix+i,item,i,vd);
		attributes.setAttribute(item);
	}

	/**
	 * Use this only as a la carte method of updating the attributes data for an asset
	 * @param prefix java.lang.String
	 */
	 private void gatherScalarAttribute(ICS ics,String prefix,String attrid, ValueData vd, String filter)
	 {
		// A scalar holds one value at index 0. When the value is not found, the attribute is
		// deleted from the filter instead of being stored as empty.
		int type=vd.getType();
		NewAttributeItemFolderC item =
			new NewAttributeItemFolderC(attrid,filter,1,((type==7)||(type==9)));
		if (gatherAttributeInstance(ics,prefix,item,0,vd))
			attributes.setAttribute(item);
		else
			// Ensure that deletions are actually propagated to the parent
			attributes.delete(filter,attrid);
	}

	private boolean gatherAttributeInstance(ICS ics,String prefix,NewAttributeItemFolderC item,int index,ValueData vd)
	{
		// With ordinals, P is extended to "P:"; the ordinal is read from "P:ordinal" and the value
		// from "P:data". Without ordinals the value is read from P itself and the ordinal is "". A
		// missing ordinal also becomes "".
		boolean useOrdinals = vd.useOrdinals();
		String ordinalvalue = null;
		if (useOrdinals)
		{
			prefix+=":";
			ordinalvalue = ics.GetVar(prefix+ORDINAL);
			if (ordinalvalue == null)
				ordinalvalue = "";
			return gatherBaseAttributeInstance(ics,prefix+DATA,item,index,vd,ordinalvalue);
		}
		else
		{
			ordinalvalue = "";
			return gatherBaseAttributeInstance(ics,prefix,item,index,vd,ordinalvalue);
		}
	}

	private boolean gatherBaseAttributeInstance(ICS ics,String prefix,NewAttributeItemFolderC item,int index,ValueData vd,String ordinalvalue)
	{
		String strvalue;
		boolean foundData = true;
		int type=vd.getType();
		FTVAL filevalue;
		String foldervalue;

		// Types 1 to 6 read a plain string. Types 7 and 9 read a file name, folder and uploaded
		// bytes, and type 8 reads an id string. Any other type adds nothing and still reports
		// found.
		switch (type)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			  // A missing variable still adds an empty string, but the false result lets the
			  // scalar path delete the attribute.
			  strvalue = ics.GetVar(prefix);
				if (strvalue == null)
				{
					strvalue = "";
					foundData = false;
				}
			  item.addValue(strvalue,ordinalvalue);
				break;
			case 7:
			case 9:
				// If a "_DEL_" variable is present, no value is added and foundData stays true;
				// the scalar caller then stores an item with no values.
				if (ics.GetVar("_DEL_"+prefix) != null)
					break;
				strvalue = ics.GetVar(prefix+"_file");
				if (strvalue == null)
					strvalue = "";

				foldervalue = ics.GetVar(prefix+"_folder");
				if (foldervalue == null)
					foldervalue = "";

				// The bytes come from the CGI data under P, while the file name and folder come
				// from the "_file" and "_folder" variables.
				filevalue = ics.GetCgi(prefix);
				// With no upload, an empty blob is built so the item always receives an FTVAL; the
				// false result still marks the value as not found.
				if (filevalue == null)
				{
					foundData = false;
					FTValList list = new FTValList();
					list.setValBLOB(DOH,new byte[0]);
					filevalue = list.getVal(DOH);
				}
			  item.addValue(strvalue,ordinalvalue,filevalue,foldervalue);
				break;
			case 8:	// Asset
				strvalue = ics.GetVar(prefix);
				if (strvalue == null)
				{
					strvalue = "";
					foundData = false;
				}
			  item.addValue(strvalue,ordinalvalue);
				break;
		}
		return foundData;
	}

	/**
	 * We gather out of the array, using the prefix provided.
	 * @param prefix java.lang.String
	 */
	private void gatherMetaAttribute(ICS ics,String prefix,String attrid,ValueData vd, String filter) throws NumberFormatException
	{
		if (vd.isMultiple())
			gatherArrayAttribute(ics,prefix,attrid,vd,filter);
		else
			gatherScalarAttribute(ics,prefix,attrid,vd,filter);
	}

	/**
	 * We gather out of the array, using the prefix provided.
	 * @param prefix java.lang.String
	 */
	private void gatherMetaGroup(
		ICS ics,String prefix,String groupTypeID,boolean isMultiple,
		Hashtable groupTypeHash,String filter) throws NumberFormatException
	{
		// Before the form is read, every current parent of this group type is removed from the
		// filter, so a group the user deselected does not survive. Parents of other group types
		// are left untouched. The Vector comes from the type table that gatherGroups builds.
		Vector v=(Vector)groupTypeHash.get(groupTypeID);
		if (v!=null){
			int i=0;
			while (i<v.size()){
				String groupID=(String)v.elementAt(i++);
				// Drop all existing parents of this group type before re-reading them
				groups.deleteID(filter,groupID);
			}
		}
		if (isMultiple)
			gatherArrayGroup(ics,prefix,filter);
		else
			gatherScalarGroup(ics,prefix,filter);
	}

	// This method adds attributes to the model instance, from the "args" taken
	// from a FlexInsert command. Handles the case of n-dimensional vs scalar
	// values properly.
	protected void gatherAttributes(IList allAttributes,ICS ics,String fullPrefix,boolean excludeFlag,
								FTValList attrs,String attrPrefix,String filter)
	throws NoSuchFieldException
	{
		// Rows are visited from 1 upward until moveToRow reports no further row; an empty list
		// does nothing.
		for(int i=0;allAttributes.moveToRow(3,i+1);i++)
		{
			String attrid=allAttributes.getValue(ASSETID);
			String attrname=allAttributes.getValue("name");
			// Example: attrPrefix "Attribute_" and name "Color" give "Attribute_Color", so with
			// fullPrefix "a:" the variable read is "a:Attribute_Color". isAttrEnabled decides,
			// from attrs and excludeFlag, whether this name takes part.
			String metaName=attrPrefix+attrname;
			if (!isAttrEnabled(attrs,excludeFlag,metaName)) continue;
			// ValueData is built from the definition row, and its type and multiplicity drive the
			// gather switches.
			ValueData vd = new ValueData(attrid, allAttributes.getValue("type"),
				allAttributes.getValue("externalid"),
				allAttributes.getValue("externaltable"),
				allAttributes.getValue("externalcolumn"),
				allAttributes.getValue("storage"),
				allAttributes.getValue("editing"),
				allAttributes.getValue("valuestyle"),
				allAttributes.getValue("upload"),
				allAttributes.getValue("assettypename"),
				allAttributes.getValue("enginename"),
				allAttributes.getValue("charsetname"),
				allAttributes.getValue("contenttype"),
				allAttributes.getValue("diffmethod"),
				allAttributes.getValue("diffconv"),
				allAttributes.getValue("diffpres"),
				allAttributes.getValue("searchconv"),
				allAttributes.getValue("embedtype"),
				allAttributes.getValue("deptype"));
			gatherMetaAttribute(ics, fullPrefix+metaName, attrid, vd, filter);
		}
	}

	// This method adds child groups to the model instance, from the "args" taken
	// from a FlexInsert command. Handles the case of n-dimensional vs scalar
	// values properly.
	protected void gatherGroups(IList allNewGroups, ICS ics,
					String fullPrefix, boolean excludeFlag, FTValList attrs, String groupPrefix, String filter)
	throws NoSuchFieldException, AssetException
	{
		// Werk up the group table
		IList groupIDList=groups.getIDs(filter);
		// Builds a table from group type id to a Vector of the parent ids currently held under
		// this filter, so gatherMetaGroup can clear the parents type by type.
		IList groupTypesList=((BaseFlexManager)assetManager).getGroupTypes(groupIDList);
		int i=0;
		Hashtable groupTypeHash=new Hashtable();
		while(groupTypesList.moveToRow(3,i+1)){
			String groupid=groupTypesList.getValue(ASSETID);
			String grouptypeid=groupTypesList.getValue("typeid");
			Vector groupList=(Vector)groupTypeHash.get(grouptypeid);
			if (groupList==null){
				groupList=new Vector();
				groupTypeHash.put(grouptypeid,groupList);
			}
			groupList.addElement(groupid);
			i++;
		}

		i=0;
		// In these rows the assetid column is the group type id, and a "multiple" value of "T"
		// selects the array layout.
		while(allNewGroups.moveToRow(3,i+1)){
			String typeid=allNewGroups.getValue(ASSETID);
			String groupname=allNewGroups.getValue("name");
			String metaName=groupPrefix+groupname;
			if (isAttrEnabled(attrs,excludeFlag,metaName)) {
				String multiple=allNewGroups.getValue("multiple");
				boolean isMultiple=multiple.equals("T");
				gatherMetaGroup(ics,fullPrefix+metaName,typeid,isMultiple,groupTypeHash,filter);
			}
			i++;
		}
	}

	private void gatherMetaReco(ICS ics,String metaName,String recoID,String filter)
	{
		// Clear the relationship before setting it up
		relationships.clear(filter,recoID);

		String newMeta=metaName+":";
		String countVar;
		int count=0;
		try {
			countVar=ics.GetVar(newMeta+"Total");
			if(countVar!=null) count=Integer.parseInt(countVar);
		} catch(NumberFormatException e){}
		for(int i=0;i<count;i++)
		{
			String arrayName=newMeta+i;
			// Entry i is read from "M:i:asset", "M:i:asset_type" and "M:i:confidence". A missing
			// or non-numeric confidence stays 0.0.
			String assetID=ics.GetVar(arrayName+":"+"asset");
			String assetType=ics.GetVar(arrayName+":"+"asset_type");
			String confidence=ics.GetVar(arrayName+":"+CONFIDENCE);
			double conf=0.0;
			if (confidence!=null)
			try { conf=Double.valueOf(confidence); } catch(NumberFormatException e){}
			relationships.add(filter,recoID,assetType,assetID,conf);
		}
	}

	protected void gatherRelationships(IList allRelationships,ICS ics,String fullPrefix,boolean excludeFlag,
								FTValList attrs,String recoPrefix,String filter)
	throws NoSuchFieldException, AssetException
	{
		// Each enabled relationship definition is gathered under recoPrefix plus its name.
		for(int i=0;allRelationships.moveToRow(3,i+1);i++)
		{
			String recoID=allRelationships.getValue(ASSETID);
			String recoName=allRelationships.getValue("name");
			String metaName=recoPrefix+recoName;
			if (!isAttrEnabled(attrs,excludeFlag,metaName)) continue;
			gatherMetaReco(ics, fullPrefix+metaName, recoID, filter);
		}
	}

	/**
	 * Use this only as a la carte method of updating the groups data for an asset
	 */
	private void scatterArrayGroup(ICS ics,String prefix,String grouptypeid,Hashtable grouptypetable)
	{
		// Total is always written, as "0" when this type has no parents, so templates can loop
		// without a guard.
		Vector v=(Vector)grouptypetable.get(grouptypeid); int count=0;
		if (v!=null) count=v.size();
		prefix+=":";
		ics.SetVar(prefix+"Total",Integer.toString(count));
		for (int i = 0; i < count; i++)
			scatterGroupInstance(ics,prefix+i,v,i);
	}

	/**
	 * Use this only as a la carte method of updating the groups data for an asset
	 */
	private void scatterScalarGroup(ICS ics,String prefix,String grouptypeid,Hashtable grouptypetable)
	{
		Vector v=(Vector)grouptypetable.get(grouptypeid);
		// For a scalar group with no parent of this type, no variable is written.
		if ((v==null)||(v.size()==0)) return;
		scatterGroupInstance(ics,prefix,v,0);
	}

	/**
	 * Use this only as a la carte method of updating the groups data for an asset
	 */
	private void scatterGroupInstance(ICS ics,String prefix,Vector v,int index)
	{
		String groupid=(String)v.elementAt(index);
		ics.SetVar(prefix,groupid);
		// The "_type" companion variable holds the manager's group asset type for every entry.
		ics.SetVar(prefix+"_type",((BaseFlexManager)assetManager).getGroupType());
	}

	// Use this only as a la carte method of updating the attributes data for an asset
	private void scatterArrayAttribute(ICS ics,String prefix,String attrid,ValueData vd, String filter)
	{
		// A missing item gives count 0, so only "P:Total" = "0" is written.
		NewAttributeItemFolderC item=attributes.getAttribute(filter,attrid);

		int count=0;
		if (item!=null) count=item.countValues();
		prefix+=":";

		ics.SetVar(prefix+"Total",Integer.toString(count));
		for (int i = 0; i < count; i++)
			scatterAttributeInstance(ics,prefix+i,item,i,vd);
	}

	// Use this only as a la carte method of updating the attributes data for an asset
	private void scatterScalarAttribute(ICS ics,String prefix,String attrid,ValueData vd, String filter)
	{
		vd.getType();
		NewAttributeItemFolderC item=attributes.getAttribute(filter,attrid);
		if (item!=null)
		{
			// An empty item is treated as absent, and nothing is written, so an existing variable
			// under P stays unchanged.
			if (item.countValues()==0) item=null;
		}
		if (item!=null)
		{
			scatterAttributeInstance(ics,prefix,item,0,vd);
		}
	}

	private void scatterAttributeInstance(ICS ics,String prefix,NewAttributeItemFolderC item,int index,ValueData vd)
	{
		// Writes the same layout that gather reads: "P:ordinal" and "P:data" with ordinals, P
		// alone without. A null item gives an empty ordinal.
		boolean useOrdinals = vd.useOrdinals();
		String ordinalvalue;
		if (useOrdinals)
		{
			prefix+=":";
			if (item==null)
				ordinalvalue = "";
			else
				ordinalvalue = item.getOrdinalValue(index);
			ics.SetVar(prefix+ORDINAL,ordinalvalue);
			scatterBaseAttributeInstance(ics, prefix+DATA, item, index, vd);
		}
		else
		{
			scatterBaseAttributeInstance(ics, prefix, item, index, vd);
		}
	}

	// Use this only as a la carte method of updating the attributes data for an asset
	private void scatterBaseAttributeInstance(ICS ics,String prefix,NewAttributeItemFolderC item,int index,ValueData vd)
	{
		// Each type writes the stored string at index; with a null item it writes a per-type
		// default instead, such as "0.00" for type 4 or "" for types 1 and 6.
		int type=vd.getType();
		switch(type) {
		case 4:
			if(item==null) ics.SetVar(prefix,"0.00");
			else ics.SetVar(prefix,item.getStringValue(index));
			break;
		case 3:
			if(item==null) ics.SetVar(prefix,"0");
			else ics.SetVar(prefix,item.getStringValue(index));
			break;
		case 5:
			if(item==null) ics.SetVar(prefix,"0");
			else ics.SetVar(prefix,item.getStringValue(index));
			break;
		case 1:
		case 6:
			if(item==null) ics.SetVar(prefix,"");
			else ics.SetVar(prefix,item.getStringValue(index));
			break;
		case 2:
			if(item==null) ics.SetVar(prefix,"0");
			else ics.SetVar(prefix,item.getStringValue(index));
			break;
		case 7:
		case 9:
			if(item==null) {
				ics.SetVar(prefix+"_file","");
				ics.SetVar(prefix+"_folder","");
				FTValList list = new FTValList();
				// Builds an empty byte value under the DOH key so the file variable holds an FTVAL
				// rather than nothing.
				list.setVal(DOH, 65, new byte[0]);
				ics.SetVar(prefix,list.getVal(DOH));
			} else {
				// File types write three variables: the stored name to "_file", the folder to
				// "_folder" and the bytes to P itself, the same names gather reads back.
				ics.SetVar(prefix+"_file",item.getStringValue(index));
				ics.SetVar(prefix+"_folder",item.getFolderValue(index));
				ics.SetVar(prefix,item.getFileValue(index));
			}
			break;
		case 8:
			if(item==null) {
				ics.SetVar(prefix,"");
				ics.SetVar(prefix+"_type","");
			} else {
				ics.SetVar(prefix,item.getStringValue(index));
				// The "_type" value comes from the attribute definition in ValueData, not from the
				// stored item.
				ics.SetVar(prefix+"_type",vd.getAssetType());
			}
			break;
		default: // Shouldn't get here!
			break;
		}
	}

	// We scatter into the array, using the prefix provided.
	private void scatterMetaAttribute(ICS ics,String prefix,String attrid,ValueData vd, String filter)
		throws NumberFormatException
	{
		// ValueData.isMultiple chooses the array layout with a Total count or the single-variable
		// layout.
		if (vd.isMultiple())
			scatterArrayAttribute(ics,prefix,attrid,vd,filter);
		else
			scatterScalarAttribute(ics,prefix,attrid,vd,filter);
	}

	// We scatter into the array, using the prefix provided.
	private void scatterMetaGroup(ICS ics,String prefix,String grouptypeid,
		boolean isMultiple,Hashtable grouptypetable)
		throws NumberFormatException
	{
		if (isMultiple)
			scatterArrayGroup(ics,prefix,grouptypeid,grouptypetable);
		else
			scatterScalarGroup(ics,prefix,grouptypeid,grouptypetable);
	}

	// This method writes the attribute values of the model instance out to
	// variables. Handles the case of n-dimensional vs scalar values properly.
	protected void scatterAttributes(IList allAttributes,ICS ics,String fullPrefix,
								boolean excludeFlag,FTValList attrs,String attrPrefix,String filter)
	throws NoSuchFieldException
	{
		// This loop mirrors gatherAttributes, so the same definition rows yield the same variable
		// names in both directions.
		for(int i=0;allAttributes.moveToRow(3,i+1);i++)
		{
			String attrid=allAttributes.getValue(ASSETID);
			String attrname=allAttributes.getValue("name");
			String metaName=attrPrefix+attrname;
			if (!isAttrEnabled(attrs,excludeFlag,metaName)) continue;
			ValueData vd = new ValueData(attrid, allAttributes.getValue("type"),
				allAttributes.getValue("externalid"),
				allAttributes.getValue("externaltable"),
				allAttributes.getValue("externalcolumn"),
				allAttributes.getValue("storage"),
				allAttributes.getValue("editing"),
				allAttributes.getValue("valuestyle"),
				allAttributes.getValue("upload"),
				allAttributes.getValue("assettypename"),
				allAttributes.getValue("enginename"),
				allAttributes.getValue("charsetname"),
				allAttributes.getValue("contenttype"),
				allAttributes.getValue("diffmethod"),
				allAttributes.getValue("diffconv"),
				allAttributes.getValue("diffpres"),
				allAttributes.getValue("searchconv"),
				allAttributes.getValue("embedtype"),
				allAttributes.getValue("deptype"));
			scatterMetaAttribute(ics,fullPrefix+metaName,attrid,vd,filter);
		}
	}

	// This method writes the parent groups of the model instance out to
	// variables. Handles the case of n-dimensional vs scalar values properly.
	protected void scatterGroups(IList allNewGroups, ICS ics, String fullPrefix, boolean excludeFlag,
			FTValList attrs, String groupPrefix, String filter)
	throws NoSuchFieldException, AssetException
	{
		// Werk up the group table
		IList groupIDList=groups.getIDs(filter);
		// Builds the same group type table as gatherGroups; scatterArrayGroup and
		// scatterScalarGroup look parents up in it by type.
		IList groupTypesList=((BaseFlexManager)assetManager).getGroupTypes(groupIDList);
		int i=0;
		Hashtable groupTypeHash=new Hashtable();
		while(groupTypesList.moveToRow(3,i+1)){
			String groupid=groupTypesList.getValue(ASSETID);
			String grouptypeid=groupTypesList.getValue("typeid");
			Vector groupList=(Vector)groupTypeHash.get(grouptypeid);
			if (groupList==null){
				groupList=new Vector();
				groupTypeHash.put(grouptypeid,groupList);
			}
			groupList.addElement(groupid);
			i++;
		}

		i=0;
		while(allNewGroups.moveToRow(3,i+1)){
			String grouptypeid=allNewGroups.getValue(ASSETID);
			String groupname=allNewGroups.getValue("name");
			String metaName=groupPrefix+groupname;
			if (isAttrEnabled(attrs,excludeFlag,metaName)) {
				String multiple=allNewGroups.getValue("multiple");
				boolean isMultiple=multiple.equals("T");
				scatterMetaGroup(ics,fullPrefix+metaName,grouptypeid,isMultiple,groupTypeHash);
			}
			i++;
		}
	}

	private void scatterMetaReco(ICS ics,String metaName,String recoID,String filter)
	{
		// Total is set from numRows before the loop. If a column is missing, the exception ends
		// the loop quietly, and Total still reports every row.
		IList recos=relationships.get(filter,recoID);
		String newMeta=metaName+":";
		ics.SetVar(newMeta+"Total",Integer.toString(recos.numRows()));
		try {
			for(int i=0; recos.moveToRow(3, i+1); i++)
			{
				String arrayName=newMeta+i;
				String assetType=recos.getValue(ASSETTYPE);
				String assetID=recos.getValue(ASSETID);
				String confidence=recos.getValue(CONFIDENCE);
				ics.SetVar(arrayName+":"+"asset",assetID);
				ics.SetVar(arrayName+":"+"asset_type",assetType);
				ics.SetVar(arrayName+":"+CONFIDENCE,confidence);
			}
		} catch (NoSuchFieldException e){}
	}

	protected void scatterRelationships(IList allRelationships,ICS ics,String fullPrefix,boolean excludeFlag,
								FTValList attrs,String recoPrefix,String filter)
	throws NoSuchFieldException, AssetException
	{
		for(int i=0;allRelationships.moveToRow(3,i+1);i++)
		{
			String recoID=allRelationships.getValue(ASSETID);
			String recoName=allRelationships.getValue("name");
			String metaName=recoPrefix+recoName;
			if (!isAttrEnabled(attrs,excludeFlag,metaName)) continue;
			scatterMetaReco(ics, fullPrefix+metaName, recoID, filter);
		}
	}

	/**
	 * Both ruleset accessors use the fixed "ruleset" schema name.
	 */
	public void setRatingRuleset(ICS ics, String ratingRulesetName)
	{
		setRuleset(ics,"ruleset",ratingRulesetName);
	}

	public void getRatingRuleset(ICS ics, String ratingRulesetName)
	{
		getRuleset(ics,"ruleset",ratingRulesetName);
	}

	/**
	 * The parent and attribute methods below pass a null filter, so they read and change only the
	 * asset's own data, never derived data.
	 */
	public IList getTotalParentAssetIDs()
	{
		return groups.getTotal();
	}

	public IList getParentAssetIDs()
	{
		return groups.getIDs(null);
	}

	public void clearParentAssetIDs()
	{
		groups.clearall(null);
	}

	public void addParentAssetID(String groupAssetID)
	{
		groups.addID(null,groupAssetID);
	}

	public void addParentAssetID(String filter, String groupAssetID)
	{
		groups.addID(filter,groupAssetID);
	}

	public void deleteParentAssetID(String groupAssetID)
	{
		groups.deleteID(null,groupAssetID);
	}

	public IListBasic getAttribute(String attributeAssetID)
	{
		return attributes.get(null, attributeAssetID);
	}

	public IListBasic getAttribute(String filterID, String attributeAssetID)
	{
		return attributes.get(filterID,attributeAssetID);
	}

	// Scatter merged values out.
	public IListBasic getMergedAttribute(String attributeAssetID)
	{
		return attributes.getMerged(attributeAssetID);
	}

	public void setNativeAttributes(ICS ics,IListBasic attributeList, IBlobService blobservice, boolean lazyRead)
		throws AssetException, NoSuchFieldException
	{
		attributes.readNative(ics, attributeList, blobservice, lazyRead);
	}

	public void setAttribute(String attributeAssetID, IListBasic attributeValues)
		throws NoSuchFieldException
	{
		attributes.set(null, attributeAssetID, attributeValues);
	}

	public void setCgiAttribute(ICS ics, String attributeAssetID, IList attributeValues)
		throws NoSuchFieldException
	{
		attributes.setCgi(ics, null, attributeAssetID, attributeValues);
	}

	public void clearAttributes()
	{
		attributes.clear(null);
	}

	public void setAttributeSingle(String attributeAssetID, String attributeValue)
	{
		setAttributeSingle(attributeAssetID, attributeValue, "");
	}

	public void setAttributeSingle(String attributeAssetID, String attributeValue, String ordinal)
	{
		attributes.setSingle(null, attributeAssetID, attributeValue, ordinal);
	}

	public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeValue, String cgiVarName)
	{
		setAttributeSingle(ics, attributeAssetID, attributeValue, "", cgiVarName);
	}

	public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeValue, String ordinal, String cgiVarName)
	{
		setAttributeSingle(ics, attributeAssetID, attributeValue, ordinal, cgiVarName, "");
	}

	/**
	 * A null cgiVarName passes null bytes; otherwise the uploaded data under that CGI name is
	 * stored with the value.
	 */
	public void setAttributeSingle(ICS ics, String attributeAssetID, String attributeValue, String ordinal, String cgiVarName, String folder)
	{
		FTVAL bytes = null;
		if (cgiVarName != null)
			bytes = ics.GetCgi(cgiVarName);
		attributes.setSingle(null, attributeAssetID, attributeValue, ordinal, bytes, folder);
	}

	public IList getAllAttributes()
	{
		return attributes.getTotal();
	}

	/**
	 * The null filter restricts the result to the asset's own relationships, and the argument is
	 * passed on as the relationship id.
	 */
	public IList getAllRelationships(String relationshipIDFilter)
	{
		return relationships.get(null, relationshipIDFilter);
	}

	public IList getAllRelationships()
	{
		return relationships.getTotal();
	}

	public void addRelationship(String relationshipID, String assetType, String assetID, double confidence)
	{
		relationships.add(null, relationshipID, assetType, assetID, confidence);
	}

	public void addRelationship(String filterID, String relationshipID, String assetType,
								String assetID, double confidence)
	{
		relationships.add(filterID, relationshipID, assetType, assetID, confidence);
	}

	public void deleteRelationship(String relationshipID, String assetType, String assetID)
	{
		relationships.delete(null, relationshipID, assetType, assetID);
	}

	public void clearAllRelationships(String relationshipIDFilter)
	{
		relationships.clear(null, relationshipIDFilter);
	}

	//
	// Derived things. The filterID in these methods should always be
	// specified, as it is taken as null in all of the non-derived
	// methods
	//

	public void addDerivedGroupParent(String filterID, String groupAssetID)
	{
		// The derived methods take an explicit filter id, unlike the methods above, which use
		// null.
		groups.addID(filterID, groupAssetID);
	}

	public void addDerivedDataValue(String filterID, String attributeID, String value)
	{
		addDerivedDataValue(filterID, attributeID, value, "");
	}

	public void addDerivedDataValue(String filterId, String attributeAssetID, IListBasic attributeValues)
		throws NoSuchFieldException
	{
		attributes.set(filterId, attributeAssetID, attributeValues);
	}

	public void addDerivedDataValue(String filterID, String attributeID, String value, String ordinal)
	{
		attributes.addAttribute(filterID, attributeID, value, ordinal);
	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, byte[] value)
	{
		addDerivedDataValue(filterID, attributeID, file, value, "");
	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, byte[] value, String folder)
	{
		addDerivedDataValue(filterID, attributeID, file, "", value, folder);
	}

	/**
	 * Wraps the bytes in an FTVAL using a throwaway list under DOH. Every byte and FTVAL overload
	 * ends in the six-argument FTVAL form, with "" as the default ordinal and folder.
	 */
	public void addDerivedDataValue(String filterID, String attributeID, String file, String ordinal, byte[] value, String folder)
	{
		FTValList list = new FTValList();
		list.setValBLOB(DOH, value);
		addDerivedDataValue(filterID, attributeID, file, ordinal, list.getVal(DOH), folder);
	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, FTVAL value)
	{
		addDerivedDataValue(filterID, attributeID, file, value, "");
	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, FTVAL value, String folder)
	{
		addDerivedDataValue(filterID, attributeID, file, "", value, folder);
	}

	public void addDerivedDataValue(String filterID, String attributeID, String file, String ordinal, FTVAL value, String folder)
	{
		attributes.addAttribute(filterID, attributeID, file, ordinal, value, folder);
	}

	public void addDerivedRelationship(String filterID, String relID,
										String assetType, String assetID, double confidence)
	{
		relationships.add(filterID, relID, assetType, assetID, confidence);
	}

	public void clearDerivedValues()
	{
		// Each container drops its derived data; what counts as derived is decided inside the
		// containers.
		attributes.clearDerived();
		groups.clearDerived();
		relationships.clearDerived();
	}

	/**
	 * The template id lives in the asset column whose name the manager supplies, so get and set of
	 * it go through that column.
	 */
	public void setTemplateAssetID(String string)
	{
		set(((BaseFlexManager)assetManager).getTypeColumn(),string);
	}

	public String getTemplateAssetID()
	{
		return get(((BaseFlexManager)assetManager).getTypeColumn());
	}

	public String getSubtype(ICS ics)
	{
		// Resolves the subtype from the template id stored in the type column; an AssetException
		// yields null.
		try {
			return ((BaseFlexManager)assetManager).getSubtype(get(((BaseFlexManager)assetManager).getTypeColumn()));
		} catch(AssetException e) { return null; }
	}

	public void setSubtype(ICS ics, String subtype)
	{
		// An unknown subtype raises AssetException, which is swallowed and leaves the type column
		// unchanged.
		try {
			String subtypeID=((BaseFlexManager)assetManager).getSubtypeID(subtype);
			set(((BaseFlexManager)assetManager).getTypeColumn(),subtypeID);
		} catch(AssetException e) { }
	}

	@Override
	public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
	{
		// Order matters: the parent fields come first, so the type column is already filled from
		// the request before the template id is read below. Own attributes and groups use the null
		// filter with the prefixes "Attribute_" and "Group_". Each derived filter then uses
		// "DAttribute_", "DGroup_" and "DReco_" plus the filter id, so filter "F1" and attribute
		// "Color" read "a:DAttribute_F1Color".
		super.gather(ics,sPrefix,excludeFlag,attrs);
		String fullPrefix=sPrefix+":";
		String tempColumn=((BaseFlexManager)assetManager).getTypeColumn();
		try
		{
			String typeAssetID=get(tempColumn);
			// With no template assigned there are no definitions to follow, so attributes and
			// groups are not gathered.
			if ((typeAssetID!=null)&&(typeAssetID.length()>0))
			{
				IList allAttributes=((BaseFlexManager)assetManager).getAttributeInfo(typeAssetID);
				gatherAttributes(allAttributes,ics,fullPrefix,excludeFlag,attrs,"Attribute_",null);

				IList allNewGroups=((BaseFlexManager)assetManager).getGroupInfo(typeAssetID);
				gatherGroups(allNewGroups,ics,fullPrefix,excludeFlag,attrs,"Group_",null);

				IFilterInfo info=((BaseFlexManager)assetManager).getDerivedInfo(typeAssetID);
				Enumeration filters=info.getFilters();
				while(filters.hasMoreElements())
				{
					String filter=(String)filters.nextElement();
					allAttributes=info.getAttributeInfo(filter);
					if (allAttributes!=null)
						gatherAttributes(allAttributes,ics,fullPrefix,excludeFlag,attrs,"DAttribute_"+filter,filter);
					allNewGroups=info.getGroupInfo(filter);
					if (allNewGroups!=null)
						gatherGroups(allNewGroups,ics,fullPrefix,excludeFlag,attrs,"DGroup_"+filter,filter);
					IList allRelationships=info.getRelationshipInfo(filter);
					if (allRelationships!=null)
						gatherRelationships(allRelationships,ics,fullPrefix,excludeFlag,attrs,"DReco_"+filter,filter);
				}

			}
		}
		catch(Exception e)
		{
			// Any exception, such as a NumberFormatException from a missing Total, ends this whole
			// block and is only logged at debug level; relationships and the ruleset are still
			// gathered.
			log_asset.debug(e);
		}

		if (isAttrEnabled(attrs,excludeFlag,"Relationships"))
		{
			String metaName=fullPrefix+"Relationships"+":";
			String countvar=ics.GetVar(metaName+"Total");
			// The container is replaced rather than cleared by filter, so every relationship held
			// before this point, for any filter, is discarded and only the rows read below remain.
			relationships=new NewRelationshipsC();
			if (countvar!=null)
			{
				try
				{
					int count=Integer.parseInt(countvar);
					for(int i=0;i<count;i++)
					{
						String newMeta=metaName+i+":";
						String relidName=newMeta+"relid";
						String relID=ics.GetVar(relidName);
						String assetName=newMeta+"asset";
						String assetType=ics.GetVar(assetName+"_type");
						String assetID=ics.GetVar(assetName);
						String confidenceName=newMeta+CONFIDENCE;
						// A missing or non-numeric confidence throws, and the loop ends; the rows
						// added before it are kept.
						double confidence=Double.valueOf(ics.GetVar(confidenceName)).doubleValue();

						relationships.add(null,relID,assetType,assetID,confidence);
					}
				}
				catch(Exception e)
				{
					log_asset.debug(e);
				}
			}
		}
		// The ruleset is gathered last, under the same full prefix.
		gatherRuleset(ics,"ruleset",fullPrefix,excludeFlag,attrs);
	}

	/***
	* Write attribute data out as column=attrval and
	* groups.yyy=yyy into the Attribute field data
	***/
	@Override
	public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs)
	{
		// Mirrors gather and writes the same variable names. It also writes
		// "<prefix>:<typecolumn>_type" with the manager's template type, when that column is
		// enabled.
		super.scatter(ics,sPrefix,excludeFlag,attrs);
		String fullPrefix=sPrefix+":";
		String tempColumn=((BaseFlexManager)assetManager).getTypeColumn();

		if (isAttrEnabled(attrs,excludeFlag,tempColumn))
		{
			String typeName1=((BaseFlexManager)assetManager).getTemplateType();
			ics.SetVar(fullPrefix+tempColumn+"_type",typeName1);
		}
		try
		{
			String typeAssetID=get(tempColumn);
			if ((typeAssetID!=null)&&(typeAssetID.length()>0))
			{
				IList allAttributes=((BaseFlexManager)assetManager).getAttributeInfo(typeAssetID);
				scatterAttributes(allAttributes,ics,fullPrefix,excludeFlag,attrs,"Attribute_",null);

				IList allNewGroups=((BaseFlexManager)assetManager).getGroupInfo(typeAssetID);
				scatterGroups(allNewGroups,ics,fullPrefix,excludeFlag,attrs,"Group_",null);

				IFilterInfo info=((BaseFlexManager)assetManager).getDerivedInfo(typeAssetID);
				Enumeration filters=info.getFilters();
				while(filters.hasMoreElements())
				{
					String filter=(String)filters.nextElement();
					allAttributes=info.getAttributeInfo(filter);
					if (allAttributes!=null)
						scatterAttributes(allAttributes,ics,fullPrefix,excludeFlag,attrs,"DAttribute_"+filter,filter);
					allNewGroups=info.getGroupInfo(filter);
					if (allNewGroups!=null)
						scatterGroups(allNewGroups,ics,fullPrefix,excludeFlag,attrs,"DGroup_"+filter,filter);
					IList allRelationships=info.getRelationshipInfo(filter);
					if (allRelationships!=null)
						scatterRelationships(allRelationships,ics,fullPrefix,excludeFlag,attrs,"DReco_"+filter,filter);
				}
			}
		}
		catch(Exception e)
		{
			// As in gather, a failure ends only the attribute, group and derived section; the
			// relationships and ruleset are still written.
			log_asset.debug(e);
		}

		if (isAttrEnabled(attrs,excludeFlag,"Relationships"))
		{
			// Rows come from relationships.get(null, null). Each row i is written as
			// "Relationships:i:relid", "asset", "asset_type" and "confidence", the same names
			// gather reads.
			IList relList=relationships.get(null,null);
			String metaName=fullPrefix+"Relationships"+":";
			ics.SetVar(metaName+"Total",Integer.toString(relList.numRows()));
			try
			{
				for(int i=0;relList.moveToRow(3,i+1);i++)
				{
					String newMeta=metaName+i+":";
					String relidName=newMeta+"relid";
					// The relid companion type is the fixed string "AdvCols".
					ics.SetVar(relidName+"_type","AdvCols");
					ics.SetVar(relidName,relList.getValue(RELATIONSHIPID));

					String assetName=newMeta+"asset";
					ics.SetVar(assetName+"_type",relList.getValue(ASSETTYPE));
					ics.SetVar(assetName,relList.getValue(ASSETID));

					String confidenceName=newMeta+CONFIDENCE;
					ics.SetVar(confidenceName,relList.getValue(CONFIDENCE));
				}
			}
			catch(Exception e)
			{
				log_asset.debug(e);
			}
		}
		// The ruleset is written last, under the same full prefix.
		scatterRuleset(ics,"ruleset",fullPrefix,excludeFlag,attrs);
	}

	public String getAssetTypeName()
	{
		return assetManager.getAssetTypeName();
	}

	public String getGroupTypeName()
	{
		return ((BaseFlexManager)assetManager).getGroupType();
	}

	/**
	 * Replace members of a multi-valued attribute
	 */
	@Override
	public void changeRef(ICS ics, String attributename, IList list) throws NoSuchFieldException
	{
		// Fields named "Attribute_<name>" are resolved to an attribute id by SQL, and the list
		// replaces that attribute's values; any other name goes to the parent class.
		if(attributename.startsWith("Attribute_"))
		{
			String attrName=attributename.substring("Attribute_".length());
			String attrID=attributeNameToID(ics,attrName);
			attributes.replace(attrID,list);
		}
		else
			super.changeRef(ics, attributename, list);
	}

	/**
	 * Add a member to a multi-select widget
	 */
	@Override
	public void addMembers(ICS ics, String attributename, IList list) throws NoSuchFieldException
	{
		if(attributename.startsWith("Attribute_"))
		{
				try
				{
					String attrName=attributename.substring("Attribute_".length());
					String attrID=attributeNameToID(ics,attrName);
					IAttributeData data=((BaseFlexManager)assetManager).getFastAttributeData(attrID);
					// An attribute counts as ordered when its value method is 2, the same test
					// canTakeAction uses for "moveto". An AssetException skips the return and
					// falls through to the parent class.
					boolean hasOrdinal=(data.getValueMethod()==2);
					attributes.add(attrID,list,hasOrdinal);
					return;
				}
				catch(AssetException e) { }
		}
		super.addMembers(ics, attributename, list);
	}

	/**
	 * Remove a member to a multi-select widget
	 */
	@Override
	public void removeMembers(ICS ics, String attributename, IList list) throws NoSuchFieldException
	{
		if(attributename.startsWith("Attribute_"))
		{
			String attrName=attributename.substring("Attribute_".length());
			// A name that is not found gives a null id from attributeNameToID, which is passed to
			// remove unchanged.
			attributes.remove(attributeNameToID(ics,attrName),list);
		} else
			super.removeMembers(ics, attributename, list);
	}

	/**
	 * Find out what types of children are acceptable for the given type
	 * of attribute. Only asset-typed attributes can take children.
	 */
	@Override
	public IList legalChildTypes(ICS ics, String attributename, String pubid) throws AssetException
	{
		if(attributename.startsWith("Attribute_"))
		{
			String attrName=attributename.substring("Attribute_".length());
			IAttributeData data=((BaseFlexManager)assetManager).getFastAttributeData(attributeNameToID(ics,attrName));
			// Only type 8 succeeds: it returns a one-row list holding the attribute's asset type.
			// Any other type sets errno -13050 and throws.
			if(data.getType()==8)
			{
				SingleStringList ssl = new SingleStringList(1,"assettype");
				ssl.setRow(0, data.getAssetType());
				return ssl;
			} else {
				ics.SetErrno(-13050);
				throw new AssetException("Attribute is not of type asset!");
			}
		}
		return super.legalChildTypes(ics, attributename, pubid);
	}

	/**
	 * Decide whether the given action may be taken on an attribute field.
	 */
	@Override
	public boolean canTakeAction(ICS ics, String action, String fieldName,
							String memberid, String oldMemberID)
	{
		// For attribute fields, "remove" and "change" need the member to be present, and "moveto"
		// needs value method 2. "add" is always allowed unless the value method is 1 or 3, in
		// which case it is allowed only while the attribute is absent or empty. Other actions, and
		// lookups that fail, go to the parent class.
		if(!fieldName.startsWith("Attribute_")) return super.canTakeAction(ics, action, fieldName, memberid, oldMemberID);
		String attrName=fieldName.substring("Attribute_".length());
		try
		{
			String attributeId=attributeNameToID(ics,attrName);
			IAttributeData data=((BaseFlexManager)assetManager).getFastAttributeData(attributeId);
			if(action.equals("remove")) return attributes.checkPresent(attributeId, memberid);
			if(action.equals("moveto"))
			{
				return (data.getValueMethod()==2);
			}
			if(action.equals("change")) return attributes.checkPresent(attributeId, memberid);
			if(action.equals("add"))
			{
				NewAttributeItemFolderC attribute=attributes.getAttribute(null,attributeId);
				// Example: with value method 1 and one stored value, countValues is 1, so "add"
				// returns false.
				if((1!=data.getValueMethod())&&(3!=data.getValueMethod())
					) return true;
				return (attribute==null)||(attribute.countValues()==0);
			}
		} catch (AssetException e){ log_asset.error(e); }
		return super.canTakeAction(ics, action, fieldName, memberid, oldMemberID);
	}

	/**
	 * An ObjectInputStream that ignores a StreamCorruptedException while reading the stream
	 * header, so reading goes on past a header that does not validate.
	 */
	public class SafeInputStream extends ObjectInputStream
	{
		public SafeInputStream(InputStream in)
			throws IOException, StreamCorruptedException
		{ super(in); }
		@Override
		protected void readStreamHeader()
			throws IOException, StreamCorruptedException
		{
			try
			{
				super.readStreamHeader();
			} catch(StreamCorruptedException e) {}
		}
	}

	/**
	 * Looks up the attribute id by name in the table named by the manager's attribute asset type,
	 * with the name bound as a statement parameter. The id comes from the first row. If there is
	 * no row or no id column, the result is null and an error is logged.
	 */
	public String attributeNameToID(ICS ics, String attributename)
	{
		String id=null;
		String attributeType=((BaseFlexManager)assetManager).getAttributeAssetType();
		PreparedStmt stmt = new PreparedStmt("select id from "+attributeType+
			" where name=?", Arrays.asList(new String[]{attributeType}));
		stmt.setElement(0, attributeType, "name");
		StatementParam param=stmt.newParam();
		param.setString(0, attributename);

		IList list = ics.SQL(stmt, param, true);
		if(null!=list&&list.hasData())
		{
			list.moveTo(1);
			try
			{
				id=list.getValue("id");
			} catch( NoSuchFieldException e){ log_asset.error(e); }
		} else
			log_asset.error("Attribute named "+attributename+" does not exist for attribute type "+attributeType);
		return id;
	}

	@Override
	public void reorder(ICS ics, String fieldName, IList list) throws NoSuchFieldException
	{
		if(!fieldName.startsWith("Attribute_"))
			super.reorder(ics, fieldName, list);
		else
		{
			// An empty or null list does nothing. Each input row maps "oldmember" to "memberid",
			// and these pairs are stored as "memberid" and "newmemberid" in the list given to
			// attributes.replace.
			if((list==null)||(!list.hasData())) return;
			String attrName=fieldName.substring("Attribute_".length());
			String attrID=attributeNameToID(ics,attrName);
			DoubleStringList stuff=
				new DoubleStringList(list.numRows(),"memberid","newmemberid");
			for(int i=0;list.moveTo(i+1);i++)
			{
				stuff.setRow(i, list.getValue("oldmember"), list.getValue("memberid"));
			}
			attributes.replace(attrID,stuff);
		}
	}

	@Override
	public final void deInitialize()
	{
		// Get the deps out first, before they go away...
		getDeps();
		super.deInitialize();
	}

	/**
	 * Built on the first getDeps call and then reused; later changes to the parent groups are not
	 * reflected.
	 */
	private List<String> deps = null;


	@Override
	public List<String> getDeps()
	{
		// Holds the parent class's deps plus one entry per parent group, written as
		// "grouptype:id"; group type "G" and parent id "42" give "G:42". A row without an assetid
		// column is skipped.
		if (null == deps)
		{
			deps = new ArrayList<String>();
			deps.addAll(super.getDeps());
			String groupType = ((BaseFlexManager) assetManager).getGroupType();
			IList parents=getTotalParentAssetIDs();
			if (null != parents && parents.hasData())
				for(int ii=1;ii<=parents.numRows();ii++)
					try {
						parents.moveTo(ii);
						deps.add(groupType + ":"
								+ parents.getValue(ASSETID));
					} catch (NoSuchFieldException ignored)
					{
					}
		}
		return deps;
	}
}

/*
 * Manages group template assets: it records which attribute and filter types a template type uses,
 * adds the style column at install, builds template instances and answers queries about a
 * template's attributes, parents, children and filters. Several queries pass the attributeType,
 * filterType or groupType that setupReferences sets from the type manager. getCompleteAttributes
 * grows a set of templates through their parents until it stops growing, adds attributes and
 * groups supplied by filters, then looks up the attributes of the whole set. inspect and
 * getAttributesDefinitions both describe style as an enum of S for selectlist and T for treepick.
 */
package com.zalralix.gator.flexgrouptemplates;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.BaseFlexDefManager;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterInfo;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.gator.interfaces.IFlexGroupTemplateManager;
import com.zalralix.gator.interfaces.IFlexGroupTemplateTypeManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Class FlexGroupTemplateManager- a manager class for FlexGroup templates. Extends the BaseFlexDefManager
 * class and implements the IFlexGroupTemplateManager Interface.
 */

public class FlexGroupTemplateManager extends BaseFlexDefManager
implements IFlexGroupTemplateManager
{	
	
	
	private static List<AttributeDef> _attrDefs;
	/**
	 * Used to build the status not-equal test in getAllTypes.
	 */
	private static final String _LTGT_="<> ";
	private static final String DOT=".";
	private static final String COMMA=",";
	private static final String EQUALS="=";
	private static final String _AND_=" AND ";
	
	/**
	 * When the type manager has no row for this type, the three fields keep their prior values;
	 * the base setup runs in both cases, after the fields are set.
	 */
	public void setupReferences(ICS cs,IAssetTypeManager assetTypeManager,String assetInstanceName) throws AssetException {
		IFlexGroupTemplateTypeManager ftm=FlexTypeManagerFactory.getFlexGroupTemplateTypeManager(cs);
		IList mylist=ftm.getAll(assetInstanceName);
		
		
		if(mylist.hasData()) {
			try {
				groupType=assetInstanceName;
				attributeType=mylist.getValue("attributetype");
				filterType=mylist.getValue("filtertype");
				// An empty filter type becomes null, so getCompleteAttributes skips the filter
				// walk for it.
				if(filterType!=null && filterType.length()==0) filterType=null;
			}
			catch(NoSuchFieldException e) {
				cs.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
		super.setupReferences(cs,assetTypeManager,assetInstanceName);
	}
	
	/**
	 * @param schema
	 * @param uploadDir
	 * @param aclList
	 * @param bTrack
	 * @throws AssetException
	 */	
	public void install(Vector schema,String uploadDir,String aclList,boolean bTrack) throws AssetException {
		// The style column is added to the caller's schema before the base install, so it is
		// created with the other columns.
		Vector cc_Null=new Vector(2);
		cc_Null.addElement(new ColumnConstraint(csHandle,1));
		schema.addElement(new ColumnDefinition(csHandle,Schema.FlexGroupTemplateStyle,1,new Integer(1),null,cc_Null));
		super.install(schema,uploadDir,aclList,bTrack);
	}
	
	/**
	 * @return ComplexAsset
	 */	
	public ComplexAsset create() {
		// Builds an instance with no id.
		return create(null);
	}
	public ComplexAsset create(Long id) {
		FlexGroupTemplateInstance pti=new FlexGroupTemplateInstance(csHandle,assetPrimaryTableName,id);
		return pti;
	}
	
	/**
	 * @param groupts
	 * @return IQueryList
	 * @throws AssetException
	 */	
	public IQueryList getCompleteAttributes(IQueryList groupts) throws AssetException {
		IQueryList currentAttributes=null;
		IQueryList currentGroups=groupts;
		// Repeats until a pass adds no rows: for example, 2 templates whose parents add 1 give 3,
		// and the next pass still gives 3 and stops. Growth is measured by row counts, not by ids.
		for(;;) {
			IQueryList parents=templateParents.getParents(currentGroups);
			IQueryList complete=parents.merge(currentGroups);
			IList org=currentGroups.getResults();
			int orgCount=0;
			if(org.hasData()) orgCount=org.numRows();
			org=complete.getResults();
			int finalCount=0;
			if(org.hasData()) finalCount=org.numRows();
			if(finalCount==orgCount) break;
			currentGroups=complete;
		}
		// Runs only when the type has a filter type.
		if(filterType!=null) {
			// we need to process the groups and figure out if there are any
			// filter rules attached.
			IList mylist=currentGroups.getResults();
			try {
				// Rows are 1-based and the loop ends when moveTo fails. Groups merged in below are
				// not walked here, since this list was read before they were added.
				for(int i=1;mylist.moveTo(i);i++) {
					int j=0;
					String defID=mylist.getValue("assetid");
					// we have a group, now we need to walk all the filters, and get any attributes
					IFilterInfo info=getDerivedInfo(defID);
					for(Enumeration enoom=info.getFilters();enoom.hasMoreElements();) {
						String filterID=(String)enoom.nextElement();
						IQueryList attrs=info.getAttributes(filterID);
						IQueryList groups=info.getGroups(filterID);
						if(attrs.getResults().hasData()) {
							// The first non-empty filter result becomes the set; later ones are
							// merged into it.
							if(currentAttributes==null) currentAttributes=attrs;
							else currentAttributes=currentAttributes.merge(attrs);
						}
						if(groups.getResults().hasData())
							currentGroups=currentGroups.merge(groups);
					}
				}
			}
			catch(NoSuchFieldException e) {
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}			
		}
		// Attributes of every gathered template, plus any from filters; when no filter gave
		// attributes, the template attributes are returned as they are.
		IQueryList rval=templateAttributes.getAll(currentGroups,attributeType);
		if(currentAttributes==null) return rval;
		return rval.merge(currentAttributes);
	}	
	public IList getAttributes(String templateAssetID) throws AssetException {
		return templateAttributes.getAllAttributes(templateAssetID);
	}
	public IList getLegalChildren(String groupTemplateAssetID) throws AssetException {
		return templateParents.getLegalChildren(groupTemplateAssetID);
	}

	public IList getAttributeInfo(String templateAssetID) throws AssetException {
		return templateAttributes.getAttributeInfo(templateAssetID,attributeType);
	}
	public Map<String,IList> getAttributeSubtypeInfo(String templateAssetID) throws AssetException {
		return templateAttributes.getAttributeSubtypeInfo(templateAssetID,attributeType);
	}
	public IList getGroupInfo(String templateAssetID) throws AssetException {
		return templateParents.getGroupInfo(templateAssetID,assetPrimaryTableName);
	}

	public IQueryList getAllTypes(String site) throws AssetException {
		ICacheKeys ck=QueryListFactory.makeCacheKey();
		ck.addKey(assetPrimaryTableName);
		if(site==null) {
			// With no site, every row of the type not in status VO, sorted by subtype.
			SimpleQuery sq=new SimpleQuery(false,assetPrimaryTableName,"status"+_LTGT_+Properties.quoteSQLString(csHandle,"VO"));
			sq.addColumn("subtype","name");
			return QueryListFactory.makeQuery(csHandle,sq,"ORDER BY subtype",ck,assetPrimaryTableName);
		}
		String pubid;
		try {
			// The site must be a number; surrounding spaces are trimmed, so " 42 " becomes "42",
			// while text such as "abc" ends in an AssetException.
			pubid=String.valueOf(Long.parseLong(site.trim()));
		}
		catch(NumberFormatException e) {
			throw new AssetException(e.getMessage());
		}
		// The publication table joins the cache key because the query now reads it too.
		ck.addKey("AssetPublication");
		// Keeps rows shared to this publication or to pubid 0 that are not in status VO.
		SimpleQuery sq=new SimpleQuery(false,assetPrimaryTableName+COMMA+"AssetPublication","AssetPublication"+DOT+"assetid"+EQUALS+assetPrimaryTableName+DOT+"id"+_AND_+"("+"AssetPublication"+DOT+"pubid"+EQUALS+pubid+" OR "+"AssetPublication"+DOT+"pubid"+EQUALS+"0)"+_AND_+assetPrimaryTableName+DOT+"status"+_LTGT_+Properties.quoteSQLString(csHandle,"VO"));
		sq.addColumn("subtype",assetPrimaryTableName+DOT+"name");
		return QueryListFactory.makeQuery(csHandle,sq,"ORDER BY subtype",ck,assetPrimaryTableName);
	}
	
	public void filterAsset(String templateAssetID,IFilterableAssetInstance instance) throws AssetException {
		// Without a filter manager nothing is filtered.
		if(filterManager==null) return;
		IList filters=templateFilters.loadAll(templateAssetID);
		if(!filters.hasData()) return;
		int i=0;
		try {
			// Applies each filter of the template in row order, starting at row 1, until moveToRow
			// fails.
			for(;filters.moveToRow(3,i+1);i++) {
				String filterid=filters.getValue("assetid");
				filterManager.filterAsset(filterid,instance);
			}
		}
		catch(NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}
	public IFilterInfo getDerivedInfo(String templateAssetID) throws AssetException {
		return templateFilters.getDerivedInfo(templateAssetID,assetPrimaryTableName,attributeType,assetPrimaryTableName,filterManager);
	}
	public void findFilterDependencies(String assetTypeName,String groupTypeName,String templateAssetID,IFilterDependencies deps) throws AssetException {
		templateFilters.findFilterDependencies(templateAssetID,assetTypeName,groupTypeName,deps,filterManager);
	}
	public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException {
		// The descriptor is read before it is returned, so its attribute and filter links are
		// already filled.
		IAssetTypeDescriptor rval=new FlexGroupTemplateTypeDescriptor(assetPrimaryTableName);
		rval.read(csHandle);
		return rval;
	}
	public boolean isPathLike(String assetID) throws AssetException {
		return templateParents.isPathLike(assetID,groupType);
	}
	public void deleteAssetType() throws AssetException {
		// Base type removal runs first, then the type manager's record for this type is removed.
		super.deleteAssetType();
		IFlexGroupTemplateTypeManager ftm=FlexTypeManagerFactory.getFlexGroupTemplateTypeManager(csHandle);
		ftm.remove(assetPrimaryTableName);		
	}
	
	public boolean refersTo(String assetType) {
		// A type counts as referred to when it is the attribute type or a non-empty filter type.
		if(assetType.equals(attributeType)) return true;
		if(filterType!=null && filterType.length()>0) {
			if(assetType.equals(filterType)) return true;
		}
		return false;
	}
	public String[] getAssetTypesOnWhichIDepend() throws AssetException {
		String[] initialValue=super.getAssetTypesOnWhichIDepend();
		// The table drops duplicates, and because keys come back in the table's own order, the
		// result order need not match insertion order. Hashtable rejects null keys, so
		// attributeType must be set.
		Hashtable ht=new Hashtable();
		int i;
		for(i=0;i<initialValue.length;i++) 
			ht.put(initialValue[i],initialValue[i]);
		ht.put(attributeType,attributeType);
		if(filterType!=null && filterType.length()>0) {
			ht.put(filterType,filterType);
		}
		String[] rval=new String[ht.size()];
		i=0;
		for(Enumeration enoom=ht.keys();enoom.hasMoreElements();) {
			rval[i++]=(String)enoom.nextElement();
		}
		return rval;
	}
	public FTValList inspect(String subType,FTValList inputFields,String pubid) throws AssetException {	
	    FTValList rval;
		if(inputFields==null) {
			rval=new FTValList(); 
		} else {
			rval=inputFields;
		}
		// The style entry is written before the base inspect, so the base works on a list that
		// already holds it; a list passed in is filled in place.
		rval.setValString(Schema.FlexGroupTemplateStyle," editable optional string enum [\"S\"=\"selectlist\",\"T\"=\"treepick\"]");
		rval=super.inspect(subType,rval,pubid);
		return rval;
	}
	protected List<AttributeDef> getAttributesDefinitions(String assetType) {
		List<AttributeDef> list = new ArrayList<AttributeDef>();
		// Style is a metadata string attribute with enum values S and T, defaulting to S, merged
		// with the base definitions.
		AttributeDef def = new AttributeDefImpl(Schema.FlexGroupTemplateStyle, "style", AttributeTypeEnum.STRING, false);
		Map<String, String> enumData = new HashMap<String, String>();
		enumData.put("S", "selectlist");
		enumData.put("T", "treepick");
		AttributeDefProperties.EnumData enData = new AttributeDefProperties.EnumData("S", enumData);
        AttributeDefProperties eProps = new AttributeDefProperties();
        eProps.setEnumData(enData);
        def.setIsMetadataAttribute(true);
		def.setProperties(eProps);
		list.add(def);
		return Asset.mergeAttributeList(list,super.getAttributesDefinitions(assetType));
	}
}

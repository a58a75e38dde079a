/*
 * Holds one flex asset's data, adding three Schema columns to the base flex instance: a template
 * ID, an external ID and a render template ID. Both constructors start all three as empty strings.
 * scatter also publishes the render template's asset type, and the copy and share steps of
 * replication map or check the two template references.
 */
package com.zalralix.gator.flexassets;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.interfaces.IFlexAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

/*
 * Implementation of instance for flex assets
 */
public class FlexAssetInstance extends BaseFlexInstance implements IFlexAssetInstance
{
   public FlexAssetInstance(ICS ics, String typeName)
   {
      // Delegates with a null ID.
      this(ics, typeName, null);

      set(Schema.FlexAssetTemplateid, "");
      set(Schema.FlexAssetExternalid, "");
      set(Schema.FlexAssetRenderid, "");
   }

   public FlexAssetInstance(ICS ics, String typeName, Long id)
   {
      super(ics, typeName, id);
      set(Schema.FlexAssetTemplateid, "");
      set(Schema.FlexAssetExternalid, "");
      set(Schema.FlexAssetRenderid, "");
   }
   
   public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs) {
	   super.gather(ics, sPrefix, excludeFlag, attrs);
   }
   
   public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attrs) 
   {
	   super.scatter(ics, sPrefix, excludeFlag, attrs);
	   
	   String fullPrefix = sPrefix + ":";

	   if (isAttrEnabled(attrs, excludeFlag, Schema.FlexAssetRenderid))
		{
		  // Publishes the render ID's asset type in a variable named after the prefixed column
		  // plus _type; for example, prefix p gives p:renderid_type set to Template.
		  ics.SetVar(fullPrefix + Schema.FlexAssetRenderid + "_type", "Template");
		}
   }

   public void copyFixAssetData (ICS ics, ComplexAsset src, IReplicate replicate)
      throws AssetException
   {
      super.copyFixAssetData(ics, src, replicate);

      // The casts assume src is a FlexAssetInstance whose manager is a FlexAssetManager; anything
      // else throws ClassCastException.
      FlexAssetInstance fai = (FlexAssetInstance) src;
      FlexAssetManager faimgr = (FlexAssetManager) fai.assetManager;

      set(Schema.FlexAssetTemplateid, mapAssetID(faimgr.getTemplateType(), fai.get(Schema.FlexAssetTemplateid), replicate));
      // Unlike the flex template above, which is mapped under the manager's template type, the
      // render template is always mapped as the asset type Template.
      setRenderTemplate(mapAssetID("Template", fai.getRenderTemplate(), replicate));
   }

   /**
    * Checks both template references against the replication and returns the base class's result
    * unchanged.
    */
   public boolean shareFixAssetData (ICS ics, IReplicate replicate)
      throws AssetException
   {
      boolean rval = super.shareFixAssetData(ics, replicate);
      FlexAssetManager faimgr = (FlexAssetManager) assetManager;

      checkAssetRef(ics, faimgr.getTemplateType(), get(Schema.FlexAssetTemplateid), replicate);
      checkAssetRef(ics, "Template", getRenderTemplate(), replicate);

      return rval;
   }

   public void setExternalAssetID(String externalID)
   {
	   set(Schema.FlexAssetExternalid, externalID);   
   }
   
   public String getExternalAssetID()
   {
      return get(Schema.FlexAssetExternalid);
   }
   
   public void setRenderTemplate(String templateID)
   {
	   set(Schema.FlexAssetRenderid, templateID);
   }
   
   public String getRenderTemplate()
   {
    return get(Schema.FlexAssetRenderid);
   }
}

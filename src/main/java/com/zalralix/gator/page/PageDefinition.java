package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.NewTemplateAssetInstance;
import com.zalralix.gator.common.NewTemplateAssetInstanceC;
import com.zalralix.gator.common.TemplateAssetInstance;
import com.zalralix.gator.interfaces.ITemplateAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * PageDefinition - the definition asset for pages.
 *
 * Holds its attributes and filters in a template asset instance.
 * Parent group templates are not supported.
 */
public class PageDefinition extends BulkTransactionalAssetInstance implements ITemplateAssetInstance
{
  public static final String PageDefinitionTypeName="PageDefinition";

  /**
   * Holds this definition's attributes and filters. deSerializeMe replaces this object, so do not
   * keep a reference to it across deserialization.
   */
  protected NewTemplateAssetInstanceC ta = new NewTemplateAssetInstanceC();
  /**
   * Passed to gather and scatter between the attribute and filter keys; both calls must pass the
   * same value.
   */
  protected static final String FAKEKEY = "fakekey";

  /**
   * PageDefinition
   *
   * @param ics ICS
   */
  public PageDefinition(ICS ics)
  {
    super(ics,PageDefinitionTypeName);
  }

  /**
   * PageDefinition
   *
   * @param ics ICS
   * @param oid Long
   */
  public PageDefinition(ICS ics,Long oid)
  {
    super(ics,PageDefinitionTypeName,oid);
  }

  /**
   * copyFixAssetData
   *
   * @param ics ICS
   * @param c ComplexAsset
   * @param replicate IReplicate
   * @throws AssetException
   */
  public void copyFixAssetData(ICS ics,ComplexAsset c,IReplicate replicate) throws com.zalralix.basic.interfaces.AssetException
  {
    super.copyFixAssetData(ics,c,replicate);
    // The source must be a PageDefinition whose manager is a PageDefinitionManager, or these casts
    // throw ClassCastException.
    PageDefinition srcdef=(PageDefinition)c;

    // Get the asset manager of the source
    PageDefinitionManager srcmgr=(PageDefinitionManager)srcdef.assetManager;

    // Let the template data specialize for srcdef and srcmgr.
    ta.copyFixData(ics,srcdef.ta,
                   srcmgr.getAttributeType(),
                   null,   // no template type
                   srcmgr.getFilterType(),
                   replicate);
  }

  /**
   * shareFixAssetData
   *
   * @param ics ICS
   * @param replicate IReplicate
   * @return boolean
   * @throws AssetException
   */
  public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws com.zalralix.basic.interfaces.AssetException
  {
    // This overload runs the share fix-ups on this asset's own template data, not the copy
    // fix-ups. Its result is the superclass result.
    boolean rval = super.shareFixAssetData(ics, replicate);

    // The cast requires this asset's manager to be a PageDefinitionManager.
    PageDefinitionManager srcmgr = (PageDefinitionManager)assetManager;

    // Let the template data specialize for this asset's manager.
    ta.shareFixData(ics,
                    srcmgr.getAttributeType(),
                    null,   // no template type
                    srcmgr.getFilterType(),
                    replicate);
    return rval;
  }

  /**
   * serializeMe
   *
   * @param out ObjectOutputStream
   * @throws IOException
   */
  public void serializeMe(ObjectOutputStream out) throws IOException
  {
    super.serializeMe(out);

    // This marker is read back by deSerializeMe. A Boolean is neither template class, so the
    // reader goes on to read the template data that follows.
    out.writeObject(new Boolean(true));
    // write the template asset instance
    ta.writeObject(out);
  }

  /**
   * deSerializeMe
   *
   * @param in ObjectInputStream
   * @throws Exception
   */
  public void deSerializeMe(ObjectInputStream in) throws Exception
  {
    // Read in the same order serializeMe writes: superclass data, one object, then the template
    // data if that object was not a template instance.
    super.deSerializeMe(in);
    Object obj = in.readObject();
    // A whole TemplateAssetInstance or NewTemplateAssetInstance in the stream is wrapped directly.
    // Anything else, such as the Boolean marker, means the template data comes next.
    if (obj instanceof TemplateAssetInstance){
      ta=new NewTemplateAssetInstanceC(
          (TemplateAssetInstance) obj);
    } else if (obj instanceof NewTemplateAssetInstance) {
      ta = new NewTemplateAssetInstanceC(
          (NewTemplateAssetInstance) obj);
    } else {
      ta = new NewTemplateAssetInstanceC(in);
    }
  }

  /**
   * gather
   *
   * @param ics ICS
   * @param prefix String
   * @param excludeOptionGroup boolean
   * @param attrs FTValList
   */
  public void gather(ICS ics, String prefix, boolean excludeOptionGroup, FTValList attrs)
  {
    super.gather(ics, prefix, excludeOptionGroup, attrs);
    // Template fields are keyed under the prefix plus a colon. For example, prefix "Page" gives
    // "Page:".
    ta.gather(ics, prefix + ":", excludeOptionGroup,
              attrs, "Attributes",
              FAKEKEY, "Filters");
  }

  /**
   * scatter
   *
   * @param ics ICS
   * @param prefix String
   * @param excludeOptionGroup boolean
   * @param attrs FTValList
   */
  public void scatter(ICS ics, String prefix, boolean excludeOptionGroup, FTValList attrs)
  {
    super.scatter(ics, prefix, excludeOptionGroup, attrs);
    // Must use the same prefix and keys as gather, so values written by one are found by the
    // other.
    ta.scatter(ics, prefix + ":", excludeOptionGroup,
               attrs, "Attributes",
               FAKEKEY, "Filters");
  }

  /**
   * addAttribute
   *
   * @param attributeAssetID String
   * @param requiredFlag boolean
   * @param ordinal int
   */
  public void addAttribute(String attributeAssetID,boolean requiredFlag,int ordinal)
  {
    ta.addAttribute(attributeAssetID,requiredFlag,ordinal);
  }

  /**
   * clearAttributes
   */
  public void clearAttributes()
  {
    ta.clearAttributes();
  }

  /**
   * removeAttribute
   *
   * @param attributeAssetID String
   */
  public void removeAttribute(String attributeAssetID)
  {
    ta.removeAttribute(attributeAssetID);
  }
  /**
   * getAttributeRequired
   *
   * @param attributeAssetID String
   * @return boolean
   */
  public boolean getAttributeRequired(String attributeAssetID)
  {
    return ta.getAttributeRequired(attributeAssetID);
  }
  /**
   * getAttributeOrdinal
   *
   * @param attributeAssetID String
   * @return int
   */
  public int getAttributeOrdinal(String attributeAssetID)
  {
    return ta.getAttributeOrdinal(attributeAssetID);
  }
  /**
   * getAttributeList
   *
   * @return IList
   */
  public IList getAttributeList()
  {
    return ta.getAttributeList();
  }

  /**
   * clearFilters
   */
  public void clearFilters()
  {
    ta.clearFilters();
  }

  /**
   * addFilter
   *
   * @param filterID String
   * @param ordinal int
   */
  public void addFilter(String filterID, int ordinal)
  {
    ta.addFilter(filterID,ordinal);
  }

  /**
   * getFilters
   *
   * @return IList
   */
  public IList getFilters()
  {
    return ta.getFilters();
  }

  /**
   * addParentGroupTemplate
   *
   * @param groupTemplateAssetID String
   * @param required boolean
   * @param multipleAllowed boolean
   * @param ordinal int
   */
  public void addParentGroupTemplate(String groupTemplateAssetID,boolean required, boolean multipleAllowed,int ordinal){}

  /**
   * getParentGroupRequired
   *
   * @param groupTemplateAssetID String
   * @return boolean
   */
  public boolean getParentGroupRequired(String groupTemplateAssetID)
  {
    // Always false, because addParentGroupTemplate stores nothing.
    return false;
  }

  /**
   * getParentGroupMultiple
   *
   * @param groupTemplateAssetID String
   * @return boolean
   */
  public boolean getParentGroupMultiple(String groupTemplateAssetID)
  {
    return false;
  }

  /**
   * getParentGroupOrdinal
   *
   * @param groupTemplateAssetID String
   * @return int
   */
  public int getParentGroupOrdinal(String groupTemplateAssetID)
  {
    // Always 0, because no parent group is ever stored.
    return 0;
  }

  /**
   * removeParentGroupTemplate
   *
   * @param groupTemplateAssetID String
   */
  public void removeParentGroupTemplate(String groupTemplateAssetID){}

  /**
   * getParentGroupTemplates
   *
   * @return IList
   */
  public IList getParentGroupTemplates()
  {
    // Returns null, not an empty list, so callers must check for null before iterating.
    return null;
  }
}

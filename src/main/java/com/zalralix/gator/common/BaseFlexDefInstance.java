package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
# BaseFlexDef - class for doing meta information type work.
*
*  Description: A FlexDef is the meta information representing a given type.  Typically,
*				a FlexDef is used to get the attributes for a given type.  Also can have
*				filters and      groups associated with it.
*				This class will be the bass class for any Flexdef (UDDI, etc)
*/
public class BaseFlexDefInstance extends BulkTransactionalAssetInstance
{
  /**
   * Fixed version id. Changing it stops earlier serialized instances of this class from
   * deserializing.
   */
  private static final long serialVersionUID = 2844912184290649555L;

  /**
  * The actual instance representing the FlexDef
  */
  protected NewTemplateAssetInstanceC ta;
  /**
  *  Basic constructor for flexdef derived objects.
  *  
  *  @param  ics   ics used for making related objects
  */
  public BaseFlexDefInstance(ICS ics, String assetType)
  {
    this(ics,assetType,null);
  }
  /**
  *  Basic constructor for flexdef derived objects.
  *  
  *  @param  ics   ics used for making related objects
  */
  public BaseFlexDefInstance(ICS ics, String assetType, Long id)
  {
    super(ics, assetType, id);
    // Every instance starts with an empty template holder, so ta is non-null after construction.
    ta = new NewTemplateAssetInstanceC();
  }

/**
*  Overridden method
*/
  public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate issm) throws AssetException 
  {
    super.copyFixAssetData(ics,src, issm); // for base class
    // src must be a BaseFlexDefInstance whose manager is a BaseFlexDefManager, or the casts throw
    // ClassCastException.
    BaseFlexDefInstance srcdef = (BaseFlexDefInstance) src;
    BaseFlexDefManager srcmgr = (BaseFlexDefManager) srcdef.assetManager;
    // The template data is fixed up using the source manager's attribute, group and filter asset
    // types.
    ta.copyFixData(ics,srcdef.ta,srcmgr.getAttributeType(),srcmgr.getGroupType(), srcmgr.getFilterType(), issm);
  }

/**
*  Shares the asset data and fixes up the template data of this FlexDef.
*/
  public boolean copyFixAssetData( ICS ics, IReplicate issm ) throws AssetException
  {
    // This overload shares rather than copies: the base uses shareFixAssetData and the template
    // uses shareFixData, both with this instance's own manager.
    boolean rval = super.shareFixAssetData(ics,issm); // for base class

    BaseFlexDefManager srcmgr = (BaseFlexDefManager) assetManager;
    ta.shareFixData(ics, srcmgr.getAttributeType(), srcmgr.getGroupType(), srcmgr.getFilterType(), issm);
    return rval;
  }	

/**
*  Overridden method
*/
  public boolean shareFixAssetData( ICS ics, IReplicate issm ) throws AssetException
  {
    return copyFixAssetData(ics, issm);
  }

/**
*  Overridden method
*/
  public void serializeMe(ObjectOutputStream oos) throws IOException
  {
    super.serializeMe(oos);
    // A Boolean marker precedes the template data. deSerializeMe reads one object at this point,
    // so both methods must keep the same order.
    oos.writeObject(new Boolean(true));
    ta.writeObject(oos);
  }

/**
*  Overridden method
*/
  public void deSerializeMe(ObjectInputStream ois) throws Exception
  {
    super.deSerializeMe(ois);
    Object x = ois.readObject();
    // A stream may hold a TemplateAssetInstance or NewTemplateAssetInstance at this position, and
    // either is wrapped. Otherwise the object read was the marker, and the template is read from
    // the stream after it.
    if (x instanceof TemplateAssetInstance) {
      ta = new NewTemplateAssetInstanceC((TemplateAssetInstance) x);
    }
    else if (x instanceof NewTemplateAssetInstance) {
      ta = new NewTemplateAssetInstanceC((NewTemplateAssetInstance)x);
    }
    else {
      ta = new NewTemplateAssetInstanceC(ois);
    }
  }

/**
*  Overridden method
*/
  public void gather(ICS ics, String baseStr, boolean aUnlock, FTValList vl)
  {
    super.gather(ics,baseStr,aUnlock,vl);
    // Template fields go under baseStr plus ":" with the Attributes, Groups and Filters prefixes,
    // so "fd" becomes "fd:". scatter must use the same base and prefixes.
    ta.gather(ics,baseStr + ":",aUnlock,vl, BaseFlexDefSchema.FlexDefAttr, BaseFlexDefSchema.FlexDefGroup, BaseFlexDefSchema.FlexDefFilter);
  }
/**
*  Overridden method
*/
  public void scatter(ICS ics, String baseStr, boolean aLock, FTValList vl)
  {
    super.scatter(ics,baseStr,aLock,vl);
    ta.scatter(ics,baseStr + ":",aLock,vl, BaseFlexDefSchema.FlexDefAttr, BaseFlexDefSchema.FlexDefGroup, BaseFlexDefSchema.FlexDefFilter);
  }	

  /**
  * These are the "attribute" specific methods
  * @see { @link com.zalralix.gator.interfaces.IFlexDefAttributes }
  */
  public void addAttribute(String aid, boolean required, int ordinal)
  {
    // This method and those that follow delegate straight to the template holder ta.
    ta.addAttribute(aid,required,ordinal);
  }
  
  public void removeAttribute(String aid)
  {
    ta.removeAttribute(aid);
  }
  
  public void clearAttributes()
  {
    ta.clearAttributes();
  }

  public boolean getAttributeRequired(String aid)
  {
    return ta.getAttributeRequired(aid);
  }

  public int getAttributeOrdinal(String aid)
  {
    return ta.getAttributeOrdinal(aid);
  }
  
  public IList getAttributeList()
  {
    return ta.getAttributeList();
  }

	/****************************************************************************
	 *  These are the "group" specific methods
	 *  @see { @link com.zalralix.gator.interfaces.IFlexDefParentGroups }
	 */
  public void addParentGroupTemplate(
      String gid, 
      boolean required, 
      boolean childrenMultiple, 
      int ordinal)
  {
    ta.addParentGroupTemplate(gid,required,childrenMultiple,ordinal);
  }
  
  public boolean getParentGroupRequired(String gid)
  {
    return ta.getParentGroupRequired(gid);
  }

  public boolean getParentGroupMultiple(String gid)
  {
    return ta.getParentGroupMultiple(gid);
  }

  public int getParentGroupOrdinal(String gid)
  {
    return ta.getParentGroupOrdinal(gid);
  }

  public void removeParentGroupTemplate(String gid)
  {
    ta.removeParentGroupTemplate(gid);
  }

  public void clearParentGroupTemplates()
  {
    ta.clearParentGroupTemplates();
  }

	/**
	 * These are "filter" specific methods
	 * @see { @link com.zalralix.gator.interfaces.IFlexDefFilters }
	 */
  public void clearFilters()
  {
    ta.clearFilters();
  }

  public void addFilter(String fid, int ordinal)
  {
    ta.addFilter(fid, ordinal);
  }

  public IList getFilters()
  {
    return ta.getFilters();
  }

  public IList getParentGroupTemplates()
  {
    return ta.getParentGroupTemplates();
  }
}

/*
 * Manages the PageAttribute asset type. The ICS constructor sets up type references through the
 * asset type manager from AssetTypeManagerFactory. create then builds PageAttribute instances on
 * the inherited csHandle, and getAssetTypeProperties reports a fixed set of type flags.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.attributes.AttributeManager;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

public class PageAttributeManager extends AttributeManager implements IAttributeManager
{
  public final static String AttributeTypeName="PageAttribute";

  public PageAttributeManager() {
  }

  public PageAttributeManager(ICS ics)
  {
    IAssetTypeManager atm=AssetTypeManagerFactory.getATM(ics);
    try
    {
      setupReferences(ics,atm,AttributeTypeName);
    }
    catch(com.zalralix.basic.interfaces.AssetException e)
    {
      // Turns the checked AssetException into an unchecked one, so the constructor needs no throws
      // clause.
      throw new RuntimeException("Error calling setupReferences");
    }
  }

  public void setupReferences(ICS ics, IAssetTypeManager assetTypeManager, String baseName) throws AssetException
  {
     // The baseName argument is ignored, and the fixed AttributeTypeName is always passed up
     // instead.
     super.setupReferences(ics,assetTypeManager, AttributeTypeName);
  }

  public ComplexAsset create()
  {
    return create(null);
  }

  public ComplexAsset create(Long oid)
  {
    PageAttribute pti=new PageAttribute(super.csHandle,oid);
    return pti;
  }

  public IAssetTypeProperties getAssetTypeProperties() throws com.zalralix.basic.interfaces.AssetException
  {
    // Every flag is constant: no subtypes, template rendering, preview or flex behavior, and a
    // core type whose names must be unique.
    com.zalralix.xcelerate.asset.AssetTypeProperties props = new com.zalralix.xcelerate.asset.AssetTypeProperties();
    props.setCanAddSubtypes(false);
    props.setRenderUsingTemplate(false);
    props.setCanPreview(false);
    props.setIsFlexAsset(false);
    props.setIsCoreAssetType(true);
    props.setNameMustBeUnique(true);
    return props;
  }
}

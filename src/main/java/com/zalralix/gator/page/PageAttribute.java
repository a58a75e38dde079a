/*
 * Asset instance for the PageAttribute type, with both constructors passing the fixed
 * AttributeName to AttributeInstance and the second one also passing an oid.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.IAssetInstance;
import com.zalralix.gator.attributes.AttributeInstance;

public class PageAttribute extends AttributeInstance implements IAssetInstance
{
   public static final String AttributeName="PageAttribute";
  public PageAttribute(ICS ics)
  {
    super(ics,AttributeName);
  }

  public PageAttribute(ICS ics,Long oid)
  {
    super(ics,AttributeName,oid);
  }
}

/*
 * Hands out type managers for flex assets, filters, groups, templates and group templates, each
 * typed by its interface. Every call constructs a new manager bound to the given ICS. Unlike the
 * other factories here, nothing is cached on the ICS, so callers that need one shared instance
 * must keep it themselves.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.fatypemanager.FlexAssetTypeManager;
import com.zalralix.gator.fatypemanager.FlexFilterTypeManager;
import com.zalralix.gator.fatypemanager.FlexGroupTemplateTypeManager;
import com.zalralix.gator.fatypemanager.FlexGroupTypeManager;
import com.zalralix.gator.fatypemanager.FlexTemplateTypeManager;

public class FlexTypeManagerFactory
{
  private FlexTypeManagerFactory()
  {
  }
  
  public static IFlexAssetTypeManager getFlexAssetTypeManager(ICS ics) {
    FlexAssetTypeManager x = new FlexAssetTypeManager( ics );
    return x;
  }
  
  public static IFlexFilterTypeManager getFlexFilterTypeManager(ICS ics) {
    FlexFilterTypeManager x = new FlexFilterTypeManager( ics );
    return x;
  }

  public static IFlexGroupTypeManager getFlexGroupTypeManager(ICS ics) {
    FlexGroupTypeManager x = new FlexGroupTypeManager( ics );
    return x;
  }

  public static IFlexTemplateTypeManager getFlexTemplateTypeManager(ICS ics) {
    FlexTemplateTypeManager x = new FlexTemplateTypeManager( ics );
    return x;
  }

  public static IFlexGroupTemplateTypeManager getFlexGroupTemplateTypeManager(ICS ics) {
    FlexGroupTemplateTypeManager x = new FlexGroupTemplateTypeManager( ics );
    return x;
  }
}

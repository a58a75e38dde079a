/*
 * Describes a flex asset type together with the names of its linked group, template, attribute and
 * filter types. read loads these four names from the first row that the flex asset type manager
 * returns, after the base read, and save writes them back after the base save. getDependencies
 * returns them, so its values depend on read or an assignment having run first.
 */
package com.zalralix.gator.flexassets;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAssetTypeDescriptor;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;

import java.util.Arrays;
import java.util.List;

/**
       Implementation of asset type descriptor for flex assets
*/
public class FlexAssetTypeDescriptor extends ComplexAssetTypeDescriptor
{
   /** A simple constructor
   */
   public FlexAssetTypeDescriptor(String typename)
   {
      super(typename);
   }

   public List<String> getDependencies()
   {
      // The list holds the four names in fixed order and may contain nulls, such as filter when
      // read found it empty.
      return Arrays.asList(new String[] {group, template, attr, filter});
   }

   /** read the asset type, including its group, template, attribute and
      filter types, using IFlexAssetTypeManager
   */
   public void read(ICS ics)
      throws AssetException
   {
      super.read(ics);

      IFlexAssetTypeManager fatm = FlexTypeManagerFactory.getFlexAssetTypeManager(ics);
      IList x = fatm.getAll(getAssetType());
      try {
         x.moveToRow(3, 1);

         group = x.getValue("grouptype");
         template = x.getValue("templatetype");
         attr = x.getValue("attributetype");
         filter = x.getValue("filtertype");

         // An empty filter type is turned into null, so a type without filters reads as absent.
         if (filter != null && filter.length() == 0)
            filter = null;
      } catch (NoSuchFieldException nse) {
         nse.printStackTrace();
         ics.SetErrno(-13050);
         throw new AssetException(nse.getMessage());
      }

   }

   public void save(ICS ics)
      throws AssetException
   {
      super.save(ics);

      IFlexAssetTypeManager fatm = FlexTypeManagerFactory.getFlexAssetTypeManager(ics);
      fatm.update(getAssetType(), group, template, attr, filter);
   }

   /**
    * Linked type names; they stay null until read sets them.
    */
   protected String group = null;
   protected String template = null;
   protected String attr = null;
   protected String filter = null;
}

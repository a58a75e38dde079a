/*
 * Holds a template's attribute and parent-group definitions in two hash tables keyed by asset id,
 * and moves them to and from named lists on the TC context. scatter writes each table, ordered
 * with OrdinalCompare, as a list registered under the prefix plus the attribute or group postfix.
 * gather clears both tables and rebuilds them from lists with the same names and column names, so
 * the two form a round trip. Each half runs only when ComplexAsset.isAttrEnabled accepts its
 * postfix, and the add, remove and get methods edit or read single entries between these
 * transfers.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.TC;
import com.zalralix.visitor.util.HashOrderedSet;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class TemplateAssetInstance implements Serializable 
{
   private static final long serialVersionUID = 414038244335463905L;
   /**
    * Maps attribute asset id to its TemplateAttributeItem; adding an id that is already present
    * replaces the earlier item.
    */
   private Hashtable attrhash = new Hashtable();
   /**
    * Maps group template asset id to its TemplateGroupItem, with the same replace-on-duplicate
    * rule.
    */
   private Hashtable grouphash = new Hashtable();
   private static final String ASSETID   = "assetid";
   private static final String REQUIRED = "required";
   private static final String ORDINAL = "ordinal";
   private static final String TRUE = "true";
   private static final String FALSE = "false";
   private static final String MULTIPLE = "multiple";
   
   /**
    * Booleans are written as the strings true or false and the ordinal as a decimal string, so an
    * attribute A that is required with ordinal 2 becomes the row A, true, 2.
    */
   public void scatter(TC ics, String sPrefix, boolean excludeFlag, FTValList attrs, String attrPostfix, String groupPostfix)
   {
      Enumeration e;
      TemplateAttributeItem tai;   
      TemplateGroupItem tgi;
      int i;
      if(ComplexAsset.isAttrEnabled(attrs,excludeFlag, attrPostfix))
      {
         TripleStringList dsl = 
            new TripleStringList( 
               attrhash.size(), 
               ASSETID,
               REQUIRED, 
               ORDINAL
               );

         e = attrhash.elements();
         OrdinalCompare oc = new OrdinalCompare();
         // Items are copied into an ordered set so rows are written in OrdinalCompare order
         // instead of the hash table's enumeration order.
         HashOrderedSet os = new HashOrderedSet(20, 10, oc);
         while(e.hasMoreElements())
         {
            tai = (TemplateAttributeItem)e.nextElement();
            os.set(tai);
         }
         os.sort(oc);
         i=0;
         e = os.elements();
         while(e.hasMoreElements())
         {
            tai = (TemplateAttributeItem)e.nextElement();
            dsl.setRow( 
               i++, 
               tai.getAttributeID(), 
               tai.getRequired()? TRUE: FALSE, 
               Integer.toString( tai.getOrdinal() ) );
         }
         // The list is registered under sPrefix plus attrPostfix, the same name gather reads back.
         ics.RegisterList( sPrefix+attrPostfix, dsl );
      }
      // Groups are written the same way, with an extra multiple column between required and
      // ordinal.
      if(ComplexAsset.isAttrEnabled(attrs,excludeFlag, groupPostfix))
      {
         FourColumnStringList fsl = 
            new FourColumnStringList( 
               grouphash.size(), 
               ASSETID,
               REQUIRED, 
               MULTIPLE, 
               ORDINAL
               );
         e = grouphash.elements();                   
         OrdinalCompare oc = new OrdinalCompare();
         HashOrderedSet os = new HashOrderedSet(20, 10, oc);
         while(e.hasMoreElements())
         {
            tgi = (TemplateGroupItem)e.nextElement();
            os.set(tgi);
         }
         os.sort(oc);
         i=0;
         e = os.elements();
         while(e.hasMoreElements())
         {
            tgi = (TemplateGroupItem)e.nextElement();
            fsl.setRow( 
               i++, 
               tgi.getGroupID(), 
               tgi.getRequired()? TRUE: FALSE, 
               tgi.getMultiple()? TRUE: FALSE,
               Integer.toString( tgi.getOrdinal() ) );
         }
         ics.RegisterList( sPrefix+groupPostfix, fsl );
      }
   }
   
   public void gather(TC ics, String sPrefix, boolean excludeFlag,FTValList attrs, String attrPostfix, String groupPostfix)
   {
      IList l;
      // Both tables are emptied before either enable check, so a postfix that is not enabled still
      // loses its existing entries.
      attrhash.clear();
      grouphash.clear();
      String assetID;
      String required;  
      String multiple;
      String ordinal;
      int i;
      if(ComplexAsset.isAttrEnabled(attrs,excludeFlag, attrPostfix))
      {
         l = ics.GetList(sPrefix + attrPostfix);
         if(l != null) 
         {
            try {
               i=0;
               // Rows are visited with a 1-based index until moveToRow reports that there is no
               // further row.
               while(l.moveToRow(3, i+1)) 
               {
                  assetID = l.getValue(ASSETID);
                  required = l.getValue(REQUIRED);
                  ordinal = l.getValue(ORDINAL);
                  boolean rFlag;
                  // Only the exact string true gives a required flag; any other value, such as
                  // TRUE, reads as false.
                  if(required.compareTo("true") == 0)
                     rFlag = true;
                  else 
                     rFlag = false;
                  // An unparsable ordinal throws NumberFormatException, which, like a missing
                  // column, ends the loop; rows already read stay in attrhash.
                  int ordinalValue = Integer.parseInt(ordinal);
                  addAttribute( assetID, rFlag, ordinalValue);
                  i++;
               }
            }
            catch(java.lang.NoSuchFieldException e) {}
            catch(java.lang.NumberFormatException e) {}
         }
      }
      if(ComplexAsset.isAttrEnabled(attrs,excludeFlag, groupPostfix))
      {
         l = ics.GetList( sPrefix + groupPostfix );
         if( l != null ) 
         {
            try {
               i=0;
               while( l.moveToRow( 3, i+1 ) ) 
               {
                  assetID = l.getValue(ASSETID);
                  required = l.getValue(REQUIRED);
                  multiple = l.getValue(MULTIPLE);
                  ordinal = l.getValue(ORDINAL);
                  boolean rFlag;
                  if(required.compareTo("true") == 0)
                     rFlag = true;
                  else 
                     rFlag = false;
                  boolean mFlag;
                  if(multiple.compareTo("true") == 0)
                     mFlag = true;
                  else 
                     mFlag = false;
                  // Only NoSuchFieldException is caught for groups, so an unparsable group ordinal
                  // propagates a NumberFormatException to the caller, leaving earlier group rows
                  // in grouphash.
                  int ordinalValue = Integer.parseInt(ordinal);
                  addParentGroupTemplate( assetID, rFlag, mFlag, ordinalValue);
                  i++;
               }            
            }
            catch(java.lang.NoSuchFieldException e){}
         }
      }
   }

   public void addAttribute(String attributeAssetID, boolean requiredFlag, int ordinal) 
   {
      TemplateAttributeItem item = new TemplateAttributeItem(attributeAssetID, requiredFlag, ordinal); 
      // Keyed by asset id, so a second add for the same id overwrites its flag and ordinal.
      attrhash.put(attributeAssetID, item);
   }
   
   public void removeAttribute(String attributeAssetID) 
   {
      attrhash.remove(attributeAssetID);
   }
   
   /**
    * Returns false for an unknown id, the same result as for an id that is present but optional.
    */
   public boolean getAttributeRequired(String attributeAssetID)
   {
      TemplateAttributeItem item = (TemplateAttributeItem)attrhash.get(attributeAssetID);
      if(item != null)  
      {
         return item.getRequired();
      } 
      else 
      {
         return false;
      }
   }
   
   /**
    * Returns -1 when the id is not present.
    */
   public int getAttributeOrdinal(String attributeAssetID)
   {
      TemplateAttributeItem item = (TemplateAttributeItem)attrhash.get(attributeAssetID);
      if(item != null)  
      {
         return item.getOrdinal();
      } 
      else 
      {
         return -1;
      }
   }
   
   /**
    * Rows follow the hash table's enumeration order, not ordinal order, unlike
    * getParentGroupTemplates.
    */
   public IList getAttributeList() 
   {
      AssetList al = new AssetList( attrhash.size() );
      int i=0;
      Enumeration e = attrhash.elements();
      while(e.hasMoreElements()) 
      {
         TemplateAttributeItem item = (TemplateAttributeItem)e.nextElement();
         al.setRow( i++, item.getAttributeID() );
      }
      return al;
   }
  
 

   public void addParentGroupTemplate(String groupTemplateAssetID, boolean required, boolean multipleAllowed, int ordinal)
   {
      TemplateGroupItem tgi = new TemplateGroupItem(groupTemplateAssetID, required, multipleAllowed, ordinal);
      grouphash.put(groupTemplateAssetID, tgi);
   }

   /**
    * Returns null when no group is stored for the id; the public getters turn that into false or
    * -1.
    */
   private TemplateGroupItem FindGroup(String assetID)
   {
      return (TemplateGroupItem)grouphash.get(assetID);
   }

   public boolean getParentGroupRequired(String groupTemplateAssetID)
   {
      TemplateGroupItem tgi = FindGroup(groupTemplateAssetID);
      if( tgi==null )   
         return false;
      return tgi.getRequired();   
   }

   public boolean getParentGroupMultiple(String groupTemplateAssetID)
   {
      TemplateGroupItem tgi = FindGroup(groupTemplateAssetID);
      if( tgi==null )   
         return false;
      return tgi.getMultiple();   
   }

   public int getParentGroupOrdinal(String groupTemplateAssetID)
   {
      TemplateGroupItem tgi = FindGroup(groupTemplateAssetID);
      if( tgi != null )  
         return tgi.getOrdinal();
      return -1;
   }


   public void removeParentGroupTemplate(String groupTemplateAssetID) 
   {
      grouphash.remove(groupTemplateAssetID);
   }

   /**
    * Returns only the group ids, sorted with OrdinalCompare in the same way scatter orders them.
    */
   public IList getParentGroupTemplates() 
   {
      AssetList al = new AssetList( grouphash.size() );
      int i=0;
      Enumeration e = grouphash.elements();
      OrdinalCompare oc = new OrdinalCompare();
      HashOrderedSet os = new HashOrderedSet(20, 10, oc);
      while(e.hasMoreElements())
      {
         TemplateGroupItem tgi = (TemplateGroupItem)e.nextElement();
         os.set(tgi);
      }
      os.sort(oc);
      e = os.elements();
      while(e.hasMoreElements()) 
      {
         TemplateGroupItem item = (TemplateGroupItem)e.nextElement();
         al.setRow( i++, item.getGroupID() );
      }
      return al;
   }

}

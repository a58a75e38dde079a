/*
 * Stores each owner asset's goal strings in a table named after the instance plus _Goals, one row
 * per goal, keyed by a numeric owner id. install and deinstall create and drop the table through
 * catalog manager commands. setList writes an owner's goals, getList reads them back sorted by id,
 * and deleteOwners removes the rows of many owners in batches. Owner ids pass through toOwnerID
 * before they go into SQL text.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

public class GoalTable extends BaseTable
{
   private static final String OwnerIDField = "ownerid";
   private static final String GoalField = "goal";
   private static final String DELETE_FROM_ = "DELETE FROM ";
   private static final String _WHERE_ = " WHERE ";
   private static final String ctObjectType = "BIGINT";
   
   public GoalTable(ICS ics, String instanceName)
   {
      super(ics, instanceName + "_Goals");
   }
   
   public void install(String aclList) throws AssetException
   {
      String nullValue;
      String varcharValue;
      FTValList list;
      
      list = new FTValList();
      list.setValString("ftcmd",    "createtable");
      list.setValString("aclList",  aclList);
      list.setValString("systable", "obj");
      list.setValString("tablename", getTableName());

      // Column type words come from required properties rather than being written into this code.
      nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
      varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");
      Properties.getRequiredProperty(getICS(), "cc.primary");
  
      list.setValString("colname0", OwnerIDField);
      list.setValString("colvalue0", ctObjectType + " NOT NULL");
      list.setValString("colname1", GoalField);
      list.setValString("colvalue1", varcharValue + "(255) " + nullValue);

      // The owner index is made once the table exists, named from a generated id.
      callCatalogManager(list);
      executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " +
          getTableName() + " (" + OwnerIDField + ")");
   }
   
   public void deinstall() throws AssetException
   {
      FTValList list;
      
      list = new FTValList();
      list.setValString("ftcmd",    "deletetable");
      list.setValString("tablename", getTableName());

      callCatalogManager(list);
   }
   
   public void setList(String assetID, IList tlist) throws NoSuchFieldException, AssetException
   {
      FTValList list;
      String goal;
      int i;
      
      // deleteSQL gets the query for this owner's row ids before any rows are added; a null or
      // empty tlist adds nothing.
      deleteSQL(
               "SELECT id FROM " + getTableName() +
               _WHERE_ + OwnerIDField + "=" + toOwnerID(assetID),
               "id");

      if(tlist != null && tlist.hasData())
      {
         list = new FTValList();
         list.setValString("ftcmd",      "addrows");
         list.setValString("tablename",   getTableName());
         
         i = 0;
         
         // Rows are counted from 1 while field suffixes start at 0, so the first goal goes into
         // ownerid0 and goal0.
         while(tlist.moveToRow(3, i + 1))
         {
            list.setValString(OwnerIDField + i, assetID);
            goal = tlist.getValue(GoalField);
            
            list.setValString(GoalField + i, goal);
            i++;
         }

         // The addrows command is sent only if at least one row was read.
         if(i > 0)            
         {
            callCatalogManager(list);
         }
      }
   }


   public IList getList(String assetID) throws AssetException
   {
      return(
            querySQL(
                  "SELECT " + GoalField + " AS " + GoalField + " FROM " +
                  getTableName() + _WHERE_ + OwnerIDField + "=" +
                  toOwnerID(assetID) + " ORDER BY id ASC"));
   }

   private static String toOwnerID(String id)
   {
      // Parsing to long and back drops spaces and leading zeros, so " 007 " becomes "7", and only
      // digits reach the SQL; a non-numeric id throws NumberFormatException.
      return Long.toString(Long.parseLong(id.trim()));
   }
   
   public void deleteOwners(Map ownerIDs) throws AssetException
   {
      Iterator iterator;
      StringBuffer sb;
      int i;
      String id;
      
      sb = new StringBuffer();
      i = 0;
      
      // The ids are the map's values, not its keys. A full batch of 200 is sent before the next id
      // is added, so 450 ids give deletes of 200, 200 and 50, and an empty map sends none.
      for(iterator = ownerIDs.values().iterator(); iterator.hasNext();)
      {
         if(i == 200)
         {
            executeDelete(sb.toString());
            i = 0;
            sb = new StringBuffer();
         }
         
         id = (String) iterator.next();
         
         if(i > 0)
         {
            sb.append(",");
         }
         
         sb.append(toOwnerID(id));
         i++;
      }
   
      if(i > 0)
      {
         executeDelete(sb.toString());
      }
   }
   
   protected void executeDelete(String list) throws AssetException
   {
      executeSQL(DELETE_FROM_ + getTableName() +  _WHERE_ +
                 OwnerIDField + " IN (" + list + ")");
   }
}

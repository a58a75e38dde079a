package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**

# BaseExtension - class for managing tables of extension data
* 
*  This class exists to help manage extensions which must hold data in their own tables.
*  This helper class keeps track of which ruleset was used to analyze a given asset
*/
public class BaseExtension extends BaseTable
{
  /**
   * Column names of the extension table. Each row maps one owner asset (ownerid) to the rule set
   * used for it (rulesetid), and install puts a unique index on ownerid.
   */
  protected static final String IDField = "id";
  protected static final String OwnerIDField = "ownerid";
  protected static final String Rulesetid = "rulesetid";
  /**
   * Upper bound on ids placed in one IN (...) list. Longer inputs are split into batches, so 450
   * ids run as queries of 200, 200 and 50.
   */
  private static final int MAX_LIST = 200;
  
  private static final String ctObjectType = "BIGINT";	
  private static final String _EXTENSION = "_Extension";

  protected static final String SLASH = "/";
  protected static final String SELECT_ = "SELECT ";
  protected static final String _FROM_ = " FROM ";
  protected static final String _WHERE_ = " WHERE ";
  protected static final String EQUALS = "=";
  protected static final String _ISNULL = " IS NULL ";
  protected static final String _AS_QRULEIDQ_FROM_ = " AS ruleid FROM ";
  protected static final String ASSETID = "assetid";

  protected static final String _WHERE_LP = " WHERE (";
  protected static final String _OR_ = " OR ";

  protected static final String RP = ")";
  protected static final String STR0GT1 = "0>1";
  protected static final String _IN_LP = " IN (";
  protected static final String _AS_QASSETIDQ_FROM_ = " AS assetid FROM ";
  protected static final String ENCODING = "encoding";
  protected static final String RULEID = "ruleid";
  protected static final String FROM_ = "FROM ";
  protected static final String J = "j";
  protected static final String SPACE = " ";
  protected static final String DOT = ".";
  protected static final String DELETE_FROM_ = "DELETE FROM ";
  
/**
*  Base constructor for extension declaration.
*  This should be constructed by the concrete extension.
*  
*  @param  ics                     ics context used to do actual database i/o
*  @param  instanceName  name of instance of this extension
*/
  public BaseExtension(ICS ics, String instanceName)
  {
    // The table name is the instance name plus "_Extension", so instance "Foo" uses table
    // "Foo_Extension".
    super(ics, instanceName + _EXTENSION );
  }

/**
*  This will install the proper table required for this extension
*  
*  @param   aclList (String) ACL list used
*/
  public void install(String aclList) throws AssetException
  {
    FTValList vlist = new FTValList();
    vlist.setValString("ftcmd","createtable");
    vlist.setValString("aclList",aclList);
    vlist.setValString("systable","obj");
    vlist.setValString("tablename",getTableName());
    vlist.setValString("uploadDir",SLASH);
    // Both properties must be configured. Only the cc.null value is used, as the nullability of
    // the rulesetid column.
    String NullValue = Properties.getRequiredProperty(getICS(),"cc.null");
    Properties.getRequiredProperty(getICS(),"cc.primary");
    vlist.setValString("colname0",OwnerIDField);
    vlist.setValString("colvalue0",ctObjectType + " NOT NULL");
    vlist.setValString("colname1",Rulesetid);
    vlist.setValString("colvalue1",ctObjectType + " " + NullValue);
    // Once the catalog manager has created the table, a unique index on ownerid is added. Its name
    // is "I" plus a freshly generated id, which gives each extension table's index its own name.
    callCatalogManager(vlist);
    // We need to add an index
    executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + OwnerIDField + ")");
  }

/**
*  This will deinstall the proper table required for this extension
*/
  public void deinstall() throws AssetException
  {
    FTValList vlist = new FTValList();
    vlist.setValString("ftcmd","deletetable");
    vlist.setValString("tablename",getTableName());
    callCatalogManager(vlist);
  }

/**
*  This clears out all assetID references in this extension's database.
*  
*  @param   assetID   assetID to remove from the extension
*/
  public void clearRow(String assetID) throws AssetException
  {
    // A null assetID is matched with IS NULL, because "ownerid = null" would match no row in SQL.
    if (null == assetID)
    {
      deleteSQL(SELECT_ + IDField + _FROM_ + getTableName() + _WHERE_ + OwnerIDField + _ISNULL, IDField);
      return;
    }
    // toOwnerID parses the id as a long, so a non-numeric id throws AssetException before any SQL
    // is built.
    deleteSQL(SELECT_ + IDField + _FROM_ + getTableName() + _WHERE_ + OwnerIDField + EQUALS + toOwnerID(assetID), IDField);
  }

  /**
   * Normalizes an id to its long form, so " 0042 " becomes "42". Null or non-numeric input makes
   * Long.parseLong throw, and that is rethrown as AssetException.
   */
  private static String toOwnerID(String assetID) throws AssetException
  {
    try
    {
      return Long.toString(Long.parseLong(assetID == null ? null : assetID.trim()));
    }
    catch (NumberFormatException e)
    {
      throw new AssetException(e.getMessage());
    }
  }

  /**
   * Normalizes a comma-separated list, so "7, 08" becomes "7,8". One bad entry fails the whole
   * list, and an empty string fails as well, since split yields a single empty entry.
   */
  private static String toOwnerIDList(String assetList) throws AssetException
  {
    StringBuffer rval = new StringBuffer();
    String[] ids = assetList.split(",");
    for (int i = 0; i < ids.length; i++)
    {
      if (i > 0)
        rval.append(",");
      rval.append(toOwnerID(ids[i]));
    }
    return rval.toString();
  }
/**
*  This will return a IList representing the row(s) for the decoding information
*  in a database.
*  
*  @param  assetID           assetID used to get this information
*  @return  IList object with the ruleset id stored for the asset.
*/
  public IList getRow(String assetID) throws AssetException
  {
    String qString;
    if (null == assetID)
    {
      qString = SELECT_ + Rulesetid + _AS_QRULEIDQ_FROM_ + getTableName() + _WHERE_ + OwnerIDField + _ISNULL;
    }
    else
    {
      qString = SELECT_ + Rulesetid + _AS_QRULEIDQ_FROM_ + getTableName() + _WHERE_ + OwnerIDField + EQUALS + toOwnerID(assetID);
    }

    // Rule set ids are returned under the alias ruleid.
    return querySQL(qString);		
  }
/**
*  This will return a IList representing the row(s) for the decoding information
*  in a database.
*  
*  @param  assetID[]           assetID's used for inspect database
*  @return  AssetRList object with rulesetid's for list of assets.
*/
  public AssetRList getRowMultipleAssets( String assetID[] )throws AssetException
  {
    // An empty array runs no query and returns an empty AssetRList. Each batch's rows are added
    // keyed by ownerid.
    AssetRList rval = new AssetRList();	
    try
    {
      int currcount = 0;	
      StringBuffer assetList = new StringBuffer();	
      int i = 0;
      while ( i < assetID.length )
      {
        // The full batch is sent only when another id is waiting. Whatever remains after the loop
        // is sent once at the end.
        if ( currcount == MAX_LIST )
        {
          rval.addList(getRowList(assetList.toString()), OwnerIDField);
          currcount = 0;
          assetList = new StringBuffer();
        }
        if (currcount > 0)
          assetList.append( "," );
        assetList.append( assetID[i++]);
        currcount++;
      }
      if (currcount > 0)
      {
        rval.addList(getRowList(assetList.toString()), OwnerIDField);
      }
      return rval;
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage(), false);
    }
  }

  /**
  * returns list of assetids/rules based on asset id list.  Either returns a single or multiple rows based on passed in list. calls SQL for db
  */
	protected IListBasic getRowList( String assetList )throws AssetException 
	{
		// Returns ownerid and ruleid for each listed owner that has a row. Owners without a row
		// are simply absent from the result.
		return querySQL(SELECT_ + OwnerIDField + "," + Rulesetid + _AS_QRULEIDQ_FROM_ + getTableName() + _WHERE_ + OwnerIDField + _IN_LP + toOwnerIDList(assetList) + RP);
	}
  
/**
*  This will save to a database the ruleid used for a given assetID.
*  
*  @param  assetID         assetID that was decoded
*  @param  ruleid         ruleid used for assetID
*/
  public void saveRow(String assetID, String ruleid) throws AssetException
  {
    // Deleting first keeps at most one row per owner, as the unique ownerid index requires. A null
    // or empty ruleid therefore just removes the mapping.
    clearRow(assetID);
    if ((null != ruleid) && (0 != ruleid.length()))
    {
      FTValList vlist = new FTValList();
      vlist.setValString("ftcmd","addrow");
      vlist.setValString("tablename",getTableName());
      // clearRow has already rejected ids that do not parse as a long.
      vlist.setValString(OwnerIDField,assetID);
      vlist.setValString(Rulesetid,ruleid);
      callCatalogManager(vlist);
    }
  }

/**
*  Returns an IQueryList listing of a set of ruleIDs for a given IQueryList of assetIDs
* 
*	@param assetIDs  IQueryList of assetIDs we were to get rules for.  
*	@return ruleIDs	 IQueryList of the rules that correspond to the assetIDs passed into this method
* 
*/
  public IQueryList getRulesetIDs(IQueryList assetIDs)
  throws AssetException, NoSuchFieldException
  {
    // With no input list, the query returns the rule set of every row in the table, under alias
    // j0.
    if (assetIDs == null)
    {
      int tid = 0;
      CompositeString talias = new CompositeString(new CompositeStringBuffer().append(J).appendReference(tid));
      CompositeString tablename = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(SPACE).append(talias));
      CompositeString taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append(DOT));
      BetterSimpleQuery  sq = new BetterSimpleQuery(false,tablename,null, tid+1);
      sq.addColumn(RULEID,new CompositeString(new CompositeStringBuffer().append(taliasDot).append(Rulesetid)));
      return(QueryListFactory.makeQuery(getICS(),sq,getTableName()));
    }
    
    IQuery query = assetIDs.getQuery();
    ICacheKeys  oldKeys = assetIDs.getCacheKeys();
    // The result's cache keys are the input's keys plus this table's name, so the list also
    // depends on this table.
    if (oldKeys != null)
      oldKeys = oldKeys.duplicate();
    else
      oldKeys = QueryListFactory.makeCacheKey();
    oldKeys.addKey(getTableName());
    BetterSimpleQuery  sq;
    CompositeString taliasDot;
    // With no query behind the input, the asset ids are read from its results and written inline
    // as ownerid IN (...).
    if (query == null)
    {
      int tid = 0;
      CompositeString talias = new CompositeString(new CompositeStringBuffer().append(J).appendReference(tid));
      CompositeString tablename = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(SPACE).append(talias));
      taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append(DOT));
      IList assets = assetIDs.getResults();
      int i = 0;
      CompositeStringBuffer sb = new CompositeStringBuffer();
      // move to absolute row positions, one by one
      while (assets.moveToRow(3,i+1))
      {
        String assetID = assets.getValue(ASSETID);
        if (i == 0) 
        {
          sb.append(OwnerIDField);
          sb.append(_IN_LP);
        }
        else
        {
          sb.append(",");
        }
        sb.append(toOwnerID(assetID));
        i++;
      }
      // With no rows the condition becomes the always-false 0>1. This yields an empty result
      // instead of an invalid empty IN ().
      if (i != 0)
      {
        sb.append(RP);
      }
      else
      {
        sb.append(STR0GT1);
      }
      CompositeString whereClause = new CompositeString(sb);
      sq = new BetterSimpleQuery(false, tablename, whereClause, tid+1);
    }
    else
    {
      // The alias number is taken from the query's getMaxIDCount, so a count of 3 gives j3, and
      // tid+1 is passed on. The owner column is linked to the query's assetid through an EXISTS
      // clause.
      int tid = query.getMaxIDCount();
      CompositeString talias = new CompositeString(new CompositeStringBuffer().append(J).appendReference(tid));
      CompositeString tablename = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(SPACE).append(talias));
      taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append(DOT));
      CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append(OwnerIDField)), ASSETID);
      sq = new BetterSimpleQuery(false, tablename, whereClause, tid+1);
    }
    sq.addColumn(RULEID,new CompositeString(new CompositeStringBuffer().append(taliasDot).append(Rulesetid)));
    return(QueryListFactory.makeQuery(getICS(), sq, oldKeys, getTableName()));    
  }

  /**
   * Only the map's values are used, as owner ids, and they are deleted in batches of MAX_LIST. An
   * empty map runs no statement.
   */
  public void deleteOwners(Map owners) throws AssetException
  {
    StringBuffer assetList = new StringBuffer();
    Iterator i = owners.values().iterator();
    int currcount = 0;
    while (i.hasNext())
    {
      if (currcount == MAX_LIST) 
      {
        executeDelete(assetList.toString());
        currcount = 0;
        assetList = new StringBuffer();
      }
      String id = (String)i.next();
      if (currcount > 0) 
        assetList.append(",");
      assetList.append(id);
      currcount++;
    }
    if (currcount > 0) {
      executeDelete(assetList.toString());
    }
  }

  protected void executeDelete(String  assetList) throws AssetException
  {
    executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + OwnerIDField + _IN_LP + toOwnerIDList(assetList) + RP);
  }

  /**
   * Collects rule set ids for the map's values in batches of MAX_LIST. Equal ids from different
   * owners are all kept.
   */
  public Vector  getOwnersValues(Map owners) throws AssetException
  {
    Vector ht = new Vector();
    StringBuffer assetList = new StringBuffer();
    int currcount = 0;
    Iterator i = owners.values().iterator();
    while (i.hasNext())
    {
      if ( currcount == MAX_LIST) 
      {
        executeRead(ht, assetList.toString());
        currcount = 0;
        assetList = new StringBuffer();
      }
      String id = (String)i.next();
      if (currcount > 0)
        assetList.append(",");
      assetList.append(id);
      currcount++;
    }
    if (currcount > 0) {
      executeRead(ht, assetList.toString());
    }
    return ht;
  }

  protected void executeRead(Vector ht, String  assetList) throws AssetException
  {
    IList oRel = querySQL(SELECT_ + Rulesetid + _FROM_ + getTableName() + _WHERE_ + OwnerIDField + _IN_LP + toOwnerIDList(assetList) + RP) ;
    try
    {
      if (oRel.hasData())
      {
        int i = 0;
        // move to absolute row positions, one by one
        while (oRel.moveToRow(3, i+1))
        {
          String ruleid = oRel.getValue(Rulesetid);
          // Null and empty rule set ids are left out.
          if ((ruleid != null) && (ruleid.length() > 0))
            ht.addElement(ruleid);
          i++;
        }
      }
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage());
    }
  }
}

package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.gator.interfaces.IAttrConstraint;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRangeConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.IStandardConstraint;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Iterator;
import java.util.Map;

/*
 * This class represents an attribute value table and provides
 * searching and deletion of individual attribute values.
*/

public class AttributeValue extends BaseTable {

  // Name of the attribute asset type whose constraints are handled
  // by this table.
  protected String attributeAssetTypeName=null;
    
  // Name of the table for this attribute group
  protected String AttributeValueTableName=null;
   
  // Pointer to the global Attribute manager
  protected IAttributeManager attrManager=null;
   
  // Pointer to the blob service
  protected IBlobService blobManager=null;
   
  // For remote queries, this is the name of the column used
  // to uniquely identify each row.
  protected String extIDColumn=null;
    

    // **********************************************************
    //               Searching - Second phase (generateJoinQuery)
    //       
    // This is done when the first phase determines that the query
    // must be a join.
    //
    // **********************************************************
   
    private void generateJoinQuery(JoinQuery jq,ISearchState ss)
  throws AssetException
    {        
  int type = ss.getType();
  // SearchState may be a join of several conditions.
  // It may consist of a list of constraints, some of which may
  // be a SearchState (nested).
  // Search states of type 0 are handled entirely by the first loop.
  if( type == 0)
      {
    IConstraintIterator itr = ss.getConstraints();
    itr.reset();
    while(true)
       {
         IConstraint attrValuePair = itr.getNext();
         if( attrValuePair == null )
      return;
         if( attrValuePair.getConstraintType() != 3 && attrValuePair.getConstraintType() != 0 && attrValuePair.getConstraintType() != 2 && attrValuePair.getConstraintType() != 4)
      continue;
      if( attrValuePair.isNullConstraint() )
      continue;
      if( attrValuePair.getConstraintType() != 3 )
      {
         IAttrConstraint ac = (IAttrConstraint) attrValuePair;
         if( ac.getAttributeTypeName().compareTo(attributeAssetTypeName)!= 0 )
      continue;
         String attributeID = ((IAttrConstraint) attrValuePair).getAttributeID();
         IAttributeData attrInst = attrManager.getFastData(attributeID);
               if( attrInst == null)
         {
             getICS().SetErrno(-13102);
             FTValList list0 = new FTValList();
             list0.setValString("attrid", getAttributeName(attributeID));
             throw new AssetException(XcelErrorCode.translate(getICS(),list0,"FlexAssetUnknownAttribute"), false);
         }
               if( attrInst.getStorageMethod() == 0)
         {
             CompositeString constraintExpr = writeValidConstraint(jq.getCurrentTableID(),attrValuePair,"cs_ownerid",attrInst);
             jq.addTable(getTableName(),constraintExpr,"cs_ownerid","cs_ownerid");
         }
               else
         {
             addExternalQuery(jq,attrValuePair,attrInst);
         }
      }
      else
                  {
      // Handle the nested constraints
                 ISearchState nestedConstraint =
              ((INestedConstraint)attrValuePair).getSearchState();
                 if( hasNonAttributeConstraints( nestedConstraint) )
         continue;
      int rval = classifyQuery(nestedConstraint);
      if( rval == 2 )
         {
         CompositeString constraintExpr = generateValidSimpleCriteria(nestedConstraint,jq.getCurrentTableID(),
                            "cs_ownerid","cs_islegal");
                   jq.addTable(getTableName(),constraintExpr,"cs_ownerid","cs_ownerid");
         }
      else
         {
               if( rval == 3 )
             generateJoinQuery(jq,nestedConstraint);
         }
       }
       }
   }
  // Other search state types.
  IConstraintIterator itr = ss.getConstraints();
  itr.reset();
  while(true)
      {
    IConstraint attrValuePair = itr.getNext();
    if( attrValuePair == null )
        break;
    if( attrValuePair.getConstraintType() != 3 && attrValuePair.getConstraintType() != 0 && attrValuePair.getConstraintType() != 2 && attrValuePair.getConstraintType() != 4)
        continue;
    if( attrValuePair.makesEmptyResult() )
        continue;
    if( attrValuePair.getConstraintType() != 3 )
      {
    IAttrConstraint ac = (IAttrConstraint) attrValuePair;
    if( ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0 )
        continue;
    String attributeID = ((IAttrConstraint) attrValuePair).getAttributeID();
           IAttributeData attrInst = attrManager.getFastData(attributeID);
           if( attrInst == null)
        {
        getICS().SetErrno(-13102);
        FTValList list0 = new FTValList();
        list0.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(),list0,"FlexAssetUnknownAttribute"), false);
        }
           if( attrInst.getStorageMethod() == 0)
        {
        CompositeString constraintExpr = writeValidConstraint(jq.getCurrentTableID(),attrValuePair,"cs_ownerid",attrInst);
        jq.addTable(getTableName(),constraintExpr,"cs_ownerid","cs_ownerid");
        }
           else
        {
        addExternalQuery(jq,attrValuePair,attrInst);
        }
      }
    else
            {
    ISearchState nestedConstraint =
          ((INestedConstraint)attrValuePair).getSearchState();
        if( hasNonAttributeConstraints( nestedConstraint) )
      continue;
    int rval = classifyQuery(nestedConstraint);
    if( rval == 1 )
      {
        // Only local data involved
      }
    else
      if( rval == 3 )
          generateJoinQuery(jq,nestedConstraint);
      }
      }
    }
        
 
    // #######################################################################
    // #######################################################################
    // #######################################################################
    //                    Searching - Support
    // #######################################################################
    // #######################################################################
    // #######################################################################



    /* Determine whether a case-insensitive comparison is to be used
     * for the given attribute type.
     */
    private static boolean checkInsensitive(int attrType, boolean doInsensitive) {
      if( doInsensitive == false )
          return false;
     
      if( attrType == 2 || 
            attrType == 3 ||
            attrType == 5 ||
            attrType == 8 ||
            attrType == 9 ||
            attrType == 7 ||
            attrType == 4 )
          return false;

      return true;
    }

    private static CompositeString caseConvert(String x, boolean doit) {
  return caseConvert(new CompositeString(new CompositeStringBuffer().append(x)),doit);
    }
   
    private static CompositeString caseConvert(CompositeString x,boolean doit) {
  if( doit )
      return new CompositeString(new CompositeStringBuffer().append("LOWER(").append(x).append(")"));
  else
      return x;
    }
    /**
     * Handles adding a range constraint
     */
    private void addRangeConstraint(CompositeStringBuffer mSQL,CompositeString tid,IRangeConstraint rangeConstraint,String attrColumnName,int attributeType,String groupColumnName) throws AssetException
    {
  boolean immediateOnly = rangeConstraint.getImmediateOnly();
  boolean doInsensitiveColumn = checkInsensitive(attributeType,rangeConstraint.getCaseInsensitive());
  mSQL.append("(");
  String lowerLimit = rangeConstraint.getLowerLimit();
  String upperLimit = rangeConstraint.getUpperLimit();
        CompositeString compositeAttrColumnName = new CompositeString(new CompositeStringBuffer().append(attrColumnName));
        CompositeString compositeGroupColumnName = null;
        if( groupColumnName != null )
      compositeGroupColumnName = new CompositeString(new CompositeStringBuffer().append(groupColumnName));
  if( tid != null )
      {
          compositeAttrColumnName = new CompositeString(new CompositeStringBuffer().append(tid).append(".").append(compositeAttrColumnName));
          if( immediateOnly && compositeGroupColumnName != null)
            compositeGroupColumnName = new CompositeString(new CompositeStringBuffer().append(tid).append(".").append(compositeGroupColumnName));
      }
  compositeAttrColumnName = caseConvert(compositeAttrColumnName,doInsensitiveColumn);
  if( lowerLimit.length() != 0 )
      {
              CompositeString formattedValue = caseConvert(FormatValue(lowerLimit,attributeType),doInsensitiveColumn);
        mSQL.append(compositeAttrColumnName);
        mSQL.append(rangeConstraint.getLowerLimitEqual() ? ">=" : ">");
        mSQL.append(formattedValue);
      }
  if( lowerLimit.length() != 0 && upperLimit.length() != 0 )
        mSQL.append(" AND ");
  if( upperLimit.length() != 0 )
      {
              CompositeString formattedValue = caseConvert(FormatValue(upperLimit,attributeType),doInsensitiveColumn);
        mSQL.append(compositeAttrColumnName);
        mSQL.append(rangeConstraint.getUpperLimitEqual() ? "<=" : "<");
        mSQL.append(formattedValue);
      }
        mSQL.append(")");
  if( immediateOnly && compositeGroupColumnName != null)
      {
        mSQL.append(" AND ");
        mSQL.append(compositeGroupColumnName);
        mSQL.append(" IS NULL");
      }
    }
   
    /**
     * Handles adding a single value constraint within a standard constraint
     */
    private void AppendSingleConstraint(CompositeStringBuffer mSQL,CompositeString attrColumnName,String attributeValue,int attributeType, boolean isLike,boolean doInsensitiveColumn) throws AssetException
    {
        CompositeString formattedValue = caseConvert(FormatValue(attributeValue,attributeType),doInsensitiveColumn);
  if( isLike &&
    attributeType != 8 &&
    attributeType != 4 &&
    attributeType != 3 && 
    attributeType != 2 )
      mSQL.append(attrColumnName).append(" LIKE ").append(formattedValue);
  else
      mSQL.append(attrColumnName).append("=").append(formattedValue);
    }
     
    /**
     * Handles adding a standard or LIKE constraint
     */
    private void addStandardConstraint(CompositeStringBuffer mSQL,CompositeString tid,IStandardConstraint standardConstraint,String attrColumnName,int attributeType,String groupColumnName) throws AssetException
    {
  boolean immediateOnly = standardConstraint.getImmediateOnly();
  boolean doInsensitiveColumn = checkInsensitive(attributeType,standardConstraint.getCaseInsensitive());
  int valueCount = standardConstraint.getAttributeValueCount();
        CompositeString compositeAttrColumnName = new CompositeString(new CompositeStringBuffer().append(attrColumnName));
        CompositeString compositeGroupColumnName = null;
        if( groupColumnName != null )
      compositeGroupColumnName = new CompositeString(new CompositeStringBuffer().append(groupColumnName));
  if( tid != null )
      {
          compositeAttrColumnName = new CompositeString(new CompositeStringBuffer().append(tid).append(".").append(compositeAttrColumnName));
          if( immediateOnly && compositeGroupColumnName != null )
            compositeGroupColumnName = new CompositeString(new CompositeStringBuffer().append(tid).append(".").append(compositeGroupColumnName));
      }

  boolean isLike=standardConstraint.getConstraintType()==4;
  if( valueCount == 0 )
            {
            mSQL.append("FALSE");
            return;
            }
  else
            if( valueCount == -1 )
            {
    mSQL.append(compositeAttrColumnName);
    mSQL.append(" IS NOT NULL");
        }
  else 
            if( valueCount == 1 )
            {
    String attributeValue = standardConstraint.getAttributeValue(0);
                AppendSingleConstraint(mSQL,caseConvert(compositeAttrColumnName,doInsensitiveColumn),attributeValue,attributeType,isLike,doInsensitiveColumn);
      }
  else if( isLike && // The test above is not the same as a single value constraint if "Like" testing is used.
    attributeType != 8 &&
    attributeType != 4 &&
    attributeType != 3 && 
    attributeType != 2 )
      {
    CompositeString newCol = caseConvert(compositeAttrColumnName,doInsensitiveColumn);
    mSQL.append("(");
    boolean firstTimeFlag = true;
    for( int i = 0 ; i < valueCount ; i++ )
        {
        if( firstTimeFlag )
      firstTimeFlag = false;
        else
      mSQL.append(" OR ");
        String attributeValue = standardConstraint.getAttributeValue(i);
              CompositeString formattedValue = caseConvert(FormatValue(attributeValue,attributeType),doInsensitiveColumn);
        mSQL.append(newCol);
        mSQL.append(" LIKE ");
        mSQL.append(formattedValue);
        }
    mSQL.append(")");
      }
            else
            {
    mSQL.append(caseConvert(compositeAttrColumnName,doInsensitiveColumn));
                mSQL.append(" IN (");
                boolean firstTimeFlag = true;
                for( int i = 0 ; i < valueCount ; i++ )
                {
        if( firstTimeFlag )
      firstTimeFlag = false;
        else
      mSQL.append(",");
        String attributeValue = standardConstraint.getAttributeValue(i);
              CompositeString formattedValue = caseConvert(FormatValue(attributeValue,attributeType),doInsensitiveColumn);
        mSQL.append(formattedValue);
                }
                mSQL.append(")");
            }
  if( immediateOnly && compositeGroupColumnName != null )
      {
        mSQL.append(" AND ");
        mSQL.append(compositeGroupColumnName);
        mSQL.append(" IS NULL");
      }
    }
 
    /**
     * Handles adding a single constraint in "valid" mode to the SQL
     */
    private CompositeString writeValidConstraint(TableID tid,IConstraint attrConstraint,String ownerColumn,IAttributeData attrInst)
  throws AssetException
    {
        return writeConstraint(tid,attrConstraint,ownerColumn,"cs_islegal",attrInst);
    }

    /**
     * Handles adding a single constraint to the SQL
     */
    private CompositeString writeConstraint(TableID tid,
    IConstraint attrConstraint,
                String ownerColumn)
  throws AssetException
    {
        IAttrConstraint sc = (IAttrConstraint)attrConstraint;
        String attributeID = sc.getAttributeID();
        IAttributeData attrInst = attrManager.getFastData(attributeID);
        if( attrInst == null)
      {
      getICS().SetErrno(-13102);
      FTValList list0 = new FTValList();
      list0.setValString("attrid", getAttributeName(attributeID));
      throw new AssetException(XcelErrorCode.translate(getICS(),list0,"FlexAssetUnknownAttribute"), false);
      }
        return writeConstraint(tid,attrConstraint,ownerColumn,null,attrInst);
    }
 

    /**
     * Handles writing the SQL for both valid and real values
     */
    private CompositeString writeConstraint(TableID tid,
    IConstraint attrConstraint,
                String ownerColumn,
                String validColumn,
                IAttributeData attrInst)
  throws AssetException
    {
        int constraintType = attrConstraint.getConstraintType();
        IAttrConstraint sc = (IAttrConstraint)attrConstraint;
        String attributeID = sc.getAttributeID();
        IStandardConstraint standardConstraint = null;
        IRangeConstraint rangeConstraint = null;
 

        switch(constraintType)
            {
      case 0:
      case 4:
    standardConstraint = (IStandardConstraint)sc;
    break;
      case 2:
    rangeConstraint = (IRangeConstraint)sc;
    break;
      default:
    getICS().SetErrno(-13050);
    throw new AssetException("Unknown constraint type");
            }
 
  CompositeStringBuffer sb = new CompositeStringBuffer();
 
        int attributeType = attrInst.getType();
  if( attrInst.getStorageMethod() == 0 )
      {
    tid.getIdentifier();
                String matchColumnName = getMatchColumn(attributeType);
       
                if( standardConstraint != null )
          addStandardConstraint(sb,tid.getIdentifier(),standardConstraint,matchColumnName,attributeType,"cs_assetgroupid");
                else if( rangeConstraint != null )
          addRangeConstraint(sb,tid.getIdentifier(),rangeConstraint,matchColumnName,attributeType,"cs_assetgroupid");
     
                sb.append(" AND ");
    sb.append(tid.getIdentifier());
    sb.append(".");
                sb.append("cs_attrid");
                sb.append("=");
                sb.append(attributeID);

                if( validColumn != null )
          {
          sb.append(" AND ");
          sb.append(tid.getIdentifier());
          sb.append(".");
          sb.append(validColumn);    
          sb.append(" IS NULL");
        }
          return new CompositeString(sb);
      }
  else
      {
                getICS().SetErrno(-13050);
                throw new AssetException("External constraint not expected!");
      }
    }
 
 
    /**
     * Handles adding an external query
     */
    private void addExternalQuery(JoinQuery jq,IConstraint attrConstraint,IAttributeData attrInst)
  throws AssetException
    {
        int constraintType = attrConstraint.getConstraintType();
        IAttrConstraint sc = (IAttrConstraint)attrConstraint;
        String attributeID = sc.getAttributeID();
        IStandardConstraint standardConstraint = null;
        IRangeConstraint rangeConstraint = null;
 

        switch(constraintType)
            {
      case 0:
      case 4:
    standardConstraint = (IStandardConstraint)sc;
    break;
      case 2:
    rangeConstraint = (IRangeConstraint)sc;
    break;
      default:
                getICS().SetErrno(-13050);
                throw new AssetException("Unknown constraint type");
            }

  // External attributes need an ID column to join on.
  if( extIDColumn == null)
      {
      getICS().SetErrno(-13105);
      FTValList list0 = new FTValList();
      list0.setValString("attrid", getAttributeName(attributeID));
      throw new AssetException(XcelErrorCode.translate(getICS(),list0,"FlexAssetRemoteIllegal"), false);
      }

  String externalTableName = attrInst.getExternalTable();
  int attributeType = attrInst.getType();
  TableID tid = jq.getCurrentTableID();
  CompositeString currentTableID = tid.getIdentifier();
  CompositeString extTableID = new CompositeString(new CompositeStringBuffer().append(currentTableID).append("_ext"));

  CompositeStringBuffer sb = new CompositeStringBuffer();
 
  String attrColumnName = attrInst.getExternalColumn();
 
        sb.append("EXISTS(SELECT 'x' FROM ");
        sb.append(externalTableName);
        sb.append(" ");
        sb.append(extTableID);
        sb.append(" WHERE ");
        sb.append(currentTableID);
        sb.append(".");
        sb.append(extIDColumn);
        sb.append("=");
  sb.append(extTableID);
  sb.append(".");
  sb.append(attrInst.getExternalProductIDColumn());
        sb.append(" AND ");   
 
  if( standardConstraint != null )
      {
    addStandardConstraint(sb,extTableID,standardConstraint,attrColumnName,attributeType,null);
      }
  else if( rangeConstraint != null )
      {
    addRangeConstraint(sb,extTableID,rangeConstraint,attrColumnName,attributeType,null);
      }
        sb.append(")");
 
        jq.addTable(AttributeValueTableName,new CompositeString(sb),"id","id",AttributeValueTableName);
    }
 
 
    /* Verify that multiple values all contain identical values */
    private boolean checkIdentical(IList x)
  throws AssetException
    {
  x.moveToRow(3,1);
  try
      {
        String value = x.getValue("value");
        String ordinal = x.getValue("ordinal");
        if( ordinal == null )
      ordinal = "";
        int i = 1;
        while( true )
      {
            if( !x.moveToRow(3,++i) )
          break; 
            String value2 = x.getValue("value");
            String ordinal2 = x.getValue("ordinal");
      if( ordinal2 == null )
          ordinal2 = "";
            if( value2.equals(value) && ordinal2.equals(ordinal) )
          continue;
            return false;
      }
      }
  catch(NoSuchFieldException e)
      {
        e.printStackTrace();
        getICS().SetErrno(-13050);
        throw new AssetException(e.getMessage(), false);
      }
  return true;
    }

    /* Delete all associated values
     *
     * This is our delete callback method. All of the work will be done here.
     * The owner IDs are taken from the values of the map and deleted
     * in batches of 200.
     * High-level method to delete all associated values when owner disappears
     */
    public void deleteOwners(Map ownerIDs)
            throws AssetException
    {
      int i=0;
      StringBuffer sb = new StringBuffer();
      for( Iterator valueIterator = ownerIDs.values().iterator() ; valueIterator.hasNext() ; )
      {
          if( i == 200 )
      {
      executeDelete(sb.toString());
      i = 0;
      sb = new StringBuffer();
      }
          String id = (String)valueIterator.next();
          if( i > 0 )
        sb.append(",");
          sb.append(id);
          i++;
      }
      if( i > 0 )
          executeDelete(sb.toString());
    }

    /**
    Deletes all blob items which have been allocated to the list of specified
    members, and then the list of members
    */
    protected void executeDelete(String list)
    throws AssetException
    {
  IList x = querySQL("SELECT blobvalue FROM " + getTableName() +
      " WHERE " + "blobvalue" + " IS NOT NULL" +
      " AND " + "cs_ownerid" + " IN (" + list + ")");
 
  if( x.hasData() )
      {
  try
      {
        int i = 0;
        while(x.moveToRow(3,++i))
      {
      String blobid = x.getValue("blobvalue");
      blobManager.releaseBinaryData(blobid);
      }
    }
  catch(NoSuchFieldException e)
      {
      e.printStackTrace();
      getICS().SetErrno(-13050);
      throw new AssetException(e.getMessage(), false);
      }
  }
        deleteSQL("SELECT id FROM " + getTableName() +
            " WHERE " + "cs_ownerid" +
            " IN (" + list + ")","id");
    }
}

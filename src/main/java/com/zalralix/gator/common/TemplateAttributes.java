/*
 * Maintains a per-asset-type table, named from the asset name plus "_TAttr", that links owner
 * assets to attribute ids with a required flag and an ordinal. install and deinstall create and
 * drop the table through the catalog manager, the add, delete and clear methods change its rows,
 * and the query methods read it joined with the attribute table, its "_Extension" table or its
 * "_Subtypes" table. Every id written into SQL text first passes through idValue or idListValue,
 * which parse it as a long. getAttributeInfo runs the main join, then mergeSubTypesInIList folds
 * in the subtype lists that getAttributeSubtypeInfo groups by attribute id.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.util.Properties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
   Creates and manages the static attributes defined for a
   template asset. This table defines what attributes are defined,
   in what order, and if they are required.
*/
public class TemplateAttributes extends BaseTable {

   // our own name of our asset, without the _TAttr
   private String assetName;
   /**
    * Appended to the asset name to form the table name, so asset Doc uses table Doc_TAttr.
    */
   public static final String TmplAttrTableQualifier = "_TAttr";
   public static final String TmplAttrOwnerid = "ownerid";
   public static final String TmplAttrAttributeid = "attributeid";
   public static final String TmplAttrRequiredFlag = "requiredflag";
   public static final String TmplAttrOrdinal = "ordinal";
   /**
    * SQL type given by install to the attribute, owner and ordinal columns.
    */
   public static final String ctObjectType = "BIGINT";

   /**
    * Stored values of the required flag column; ToChar maps true to T and false to F.
    */
   public static final String T = "T";
   public static final String F = "F";
   /**
    * SQL fragments concatenated by the query builders below; their leading and trailing spaces are
    * what keep the joined pieces valid SQL.
    */
   public static final String DELETE_FROM_ = "DELETE FROM ";
   public static final String _WHERE_ = " WHERE ";
   public static final String _AND_ = " AND ";
   public static final String EQUALS = "=";
   public static final String SELECT_ = "SELECT ";
   public static final String _AS_QASSETIDQCOMMA = " AS assetid,";
   public static final String _AS_QREQUIREDQCOMMA = " AS required,";
   public static final String _AS_QORDINALQ_FROM_ = " AS ordinal FROM ";
   public static final String _ORDER_BY_3_ASC = " ORDER BY 3 ASC"; // sort by ordinal
   public static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
   public static final String ASSETID = "assetid";
   public static final String COMMA = ",";
   public static final String _IN_LP = " IN (";
   public static final String RP = ")";
   public static final String _FROM_ = " FROM ";
   public static final String ORDER_BY_2_ASC = " ORDER BY 2 ASC";

   public static final String FROM_ = "FROM ";
   public static final String  ORDER_BY_ = "ORDER BY ";
   public static final String _ASC = " ASC";
   public static final String _LEFTJOIN = " LEFT OUTER JOIN ";

   /**
    * Column names of the attribute and extension tables, reused as output column aliases in getAll
    * and getAttributeInfo.
    */
   private static final String TYPE = "type";
   private static final String EXTERNALID = "externalid";
   private static final String EXTERNALTABLE = "externaltable";
   private static final String EXTERNALCOLUMN = "externalcolumn";
   private static final String ENGINENAME = "enginename";
   private static final String CHARSETNAME = "charsetname";
   private static final String STORAGE = "storage";
   private static final String EDITING = "editing";
   private static final String VALUESTYLE = "valuestyle";
   private static final String UPLOAD = "upload";
   private static final String ASSETTYPENAME = "assettypename";
   private static final String ASSETTYPENAMEDEF = "assettypedef";
   private static final String CONTENTTYPE = "contenttype";
   private static final String DIFFMETHOD = "diffmethod";
   private static final String DIFFPRES = "diffpres";
   private static final String DIFFCONV = "diffconv";
   private static final String SEARCHCONV = "searchconv";
   private static final String EMBEDTYPE = "embedtype";
   private static final String DEPTYPE = "deptype";
   private static final String NAME = "name";
   private static final String ATTRIBUTETYPE = "attributetype";
   private static final String ID = "id";
   private static final String DESCRIPTION = "description";
   private static final String SUBTYPE = "subtype";
   private static final String SELECT_DISTINCT_T1DOT = "SELECT DISTINCT t1.";
   private static final String T2DOTNAMEASQNAMEQCOMMAT3DOTTYPEASQTYPEQ_FROM_ = "t2.name AS name, t2.description AS description, t2.attributetype, t3.* FROM ";
   private static final String _T1COMMA = " t1,";
   private static final String _T2COMMA = " t2,";
   private static final String EXTENSION_T3 = "_Extension t3";
   private static final String RP_AND_T1DOT = ") AND t1.";
   private static final String EQUALST2DOTID_AND_T2DOTIDEQUALST3DOTOWNERID = "=t2.id AND t2.id=t3.ownerid";
   private static final String T1DOT = "t1.";
   private static final String T2DOT = "t2.";
   private static final String T3DOT = "t3.";
   private static final String T4DOT = "t4.";
   private static final String REQUIRED = "required";
   private static final String ORDINAL = "ordinal";


   private String ToChar(boolean b) {
      if (b == true) {
         return T;
      }
      else {
         return F;
      }
   }

   /**
    * Parses the id as a long and prints it back, so " 0042 " becomes "42" and only digits reach
    * the SQL; text that is not a number throws AssetException carrying the NumberFormatException
    * message.
    */
   private String idValue(String id) throws AssetException {
      if (id == null) {
         return null;
      }
      try {
         return Long.toString(Long.parseLong(id.trim()));
      }
      catch (NumberFormatException nfe) {
         throw new AssetException(nfe.getMessage());
      }
   }

   /**
    * Checks each comma-separated piece with idValue, e.g. "10, 20" gives "10,20"; split with limit
    * -1 keeps empty pieces, so "10,,20" or a trailing comma throws instead of being skipped.
    */
   private String idListValue(String csvIDs) throws AssetException {
      if (csvIDs == null) {
         return null;
      }
      String[] ids = csvIDs.split(COMMA, -1);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < ids.length; i++) {
         if (i != 0) {
            sb.append(COMMA);
         }
         sb.append(idValue(ids[i]));
      }
      return sb.toString();
   }

   /**
    * Exact, case-sensitive match, so only "T" gives true; a null argument throws
    * NullPointerException.
    */
   private boolean FromChar(String s) {
      if (s.compareTo(T) == 0) {
         return true;
      }
      else {
         return false;
      }
   }

   /**
    * Passes the derived table name to BaseTable; assetName stays bare because addAttributeRefs
    * writes it as the value for each owner.
    */
   public TemplateAttributes(ICS _ics, String _assetName) {
      super(_ics, _assetName + TmplAttrTableQualifier);
      assetName = _assetName;
   }

   public String getOwnerIDColumn() {
      return TmplAttrOwnerid;
   }

   public String getAttributeIDColumn() {
      return TmplAttrAttributeid;
   }

   public String getOrdinalColumn() {
      return TmplAttrOrdinal;
   }

   public String getRequiredColumn() {
      return TmplAttrRequiredFlag;
   }

   /**
    * Creates the table with four columns through the catalog manager, then indexes it; the access
    * control string is passed to the catalog manager as aclList.
    */
   public void install(String _accessControlString) throws AssetException {
      FTValList args = new FTValList();
      args.setValString("ftcmd", "createtable");
      args.setValString("aclList",_accessControlString);
      args.setValString("tablename", getTableName());
      args.setValString("systable", "obj");


      args.setValString("uploadDir", "\\");

      // The attribute, flag and owner columns are declared NOT NULL, while the ordinal column
      // takes whatever cc.null holds; cc.char gives the type of the one-character flag column.
      String ctNull = Properties.getRequiredProperty(getICS(), "cc.null");
      String ctChar = Properties.getRequiredProperty(getICS(), "cc.char");
      Properties.getRequiredProperty(getICS(), "cc.primary");

      args.setValString("colname0", TmplAttrAttributeid);
      args.setValString("colvalue0", ctObjectType + " NOT NULL");
      args.setValString("colname1", TmplAttrRequiredFlag);
      args.setValString("colvalue1", ctChar + "(1) NOT NULL");
      args.setValString("colname2", TmplAttrOwnerid);
      args.setValString("colvalue2", ctObjectType + " NOT NULL");
      args.setValString("colname3", TmplAttrOrdinal);
      args.setValString("colvalue3", ctObjectType + " " + ctNull);
      callCatalogManager(args);

      executeSQL("CREATE INDEX I" + getICS().genID(true) +
                 " ON " + getTableName() + " (" + TmplAttrOwnerid + ")");
   }

   /**
    * Drops the table; an AssetException from the catalog manager is caught and dropped, so any
    * failure there is not reported to the caller.
    */
   public void deinstall() {
      FTValList args = new FTValList();
      args.setValString("ftcmd", "deletetable");
      args.setValString("tablename", getTableName());
      try {
         callCatalogManager(args);
      }
      catch (AssetException ae) {
      }
   }

   /**
    * Inserts one row through the catalog manager rather than SQL, so the ids go in as given
    * without idValue parsing; the flag is stored as T or F and ordinal as its decimal string.
    */
   public void addAttribute(String assetID, String attributeID, boolean requiredFlag, int ordinal)
      throws AssetException {
      FTValList args = new FTValList();
      args.setValString("ftcmd", "addrow");
      args.setValString("tablename", getTableName());
      args.setValString(TmplAttrOwnerid, assetID);
      args.setValString(TmplAttrAttributeid, attributeID);
      args.setValString(TmplAttrRequiredFlag, ToChar(requiredFlag));
      args.setValString(TmplAttrOrdinal, Integer.toString(ordinal));
      callCatalogManager(args);
   }

   /**
    * Removes one owner/attribute link, e.g. assetID " 12" and attributeID "7" give DELETE FROM
    * Doc_TAttr WHERE ownerid=12 AND attributeid=7.
    */
   public void deleteAttribute(String assetID, String attributeID) throws AssetException {
      executeSQL(DELETE_FROM_ + getTableName() +
                 _WHERE_ + TmplAttrOwnerid + EQUALS + idValue(assetID) +
                 _AND_ + TmplAttrAttributeid + EQUALS + idValue(attributeID));
   }

   /**
    * Returns one row per attribute of the owner with columns assetid (the attribute id), required
    * and ordinal, sorted by ordinal through the positional ORDER BY 3.
    */
   public IList getAllAttributes(String assetId) throws AssetException {
      return querySQL(SELECT_ + TmplAttrAttributeid + _AS_QASSETIDQCOMMA +
                      TmplAttrRequiredFlag + _AS_QREQUIREDQCOMMA +
                      TmplAttrOrdinal + _AS_QORDINALQ_FROM_ +
                      getTableName() + _WHERE_ +
                      TmplAttrOwnerid + EQUALS + idValue(assetId)+ _ORDER_BY_3_ASC);
   }

   /**
    * Lists the attribute definitions used by any owner in REG, joined with attrTable and its
    * _Extension table and sorted by name. Owners come from REG's query embedded as a subselect or,
    * when REG has no query, from its result rows as a literal id list.
    */
   public IQueryList getAll(IQueryList REG, String attrTable)
      throws AssetException {
      IQuery innerQuery = REG.getQuery();
      String inSubselect;
      ICacheKeys ck;
      if (innerQuery == null) {
         StringBuffer sb = new StringBuffer();
         IList l = REG.getResults();
         try {
           // Visits rows 1, 2, ... in turn; the loop ends at the first row index that moveToRow
           // rejects.
           for (int i = 0; l.moveToRow(3, i + 1); i++) {
             if (i != 0) {
               sb.append(COMMA);
             }
             String n = l.getValue(ASSETID);
             sb.append(idValue(n));
           }
         }
         catch (java.lang.NoSuchFieldException nsfe) {
           getICS().SetErrno(-13050);
           throw new AssetException(nsfe.getMessage());
         }
         // With no owners the list holds only NULL, which matches no owner.
         inSubselect = (sb.length() > 0) ? sb.toString() : "NULL";
         // A literal id list depends on no other query, so a fresh cache key set is started.
         ck = QueryListFactory.makeCacheKey();
      }
      else {
         // Starts from a duplicate of REG's cache keys, so the result is keyed on REG's tables as
         // well as the three added below.
         ck = REG.getCacheKeys().duplicate();
         String[] cols = new String[1];
         cols[0] = ASSETID;
         // Asks the inner query for only its assetid column so its SQL can stand inside IN (...).
         inSubselect = innerQuery.getQueryString(cols, null, null, false);
      }
      String tabName = getTableName();
      // The result reads the template table, attrTable and its extension table, so all three are
      // registered as cache keys.
      ck.addKey(tabName);
      ck.addKey(attrTable);
      ck.addKey(attrTable + "_Extension");
      // SELECT t1.attributeid AS assetid, t2.name AS name, t2.description AS description, t2.attributetype, t3.* FROM Doc_TAttr t1, Attr t2, Attr_Extension t3 WHERE t1.ownerid IN (SELECT assetid FROM THing) AND t1.attributeid=t2.id AND t2.id=t3.ownerid
      SimpleQuery sq = new SimpleQuery(true,
                                       tabName + " t1" + COMMA + attrTable + " t2" + COMMA +
                                       attrTable + "_Extension" + " t3",
                                       "t1." + getOwnerIDColumn() + _IN_LP + inSubselect +
                                       RP_AND_T1DOT + getAttributeIDColumn() + EQUALST2DOTID_AND_T2DOTIDEQUALST3DOTOWNERID);
      // t1.attributeid is exposed as assetid, so each row describes an attribute rather than an
      // owner.
      sq.addColumn(ASSETID, T1DOT + getAttributeIDColumn());
      sq.addColumn(NAME, T2DOT + NAME);
      sq.addColumn(DESCRIPTION, T2DOT + DESCRIPTION);
      sq.addColumn(ATTRIBUTETYPE, T2DOT + ATTRIBUTETYPE);
      sq.addColumn(TYPE, T3DOT + TYPE);
      sq.addColumn(EXTERNALID, T3DOT + EXTERNALID);
      sq.addColumn(EXTERNALTABLE, T3DOT + EXTERNALTABLE);
      sq.addColumn(EXTERNALCOLUMN, T3DOT + EXTERNALCOLUMN);
      sq.addColumn(ENGINENAME, T3DOT + ENGINENAME);
      sq.addColumn(CHARSETNAME, T3DOT + CHARSETNAME);
      sq.addColumn(STORAGE, T3DOT + STORAGE);
      sq.addColumn(EDITING, T3DOT + EDITING);
      sq.addColumn(VALUESTYLE, T3DOT + VALUESTYLE);
      sq.addColumn(UPLOAD, T3DOT + UPLOAD);
      sq.addColumn(ASSETTYPENAME, T3DOT + ASSETTYPENAME);
      sq.addColumn(CONTENTTYPE, T3DOT + CONTENTTYPE);
      sq.addColumn(DIFFMETHOD, T3DOT + DIFFMETHOD);
      sq.addColumn(DIFFCONV, T3DOT + DIFFCONV);
      sq.addColumn(DIFFPRES, T3DOT + DIFFPRES);
      sq.addColumn(SEARCHCONV, T3DOT + SEARCHCONV);
      sq.addColumn(EMBEDTYPE, T3DOT + EMBEDTYPE);
      sq.addColumn(DEPTYPE, T3DOT + DEPTYPE);
      return QueryListFactory.makeQuery(getICS(), sq, ORDER_BY_ + NAME +_ASC, ck, tabName);
   }

   /**
    * Returns the attributes of one template with their definitions, extension columns, required
    * flag and ordinal, sorted by ordinal, with an assettypedef column holding the attribute's
    * subtypes joined by semicolons.
    */
   public IList getAttributeInfo(String templateAssetID, String attrTable)
      throws AssetException {

      StringBuffer constraint = new StringBuffer("t2.id=t3.ownerid AND ");
      constraint.append("t1.").append(getOwnerIDColumn());

      // A null template id matches rows whose ownerid is NULL, since an equality test with NULL
      // would match nothing.
      if (templateAssetID == null) {
        constraint.append(" is NULL");
      } else {
        constraint.append(EQUALS + idValue(templateAssetID));
      }

      constraint.append(" AND t1.").append(getAttributeIDColumn()).append("=t2.id");


      SimpleQuery sq = new SimpleQuery(false,
                            attrTable + " t2," + attrTable + "_Extension t3," +
                            getTableName() + " t1",
                            constraint.toString());

      sq.addColumn(NAME, T2DOT + NAME);
      sq.addColumn(DESCRIPTION, T2DOT + DESCRIPTION);
      // Unlike getAll, assetid here comes from t2.id, which the join makes equal to
      // t1.attributeid.
      sq.addColumn(ASSETID, T2DOT + ID);
      sq.addColumn(ATTRIBUTETYPE, T2DOT + ATTRIBUTETYPE);
      sq.addColumn(TYPE, T3DOT + TYPE);
      sq.addColumn(EXTERNALID, T3DOT + EXTERNALID);
      sq.addColumn(EXTERNALTABLE, T3DOT + EXTERNALTABLE);
      sq.addColumn(EXTERNALCOLUMN, T3DOT + EXTERNALCOLUMN);
      sq.addColumn(ENGINENAME, T3DOT + ENGINENAME);
      sq.addColumn(CHARSETNAME, T3DOT + CHARSETNAME);
      sq.addColumn(STORAGE, T3DOT + STORAGE);
      sq.addColumn(EDITING, T3DOT + EDITING);
      sq.addColumn(VALUESTYLE, T3DOT + VALUESTYLE);
      sq.addColumn(UPLOAD, T3DOT + UPLOAD);
      sq.addColumn(ASSETTYPENAME, T3DOT + ASSETTYPENAME);
      sq.addColumn(CONTENTTYPE, T3DOT + CONTENTTYPE);
      sq.addColumn(DIFFMETHOD, T3DOT + DIFFMETHOD);
      sq.addColumn(DIFFCONV, T3DOT + DIFFCONV);
      sq.addColumn(DIFFPRES, T3DOT + DIFFPRES);
      sq.addColumn(SEARCHCONV, T3DOT + SEARCHCONV);
      sq.addColumn(EMBEDTYPE, T3DOT + EMBEDTYPE);
      sq.addColumn(DEPTYPE, T3DOT + DEPTYPE);
      // required and ordinal come from the template table, giving each attribute's flag and
      // position for this owner.
      sq.addColumn(REQUIRED, T1DOT + TmplAttrRequiredFlag);
      sq.addColumn(ORDINAL, T1DOT + TmplAttrOrdinal);

      ICacheKeys ck = QueryListFactory.makeCacheKey();
      ck.addKey(attrTable);
      ck.addKey(attrTable + "_Extension");
      ck.addKey(getTableName());

      // Sorted by ordinal so the rows follow the template's attribute order.
      IList resultList = QueryListFactory.makeQuery(getICS(), sq,
                               ORDER_BY_ + ORDINAL + _ASC, ck, getTableName()).getResults();

      // get the subtype info
      Map<String, IList> subtypeMap = getAttributeSubtypeInfo(templateAssetID, attrTable);
      // merge the subtype info with the results from the previous query
      resultList = mergeSubTypesInIList(resultList, subtypeMap);
      return resultList;
   }

   /**
    * mergeSubTypesInIList() takes the result set from the DB query and inserts the subtypes.  The subtypes are inserted
    * into the resultList with the following format: subtype_0;subtype_1;subtype_2
    * @param IList resultList  the result object returned from the DB query.
    * @param Map subtypeMap a map that contains lists of subtypes
    * @return and IList object, which is the resultList with subtypes inserted.
    */
    public IList mergeSubTypesInIList(IList resultList, Map<String, IList> subtypeMap) throws AssetException {
       // Builds a fresh list with a fixed, alphabetically ordered column set, copying each column
       // from resultList except assettypedef, which comes from subtypeMap keyed by the row's
       // assetid. For attribute 1000 with subtypes aaa and bbb, assettypedef becomes aaa;bbb; an
       // attribute absent from the map gets null. A column missing from resultList raises
       // NoSuchFieldException, rethrown as AssetException.
       ListObject listObj = new ListObject();
       try {
         listObj.setColumns("assetid,assettypedef,assettypename,attributetype,charsetname,contenttype,deptype,"+
                            "description,diffconv,diffmethod,diffpres,editing,embedtype,enginename,externalcolumn,"+
                            "externalid,externaltable,name,ordinal,required,searchconv,storage,type,upload,valuestyle");
         // Rows are numbered from 1; an empty resultList gives a list with no rows.
         for (int i = 1; i <= resultList.numRows(); i++) {
           resultList.moveTo(i);
           listObj.startNewRow();
           // set the values for the new row (make sure to add the subtypes)
           listObj.setColumnValue("assetid", resultList.getValue("assetid"));
           if(subtypeMap.get(resultList.getValue("assetid")) != null) {
              IList tlist = subtypeMap.get(resultList.getValue("assetid"));
              StringBuilder sb = new StringBuilder();
              for(int t=1; t<=tlist.numRows(); t++) {
                // moveTo positions tlist, and the map lookup on the next line returns that same
                // list, so getObject reads the subtype at row t.
                tlist.moveTo(t);
                sb.append((Object) subtypeMap.get(resultList.getValue("assetid")).getObject("subtype"));
                if(t != tlist.numRows()) sb.append(";"); // do not put the delimeter at the end of the last item in the list.
              }
              listObj.setColumnValue("assettypedef", sb.toString());
           } else {
              listObj.setColumnValue("assettypedef", null);
           }
           listObj.setColumnValue("assettypename", resultList.getValue("assettypename"));
           listObj.setColumnValue("attributetype", resultList.getValue("attributetype"));
           listObj.setColumnValue("charsetname", resultList.getValue("charsetname"));
           listObj.setColumnValue("contenttype", resultList.getValue("contenttype"));
           listObj.setColumnValue("deptype", resultList.getValue("deptype"));
           listObj.setColumnValue("description", resultList.getValue("description"));
           listObj.setColumnValue("diffconv", resultList.getValue("diffconv"));
           listObj.setColumnValue("diffmethod", resultList.getValue("diffmethod"));
           listObj.setColumnValue("diffpres", resultList.getValue("diffpres"));
           listObj.setColumnValue("editing", resultList.getValue("editing"));
           listObj.setColumnValue("embedtype", resultList.getValue("embedtype"));
           listObj.setColumnValue("enginename", resultList.getValue("enginename"));
           listObj.setColumnValue("externalcolumn", resultList.getValue("externalcolumn"));
           listObj.setColumnValue("externalid", resultList.getValue("externalid"));
           listObj.setColumnValue("externaltable", resultList.getValue("externaltable"));
           listObj.setColumnValue("name", resultList.getValue("name"));
           listObj.setColumnValue("ordinal", resultList.getValue("ordinal"));
           listObj.setColumnValue("required", resultList.getValue("required"));
           listObj.setColumnValue("searchconv", resultList.getValue("searchconv"));
           listObj.setColumnValue("storage", resultList.getValue("storage"));
           listObj.setColumnValue("type", resultList.getValue("type"));
           listObj.setColumnValue("upload", resultList.getValue("upload"));
           listObj.setColumnValue("valuestyle", resultList.getValue("valuestyle"));
        }
      } catch (NoSuchFieldException nsfe) {
        throw new AssetException(nsfe.getMessage());
      }
      return listObj.getList();
   }
   /**
    * getAttributeSubtypeInfo()  queries the DB for subtype info
    * a resultset will be returned which will contain a list of assetids with thier corresponding subtypes
    * ex:
    * assetid,subtype
    * ================
    * 1000,aaa
    * 1000,bbb
    * 1001,cc
    * 1001,ddd
    * 1001,eee
    *
    * this code will loop through the resultset and build up a list for each asset.
    * a map of IList objects is returned which will contain assetid as the key.
    *
    * @param   String templateAssetID  the templateid used in the query
    * @param   String attributeType  attribute to query
    * @return  Map object containing AttrbuteID/Subtypes key/value pairs
    */
  public Map<String, IList> getAttributeSubtypeInfo(String templateAssetID, String attributeType) throws AssetException {
    // Same owner filter and join on the template table as getAttributeInfo, but joined with the
    // _Subtypes table instead of _Extension.
    StringBuffer constraint = new StringBuffer("t2.id=t3.ownerid AND ");
    constraint.append("t1.").append(getOwnerIDColumn());

    if (templateAssetID == null) {
      constraint.append(" is NULL");
    } else {
      constraint.append(EQUALS + idValue(templateAssetID));
    }

    constraint.append(" AND t1.").append(getAttributeIDColumn()).append("=t2.id");

    SimpleQuery sq = new SimpleQuery(false, attributeType + " t2," + attributeType + "_Subtypes t3," + getTableName() + " t1", constraint.toString());

    sq.addColumn(ASSETID, T2DOT + ID);
    sq.addColumn(SUBTYPE, T3DOT + SUBTYPE);

    ICacheKeys ck = QueryListFactory.makeCacheKey();
    ck.addKey(attributeType);
    ck.addKey(attributeType + "_Subtypes");
    ck.addKey(getTableName());

    // Sorting by assetid then subtype keeps each attribute's rows together, which the grouping
    // loop below depends on; unsorted rows would split one attribute into several groups, each
    // replacing the last in the map.
    IList resultList = QueryListFactory.makeQuery(getICS(), sq, ORDER_BY_ + ASSETID + _ASC + COMMA + SUBTYPE + _ASC, ck, getTableName()).getResults();

    try {
      Map<String, IList> rval = new HashMap<>();
      List<String> currentList = null;
      String currentAssetID = null;
      for (int i = 0; resultList.moveToRow(3, i + 1); i++) {
        String assetID = resultList.getValue(ASSETID);
        String subtype = resultList.getValue(SUBTYPE);
        // Flushes when the id changes: with rows 5/x, 5/y, 9/z the third row stores [x, y] under 5
        // and starts a new list for 9.
        if (currentAssetID != null && !currentAssetID.equals(assetID)) {
          // asset changed, store the list collected for the previous one
          finishCurrentList(rval, currentAssetID, currentList);
          currentList = null;
          currentAssetID = null;
        }
        if (currentAssetID == null) {
          currentList = new ArrayList<>();
          currentAssetID = assetID;
        }
        currentList.add(subtype);
      }
      // The last group is never followed by a change of id, so it is stored here; an empty result
      // leaves the map empty.
      if (currentAssetID != null) {
         finishCurrentList(rval, currentAssetID, currentList);
      }
      return rval;
    } catch (NoSuchFieldException nsfe) {
      // Sets the ICS errno before rethrowing, so callers that check errno also see the failure.
      getICS().SetErrno(-12001);
      throw new AssetException(nsfe.getMessage());
    }
  }

  /**
   * Copies the collected strings, in query order, into a single-column list named subtype and
   * stores it under the attribute id, replacing any earlier entry for that id.
   */
  private void finishCurrentList(Map<String, IList> rval, String currentAssetID, List<String> currentList) {
    SingleStringList ssl = new SingleStringList(currentList.size(), "subtype");
    for (int i = 0; i < currentList.size(); i++) {
      String subtype = currentList.get(i);
      ssl.setRow(i, subtype);
    }
    // save subtype list into the Map
    rval.put(currentAssetID, ssl);
  }

   /**
    * Returns the distinct owner ids, in a column named assetid, whose template includes
    * attributeID.
    */
   public IList findDefinitionsWithAttr(String pubID, String attributeID)
      throws AssetException {

      // With a site, only owners assigned to that site or to pubid 0 are returned.
      if (pubID != null) {
         // AssetPublication is a cache key because the EXISTS filter reads it.
         ICacheKeys ck = QueryListFactory.makeCacheKey();
         ck.addKey("AssetPublication");
         ck.addKey(getTableName());
         SimpleQuery sq = new SimpleQuery(true,
                                          getTableName() + " t0",
                                          TmplAttrAttributeid + EQUALS + idValue(attributeID) + " AND " +
                                          "EXISTS(SELECT * FROM " + "AssetPublication" +
                                          " t1 WHERE t0." + getOwnerIDColumn() + EQUALS +
                                          "t1."+ "assetid" + " AND " +
                                          "(t1."+ "pubid" + "=" + idValue(pubID) +
                                          " OR t1."+ "pubid" +
                                          EQUALS + "0))");
         sq.addColumn(ASSETID, getOwnerIDColumn());
         return QueryListFactory.makeQuery(getICS(), sq, ck, getTableName()).getResults();
      }
      else {
         // No site given: every owner with the attribute, deduplicated by SELECT DISTINCT.
         return querySQL(SELECT_DISTINCT_ + getOwnerIDColumn() + " AS " + ASSETID + _FROM_ +
                         getTableName() + _WHERE_ + TmplAttrAttributeid + EQUALS + idValue(attributeID));
      }
   }

   /**
    * Deletes every attribute row of one owner and leaves other owners' rows untouched.
    */
   public void clearAllAttributes(String assetID)
      throws AssetException {
      executeSQL(DELETE_FROM_ + getTableName() +
                 _WHERE_ + TmplAttrOwnerid +
                 EQUALS + idValue(assetID));
   }

   /**
    * For each distinct owner that uses attrID, sets refs[owner id] to assetName; an owner already
    * in refs is overwritten, and a query with no rows leaves refs unchanged.
    */
   public void addAttributeRefs(FTValList refs, String attrID)
      throws AssetException {
      IList x = querySQL(SELECT_DISTINCT_ + TmplAttrOwnerid + _FROM_ +
                         getTableName() + _WHERE_ + TmplAttrAttributeid +
                         EQUALS + idValue(attrID));
      if (!x.hasData())
         return;
      try {
         for (int i = 0; x.moveToRow(3, i + 1); i++) {
            String owner = x.getValue(TmplAttrOwnerid);
            refs.setValString(owner, assetName);
         }
      }
      catch (NoSuchFieldException nsfe) {
         nsfe.printStackTrace();
         getICS().SetErrno(-13050);
         throw new AssetException(nsfe.getMessage(),false);
      }
   }

   /**
    * Same as addAttributeRefs for a comma-separated list of attribute ids matched with IN;
    * DISTINCT makes an owner that uses several of them appear once.
    */
   public void addAttributeRefsMultiple(FTValList assetAttrs, String attrIDs)
      throws AssetException {
         IList x = querySQL(SELECT_DISTINCT_ + TmplAttrOwnerid + _FROM_ +
                            getTableName() + _WHERE_ + TmplAttrAttributeid +
                            _IN_LP + idListValue(attrIDs) + RP);
         if (!x.hasData())
            return;
         try {
            for (int i = 0; x.moveToRow(3, i + 1); i++) {
               String owner = x.getValue(TmplAttrOwnerid);
               assetAttrs.setValString(owner, assetName);
            }
         }
         catch (NoSuchFieldException nsfe) {
            nsfe.printStackTrace();
            getICS().SetErrno(-13050);
            throw new AssetException(nsfe.getMessage(),false);
         }
      }

   /**
    * Removes the attribute from every owner's template in one statement.
    */
   public void deleteAttributeRefs(String attrID)
      throws AssetException {
      executeSQL(DELETE_FROM_ + getTableName() +
                 _WHERE_ + TmplAttrAttributeid +
                 EQUALS + idValue(attrID));
   }

   /**
    * Deletes the rows of the owner ids held as the map's values, ignoring the keys, at most 200
    * ids per DELETE. With 450 ids the check at the top of the loop flushes 200 before the 201st
    * and again before the 401st, and the final call deletes the last 50; an empty map runs no SQL.
    */
   public void deleteOwners(Map ownerIDs) // of String ids
      throws AssetException {
      StringBuffer sb = new StringBuffer();
      int count = 0;
      for (Iterator i = ownerIDs.values().iterator(); i.hasNext(); ) {
         if (count == 200) {
            // we've hit 200 ids, we need to delete this, and
            // reset.  (note: i.hasNext() may return false here)
            executeDelete(sb.toString());
            count = 0;
            sb = new StringBuffer();
         }
         String id = (String) i.next();
         if (count > 0) sb.append(COMMA);
         // Each id is parsed as it is added, so a bad id throws before its batch runs, while
         // batches already executed stay deleted.
         sb.append(idValue(id));
         count ++;
      }
      if (count > 0)
         executeDelete(sb.toString());
   }

   /**
    * The list is parsed again by idListValue, so each id is checked as a number before the SQL is
    * built.
    */
   protected void executeDelete(String csvIDList)
      throws AssetException {
      executeSQL(DELETE_FROM_ + getTableName() +
                 _WHERE_ + TmplAttrOwnerid +
                 _IN_LP + idListValue(csvIDList) + RP);

   }

}

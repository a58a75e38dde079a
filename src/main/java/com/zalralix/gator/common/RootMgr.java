package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

public class RootMgr extends BaseTable {
  
  public static final String RootTableQualifier = "_Root";

  public static final String RootType = "roottype";
  public static final String RootID   = "rootid";

  public static final String ctObjectType = "BIGINT";

  public static final String SELECT_ = "SELECT ";
  public static final String DELETE_FROM_ = "DELETE FROM ";
  public static final String R1DOT = "r1.";
  public static final String _AS_QASSETIDQ_FROM_ = " AS assetid FROM ";
  public static final String _WHERE_ = " WHERE ";
  public static final String _AND_ = " AND ";
  public static final String EQUALS = "=";
  public static final String GT0 = ">0";
  public static final String COMMA = ",";
  public static final String _FROM_ = " FROM ";
  public static final String ONE = "1";
  public static final String ZERO = "0";
  public static final String _AS_QASSETTYPEQCOMMA = " AS assettype,";
  public static final String SELECT_G1DOT = "SELECT g1.";
  public static final String _AS_QASSETTYPEQCOMMAG1DOT = " AS assettype,g1.";
  public static final String _G1COMMA = " g1,";
  public static final String _G2_WHERE_G2DOT = " g2 WHERE g2.";
  public static final String EQUALSG1DOT = "=g1.";
  public static final String _AND_G2DOT = " AND g2.";
  public static final String _AND_G1DOT = " AND g1.";
  public static final String ASSETID = "assetid";
  public static final String ASSETTYPE = "assettype";
  public static final String LTGT = "<>";
  public static final String _NOT_IN_LPSELECT_ = " NOT IN (SELECT ";
  public static final String RP_AND_ = ") AND ";
  public static final String _LTGT_ = " <> ";
  public static final String SELECT_R1DOT = "SELECT r1.";
  public static final String _R1COMMA = " r1,";
  public static final String _R2_WHERE_R2DOT = " r2 WHERE r2.";
  public static final String EQUALSR1DOT = "=r1.";
  public static final String _AND_LPR2DOT = " AND (r2.";
  public static final String EQUALSZERORP_AND_R1DOT = "=0) AND r1.";
  public static final String RP = ")";
  public static final String ZEROLTONE = "0<1";
  public static final String LP = "(";
  public static final String _OR_ = " OR ";


  private final static String SELECT_COUNTLP = "SELECT COUNT(";
  private final static String RP_FROM_ = ") FROM ";
  private final static String RP_AS_DUMMY_FROM_ = ") AS countvar FROM ";
  private final static String SELECT_COUNTLPG1DOT = "SELECT COUNT(g1.";
  private final static String DOT = ".";
  private final static String _LIKE_ = " LIKE ";
  private final static String EMPTY = "";
  private final static String SELECT_COUNTLPR1DOT = "SELECT COUNT(r1.";
  private final static String _AS_QPARENTIDQ_FROM_ = " AS parentid FROM ";
  private final static String PARENTID = "parentid";
  private final static String _AS_QASSETIDQCOMMA = " AS assetid,";
  private final static String _IN_ = " IN ";
  private final static String GTZERO = ">0";
  private final static String _R2COMMA = " r2,";
  private final static String _R3_WHERE_R2DOT = " r3 WHERE r2.";
  private final static String _AND_R3DOT = " AND r3.";
  protected final static String _OR_R2DOT = " OR r2.";
  public static final String _IN_LP = " IN (";



  public static final String SELECT_DISTINCT_                   = "SELECT DISTINCT ";
  public static final String CONFIDENCE                         = "confidence";
  public static final String SELECT_DISTINCT_T1DOT              = "SELECT DISTINCT t1.";
  public static final String _T1COMMALP                         = " t1,(";
  public static final String RP_T2_WHERE_T1DOT                  = ") t2 WHERE t1.";
  public static final String EQUALST2DOTASSETID_AND_            = "=t2.assetid AND ";
  public static final String SELECT_T1DOT                       = "SELECT t1.";
  public static final String _AS_ASSETIDMAXCONFIDENCE_          = " AS assetid,MAX(t2.confidence) AS confidence FROM ";
  public static final String _GROUP_BY_T1DOT = " GROUP BY t1.";

  /**
   * Creates a manager for the root table of the given asset type.
   * @param ics COM.FutureTense.Interfaces.ICS
   * @param prefix the asset type name, used as the table name prefix
   */
   public RootMgr(ICS ics, String prefix) {
     // The table name is the prefix plus "_Root", e.g. "Product" gives "Product_Root".
     super(ics, prefix + RootTableQualifier);
   }

  /**
   * Creates the root table and a unique index on its root id column.
   * @param aclList java.lang.String
   */
  public void install(String aclList)
      throws AssetException {
    FTValList args        = new FTValList();
    String    varcharType = null;

    args.setValString("ftcmd", "createtable");
    args.setValString("aclList", aclList);
    args.setValString("systable", "obj");
    args.setValString("tablename", getTableName());
    args.setValString("uploadDir", "\\");
    // Only cc.varchar feeds a column definition; the cc.null and cc.primary lookups are made but
    // their values are not used.
    Properties.getRequiredProperty(getICS(), "cc.null"   );
    varcharType = Properties.getRequiredProperty(getICS(), "cc.varchar");
    Properties.getRequiredProperty(getICS(), "cc.primary");
    args.setValString("colname0",  RootType);
    args.setValString("colvalue0", varcharType + "(32) NOT NULL");
    args.setValString("colname1",  RootID);
    args.setValString("colvalue1", ctObjectType + " NOT NULL");
    // The index can only be created once the table exists. Its name is "I" plus a generated id.
    callCatalogManager(args);
    // Now create an index:
    executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + RootID + ")");
  } // install

  /**
   * Drops the root table.
   * @exception com.zalralix.basic.interfaces.AssetException 
   */
  public void deinstall()
      throws AssetException {
    FTValList args = new FTValList();

    args.setValString("ftcmd", "deletetable");
    args.setValString("tablename", getTableName());
    callCatalogManager(args);
  } // deinstall

  /**
   * Adds or removes the asset's row in the root table.
   * @param assetType java.lang.String
   * @param assetid java.lang.String
   * @param isRoot boolean
   * @exception com.zalralix.basic.interfaces.AssetException 
   */
  public void setRootStatus(String assetType, String assetid, boolean isRoot)
      throws AssetException {
    IList     list = null;
    FTValList args = new FTValList();

    //
    // first see if the row (un)exists:
    //
    list = querySQL(SELECT_ + "* FROM " + getTableName() + _WHERE_ + RootID + EQUALS + toID(assetid));
    // The unique index on rootid allows at most one row per asset, so only the first row's id
    // matters below.
    if (list.hasData()) {
      // the row exists: nothing to do if the asset stays a root,
      // otherwise delete it:
      if (isRoot) {
        // Already a root and staying one, so no add follows; returning here keeps the row from
        // being inserted twice.
        return;
      } // if
      // do a delete row:
      try {
        args.setValString("ftcmd", "deleterow");
        args.setValString("tablename", getTableName());
        args.setValString("id", list.getValue("id"));
        callCatalogManager(args);
      } // try
      catch (NoSuchFieldException e) {
        // The errno is set before throwing so callers that read ICS errno see the failure.
        getICS().SetErrno(-13050);
        throw new AssetException(e.getMessage());
      } // catch
    } // if
    // return on insert operation if isRoot is false:
    args = new FTValList();
    // Reached after a delete, or when no row existed; either way a non-root ends with no row.
    if (!isRoot) {
      return;
    } // if
    // prepare for addrow operation:
    args.setValString("ftcmd", "addrow");
    args.setValString("tablename", getTableName());
    // Unlike the query above, the raw assetid is stored here, not its toID form.
    args.setValString(RootMgr.RootID, assetid);
    args.setValString(RootMgr.RootType, assetType);
    callCatalogManager(args);
  } // setRootStatus

  /**
   * Returns the ids (column "assetid") of the root assets that are not voided,
   * optionally restricted to a site and to a name pattern.
   *
   * @param site - the site (null indicates no filtering by site)
   * @param idFieldName - the name of the unique assetid field in the primaryTable table
   * @param primaryTable - the primary table name
   * @param idType - the assettype for the current asset
   * @param nameFieldName - the name of the name field.  For no name criteria
   *        specify null.
   * @param nameCriteria - the LIKE pattern for the name field or simply null.
   */
  public IList getRoots(String site, String idFieldName, String primaryTable, String idType, String nameFieldName, String nameCriteria)
        throws AssetException {
    String nameField = nameFieldName;

    // Without a site, all roots are returned:
    if (site == null) {
      String addl = EMPTY;

      if ((nameField != null) && (nameCriteria != null)) {
        addl = _AND_ + primaryTable + DOT + nameField + _LIKE_ + quoteSQLString(nameCriteria);
      } // if
      // Roots are joined to the primary table on id, and voided ("VO") assets are left out. The
      // name filter applies only when both the field and the pattern are given. The pattern is
      // used as given, so the caller supplies any wildcards.
      return querySQL(
        SELECT_ + primaryTable + DOT + idFieldName + _AS_QASSETIDQ_FROM_ + primaryTable + COMMA + getTableName() + _WHERE_ + primaryTable + DOT + idFieldName + EQUALS + getTableName() + DOT + RootMgr.RootID +
        _AND_ + primaryTable + DOT + "status" + _LTGT_ + quoteSQLString("VO") + addl,primaryTable);
    } // if

    // Restrict to roots published to the site; pubid 0 is matched as well:
    String            addl    = EMPTY;
    if ((nameField != null) && (nameCriteria != null)) {
      addl = _AND_ + R1DOT + nameField + _LIKE_ + quoteSQLString(nameCriteria);
    } // if
    // The parentheses keep the OR on pubid from escaping the other conditions; without them every
    // row with the site's pubid would match regardless of root status or voiding. Rows with pubid
    // 0 are matched for every site.
    return querySQL(SELECT_ + R1DOT + idFieldName + _AS_QASSETIDQ_FROM_ + primaryTable + _R1COMMA + "AssetPublication" + _R2COMMA + getTableName() + _R3_WHERE_R2DOT + "assetid" + EQUALSR1DOT + idFieldName +
                    _AND_R3DOT + RootID + EQUALS + R1DOT + idFieldName + _AND_LPR2DOT + "pubid" + EQUALS + toID(site) + _OR_R2DOT + "pubid" + EQUALSZERORP_AND_R1DOT +
                    "status" + _LTGT_ + quoteSQLString("VO") + addl,primaryTable + COMMA + "AssetPublication");
  } // getRoots

  /**
   * Counts the root assets that are not voided, optionally restricted
   * to a site and to a name pattern.
   */
  public int countRoots(String site, String idFieldName, String primaryTable, String idType, String nameFieldName, String nameCriteria)
        throws AssetException {
    // Without a site, all roots are counted:
    if (site == null) {
      // Stays empty unless both the name field and the criteria are given.
      String addl = EMPTY;

      if ((nameFieldName != null) && (nameCriteria != null)) {
        addl = _AND_ + primaryTable + DOT + nameFieldName + _LIKE_ + quoteSQLString(nameCriteria);
      } // if
      // Must keep the same conditions as the site-less query in getRoots so that counts agree with
      // the lists.
      return countSQL(
        SELECT_COUNTLP + primaryTable + DOT + idFieldName + RP_AS_DUMMY_FROM_ + primaryTable + COMMA + getTableName() + _WHERE_ + primaryTable + DOT + idFieldName + EQUALS + getTableName() + DOT + RootMgr.RootID +
        _AND_ + primaryTable + DOT + "status" + _LTGT_ + quoteSQLString("VO") + addl,primaryTable);
    } // if

    // Restrict to roots published to the site; pubid 0 is matched as well:
    String            addl    = EMPTY;

    if ((nameFieldName != null) && (nameCriteria != null)) {
      addl = _AND_ + R1DOT + nameFieldName + _LIKE_ + quoteSQLString(nameCriteria);
    } // if
    // Mirrors the site query in getRoots, including the parenthesised pubid test; a change to one
    // must be made to the other.
    return countSQL(SELECT_COUNTLPR1DOT + idFieldName + RP_AS_DUMMY_FROM_ + primaryTable + _R1COMMA + "AssetPublication" + _R2COMMA + getTableName() + _R3_WHERE_R2DOT + "assetid" + EQUALSR1DOT + idFieldName +
                    _AND_R3DOT + RootID + EQUALS + R1DOT + idFieldName + _AND_LPR2DOT + "pubid" + EQUALS + toID(site) + _OR_R2DOT + "pubid" + EQUALSZERORP_AND_R1DOT +
                    "status" + _LTGT_ + quoteSQLString("VO") + addl,primaryTable + COMMA + "AssetPublication");
  } // countRoots

  /**
   * Deletes the root rows for the ids held as values of the map.
   * @param ownerIDs java.util.Map
   */
  public void deleteOwners(Map ownerIDs)
      throws AssetException {
    StringBuffer buffer = new StringBuffer();
    int          count  = 0;

    // Only the map values are used, and each must be a String. An id containing a comma would be
    // split into several ids by toIDList.
    for (Iterator itr = ownerIDs.values().iterator(); itr.hasNext(); ) {
      // Submit the ids in batches of 200:
      if (count == 200) {
        executeDelete(buffer.toString());
        buffer = new StringBuffer();
        count  = 0;
      } // if
      String id = (String)itr.next();
      if (count > 0) {
        buffer.append(COMMA);
      } // if
      buffer.append(id);
      count++;
    } // for
    // Flush the remaining rows:
    if (count > 0) {
      executeDelete(buffer.toString());
    } // if
  } // deleteOwners

  /**
   * Deletes the root rows whose root id is in the given comma-separated list.
   * @param ids java.lang.String
   * @exception com.zalralix.basic.interfaces.AssetException 
   */
  protected void executeDelete(String ids)
      throws AssetException {
    // An empty or non-numeric list throws before any SQL runs, so nothing is deleted.
    executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + RootID + _IN_LP + toIDList(ids) + RP);
  } // executeDelete

  /**
   * Returns the given id in its numeric form.
   */
  private static String toID(String value)
      throws AssetException {
    try {
      // Parsing and re-printing keeps only numeric text in the SQL and normalises it, e.g. " 0042
      // " becomes "42". A null value becomes "null", which fails to parse like any other
      // non-number and surfaces as an AssetException.
      return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
    } // try
    catch (NumberFormatException e) {
      throw new AssetException(e.getMessage());
    } // catch
  } // toID

  /**
   * Returns the given comma-separated ids in their numeric form.
   */
  private static String toIDList(String ids)
      throws AssetException {
    StringBuffer buffer = new StringBuffer();
    // Trailing empty parts are dropped by split, so "5,7," yields "5,7". An empty part in the
    // middle ("5,,7") or an empty string still reaches toID and throws.
    String[]     parts  = String.valueOf(ids).split(COMMA);

    for (int i = 0; i < parts.length; i++) {
      if (i > 0) {
        buffer.append(COMMA);
      } // if
      buffer.append(toID(parts[i]));
    } // for
    return buffer.toString();
  } // toIDList
} // RootMgr

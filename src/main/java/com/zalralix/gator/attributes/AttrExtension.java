/*
 * Maintains a helper table, named after the instance plus "_Extension", that holds at most one row
 * of extension settings per attribute definition, keyed by the ownerid column. install builds a
 * catalog manager command list defining 19 columns and then adds a unique index on ownerid;
 * deinstall drops the table. The read methods assemble SELECT statements from shared name and
 * alias constants, and every owner id placed into SQL text first goes through sqlID, so only
 * parsed numeric literals reach the statement. saveRow deletes any existing row before adding a
 * new one, and deleteOwners removes owners in batches of 200.
 */
package com.zalralix.gator.attributes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

/** this class derives from BaseTable and is responsible for maintaining an assistive
    table that stores AttrDefn extension information. **/

public class AttrExtension extends BaseTable
{
  /** the owner id column of the extension table **/
  private static final String OwnerIDField = "ownerid";

  /* object column types **/
  private static final String ctObjectType = "BIGINT";

  /* category columns in the table **/
  private static final String AttrDefnType = "type";
  /**
   * Each column name is used three ways: as the column created in install, as the key in the
   * addrow list in saveRow, and in the SELECT lists, so renaming one changes all of them together.
   */
  private static final String AttrDefnExternalid = "externalid";
  private static final String AttrDefnExternalTable = "externaltable";
  private static final String AttrDefnExternalColumn = "externalcolumn";
  private static final String AttrDefnEngineName = "enginename";
  private static final String AttrDefnCharsetName = "charsetname";
  private static final String AttrDefnStorage = "storage";
  private static final String AttrDefnEditing = "editing";
  private static final String AttrDefnValueStyle = "valuestyle";
  private static final String AttrDefnUploadDir = "upload";
  private static final String AttrDefnAssetType = "assettypename";
  private static final String AttrDefnContentType = "contenttype";
  private static final String AttrDefnDiffMethod = "diffmethod";
  private static final String AttrDefnDiffConverter = "diffconv";
  private static final String AttrDefnDiffPresentation = "diffpres";
  private static final String AttrDefnSearchConverter = "searchconv";
  private static final String AttrDefnEmbeddedType = "embedtype";
  private static final String AttrDefnDepType = "deptype";
  /** the name of the extension table to use **/
  private static final String _EXTENSION = "_Extension";

  /* common sql query elements **/
  private static final String SELECT_ = "SELECT ";
  /**
   * The surrounding spaces let these pieces be concatenated directly without running tokens
   * together.
   */
  private static final String _FROM_ = " FROM ";
  private static final String _WHERE_ = " WHERE ";
  private static final String _IN_LP = " IN (";
  private static final String DELETE_FROM_ = "DELETE FROM ";
  private static final String RP = ")";
  private static final String COMMA = ",";
  private static final String EQUALS = "=";

  /* sql elements specific to this table **/
  private static final String _AS_QTYPEQCOMMA = " AS " + AttrDefnType + COMMA;
  /**
   * Each alias fragment ends in a comma, so another select item must follow it; the last items in
   * the queries use literal aliases, the final one having no trailing comma.
   */
  private static final String _AS_QEXTIDQCOMMA = " AS " + AttrDefnExternalid + COMMA;
  private static final String _AS_QEXTTABLEQCOMMA = " AS " + AttrDefnExternalTable + COMMA;
  private static final String _AS_QEXICSOLUMNQCOMMA = " AS " + AttrDefnExternalColumn + COMMA;
  private static final String _AS_QENGINEQCOMMA = " AS " + AttrDefnEngineName + COMMA;
  private static final String _AS_QCHARSETQCOMMA = " AS " + AttrDefnCharsetName + COMMA;
  private static final String _AS_QSTORAGEMETHODQCOMMA = " AS " + AttrDefnStorage + COMMA;
  private static final String _AS_QEDITINGMETHODQCOMMA = " AS " + AttrDefnEditing + COMMA;
  private static final String _AS_QMULTIPLEFLAGQCOMMA = " AS " + AttrDefnValueStyle + COMMA;
  private static final String _AS_QUPLOADDIRQCOMMA = " AS " + AttrDefnUploadDir + COMMA;
  private static final String _AS_QASSETTYPEQCOMMA = " AS " + AttrDefnAssetType + COMMA;
  private static final String FROM_ = "FROM ";
  private static final String ASSETID = "assetid";
  private static final String _AS_QASSETIDQ_FROM_ = " AS " + ASSETID + " " + FROM_;
  /**
   * Becomes the condition "storage='R'" in getExternalAttributes.
   */
  private static final String EQUALSQRQ = EQUALS + "'R'";

  /** create the table associated with this object **/
  public AttrExtension(ICS ics,String instanceName)
  {
    // Each instance name gets its own table, for example an instance name X maps to X_Extension.
    super(ics,instanceName + _EXTENSION);
  }

  /** (re) install the table into the CC system **/
  public void install(String aclList) throws AssetException
  {
    // The parameter list is passed to callCatalogManager, where the ftcmd entry selects the
    // operation and the other entries are its arguments.
    FTValList list = new FTValList();

    list.setValString("ftcmd","createtable");
    list.setValString("aclList",aclList);
    list.setValString("systable","obj");
    list.setValString("tablename",getTableName());
    list.setValString("uploadDir","/");

    /* generate the column names **/
    String nullValue = Properties.getProperty(getICS(),"cc.null");
    String charValue = Properties.getProperty(getICS(),"cc.char");
    String varcharValue = Properties.getProperty(getICS(),"cc.varchar");
    String primaryValue = Properties.getProperty(getICS(),"cc.primary");

    // Columns are numbered colname0 to colname18 with a matching colvalue for each; ownerid alone
    // is a BIGINT NOT NULL, and the others take the configured null clause. A new column needs the
    // next number here, a key in saveRow and an alias in the three SELECT methods.
    list.setValString("colname0",OwnerIDField);
    list.setValString("colvalue0",ctObjectType + " NOT NULL");
    list.setValString("colname1",AttrDefnType);
    list.setValString("colvalue1",varcharValue + "(10) " + nullValue);
    list.setValString("colname2",AttrDefnExternalid);
    list.setValString("colvalue2",varcharValue + "(20) " + nullValue);
    list.setValString("colname3",AttrDefnExternalTable);
    list.setValString("colvalue3",varcharValue + "(32) " + nullValue);
    list.setValString("colname4",AttrDefnExternalColumn);
    list.setValString("colvalue4",varcharValue + "(32) " + nullValue);
    list.setValString("colname5",AttrDefnEngineName);
    list.setValString("colvalue5",varcharValue + "(16) " + nullValue);
    list.setValString("colname6",AttrDefnCharsetName);
    list.setValString("colvalue6",varcharValue + "(16) " + nullValue);
    list.setValString("colname7",AttrDefnStorage);
    list.setValString("colvalue7",charValue + "(1) " + nullValue);
    list.setValString("colname8",AttrDefnEditing);
    list.setValString("colvalue8",charValue + "(1) " + nullValue);
    list.setValString("colname9",AttrDefnValueStyle);
    list.setValString("colvalue9",charValue + "(1) " + nullValue);
    list.setValString("colname10",AttrDefnUploadDir);
    list.setValString("colvalue10",varcharValue + "(128) " + nullValue);
    list.setValString("colname11",AttrDefnAssetType);
    list.setValString("colvalue11",varcharValue + "(32) " + nullValue);
    list.setValString("colname12",AttrDefnContentType);
    list.setValString("colvalue12",varcharValue + "(32) " + nullValue);
    list.setValString("colname13",AttrDefnDiffMethod);
    list.setValString("colvalue13",varcharValue + "(32) " + nullValue);
    list.setValString("colname14",AttrDefnDiffConverter);
    list.setValString("colvalue14",varcharValue + "(32) " + nullValue);
    list.setValString("colname15",AttrDefnDiffPresentation);
    list.setValString("colvalue15",charValue + "(1) " + nullValue);
    list.setValString("colname16",AttrDefnSearchConverter);
    list.setValString("colvalue16",varcharValue + "(32) " + nullValue);
    list.setValString("colname17",AttrDefnEmbeddedType);
    list.setValString("colvalue17",charValue + "(1) " + nullValue);
    list.setValString("colname18",AttrDefnDepType);
    // Together with the unique index on ownerid created next, this keeps one row per owner.
    list.setValString("colvalue18",charValue + "(1) " + nullValue);

    /* create the table **/
    callCatalogManager(list);

    /* create the index on the object id column **/
    executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + OwnerIDField + ")");
  }

  /** deinstall this object's table **/
  public void deinstall() throws AssetException
  {
    // Dropping the table also discards every stored row; install must run again before any other
    // method can use it.
    FTValList list = new FTValList();

    list.setValString("ftcmd","deletetable");
    list.setValString("tablename",getTableName());

    /* delete this table **/
    callCatalogManager(list);
  }

  /** get a list of the ids of all external attributes **/
  public IQueryList getExternalAttributes() throws AssetException
  {
    /* create an external attribute query **/
    SimpleQuery sq = new SimpleQuery(false,getTableName(),AttrDefnStorage + EQUALSQRQ);
    // Only rows whose storage column equals 'R' are returned, each with its ownerid column added
    // under the name assetid.
    sq.addColumn("assetid",OwnerIDField);
    return QueryListFactory.makeQuery(getICS(),sq,getTableName());
  }

  /** clear out an existing attrdefn before doing a save... **/
  public void clearRow(String assetID) throws AssetException
  {
    // Rows are located by selecting their id column for this owner and passing that select to
    // deleteSQL. A non-numeric assetID makes sqlID throw before any SQL runs.
    deleteSQL(SELECT_ + "id" + _FROM_ + getTableName() + _WHERE_ + OwnerIDField + EQUALS + sqlID(assetID),"id");
  }

  /** render an owner id as a numeric SQL literal **/
  private static String sqlID(String id)
  {
    // Trims and parses as a long, then prints it back in canonical form: " 0042 " becomes "42" and
    // "-5" stays "-5". A non-numeric or empty string throws NumberFormatException, and a null
    // throws NullPointerException at trim.
    return Long.toString(Long.parseLong(id.trim()));
  }

  /** render a comma separated list of owner ids as numeric SQL literals **/
  private static String sqlIDList(String list)
  {
    // String.split drops trailing empty pieces, so "1,2," yields two ids, but ",1" yields an empty
    // first piece that sqlID rejects, as does an entirely empty list.
    String ids[] = list.split(COMMA);
    StringBuffer sb = new StringBuffer();
    for (int i=0;i<ids.length;i++)
    {
      // The comma goes before every id except the first, so there is never a leading or trailing
      // comma.
      if (i>0) sb.append(COMMA);
      sb.append(sqlID(ids[i]));
    }
    return sb.toString();
  }

  /** get the Extension table contents for the given attr defns **/
  public IList getRows(String assetIDs[]) throws AssetException
  {
    // An empty request returns an empty one-column list instead of building an IN clause with
    // nothing inside it.
    if (assetIDs.length==0) return new SingleStringList(0,ASSETID);

    /* create a list of the objects **/
    StringBuffer sb = new StringBuffer();
    // The ids are joined the same way sqlIDList does it, but from an array, with each one parsed
    // by sqlID: {"7"," 12"} gives "7,12".
    for (int i=0;i<assetIDs.length;i++)
    {
      if (i>0) sb.append(COMMA);
      sb.append(sqlID(assetIDs[i]));
    }
    // ownerid is returned as assetid so callers can match each row to a requested id; there is no
    // ORDER BY, so row order is up to the database, and ids with no row are simply absent.
    return querySQL(SELECT_ + OwnerIDField + " AS " + ASSETID + COMMA
                    + AttrDefnType + _AS_QTYPEQCOMMA
                    + AttrDefnExternalid + _AS_QEXTIDQCOMMA
                    + AttrDefnExternalTable + _AS_QEXTTABLEQCOMMA
                    + AttrDefnExternalColumn + _AS_QEXICSOLUMNQCOMMA
                    + AttrDefnEngineName + _AS_QENGINEQCOMMA
                    + AttrDefnCharsetName + _AS_QCHARSETQCOMMA
                    + AttrDefnStorage + _AS_QSTORAGEMETHODQCOMMA
                    + AttrDefnEditing + _AS_QEDITINGMETHODQCOMMA
                    + AttrDefnValueStyle + _AS_QMULTIPLEFLAGQCOMMA
                    + AttrDefnUploadDir + _AS_QUPLOADDIRQCOMMA
                    + AttrDefnAssetType + _AS_QASSETTYPEQCOMMA
                    + AttrDefnContentType + " AS contenttype,"
                    + AttrDefnDiffMethod + " AS diffmethod,"
                    + AttrDefnDiffConverter + " AS diffconverter,"
                    + AttrDefnDiffPresentation + " AS diffpresentation,"
                    + AttrDefnSearchConverter + " AS searchconverter,"
                    + AttrDefnEmbeddedType 
                    + " AS embedtype," + AttrDefnDepType + " AS deptype"
                    + _FROM_ + getTableName()
                    + _WHERE_ + OwnerIDField + _IN_LP + sb.toString() + RP); 
  }

  /** get the Extension table contents for a given attr defn **/
  public IList getRow(String assetID) throws AssetException
  {
    // Unlike getRows, the owner column is not selected, since the caller already knows it; the
    // unique index allows at most one row.
    return querySQL(SELECT_ + AttrDefnType + _AS_QTYPEQCOMMA
                    + AttrDefnExternalid + _AS_QEXTIDQCOMMA
                    + AttrDefnExternalTable + _AS_QEXTTABLEQCOMMA
                    + AttrDefnExternalColumn + _AS_QEXICSOLUMNQCOMMA
                    + AttrDefnEngineName + _AS_QENGINEQCOMMA
                    + AttrDefnCharsetName + _AS_QCHARSETQCOMMA
                    + AttrDefnStorage + _AS_QSTORAGEMETHODQCOMMA
                    + AttrDefnEditing + _AS_QEDITINGMETHODQCOMMA
                    + AttrDefnValueStyle + _AS_QMULTIPLEFLAGQCOMMA
                    + AttrDefnUploadDir + _AS_QUPLOADDIRQCOMMA
                    + AttrDefnAssetType + _AS_QASSETTYPEQCOMMA
                    + AttrDefnContentType + " AS contenttype,"
                    + AttrDefnDiffMethod + " AS diffmethod,"
                    + AttrDefnDiffConverter + " AS diffconverter,"
                    + AttrDefnDiffPresentation + " AS diffpresentation,"
                    + AttrDefnSearchConverter + " AS searchconverter,"
                    + AttrDefnEmbeddedType 
                    + " AS embedtype," + AttrDefnDepType + " AS deptype"
                    + _FROM_ + getTableName()
                    + _WHERE_ + OwnerIDField + EQUALS + sqlID(assetID)); 
  }

  /** get everything in the table **/
  public IList getAllRows() throws AssetException
  {
    // Same column list as getRows, with no WHERE clause, so every stored owner comes back under
    // assetid.
    return querySQL(SELECT_ + OwnerIDField + " AS " + ASSETID + COMMA
                    + AttrDefnType + _AS_QTYPEQCOMMA
                    + AttrDefnExternalid + _AS_QEXTIDQCOMMA
                    + AttrDefnExternalTable + _AS_QEXTTABLEQCOMMA
                    + AttrDefnExternalColumn + _AS_QEXICSOLUMNQCOMMA
                    + AttrDefnEngineName + _AS_QENGINEQCOMMA
                    + AttrDefnCharsetName + _AS_QCHARSETQCOMMA
                    + AttrDefnStorage + _AS_QSTORAGEMETHODQCOMMA
                    + AttrDefnEditing + _AS_QEDITINGMETHODQCOMMA
                    + AttrDefnValueStyle + _AS_QMULTIPLEFLAGQCOMMA
                    + AttrDefnUploadDir + _AS_QUPLOADDIRQCOMMA
                    + AttrDefnAssetType + _AS_QASSETTYPEQCOMMA
                    + AttrDefnContentType + " AS contenttype,"
                    + AttrDefnDiffMethod + " AS diffmethod,"
                    + AttrDefnDiffConverter + " AS diffconverter,"
                    + AttrDefnDiffPresentation + " AS diffpresentation,"
                    + AttrDefnSearchConverter + " AS searchconverter,"
                    + AttrDefnEmbeddedType 
                    + " AS embedtype," + AttrDefnDepType + " AS deptype"
                    + _FROM_ + getTableName());
  }

  /** save a row, replacing any existing one for the owner **/
  public void saveRow(String assetID,String type,String extid,String exttable,String extcolumn,
                      String engine,String charset,String storagemethod,String editingmethod,
                      String multipleflag,String uploaddir,String assettype,String contentType,
                      String diffMethod,String diffConverter,String diffPresentation,
                      String searchConverter, String embedType,String deptype)
                  throws AssetException
  {
    /* delete the old version **/
    deleteSQL(SELECT_ + "id" + _FROM_ + getTableName() + _WHERE_ + OwnerIDField + EQUALS + sqlID(assetID),"id");

    /* nothing? then just return **/
    if (type==null || type.length()==0) return;

    /* create the information in the table **/
    FTValList list = new FTValList();

    // Reached only with a non-empty type; because the earlier delete cleared this owner, the add
    // cannot collide with the unique ownerid index, and a null or empty type simply leaves the
    // owner with no row.
    list.setValString("ftcmd","addrow");
    list.setValString("tablename",getTableName());
    // The owner id goes in as given here, whereas the delete above parsed it through sqlID, so a
    // non-numeric id would already have thrown there.
    list.setValString(OwnerIDField,assetID);
    list.setValString(AttrDefnType,type);
    // These entries, and diffPresentation below, are always set, even when their argument is null
    // or empty.
    list.setValString(AttrDefnExternalid,extid);
    list.setValString(AttrDefnExternalTable,exttable);
    list.setValString(AttrDefnExternalColumn,extcolumn);
    list.setValString(AttrDefnEngineName,engine);
    list.setValString(AttrDefnCharsetName,charset);
    list.setValString(AttrDefnStorage,storagemethod);
    list.setValString(AttrDefnEditing,editingmethod);
    list.setValString(AttrDefnValueStyle,multipleflag);
    list.setValString(AttrDefnUploadDir,uploaddir);
    list.setValString(AttrDefnAssetType,assettype);
    // The optional settings are set only when non-empty, so a missing one is left out of the
    // addrow command entirely.
    if (contentType!=null && contentType.length()>0)
      list.setValString(AttrDefnContentType,contentType);
    if (diffMethod!=null && diffMethod.length()>0)
      list.setValString(AttrDefnDiffMethod,diffMethod);
    if (diffConverter!=null && diffConverter.length()>0)
      list.setValString(AttrDefnDiffConverter,diffConverter);
    list.setValString(AttrDefnDiffPresentation,diffPresentation);
    if (searchConverter!=null && searchConverter.length()>0)
      list.setValString(AttrDefnSearchConverter,searchConverter);
    if (embedType!=null && embedType.length()>0)
      list.setValString(AttrDefnEmbeddedType,embedType);
    if (deptype!=null && deptype.length()>0)
      list.setValString(AttrDefnDepType,deptype);

    /* update the table **/
    callCatalogManager(list);
  }

  /** delete all the designated owners in the list **/
  public void deleteOwners(Map ownerIDs) throws AssetException
  {
    // The cap limits how many ids go into one IN list.
    final int BATCHSIZE = 200;

    StringBuffer sb = new StringBuffer();
    int i = 0;
    // The map values, not the keys, are read and cast to String; a value of any other type throws
    // ClassCastException.
    Iterator iterator = ownerIDs.values().iterator(); 
    while (iterator.hasNext())
    {
      /* batch full? -- do the delete **/
      if (i==BATCHSIZE)
      {
        // Each full batch is sent before the next id is appended, so every batch but the last
        // holds exactly 200 ids: 450 owners give batches of 200, 200 and 50.
        executeDelete(sb.toString());
        i = 0;
        sb = new StringBuffer();
      }
      // A value that itself contains commas is split by sqlIDList into several ids.
      String id = (String)iterator.next();
      if (i>0) sb.append(COMMA);
      sb.append(id);
      i++;
    }
    // An empty map leaves i at zero, so no statement is issued at all.
    if (i>0)
    {
      executeDelete(sb.toString());
    }
  }

  /** delete the rows of the designated owners **/
  protected void executeDelete(String list) throws AssetException
  {
    // The comma-joined list is split and re-rendered through sqlIDList, so each entry must parse
    // as a long or the whole batch throws before any SQL runs.
    executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + OwnerIDField + _IN_LP + sqlIDList(list) + RP);
  }
}

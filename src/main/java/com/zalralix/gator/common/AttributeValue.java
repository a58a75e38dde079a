package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.util.XcelErrorCode;

// Table of attribute values for an asset type, kept in the "<tablename>_Mungo" table.
public class AttributeValue extends BaseTable {

	// When true, textvalue is also indexed for distinct checking
	protected boolean textDistinct = false;

	// Query styles
	private static final int QUERY_ALL = 0;
	/**
	 * QUERY_NONE is the default and is also what the "subquery" setting selects.
	 */
	private static final int QUERY_NONE = 1;
	private static final int QUERY_SIMPLE = 2;
	private static final int QUERY_JOIN = 3;

	private static final String dummyResultName = "_DUMMYRESULT_";

	// THESE COL VALUES CANNOT BE CHANGED!!!!
	private static final String URLVALUE = "urlvalue";

	private static final String STRINGVALUE = "stringvalue";

	private static final String INTVALUE = "intvalue";

	private static final String FLOATVALUE = "floatvalue";

	private static final String MONEYVALUE = "moneyvalue";

	private static final String DATEVALUE = "datevalue";

	private static final String ASSETVALUE = "assetvalue";

	private static final String TEXTVALUE = "textvalue";

	private static final String BLOBVALUE = "blobvalue";

	private static final String ORDINAL = "ordinal";

	private static final String AttributeOwnerid = "cs_ownerid";

	private static final String AttributeGroupid = "cs_assetgroupid";

	private static final String AttributeAttrid = "cs_attrid";

	private static final String AttributeIsLegal = "cs_islegal";

	private static final String AttributeFilter = "cs_filterid";

	private static final String AttributeOrdinal = "cs_ordinal";

	// Maximum number of elements in a SQL list query
	private static final int MAX_LIST = 200;

	// Various syntax strings (for readability)
	private static final String ctObjectType = "BIGINT";
	private static final String BIGINT = "BIGINT";
	private static final String NONE = "none";
	private static final String _AS_QATTRIDQ = " AS attrid";
	private static final String _AS_DERIVED = " AS derived";
	private static final String _AS_ORDINAL = " AS ordinal";
	private static final String _AS_QVALUEQ = " AS value";
	private static final String QQ = "''";
	private static final String _AND_ADOT = " AND a.";
	private static final String EMPTY = "";
	private static final String ZERO = "0";
	private static final String ZEROGT1 = "0>1";
	private static final String QCOMMA = ",";
	private static final String COUNTLP = "COUNT(";

	private static final String _FOLDER = "_folder";

	private static final String _AS_QASSETIDQ = " AS assetid";
	private static final String COUNTLPDISTINCT_ = "COUNT(DISTINCT ";
	private static final String _ORDER_BY_9_ASC = " ORDER BY 9 ASC";
	private static final String _ORDER_BY_9COMMA10_ASC = " ORDER BY 9,10 ASC";
	private static final String _NULL = " NULL";
	private static final String CREATE_INDEX_I = "CREATE INDEX I";
	private static final String _LP = " (";
	private static final String RP = ")";
	private static final String _B = " b";
	private static final String RP_AS_DUMMY = ") AS countvar";
	private static final String DELETE_FROM_ = "DELETE FROM ";
	private static final String _WHERE_ = " WHERE ";
	private static final String _IS_NOT_NULL = " IS NOT NULL";
	private static final String UPDATE_ = "UPDATE ";
	private static final String _SET_ = " SET ";
	private static final String EQUALSNULL = "=NULL";
	private static final String SELECT_ = "SELECT ";
	private static final String _FROM_ = " FROM ";
	private static final String _AS_QASSETIDQ_FROM_ = " AS assetid FROM ";
	private static final String _AS_ = " AS ";
	private static final String Q = "";
	private static final String _AND_ = " AND ";
	private static final String EQUALS = "=";
	private static final String SELECT_ADOT = "SELECT a.";
	private static final String COMMABDOT = ",b.";
	private static final String SELECT_BDOT = "SELECT b.";
	private static final String _ACOMMA = " a,";
	private static final String _B_WHERE_ADOT = " b WHERE a.";
	private static final String EQUALSBDOT = "=b.";
	private static final String _WHERE_ADOT = " WHERE a.";
	private static final String EQUALSNULL_WHERE_ = "=NULL WHERE ";
	private static final String SELECT_DISTINCT_ = "SELECT DISTINCT ";
	private static final String _IN_LPSELECT_ = " IN (SELECT ";
	private static final String _IS_NOT_NULLRP = " IS NOT NULL)";
	private static final String _IS_NULL = " IS NULL";
	private static final String FILE = "file";
	private static final String DISTINCT_ = "DISTINCT ";
	private static final String EQUALSLPSELECT_ = "=(SELECT ";
	private static final String _FILE = "_file";
	private static final String RP_AND_ = ") AND ";
	private static final String SELECT_COUNTLP = "SELECT COUNT(";
	private static final String RP_FROM_ = ") FROM ";
	private static final String RP_AS_DUMMY_FROM_ = ") AS countvar FROM ";
	private static final String _WHERE_0GT1 = " WHERE 0>1";
	private static final String SPACE = " ";
	private static final String LP = "(";
	private static final String _OR_ = " OR ";
	private static final String _IN_LP = " IN (";
	private static final String ZEROGTONE = "0>1";
	private static final String GTE = ">=";
	private static final String GT = ">";
	private static final String FALSE = "FALSE";
	private static final String LTE = "<=";
	private static final String LT = "<";
	private static final String QUOTE = "\"";
	private static final String DOT = ".";
	private static final String ASSETID = "assetid";
	private static final String ATTRID = "attrid";
	private static final String COMMA = ",";
	private static final String A = "a";
	private static final String _AS_QVALUEQ_FROM_ = " AS value FROM ";
	/**
	 * Holds " b ON ", a join condition, whatever its name says.
	 */
	private static final String _B_WHERE_ = " b ON ";
	private static final String BDOT = "b.";
	private static final String _ORDER_BY_1_ASC = " ORDER BY 1 ASC";
	private static final String ADOT = "a.";
	private static final String QCOMMA_BDOT = ", b.";
	private static final String COMMA_BDOT = ", b.";
	private static final String EQUALSADOT = "=a.";
	private static final String INSERT_INTO_ = "INSERT INTO ";
	private static final String RP_VALUES_LP = ") VALUES (";
	private static final String _AS_QASSETIDQCOMMA = " AS assetid,";
	private static final String _FROM = " FROM";
	private static final String RP_ORDER_BY_1_ASC = ") ORDER BY 1 ASC";
	private static final String _T1DOT = " t1.";
	private static final String _T1COMMA = " t1,";
	private static final String _T2_WHERE_ = " t2 WHERE ";
	private static final String RPRP_ORDER_BY_1_ASC = ")) ORDER BY 1 ASC";
	private static final String __ = " ";
	private static final String _AS_QASSETIDQCOMMAT2DOT = " AS assetid,t2.";
	private static final String VALUE = "value";
	private static final String _ASQASSETIDQ_FROM_ = " AS assetid FROM ";
	private static final String _LIKE_ = " LIKE ";
	/**
	 * Holds " IS NULL", whatever its name says.
	 */
	private static final String LTGTFALSE = " IS NULL";
	private static final String T2DOT = "t2.";
	private static final String EQUALSZERORP = "=0)";
	private static final String ORDER_BY_ = "ORDER BY ";
	private static final String _ASC = " ASC";
	private static final String FROM_ = "FROM ";
	private static final String J = "j";
	protected static final String _EXT = "_ext";
	protected static final String EXISTSLPSELECTXFROM = "EXISTS(SELECT 'x' FROM ";
	private static final String TYPE = "type";
	private static final String EXTID = "extid";
	private static final String EXTTABLE = "exttable";
	private static final String EXICSOLUMN = "extcolumn";
	private static final String STORAGEMETHOD = "storagemethod";
	private static final String EDITINGMETHOD = "editingmethod";
	private static final String MULTIPLEFLAG = "multipleflag";
	private static final String UPLOADDIR = "uploaddir";
	private static final String ASSETTYPE = "assettype";
	private static final int CHUNK_SIZE = 16384;

	// Various helper methods
	/**
	 * Execute query
	 *
	 * @param sqlStmt
	 *            the sql statement
	 * @param addendum
	 *            the addendum
	 * @return the query list
	 */
	private IQueryList MakeQueryList(IQuery sqlStmt, String addendum) {
		return MakeQueryList(sqlStmt, getTableName(), addendum);
	}

	/**
	 * Execute query against one table
	 *
	 * @param sqlStmt
	 *            the sql statement
	 * @param tableName
	 *            the table name
	 * @param addendum
	 *            the addendum
	 * @return the query list
	 */
	private IQueryList MakeQueryList(IQuery sqlStmt, String tableName, String addendum) {
		// No cache key is supplied, so the four-argument form builds a fresh one.
		return MakeQueryList(sqlStmt, null, tableName, addendum);
	}

	/**
	 * Execute query and keep result in cache
	 *
	 * @param sqlStmt
	 *            the sql statement
	 * @param ck
	 *            the cache key
	 * @param addendum
	 *            the addendum
	 * @return the query list
	 */
	private IQueryList MakeQueryList(IQuery sqlStmt, ICacheKeys ck, String addendum) {
		return MakeQueryList(sqlStmt, ck, getTableName(), addendum);
	}

	/**
	 * Execute query and keep result in cache, keyed by the given cache key plus the table name
	 *
	 * @param sqlStmt
	 *            the sql statement
	 * @param ck
	 *            the cache key
	 * @param tableName
	 *            the table name
	 * @param addendum
	 *            the addendum
	 * @return the query list
	 */
	private IQueryList MakeQueryList(IQuery sqlStmt, ICacheKeys ck, String tableName, String addendum) {
		ICacheKeys newck;
		if (ck == null) {
			// Without a caller key a fresh one is made, so every cached query is still keyed at
			// least by its table name.
			newck = QueryListFactory.makeCacheKey();
		} else {
			// addKey below goes to this duplicate, not to ck itself, so a caller that passes the
			// same key for several tables does not pile every table name onto its own key.
			newck = ck.duplicate();
		}
		newck.addKey(tableName);
		// The table name goes both into the cache key and in as the table the query runs against;
		// they are always the same value here.
		return QueryListFactory.makeQuery(getICS(), sqlStmt, addendum, newck, tableName);
	}

	/**
	 * Runs sqlStmt and sends every id it returns to the catalog manager in one updaterows2 call on
	 * this table. An empty result returns without any update.
	 */
	private void MakeValid(String sqlStmt) throws AssetException {
		new StringBuffer();

		// The result set
		IList resultSet;

		resultSet = querySQL(sqlStmt);

		// If no lines returned, we are done
		if (!resultSet.hasData()) {
			// All done
			return;
		}

		FTValList list = new FTValList();
		list.setValString("ftcmd", "updaterows2");
		list.setValString("tablename", getTableName());
		list.setValString("Delete uploaded file(s)", "yes");
		// cs_islegal is the only column listed under updaterowNullColumns for the ids gathered
		// below.
		list.setValString("updaterowNullColumns", AttributeIsLegal);

		try {
			// Get the first column's - the only column's value.
			int i = 0;
			// Only the first column is read, so sqlStmt must return the row id as its first
			// column; any further columns are ignored.
			String colName = resultSet.getColumnName(0);

			// Now read in the ID column's rows
			while (resultSet.moveToRow(3, i + 1)) {
				list.setValString("id" + i, resultSet.getValue(colName));
				i++;
			}

			// Lines returned, so process them.
			if (i > 0) {
				callCatalogManager(list);
			}
		} catch (java.lang.NoSuchFieldException e) {
			e.printStackTrace();
			// Errno is set to -13050 before throwing, so callers that check Errno see the failure
			// as well as the exception.
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Maps attribute type codes 1 to 9 to the column that holds that type's value. Any other code
	 * returns null, which callers must check before building SQL with it.
	 */
	private static String getMatchColumn(int attributeType) {
		switch (attributeType) {
			case 1:
				return STRINGVALUE;
			case 2:
				return INTVALUE;
			case 3:
				return FLOATVALUE;
			case 4:
				return MONEYVALUE;
			case 5:
				return DATEVALUE;
			case 6:
				return TEXTVALUE;
			case 7:
				return URLVALUE;
			case 8:
				return ASSETVALUE;
			case 9:
				return BLOBVALUE;
			default:
				return null;
		}
	}

	// The attribute asset type name
	protected String attributeAssetTypeName = null;

	// The asset type name the value table belongs to
	protected String AttributeValueTableName = null;

	// The instance of the attributemanager
	protected IAttributeManager attrManager = null;
	protected IBlobService blobManager = null;

	// Column in the product that matches the extid column
	protected String extIDColumn = null;

	// Style of query to use - subqueries or joins
	protected int queryStyle = QUERY_NONE;
	// Full constraint for foreign key queries
	protected boolean queryFull = true;

	/**
	 * Constructor
	 *
	 * @param cs
	 *            the ics
	 * @param tablename
	 *            the table name
	 * @param _attrManager
	 *            the attribute manager
	 * @param extIDColumn
	 *            the external id column
	 * @throws AssetException
	 *             if constructing fails
	 */
	public AttributeValue(ICS cs, String tablename, IAttributeManager _attrManager, String extIDColumn)
		throws AssetException {
		// Every instance works on tablename plus "_Mungo"; for "Product" that is Product_Mungo.
		// AttributeValueTableName keeps the bare name.
		super(cs, tablename + "_Mungo");

		// Get the table name.
		AttributeValueTableName = tablename;

		// Set up the attribute manager
		this.attrManager = _attrManager;

		// Set blobmanager instance
		blobManager = BlobServiceFactory.make(cs);

		// Save the assettypename of the manager.
		attributeAssetTypeName = this.attrManager.getAssetTypeName();

		// Save the product column
		this.extIDColumn = extIDColumn;

		// Whether textvalue takes part in distinct checking
		textDistinct = Properties.getOptionalBoolean(cs, "cc.textdistinct", false);

		// By default always be careful and use full where constraints
		queryFull = Properties.getOptionalBoolean(cs, "cc.fullconstraint", true);

		// Get the query style to use for fk tables
		String queryType = Properties.getProperty(cs, "cc.querystyle");

		// Matching is exact and case-sensitive. "subquery", a missing property and any
		// unrecognised value all leave QUERY_NONE; "join" selects QUERY_ALL and "intersect"
		// selects QUERY_SIMPLE.
		if (queryType != null) {
			if (queryType.equals("subquery")) {
				queryStyle = QUERY_NONE;
			} else if (queryType.equals("join")) {
				queryStyle = QUERY_ALL;
			} else if (queryType.equals("intersect")) {
				queryStyle = QUERY_SIMPLE;
			}
		}
	}

	/**
	 * Required abstract method install
	 *
	 * @param aclList
	 *            the acl list
	 * @throws AssetException
	 *             if installing fails
	 */
	public void install(String aclList) throws AssetException {

		// Table creation goes through the catalog manager with a createtable command; the indexes
		// are then made by direct SQL once the table exists.
		FTValList list = new FTValList();
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");

		// Define the table
		list.setValString("tablename", getTableName());

		// First, get the upload path - if not provided, fail install and return.
		try {
			// The upload path is resolved before the table is created, so a missing cc.urlattrpath
			// aborts install with no table and no indexes made.
			list.setValString("uploadDir", Properties.getRequiredPath(getICS(), "cc.urlattrpath"));
		} catch (java.lang.Exception e) {
			e.printStackTrace();
			throw new AssetException(e.getMessage(), false);
		}

		// Null string
		String nullValue = Properties.getProperty(getICS(), "cc.null");

		// Char type string (used with length 1)
		String charValue = Properties.getProperty(getICS(), "cc.char");

		// Primary key property (looked up, not used)
		Properties.getProperty(getICS(), "cc.primary");

		// Double type string
		String doubleValue = Properties.getProperty(getICS(), "cc.double");

		// BUILD THE TABLEDEF
		// Column 0 is the ownerid
		list.setValString("colname0", AttributeOwnerid);
		// The owner id and, at column 10, the attribute id are the only NOT NULL columns; every
		// other column takes the cc.null suffix.
		list.setValString("colvalue0", ctObjectType + " NOT NULL");

		// Column 1 is the asset group id
		list.setValString("colname1", AttributeGroupid);
		list.setValString("colvalue1", ctObjectType + " " + nullValue);

		// Column 2 is for urls
		list.setValString("colname2", URLVALUE);
		list.setValString("colvalue2", Properties.getSubsProperty(getICS(), "cc.url") + " " + nullValue);

		// Column 3 is for stringtype
		list.setValString("colname3", STRINGVALUE);
		list.setValString("colvalue3", Properties.getSubsProperty(getICS(), "cc.string") + " " + nullValue);

		// Column 4 is for inttype
		list.setValString("colname4", INTVALUE);
		list.setValString("colvalue4", Properties.getProperty(getICS(), "cc.integer") + " " + nullValue);

		// Column 5 is for floattype
		list.setValString("colname5", FLOATVALUE);
		// floatvalue is typed from cc.double, the same property read into doubleValue for the
		// ordinal column.
		list.setValString("colvalue5", Properties.getProperty(getICS(), "cc.double") + " " + nullValue);

		// Column 6 is for moneytype
		list.setValString("colname6", MONEYVALUE);
		list.setValString("colvalue6", Properties.getSubsProperty(getICS(), "cc.money") + " " + nullValue);

		// Column 7 is for datetype
		list.setValString("colname7", DATEVALUE);
		list.setValString("colvalue7", Properties.getProperty(getICS(), "cc.datetime") + " " + nullValue);

		// Column 8 is for assettype references
		list.setValString("colname8", ASSETVALUE);
		list.setValString("colvalue8", ctObjectType + " " + nullValue);

		// Column 9 is for texttype
		list.setValString("colname9", TEXTVALUE);
		list.setValString("colvalue9", Properties.getProperty(getICS(), "cc.bigtext") + " " + nullValue);

		// Column 10 holds the attribute id
		list.setValString("colname10", AttributeAttrid);
		list.setValString("colvalue10", ctObjectType + " NOT NULL");

		// Column 11 is the islegal flag
		list.setValString("colname11", AttributeIsLegal);
		// The islegal flag is a single character, built as the cc.char type plus "(1)".
		list.setValString("colvalue11", charValue + "(1) " + nullValue);

		// Column 12 is the blob column
		list.setValString("colname12", BLOBVALUE);
		list.setValString("colvalue12", ctObjectType + " " + nullValue);

		// Column 13 is the attribute filter attribute
		list.setValString("colname13", AttributeFilter);
		list.setValString("colvalue13", ctObjectType + " " + nullValue);

		// Column 14 is the attribute ordinal
		list.setValString("colname14", AttributeOrdinal);
		list.setValString("colvalue14", doubleValue + " " + nullValue);

		// Create the table in the OS and catalog.
		callCatalogManager(list);

		// CREATE INDEX STATEMENTS FOR TABLE .....
		// Each index gets a unique generated name, prefixed with a letter so that it does not
		// start with a number

		// Index on (ownerid)
		executeSQL(CREATE_INDEX_I + getICS().genID(true) + " ON " + getTableName() + _LP + AttributeOwnerid + RP);

		// Index on (assetgroupid)
		executeSQL(CREATE_INDEX_I + getICS().genID(true) + " ON " + getTableName() + _LP + AttributeGroupid + RP);

		// Index on (attrid, urlvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ URLVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, stringvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ STRINGVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, intvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ INTVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, floatvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ FLOATVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, moneyvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ MONEYVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, assetvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ ASSETVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, blobvalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ BLOBVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// Index on (attrid, datevalue, ownerid, islegal)
		executeSQL(
			CREATE_INDEX_I
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeAttrid
				+ QCOMMA
				+ DATEVALUE
				+ QCOMMA
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeIsLegal
				+ RP);

		// If the textvalue is included in the distinct checking for adding values
		// index on (attrid, textvalue, ownerid, islegal)
		if (textDistinct) {
			// This index exists only if cc.textdistinct was true when install ran; changing the
			// property later does not add or drop it.
			executeSQL(
				CREATE_INDEX_I
					+ getICS().genID(true)
					+ " ON "
					+ getTableName()
					+ _LP
					+ AttributeAttrid
					+ QCOMMA
					+ TEXTVALUE
					+ QCOMMA
					+ AttributeOwnerid
					+ QCOMMA
					+ AttributeIsLegal
					+ RP);
		}

		// Index on (assetvalue, islegal, assetgroupid)
		executeSQL(
			"CREATE INDEX FW_"
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ ASSETVALUE
				+ QCOMMA
				+ AttributeIsLegal
				+ QCOMMA
				+ AttributeGroupid
				+ RP);

		// Index on (ownerid, attrid, assetgroupid)
		executeSQL(
			"CREATE INDEX FW_"
				+ getICS().genID(true)
				+ " ON "
				+ getTableName()
				+ _LP
				+ AttributeOwnerid
				+ QCOMMA
				+ AttributeAttrid
				+ QCOMMA
				+ AttributeGroupid
				+ RP);

	}

	/**
	 * Remove installed object
	 *
	 * @throws AssetException
	 *             if deinstallation fails
	 */
	public void deinstall() throws AssetException {
		// Drops only the _Mungo value table; indexes made in install are not dropped separately
		// here.
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Get the name for the given attribute, prefixed with the attribute asset type. Falls back to the id
	 * when no name is found.
	 *
	 * @param attrid
	 *            the attribute id
	 * @return the attribute type and name or id
	 */
	protected String getAttributeName(String attrid) {
		FTValList query = new FTValList();
		query.setValString("id", attrid);
		// Asset.List may change Errno; restore the previous value after the call
		int errcode = getICS().GetErrno();
		IList data = Asset.List(getICS(), query, null, attributeAssetTypeName);
		if (data.hasData()) {
			try {
				String rval = data.getValue("name");
				getICS().SetErrno(errcode);
				return attributeAssetTypeName + ":" + rval;
			} catch (java.lang.NoSuchFieldException e) {
			}
		}
		// Reached when the lookup has no rows or no name column; for attrid 42 this returns the
		// attribute type name, a colon, then 42.
		getICS().SetErrno(errcode);
		return attributeAssetTypeName + ":" + attrid;
	}

	/**
	 * Get the asset name for the argument, prefixed with the asset type. Falls back to the id when no
	 * name is found.
	 *
	 * @param assetid
	 *            the asset id
	 * @return the asset type and name or id
	 */
	protected String getAssetName(String assetid) {
		FTValList query = new FTValList();
		query.setValString("id", assetid);
		// Asset.List may change Errno; restore the previous value after the call
		int errcode = getICS().GetErrno();
		// Looks the id up as an asset of the bare table name's type, not of the _Mungo table.
		IList data = Asset.List(getICS(), query, null, AttributeValueTableName);
		if (data != null && data.hasData()) {
			try {
				String rval = data.getValue("name");
				getICS().SetErrno(errcode);
				return AttributeValueTableName + ":" + rval;
			} catch (java.lang.NoSuchFieldException e) {
			}
		}
		// Same fallback as getAttributeName: the asset type, a colon, then the id as given.
		getICS().SetErrno(errcode);
		return AttributeValueTableName + ":" + assetid;
	}

	/**
	 * Whether any items are associated with this attributeid
	 *
	 * @param attributeID
	 *            the attribute id
	 * @return true if at least one value exists
	 * @throws AssetException
	 *             if checking fails
	 */
	public boolean checkAnyAttributeValues(String attributeID) throws AssetException {
		// attributeID is inserted into the SQL unquoted, so it must be a bare numeric id.
		int rval;
		IAttributeData ai = attrManager.getFastData(attributeID);
		// An attribute unknown to the manager counts as having no values instead of raising an
		// error.
		if (ai == null)
			return false;
		// Storage method 0 counts rows in this value table. Any other method counts rows of the
		// asset table whose extIDColumn is among the external table's product ids that have a
		// non-null external column.
		if (ai.getStorageMethod() == 0) {
			// Simple count of values for the attributeid
			rval = countSQL(
				SELECT_COUNTLP
					+ AttributeOwnerid
					+ RP_AS_DUMMY_FROM_
					+ getTableName()
					+ _WHERE_
					+ AttributeAttrid
					+ EQUALS
					+ attributeID);
		} else {
			// If not an external table, fail
			if (extIDColumn == null) {
				// External storage needs an extIDColumn. Errno -13105 is set and the message names
				// the attribute, for example "<attribute type>:<name>".
				getICS().SetErrno(-13105);
				FTValList list0 = new FTValList();
				list0.setValString("attrid", getAttributeName(attributeID));
				throw new AssetException(XcelErrorCode.translate(getICS(), list0, "FlexAssetRemoteIllegal"), false);
			}

			// Get the primary table name
			String externalTableName = ai.getExternalTable();

			// Get the 'is not null' column
			String externalColumn = ai.getExternalColumn();

			// Don't use cs_ownerid if on external table
			String externalProductID = ai.getExternalProductIDColumn();

			// Query returning number of the possible externaltable items
			rval = countSQL(
				SELECT_COUNTLP
					+ "id"
					+ RP_AS_DUMMY_FROM_
					+ AttributeValueTableName
					+ _WHERE_
					+ extIDColumn
					+ _IN_LPSELECT_
					+ externalProductID
					+ _FROM_
					+ externalTableName
					+ _WHERE_
					+ externalColumn
					+ _IS_NOT_NULLRP,
				externalTableName);
		}
		// Only existence matters; any positive count, of value rows or of matching asset rows,
		// gives true.
		return rval > 0;
	}

}

package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.AssetListResult;
import com.zalralix.gator.interfaces.AssetRList;
import com.zalralix.gator.interfaces.BlobServiceFactory;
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
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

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
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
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

	// Creates whatever schema objects we use to create the filter
	// Not used by this class
	public void createFilter(String filterID) throws AssetException
	{
	}

	// Deletes the values that were derived through the given filter
	public void deleteFilter(String filterID) throws AssetException
	{
		deleteSQL("SELECT id FROM " + getTableName() + " WHERE " + "cs_filterid" + "=" + filterID,"id");
	}

	public void createAttribute(String attrID) throws AssetException
	{

		// Get the possible attribute
		IAttributeData ai = null;
		ai = attrManager.getFastData(attrID);

		if(ai == null) return;

		// Native attributes need nothing here
		if(ai.getStorageMethod() == 0) return;
		// This is an External table attribute

		// If it's readonly, skip
		if(ai.getEditingMethod() == 1) return;

		// Grab the external table info
		String tableName  = ai.getExternalTable();
		String colName    = ai.getExternalColumn();
		ai.getExternalProductIDColumn();


		// Attribute is multivalued
		if(ai.isMultiple())
		{
			// This one is trickier...we have to delete copies
			String querystr = "DELETE FROM "+tableName+" WHERE "+colName+" IS NOT NULL";
			executeSQL(querystr,tableName);
		}
		else
		{
			// One value or less...clearing will do
			String querystr = "UPDATE "+tableName+" SET "+colName+"=NULL";
			executeSQL(querystr,tableName);
		}
	}

	public void deleteAttribute(String attrID) throws AssetException
	{
		// Get the possible attribute
		IAttributeData ai = null;
		ai = attrManager.getFastData(attrID);
		if(ai == null) return;

		if(ai.getStorageMethod() == 0)
		{
			// It's easiest to delete them all in one sweep
			deleteSQL("SELECT id FROM " + getTableName() +
				" WHERE " + "cs_attrid" + "=" + attrID,"id");
		}
		else
		{
			// It's a external table attribute
			// Can't delete if it's readonly
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			if(ai.isMultiple())
			{
				getICS().SetErrno(gtrErrors.attributeError);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
			else
			{
				// One value, so just null it
				String querystr = "UPDATE "+tableName+" SET "+colName+"=NULL";
				executeSQL(querystr,tableName);
			}
		}
	}

	// If an asset is being deleted (or a foreign key being deleted), we must
	// look in the attr_i table to find and clear out all foreign keys pointing
	// to the target assets (or foreign keys).
	//
	// This method is used by native FK types.
	public void clearNativeReferences(String linkedAssetType, String linkedAssetID) throws AssetException
	{
		deleteSQL("SELECT id FROM " + getTableName() +
			" WHERE " + "assetvalue" + "=" + linkedAssetID,"id");
	}

	// Adds the owners of the native values that point to the supplied asset,
	// skipping values with cs_islegal or cs_assetgroupid set
	// No duplicates
	public void addNativeReferences(FTValList basket,String linkedAssetType,String linkedAssetID) throws AssetException
	{
		IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
			getTableName() + " WHERE " + "assetvalue" + "=" + linkedAssetID +
			" AND " + "cs_islegal" + " IS NULL AND " + "cs_assetgroupid" + " IS NULL");

		if (!x.hasData()) return; // Nothing points to the asset

		try
		{
			for(int i = 0;x.moveToRow(3,i+1);i++)
			{
				String foreignassetid = x.getValue("cs_ownerid");

				basket.setValString(foreignassetid,AttributeValueTableName);
			}
		}
		catch(NoSuchFieldException e)
		{
			// Should never happen
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
		}
	}


	// Adds the owners of the native values that point to any of the supplied assets,
	// skipping values with cs_islegal or cs_assetgroupid set
	// No duplicates
	public void addNativeReferences(FTValList basket,String linkingAssetIDList) throws AssetException
	{
		IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
			getTableName() + " WHERE " + "assetvalue" + " IN (" + linkingAssetIDList + ")" +
			" AND " + "cs_islegal" + " IS NULL AND " + "cs_assetgroupid" + " IS NULL");

		if (!x.hasData()) return; // Nothing points to the assets

		try
		{
			for(int i = 0;x.moveToRow(3,i+1);i++)
			{
				String foreignassetid = x.getValue("cs_ownerid");

				basket.setValString(foreignassetid,AttributeValueTableName);
			}
		}
		catch(NoSuchFieldException e)
		{
			// Should never happen
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(),false);
		}
	}


	// Single attribute version of the previous two methods
	public void addReference(FTValList basket,String attrID,String linkingAsset, String linkingAssetID) throws AssetException
	{
		IAttributeData ai = attrManager.getFastData(attrID);
		if(ai == null) return;

		if(ai.getType() != 8 || ai.getAssetType().compareTo(linkingAsset) != 0) return;

		if(ai.getStorageMethod() == 0)
		{
			IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
				getTableName() + " WHERE " + "assetvalue" + "=" + linkingAssetID);

			if (!x.hasData()) return; // Nothing points to the asset

			try
			{
				for(int i = 0;x.moveToRow(3,i+1);i++)
				{
					String foreignassetid = x.getValue("cs_ownerid");

					basket.setValString(foreignassetid,AttributeValueTableName);
				}
			}
			catch(NoSuchFieldException e)
			{
				// Should never happen
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(),false);
			}
		}
		else
		{
			// It's an external attribute
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			ai.getExternalTable();
			ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			if(ai.isMultiple())
			{
				getICS().SetErrno(gtrErrors.attributeError);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
		}
	}

	// List version of addReference
	public void addReferences(FTValList basket,String attrID,String linkingAssetIDList) throws AssetException
	{

		IAttributeData ai = null;
		ai = attrManager.getFastData(attrID);
		if(ai == null) return;
		if(ai.getType() != 8) return;

		if(ai.getStorageMethod() == 0)
		{
			IList x = querySQL("SELECT DISTINCT " + "cs_ownerid" + " FROM " +
				getTableName() + " WHERE " + "assetvalue" + " IN (" + linkingAssetIDList + ")");

			if (!x.hasData()) return; // Nothing points to the assets

			try
			{
				for(int i = 0;x.moveToRow(3,i+1);i++)
				{
					String foreignassetid = x.getValue("cs_ownerid");

					basket.setValString(foreignassetid,AttributeValueTableName);
				}
			}
			catch(NoSuchFieldException e)
			{
				// Should never happen
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(),false);
			}
		}
		else // It's an external attribute
		{
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			ai.getExternalTable();
			ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			if(ai.isMultiple())
			{
				getICS().SetErrno(gtrErrors.attributeError);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
		}
	}


	public void clearReference(String attrID,String linkedAssetType,String linkedAssetID) throws AssetException
	{
		// Only foreign keys pointing to the given asset type are handled

		IAttributeData ai = attrManager.getFastData(attrID);
		if (ai == null) return;

		if(ai.getType() != 8) return;

		if(ai.getAssetType().compareTo(linkedAssetType) != 0) return;

		if(ai.getStorageMethod() == 0)
		{
			deleteSQL("SELECT id FROM " + getTableName() + " WHERE " +
				"assetvalue" + "=" + linkedAssetID + " AND " +
				"cs_attrid" + "=" + attrID,"id");
		}
		else  // It's an external table-based attribute
		{
			if(ai.getEditingMethod() == 1) return;

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			ai.getExternalProductIDColumn();

			// For multipled valued, we would have to delete whole rows, and this would be a
			// cross-join, which can't be easily done
			// So you can't have multivalued external attributes

			if(ai.isMultiple())
			{
				getICS().SetErrno(gtrErrors.attributeError);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attrID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteMultiple"),false);
			}
			else
			{
				// One value on the other side
				// Null it
				String querystr = "UPDATE " + tableName + " SET " + colName + "=NULL" +
					" WHERE " + colName + "=" + linkedAssetID;
				executeSQL(querystr,tableName);
			}
		}
	}


	// Returns the ids of the assets that have a value for the attribute
	// Duplicates are handled
	public IList getProductsWithAttribute(String attributeID) throws AssetException
	{
		IList rval = null;

		IAttributeData ai = attrManager.getFastData(attributeID);
		if(ai == null) return null;

		if(ai.getStorageMethod() == 0)
		{
			rval = querySQL("SELECT DISTINCT " + "cs_ownerid" + " AS assetid FROM " +
				getTableName() + " WHERE " + "cs_attrid" + "=" + attributeID);
		}
		else
		{
			// Short-circuit if we're not an external product type
			if(extIDColumn == null)
				return new SingleStringList(0,"assetid");

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			String prodIDName = ai.getExternalProductIDColumn();

			// Grab the list of products
			rval = querySQL("SELECT id AS assetid FROM " + AttributeValueTableName + " WHERE " + extIDColumn +
				" IN (SELECT " + prodIDName + " FROM " + tableName + " WHERE " + colName + " IS NOT NULL)"
				,tableName);
		}

		return rval;
	}

	// Returns the immediate native values assigned to an asset's attributes
	// If any native attributes are multivalued, there will be several rows for them
	// Values belonging to an asset group are left out
	public IListBasic getImmediateNativeAttributes(String assetID) throws AssetException
	{
		return querySQL("SELECT " + "cs_attrid" + " AS attrid," + "cs_filterid" + " AS derived," + "cs_ordinal" +
		                " AS ordinal," + "urlvalue" + "," + "stringvalue" +
		                "," + "intvalue" + "," + "floatvalue" + "," + "datevalue" +
		                "," + "moneyvalue" + "," + "textvalue" + "," + "assetvalue" +
		                "," + "blobvalue" + " FROM " + getTableName() + " WHERE " + "cs_ownerid" +
		                "=" + assetID + " AND " + "cs_assetgroupid" + " IS NULL ORDER BY " + "id");
	}

	// Multi-asset version of the above
	public AssetRList getImmediateNativeAttributesMultipleAssets(String[] assetIDs) throws AssetException
	{
		AssetRList rval = new AssetRList();
		try
		{
			StringBuffer sb = new StringBuffer();

			int currcount = 0;
			for(int i = 0; i < assetIDs.length;)
			{
				// Query the assets in batches of 200
				if(currcount == 200)
				{
					rval.addList(getImmediateNativeAttributesList(sb.toString()),"cs_ownerid");

					currcount = 0;
					sb = new StringBuffer();
				}

				if(currcount > 0) sb.append(",");
				sb.append(assetIDs[i++]);
				currcount++;
			}

			if(currcount > 0)
				rval.addList(getImmediateNativeAttributesList(sb.toString()),"cs_ownerid");
		}
		catch (NoSuchFieldException e)
		{
			// Should never get thrown
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}

		return rval;
	}

	// Helper function for the above
	// Assetlist cannot be null or empty
	protected IListBasic getImmediateNativeAttributesList(String assetList) throws AssetException
	{
		return querySQL("SELECT " + "cs_attrid" + " AS attrid," + "cs_filterid" +
		                " AS derived," + "cs_ordinal" + " AS ordinal," + "cs_ownerid" +
		                "," + "urlvalue" + "," + "stringvalue" + "," + "intvalue" +
		                "," + "floatvalue" + "," + "datevalue" + "," + "moneyvalue" +
		                "," + "textvalue" + "," + "assetvalue" + "," + "blobvalue" +
		                " FROM " + getTableName() + " WHERE " + "cs_ownerid" +
		                " IN (" + assetList + ") AND " + "cs_assetgroupid" +
		                " IS NULL ORDER BY " + "id");
	}

	// Return the attriubute values used by an asset's attributes, for attributes
	// of a certain attributeID
	// If an attribute is multivalued, there will be some duplicates
	public IListBasic getImmediateAttribute(String assetID,String attributeAssetID) throws AssetException
	{
		IListBasic attrValueList = null;
		// Grab the attribute name
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null)
			return null;

		// If it's a URL attribute, grab from the urlvalue field
		boolean isURL = (ai.getType() == 7);

		// Alias the native columns to "value", so the caller doesn't have to keep
		//   checking the type
		String outputColumn;
		if(isURL)
			outputColumn = "urlvalue";
		else
			outputColumn = "value";

		// Is it a native attribute or external table remote attribute?
		if(ai.getStorageMethod() == 0)
		{

			// grab the value column name
			String attrColName = getMatchColumn(ai.getType());


			// Build the sql string
			// If multilevel, there may be multiple rows that match
			attrValueList = querySQL("SELECT " + attrColName + " AS " + outputColumn + " FROM " + getTableName() +
				" WHERE " + "cs_ownerid" + "=" + assetID + " AND " +
				"cs_assetgroupid" + " IS NULL AND " + "cs_attrid" +
				"=" + attributeAssetID);
		}
		else
		{

			// If we don't have a product table, we can't get the product ID
			if(extIDColumn == null)
			{
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteIllegal"),false);
			}

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			String prodIDName = ai.getExternalProductIDColumn();


			attrValueList = querySQL("SELECT b." + colName + " AS " + outputColumn + " FROM " +
				AttributeValueTableName + " a," +
				tableName + " b" +
				" WHERE a." + extIDColumn + "=b." + prodIDName +
				" AND a." + "id" + "=" + assetID,tableName + "," + AttributeValueTableName);
		}

		return attrValueList;
	}

	// Return all the values for a specified attriubte for a list of assets
	// It is the caller's responsibility to check duplicates for multivalued attributes
	public AssetRList getImmediateAttributeMultipleAssets(String[] assetIDs, String attributeAssetID) throws AssetException
	{
		// Grab the attribute name
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null) return null;

		// If it's a URL attribute, grab from the urlvalue field
		boolean isURL = (ai.getType() == 7);

		// Alias the native columns to "value", so the caller doesn't have to keep
		//   checking the type
		String outputColumn;
		if(isURL)
			outputColumn = "urlvalue";
		else
			outputColumn = "value";

		AssetRList rval = new AssetRList();
		try
		{
			StringBuffer sb = new StringBuffer();
			int currcount = 0;
			for(int i = 0; i < assetIDs.length;)
			{
				// Query the assets in batches of 200
				if(currcount == 200)
				{
					rval.addList(getImmediateAttributeList(attributeAssetID,ai,outputColumn,sb.toString()),"cs_ownerid");

					currcount = 0;
					sb = new StringBuffer();
				}

				if(currcount > 0) sb.append(",");
				sb.append(assetIDs[i++]);
				currcount++;
			}

			if(currcount > 0)
				rval.addList(getImmediateAttributeList(attributeAssetID,ai,outputColumn,sb.toString()),"cs_ownerid");
		}
		catch (NoSuchFieldException e)
		{
			// Should never get thrown
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}

		return rval;
	}

	// Helper function for the above
	// ai must not be null
	// assetList must not be empty or null
	// Returns cs_ownerid and the output column
	protected IListBasic getImmediateAttributeList(String attributeAssetID, IAttributeData ai, String outputColumn, String assetList) throws AssetException
	{
		IListBasic attrValueList = null;
		// Is it a native attribute or external table remote attribute?
		if(ai.getStorageMethod() == 0)
		{
			// grab the value column name
			String attrColName = getMatchColumn(ai.getType());

			// Build the sql string
			// If multilevel, there may be multiple rows that match
			attrValueList = querySQL("SELECT " + "cs_ownerid" + "," + attrColName + " AS " + outputColumn + " FROM " + getTableName() +
				" WHERE " + "cs_ownerid" + " IN (" + assetList + ") AND " +
				"cs_assetgroupid" + " IS NULL AND " + "cs_attrid" +
				"=" + attributeAssetID);
		}
		else
		{
			// If we don't have a product table, we can't get the product ID
			if(extIDColumn == null)
			{
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
				FTValList errargs = new FTValList();
				errargs.setValString("attrid",getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),errargs,"FlexAssetRemoteIllegal"),false);
			}

			// Grab the external table info
			String tableName  = ai.getExternalTable();
			String colName    = ai.getExternalColumn();
			String prodIDName = ai.getExternalProductIDColumn();


			attrValueList = querySQL("SELECT a." + "id" + " AS " + "cs_ownerid" +",b." + colName + " AS " + outputColumn + " FROM " +
				AttributeValueTableName + " a," +
				tableName + " b" +
				" WHERE a." + extIDColumn + "=b." + prodIDName +
				" AND a." + "id" + " IN (" + assetList + ")",tableName + "," + AttributeValueTableName);
		}

		return attrValueList;
	}

	// Counts the assets, limited by the given query, that have the given value
	// for the attribute; values belonging to an asset group are not counted
	//
	// URL and external table attributes cannot be counted, an exception
	// will be thrown for them
	public int countSpecifiedImmediateValues(String attributeAssetID,String attributeValue, IQueryList constraintQueryList) throws AssetException
	{
		// Grab the attribute name
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if (ai == null) return 0;

		if(ai.getType() == 7)
		{
			getICS().SetErrno(-13008);
			throw new AssetException("URL attribute type cannot be checked for uniqueness");
		}

		// Is it a native attribute or external table remote attribute?
		if(ai.getStorageMethod() == 0)
		{
			IQuery constraintQuery = constraintQueryList.getQuery();
			ICacheKeys ck = constraintQueryList.getCacheKeys().duplicate();

			// Grab the attribute column name
			String attrColName = getMatchColumn(ai.getType());

			// Alias the value table with the next free id of the constraint query
			int tid = constraintQuery.getMaxIDCount();
			CompositeString talias = new CompositeString(new CompositeStringBuffer().append("t").appendReference(tid));
			CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
			CompositeString taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));

			CompositeString whereClause = constraintQuery.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")),"assetid");
			BetterSimpleQuery sq = new BetterSimpleQuery(
				false,
				tablenamePlusTalias,
				new CompositeString(new CompositeStringBuffer().append(whereClause).append(" AND " + attrColName +
						" LIKE " + FormatValue(attributeValue,ai.getType()) + " AND " +
						"cs_attrid" + "=" + attributeAssetID +
						" AND " + "cs_assetgroupid" + " IS NULL")),
				tid+1);
			// Add a derived property column to link the aliased sql to our assetset
			sq.addColumn("id",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("id")));

			String queryToRun = sq.getCountQueryString(new String[] { "id" }, "thecount");
			ck.addKey(getTableName());

			IList resultList = querySQL(queryToRun,ck.getKeyString());

			try
			{
				return Integer.parseInt(resultList.getValue("thecount"));
			}
			catch(Exception e)
			{
				// If this code ever executes, something is a bit borked
				getICS().SetErrno(-13050);
				throw new AssetException("Bad count");
			}
		}
		else
		{
			getICS().SetErrno(-13008);
			throw new AssetException("External table attributes cannot be checked for uniqueness");
		}
	}

	// Helper function to determine if a given attribute should be used the DistintOperation code
	// ai should not be null
	private boolean checkDistinct(IAttributeData ai)
	{
		// Text columns only use the DistinctOperation if textDistinct is set
		return (textDistinct || (ai.getType() != 6));
	}

	public IListBasic getCompleteAttributeList(IList assetIDs, String attributeAssetID)
		throws AssetException, NoSuchFieldException {
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null)
			{
			return null;
			}

		boolean distinct = checkDistinct(ai);
		boolean isURL = ai.getType() == 7;
		String outputColumn = isURL ? "urlvalue" : "value";

		if(!assetIDs.hasData())
			{
			return new DoubleStringList(0, "assetid", outputColumn);
			}

		StringBuffer sb = new StringBuffer();
		for(int j = 0; assetIDs.moveToRow(3, j+1); j++)
			{
			String aid = assetIDs.getValue("assetid");
			if(j != 0)
				{
				sb.append(",");
				}
			sb.append(aid);
			}
		String assetList = sb.toString();

		IListBasic attrValueList;
		if(ai.getStorageMethod() == 0)
			{
			// internal storage
			String attrColName = getMatchColumn(ai.getType());
			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ " "
				+ "cs_ownerid"
				+ " AS assetid,"
				+ attrColName
				+ " AS "
				+ outputColumn
				+ " FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_attrid"
				+ "="
				+ attributeAssetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ (assetList.length() > 0 ? "cs_ownerid IN (" + assetList + ")" : "0>1")
				+ " ORDER BY 1 ASC";
			attrValueList = querySQL(sql);
			}
		else
			{
			// external storage
			if(extIDColumn == null)
				{
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
				FTValList _args = new FTValList();
				_args.setValString("attrid", getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(), _args,
												 "FlexAssetRemoteIllegal"), false);
				}

			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();

			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ " t1."
				+ "id"
				+ " AS assetid,t2."
				+ externalColumn
				+ " AS "
				+ outputColumn
				+ " FROM "
				+ AttributeValueTableName
				+ " t1,"
				+ externalTableName
				+ " t2 WHERE t1."
				+ extIDColumn
				+ "=t2."
				+ externalProductID
				+ " AND "
				+ (assetList.length() > 0 ? "t1.id IN (" + assetList + ")" : "0>1")
				+ " ORDER BY 1 ASC";
			attrValueList = querySQL(sql, externalTableName + "," + AttributeValueTableName);
			}
		return attrValueList;
	}

	public IListBasic getCompleteAttribute(String assetID, String attributeAssetID)
		throws AssetException {
		IAttributeData ai = attrManager.getFastData(attributeAssetID);
		if(ai == null)
			{
			return null;
			}

		boolean distinct = checkDistinct(ai);
		boolean isURL = ai.getType() == 7;
		String outputColumn = isURL ? "urlvalue" : "value";

		IListBasic attrValueList;
		if(ai.getStorageMethod() == 0)
			{
			// internal storage
			String attrColName = getMatchColumn(ai.getType());
			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ attrColName
				+ " AS "
				+ outputColumn
				+ ","
				+ "cs_ordinal"
				+ " AS ordinal"
				+ " FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_ownerid"
				+ "="
				+ assetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ "cs_attrid"
				+ "="
				+ attributeAssetID;
			attrValueList = querySQL(sql);
			}
		else
			{
			// external storage
			if(extIDColumn == null)
				{
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
				FTValList _args = new FTValList();
				_args.setValString("attrid", getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(), _args,
												 "FlexAssetRemoteIllegal"), false);
				}

			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();

			String sql = "SELECT "
				+ (distinct ? "DISTINCT " : "")
				+ externalColumn
				+ " AS "
				+ outputColumn
				+ ","
				+ "0"
				+ " AS ordinal"
				+ " FROM "
				+ externalTableName
				+ " WHERE "
				+ externalProductID
				+ "=(SELECT "
				+ extIDColumn
				+ " FROM "
				+ AttributeValueTableName
				+ " WHERE "
				+ "id"
				+ "="
				+ assetID
				+ ")";
			attrValueList = querySQL(sql, externalTableName + "," + AttributeValueTableName);
			}
		return attrValueList;
	}

	// an empty name or a bare extension gets a generated file name
	private String GetFileName(String filespec) {
		if(filespec.length() == 0)
			{
			return getICS().genID(true);
			}
		if(filespec.charAt(0) == '.')
			{
			return getICS().genID(true) + filespec;
			}
		return filespec;
	}

	private String GetUploadDir(IAttributeData ai, String folder) {
		if(folder != null && folder.length() > 0)
			{
			return folder;
			}
		return ai.getUploadDir();
	}

	public void clearImmediateNativeAttributes(String assetID)
		throws AssetException {
		// release the blobs held by the rows about to be deleted
		IList x = querySQL("SELECT blobvalue FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ " IS NULL"
			+ " AND "
			+ "blobvalue"
			+ " IS NOT NULL");
		if(x.hasData())
			{
			try
				{
				for(int i = 0; x.moveToRow(3, i+1); i++)
					{
					String blobID = x.getValue("blobvalue");
					blobManager.releaseBinaryData(blobID);
					}
				}
			catch(NoSuchFieldException e)
				{
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(), false);
				}
			}

		deleteSQL("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ " IS NULL", "id");

		MakeValid("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ " IS NOT NULL");
	}

	public IListBasic[] readInheritableNativeAttributes(String assetID, String[] attributeIDs)
		throws AssetException {
		IListBasic[] rval = new IListBasic[attributeIDs.length];
		if(attributeIDs.length == 0)
			{
			return rval;
			}

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < attributeIDs.length; i++)
			{
			String attrID = attributeIDs[i];
			if(i != 0)
				{
				sb.append(",");
				}
			sb.append(attrID);
			}
		String inClause = sb.toString();

		try
			{
			NewAttributesFolderC x = new NewAttributesFolderC();
			IListBasic nonTextResults = querySQL("SELECT DISTINCT cs_attrid AS attrid,cs_ordinal AS ordinal,urlvalue,stringvalue,intvalue,floatvalue,datevalue,moneyvalue,assetvalue,blobvalue FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_ownerid"
				+ "="
				+ assetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ "cs_attrid"
				+ " IN ("
				+ inClause
				+ ")");
			x.readNative(getICS(), nonTextResults, null, true);

			NewAttributesFolderC y = new NewAttributesFolderC();
			IListBasic textResults = querySQL("SELECT "
				+ (textDistinct ? "DISTINCT " : "")
				+ "cs_attrid"
				+ " AS attrid"
				+ ","
				+ "cs_ordinal"
				+ " AS ordinal"
				+ ","
				+ "textvalue"
				+ " FROM "
				+ getTableName()
				+ " WHERE "
				+ "cs_ownerid"
				+ "="
				+ assetID
				+ " AND "
				+ "cs_islegal"
				+ " IS NULL"
				+ " AND "
				+ "cs_attrid"
				+ " IN ("
				+ inClause
				+ ")");
			y.readNative(getICS(), textResults, null, true);

			// use the text values when any is set, otherwise the other values
			for(int i = 0; i < attributeIDs.length; i++)
				{
				String attrID = attributeIDs[i];
				IListBasic testval = y.getMerged(attrID);
				boolean isset = false;
				for(int j = 0; testval.moveToRow(3, j+1); j++)
					{
					String value = testval.getValue("value");
					if(value != null && value.length() > 0)
						{
						isset = true;
						break;
						}
					}
				if(!isset)
					{
					testval = x.getMerged(attrID);
					}
				rval[i] = testval;
				}
			return rval;
			}
		catch(NoSuchFieldException e)
			{
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
			}
	}

	public void clearInheritedNativeAttributes(String assetID, String[] attributeIDs, String parentID)
		throws AssetException {
		if(attributeIDs.length == 0)
			{
			return;
			}

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < attributeIDs.length; i++)
			{
			String attrID = attributeIDs[i];
			if(i != 0)
				{
				sb.append(",");
				}
			sb.append(attrID);
			}

		deleteSQL("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_ownerid"
			+ "="
			+ assetID
			+ " AND "
			+ "cs_assetgroupid"
			+ "="
			+ parentID
			+ " AND "
			+ "cs_attrid"
			+ " IN ("
			+ sb.toString()
			+ ")", "id");
	}

	public void clearInheritedNativeAttributes(String[] attributeIDs, String parentID)
		throws AssetException {
		if(attributeIDs.length == 0)
			{
			return;
			}

		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < attributeIDs.length; i++)
			{
			String attrID = attributeIDs[i];
			if(i != 0)
				{
				sb.append(",");
				}
			sb.append(attrID);
			}

		deleteSQL("SELECT id FROM "
			+ getTableName()
			+ " WHERE "
			+ "cs_assetgroupid"
			+ "="
			+ parentID
			+ " AND "
			+ "cs_attrid"
			+ " IN ("
			+ sb.toString()
			+ ")", "id");
	}

	public void setImmediateAttributes(String assetID,
									   String[] attributeIDs,
									   String[] filterIDs,
									   IListBasic[] attributeValues,
									   String externalID,
									   IAssetDataAccumulator ada,boolean afterPublishWrite)
		throws AssetException, NoSuchFieldException {
		int count = attributeIDs.length;

		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());
		int listIndex = 0;
		FTValList invList = new FTValList();
		invList.setValString("ftcmd","updaterows");
		invList.setValString("tablename",getTableName());
		int invListIndex = 0;

		// fetch the data of all attributes at once and index it by id
		IAttributeData[] ais = attrManager.getMultipleFastData(attributeIDs);
		Hashtable ht = new Hashtable();
		for (int j = 0; j < ais.length; j++)
			{
				IAttributeData aid = ais[j];
				ht.put(aid.getID(), aid);
			}

		for(int i = 0; i < count; i++)
			{
			String attrID = attributeIDs[i];
			String filterID = filterIDs[i];
			IListBasic attributeVals = attributeValues[i];

			IAttributeData ai = (IAttributeData)ht.get(attrID);

			if(ai.getEmbeddedType() == 1)
				{
				boolean isURL = ai.getType() == 7
					|| ai.getType() == 9;

				for(int j = 0; attributeVals.moveToRow(3, j+1); j++)
					{
					String valString = null;
					FTVAL val = null;

					if(isURL)
						{
						val = attributeVals.getFileContents("urlvalue");
						}
					else
						{
						valString = attributeVals.getValue("value");
						}

					EmbeddedLink link = null;

					if(val != null)
						{
						link = new EmbeddedLink(getICS(),val, false, false);
						}
					else if(valString != null && valString.length() > 0)
						{
						link = new EmbeddedLink(getICS(),valString, false);
						}

					if(link != null)
						{
						link.TrackEmbeddedLink(AttributeValueTableName,assetID,ada);
						}
					}
				}

			if(ai.getType() == 8)
				{
				//MAPPING 
				attributeVals = MapValues(ai.getAssetType(),attributeVals,afterPublishWrite);
				}
			else if (ai.getType() == 9)
				{
				if (attributeVals != null)
					{// blob type: store the data and keep the blob ids
					ValueList ssl = new ValueList(attributeVals.numRows());
					for(int k = 0; attributeVals.moveToRow(3, k+1); k++)
						{						
	
						String id = blobManager.saveBinaryData(
																GetUploadDir(ai,attributeVals.getValue("folder")),
																attributeVals.getValue("urlvalue"),
																attributeVals.getFileContents("urlvalue"));
	
						ssl.setRow(k,id,attributeVals.getValue("ordinal"));
						}
					attributeVals = ssl;
					}
				}
			

			if(!ai.isMultiple()
			   && attributeVals != null
			   && attributeVals.hasData()
			   && attributeVals.numRows() > 1)
				{

				if (ai.getType() != 6
					|| ! checkIdentical(attributeVals))
				{
					getICS().SetErrno(gtrErrors.attributeError);
					FTValList _args = new FTValList();
					_args.setValString("attrid", getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(), _args,
													 "FlexAssetSingleValue"), false);
				}
				}

			// mark the old inherited rows with cs_islegal=F
			if(!ai.isMultiple()
				&& attributeVals != null
				&& attributeVals.hasData())
				{
				String selectCmd = "SELECT "
					+ "id"
						+ " FROM "
							+ getTableName()
								+ " WHERE "
								+ "cs_ownerid"
									+ "="
									+ assetID
									+ " AND "
									+ "cs_attrid"
										+ "="
										+ attrID
										+ " AND "
										+ "cs_assetgroupid"
						+ " IS NOT NULL";
				IList singles = querySQL(selectCmd);
				for(int k = 0; singles.moveToRow(3, k+1); k++)
					{
					invList.setValString("id" + invListIndex,singles.getValue("id"));
					invList.setValString("cs_islegal" + invListIndex,"F");
					invListIndex++;
					}
				}

			boolean isURL = ai.getType() == 7;
			String inputColumn = isURL ? "urlvalue" : "value";

			if(ai.getStorageMethod() == 0)
				{
				// internal storage

				if(attributeVals != null && attributeVals.hasData())
					{
					String attrColName = getMatchColumn(ai.getType());

					for(int k = 0; attributeVals.moveToRow(3, k+1); k++)
						{
						String attrValue = attributeVals.getValue(inputColumn);
						String ordinalValue = attributeVals.getValue("ordinal");
						list.setValString("cs_ownerid" + listIndex,assetID);
						list.setValString("cs_attrid" + listIndex,attrID);
						if (ordinalValue != null) {
							list.setValString("cs_ordinal" + listIndex,ordinalValue);
						}
						if (filterID != null) {
							list.setValString("cs_filterid" + listIndex,filterID);
						}

						if(isURL)
							{
							list.setValString(attrColName + listIndex + "_file",
												  GetFileName(attrValue));
							list.setValString(attrColName + listIndex + "_folder",
												  ai.getUploadDir());
							FTVAL x = attributeVals.getFileContents(inputColumn);
							list.setVal(attrColName + listIndex,x);
							}
						else
							{
							list.setValString(attrColName + listIndex,
												  attrValue);
							}

						listIndex++;

						if(!ai.isMultiple())
							{
							break;
							}
						}
					}
				}
			else
				{
				// external storage

				if(ai.getEditingMethod() == 1)
					{
					// not supported for flexassets
					getICS().SetErrno(gtrErrors.attributeError);
					throw new AssetException(XcelErrorCode.translate(getICS(), null,
												 "FlexAssetRemoteChange"), false);
					}
				if(extIDColumn == null)
					{
					getICS().SetErrno(gtrErrors.illegalExternalOperation);
					FTValList _args = new FTValList();
					_args.setValString("attrid", getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(), _args,
													 "FlexAssetRemoteIllegal"), false);
					}

				String externalTableName = ai.getExternalTable();
				String externalColumn = ai.getExternalColumn();
				String externalProductID = ai.getExternalProductIDColumn();

				if(ai.isMultiple())
					{
					getICS().SetErrno(gtrErrors.attributeError);
					FTValList _args = new FTValList();
					_args.setValString("attrid", getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(), _args,
													 "FlexAssetRemoteMultiple"), false);
					}


				if(attributeVals != null && attributeVals.hasData())
					{
					attributeVals.moveToRow(0,0);
					String attrValue = attributeVals.getValue("value");

					// make sure external id exists

					String sql = "SELECT "
						+ externalProductID
							+ " FROM "
								+ externalTableName
									+ " WHERE "
									+ externalProductID
										+ "="
										+quoteSQLString(externalID);

					IList x = querySQL(sql, externalTableName);
					if(!x.hasData())
						{
						getICS().SetErrno(gtrErrors.noExternalRow);

						FTValList _args = new FTValList();
						_args.setValString("attrid", getAttributeName(attrID));
						_args.setValString("externalid", externalID);
						_args.setValString("tablename", externalTableName);
						throw new AssetException(XcelErrorCode.translate(getICS(), _args,
														 "FlexAssetRemoteRowMissing"), false);
						}

					sql = "UPDATE "
						+ externalTableName
							+ " SET "
							+ externalColumn
								+ "="
								+ FormatValue(attrValue,ai.getType())
									+ " WHERE "
									+ externalProductID
										+ "="
										+quoteSQLString(externalID);

					executeSQL(sql, externalTableName);
					}
				}
			}
		if(invListIndex > 0)
			{
				callCatalogManager(invList);
			}
		if(listIndex > 0)
			{
				callCatalogManager(list);
			}
	}

/**
 * Rows of an attribute value table keyed by owner asset, attribute and asset group. Rows with a
 * null cs_assetgroupid are the asset's own values; rows with a group id were inherited from that
 * parent.
 */

	/**
	 * Insert attribute values from a parent (inherit)
	 * 
	 * @param assetID
	 * @param attributeIDs
	 * @param attributeValues
	 * @param parentID
	 * @param afterPublishWrite
	 */
	public void setInheritedAttributes(String assetID, String[] attributeIDs,
			IListBasic[] attributeValues, String parentID,
			boolean afterPublishWrite) throws AssetException,
			NoSuchFieldException
	{
		IAttributeData ai;
		String attrID;
		String INCOMING;
		FTVAL fval;
		IListBasic attrValueList;
		int attrCount = attributeIDs.length;
		String attrColName;
		boolean isURL;
		// cnt is the row suffix shared by all attributes. Every row goes out in one addrows call,
		// so the keys run cs_ownerid0, cs_ownerid1, and so on, with no gaps.
		int cnt = 0;

		FTValList vlist = new FTValList();

		vlist.setValString("ftcmd", "addrows");
		vlist.setValString("tablename", getTableName());

		// loop through attributes
		for (int j = 0; j < attrCount; j++)
		{
			attrID = attributeIDs[j];
			attrValueList = attributeValues[j];

			// Unknown attributes are skipped without error. Type 8 lists are filtered to legal
			// assets before the single-value check, so dropped assets don't count toward numRows.
			ai = attrManager.getFastData(attrID);

			// if the attribute doesn't exist then skip it
			if (ai == null)
				continue;

			// map asset attributes to legal assets
			if (ai.getType() == 8)
			{
				// remap the the attribute array list
				attrValueList = MapValues(ai.getAssetType(), attrValueList,
						afterPublishWrite);
			}

			// check to see if the user is trying to set a single valued
			// attribute to multiple values
			if (!ai.isMultiple() && attrValueList != null
					&& attrValueList.hasData() && attrValueList.numRows() > 1)
			{
				// multi valued array with multi values => error
				if (ai.getType() != 6
						|| !checkIdentical(attrValueList))
				{
					// A single-valued attribute with several rows passes only when it is type 6
					// and checkIdentical holds. In that case only the first row is stored, because
					// of the break below.
					getICS().SetErrno(gtrErrors.attributeError);
					// Replacing vlist drops the rows gathered for earlier attributes. Nothing has
					// been written yet, since addrows runs only after the loop, so an error here
					// stores no rows from this call.
					vlist = new FTValList();
					vlist.setValString("attrid",
							getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(),
							vlist, "FlexAssetSingleValue"), false);
				}
			}

			// set local vars
			attrColName = getMatchColumn(ai.getType());

			isURL = (ai.getType() == 7);
			if (isURL)
				INCOMING = "urlvalue";
			else
				INCOMING = "value";

			// verify the inherited values are not in conflict
			boolean isDup = false;
			if (!ai.isMultiple() && attrValueList != null
					&& attrValueList.hasData())
			{
				String sql = null;
				int cnt2;

				// first check if a value for attribute already exists
				// in which case set newly inherited values to not legal
				sql = "SELECT COUNT(id) AS countvar FROM " + getTableName()
						+ " WHERE " + "cs_ownerid" + "="
						+ quoteSQLString(assetID) + " AND " + "cs_assetgroupid"
						+ " IS NULL AND " + "cs_attrid" + "="
						+ quoteSQLString(attrID);
				// The asset holds its own value for this attribute. The inherited rows are still
				// stored, but flagged cs_islegal F.
				cnt2 = countSQL(sql, null, true);
				if (cnt2 > 0)
				{
					isDup = true;
				}

				// build the sql statement to check against
				sql = "SELECT "
						+ (checkDistinct(ai) ? "DISTINCT " : "")
						+ "cs_ordinal"
						+ " AS ordinal" + "," + attrColName + " FROM "
						+ getTableName() + " WHERE "
						+ "cs_ownerid" + "=" + quoteSQLString(assetID) + " AND "
						+ "cs_assetgroupid" + " IS NOT NULL" + " AND "
						+ "cs_attrid" + "=" + quoteSQLString(attrID);

				// query for all values
				IListBasic ilc;
				// These are the inherited rows from any parent. The first incoming row must match
				// each of them in ordinal and value, or two parents would supply conflicting
				// values.
				ilc = querySQL(sql);

				// check if all both sets of values are the same
				if (ilc.hasData())
				{
					// make sure all values are the same
					boolean err = false;
					if (isURL)
					{
						err = !compareURLFields(attrValueList, ilc, INCOMING,
								attrColName);
					}
					else
					{
						err = !compareStandardFields(attrValueList, ilc,
								INCOMING, attrColName);
					}

					// error out because multiple asset group inheritance
					// conflict
					if (err)
					{
						// it is an error
						getICS()
								.SetErrno(
										gtrErrors.attributeError);
						vlist = new FTValList();
						vlist.setValString("assetid", getAssetName(assetID));
						vlist.setValString("attrid",
								getAttributeName(attrID));
						throw new AssetException(XcelErrorCode.translate(
								getICS(), vlist,
								"FlexAssetMultipleInheritance"), false);
					}
				}
			}

			// check the inherited attribute value
			int storageMethod = ai.getStorageMethod();
			// This runs after the conflict test and throws even when there is nothing to write.
			if (storageMethod != 0)
			{
				// remote methods are not allowed
				getICS().SetErrno(gtrErrors.attributeError);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "FlexAssetRemoteInherit"), false);
			}
			else
			{
				// set the local value
				if (attrValueList != null && attrValueList.hasData())
				{
					// set the value column
					for (int i = 0; attrValueList.moveToRow(
							3, i + 1); i++)
					{
						// moveToRow takes 1-based rows, and the loop ends when it returns false.
						String val = attrValueList.getValue(INCOMING);
						String ordinal = attrValueList.getValue("ordinal");
						vlist.setValString("cs_ownerid" + cnt,
								assetID);
						vlist.setValString("cs_attrid" + cnt,
								attrID);
						vlist.setValString("cs_assetgroupid" + cnt,
								parentID);

						// setup ordinal
						if (ordinal != null)
						{
							vlist.setValString("cs_ordinal" + cnt,
									ordinal);
						}

						// setup islegal flag
						if (isDup)
						{
							vlist.setValString("cs_islegal" + cnt,
									"F");
						}

						// setup the blob values to store in the database
						if (isURL)
						{
							// A blob row carries the file name, the attribute's upload folder and
							// the file contents, all under the same suffixed column key.
							vlist.setValString(attrColName + cnt + "_file",
									GetFileName(val));
							vlist.setValString(attrColName + cnt + "_folder",
									ai.getUploadDir());
							fval = attrValueList.getFileContents(INCOMING);
							vlist.setVal(attrColName + cnt, fval);
						}
						else
						{
							vlist.setValString(attrColName + cnt, val);
						}

						cnt++;

						// single valued attributes take only the first value
						if (!ai.isMultiple())
						{
							// A single-valued attribute contributes exactly one row.
							break;
						}
					}
				}
			}
		}

		// store the collected rows
		if (cnt > 0)
		{
			// Nothing is sent when no rows were collected, for example when every attribute was
			// unknown or had an empty list.
			callCatalogManager(vlist);
		}
	}

	/**
	 * Insert attribute values from a parent (inherit)
	 * 
	 * @param assetIDList
	 * @param attributeIDs
	 * @param attributeValues
	 * @param parentID
	 * @param afterPublishWrite
	 */
	public void setInheritedAttributes(IList assetIDList,
			String[] attributeIDs, IListBasic[] attributeValues, String parentID,
			boolean afterPublishWrite) throws AssetException,
			NoSuchFieldException
	{
		IAttributeData ai;
		String attrID;
		String assetID;
		String INCOMING;
		FTVAL fval;
		IListBasic attrValueList;
		int attrCount = attributeIDs.length;
		String attrColName;
		boolean isURL;
		int cnt = 0;

		// An empty asset list returns before any lookup, so bad attribute ids raise no error in
		// that case.
		if (!assetIDList.hasData())
		{
			return;
		}

		FTValList vlist = new FTValList();

		vlist.setValString("ftcmd", "addrows");
		vlist.setValString("tablename", getTableName());

		// loop through attributes
		for (int j = 0; j < attrCount; j++)
		{
			attrID = attributeIDs[j];
			attrValueList = attributeValues[j];

			ai = attrManager.getFastData(attrID);

			// if the attribute doesn't exist then skip it
			if (ai == null)
				continue;

			// map asset attributes to legal assets
			if (ai.getType() == 8)
			{
				// remap the the attribute array list
				attrValueList = MapValues(ai.getAssetType(), attrValueList,
						afterPublishWrite);
			}

			// check to see if the user is trying to set a single valued
			// attribute to multiple values
			if (!ai.isMultiple() && attrValueList != null
					&& attrValueList.hasData() && attrValueList.numRows() > 1)
			{
				// multi valued array with multi values => error
				if (ai.getType() != 6
						|| !checkIdentical(attrValueList))
				{
					getICS().SetErrno(gtrErrors.attributeError);
					vlist = new FTValList();
					vlist.setValString("attrid",
							getAttributeName(attrID));
					throw new AssetException(XcelErrorCode.translate(getICS(),
							vlist, "FlexAssetSingleValue"), false);
				}
			}

			// set local vars
			attrColName = getMatchColumn(ai.getType());

			isURL = (ai.getType() == 7);
			if (isURL)
				INCOMING = "urlvalue";
			else
				INCOMING = "value";

			// loop over all assets
			for (int k = 0; assetIDList.moveToRow(3,
					k + 1); k++)
			{
				// The asset cursor restarts at row 1 for each attribute. Rows multiply: 2 assets
				// times 3 values of a multi-valued attribute give 6 rows, taking cnt from 0 to 5.
				assetID = assetIDList.getValue("assetid");

				// verify the inherited values are not in conflict
				boolean isDup = false;
				if (!ai.isMultiple() && attrValueList != null
						&& attrValueList.hasData())
				{
					String sql = null;
					int cnt2;

					// first check if a value for attribute already exists
					// in which case set newly inherited values to not legal
					sql = "SELECT COUNT(id) AS countvar FROM " + getTableName()
							+ " WHERE " + "cs_ownerid" + "="
							+ quoteSQLString(assetID) + " AND " + "cs_assetgroupid"
							+ " IS NULL AND " + "cs_attrid" + "="
							+ quoteSQLString(attrID);
					// The own-value and conflict checks are made per asset, so one asset can get
					// cs_islegal F rows while another doesn't.
					cnt2 = countSQL(sql, null, true);
					if (cnt2 > 0)
					{
						isDup = true;
					}

					// build the sql statement to check against
					sql = "SELECT "
							+ (checkDistinct(ai) ? "DISTINCT " : "")
							+ "cs_ordinal"
							+ " AS ordinal"
							+ ","
							+ attrColName
							+ " FROM "
							+ getTableName()
							+ " WHERE "
							+ "cs_ownerid"
							+ "="
							+ quoteSQLString(assetID)
							+ " AND "
							+ "cs_assetgroupid"
							+ " IS NOT NULL" + " AND "
							+ "cs_attrid" + "=" + quoteSQLString(attrID);

					// query for all values
					IListBasic ilc;
					ilc = querySQL(sql);

					// check if all both sets of values are the same
					if (ilc.hasData())
					{
						// make sure all values are the same
						boolean err = false;
						if (isURL)
						{
							err = !compareURLFields(attrValueList, ilc,
									INCOMING, attrColName);
						}
						else
						{
							err = !compareStandardFields(attrValueList, ilc,
									INCOMING, attrColName);
						}

						// error out because multiple asset group inheritance
						// conflict
						if (err)
						{
							// it is an error
							getICS()
									.SetErrno(
											gtrErrors.attributeError);
							vlist = new FTValList();
							vlist.setValString("assetid", getAssetName(assetID));
							vlist.setValString("attrid",
									getAttributeName(attrID));
							throw new AssetException(XcelErrorCode.translate(
									getICS(), vlist,
									"FlexAssetMultipleInheritance"), false);
						}
					}
				}

				// check the inherited attribute value
				int storageMethod = ai.getStorageMethod();
				if (storageMethod != 0)
				{
					// remote methods are not allowed
					getICS().SetErrno(gtrErrors.attributeError);
					throw new AssetException(XcelErrorCode.translate(getICS(),
							null, "FlexAssetRemoteInherit"), false);
				}
				else
				{
					// set the local value
					if (attrValueList != null && attrValueList.hasData())
					{
						// set the value column
						for (int ii = 0; attrValueList
								.moveToRow(3, ii + 1); ii++)
						{
							String val = attrValueList.getValue(INCOMING);
							String ordinal = attrValueList.getValue("ordinal");
							vlist.setValString("cs_ownerid" + cnt,
									assetID);
							vlist.setValString("cs_attrid" + cnt,
									attrID);
							vlist.setValString("cs_assetgroupid" + cnt,
									parentID);

							// setup ordinal
							if (ordinal != null)
							{
								vlist.setValString(
										"cs_ordinal" + cnt,
										ordinal);
							}

							// setup islegal flag
							if (isDup)
							{
								vlist.setValString(
										"cs_islegal" + cnt, "F");
							}

							// setup the blob values to store in the database
							if (isURL)
							{
								vlist.setValString(
										attrColName + cnt + "_file",
										GetFileName(val));
								vlist.setValString(attrColName + cnt + "_folder",
										ai.getUploadDir());
								fval = attrValueList.getFileContents(INCOMING);
								vlist.setVal(attrColName + cnt, fval);
							}
							else
							{
								vlist.setValString(attrColName + cnt, val);
							}

							cnt++;

							// single valued attributes take only the first value
							if (!ai.isMultiple())
							{
								break;
							}
						}
					}
				}
			}
		}

		// store the collected rows
		if (cnt > 0)
		{
			callCatalogManager(vlist);
		}
	}
	
	/**
	 * @param assetID
	 * @param attributeAssetID
	 * @param externalID
	 * @throws AssetException
	 */
	public void clearImmediateExternalAttribute(String assetID,
			String attributeAssetID, String externalID) throws AssetException
	{
		IAttributeData ai;

		// get the cached attribute data
		ai = attrManager.getFastData(attributeAssetID);
		// An unknown attribute clears nothing.
		if (ai == null)
			return;

		// get the value method
		ai.getValueMethod();

		// the attr is a blob
		boolean isURL = (ai.getType() == 7);
		if (isURL)
		{
			// blob attributes cannot be external
			getICS().SetErrno(-13050);
			FTValList errList = new FTValList();
			errList.setValString("attrid", getAttributeName(attributeAssetID));
			throw new AssetException(XcelErrorCode.translate(getICS(), errList,
					"FlexAssetExternalURLAttribute"), false);
		}

		// check the attribute value
		int storageMethod = ai.getStorageMethod();
		// Only externally stored attributes are cleared here. Blob, local, read-only, tables
		// without an external id column, and multi-valued attributes are each rejected before any
		// SQL runs.
		if (storageMethod == 0)
		{
			getICS().SetErrno(-13050);
			throw new AssetException("External method used for local attribute");
		}
		else
		{
			// don't allow modify, delete
			if (ai.getEditingMethod() == 1)
			{
				getICS().SetErrno(gtrErrors.attributeError);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "FlexAssetRemoteChange"), false);
			}

			// no external id column
			if (extIDColumn == null)
			{
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
				FTValList errlist = new FTValList();
				errlist.setValString("attrid",
						getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),
						errlist, "FlexAssetRemoteIllegal"), false);
			}

			// get external table info
			String externalTable = ai.getExternalTable();
			String externalColumn = ai.getExternalColumn();
			String externalProductColumn = ai.getExternalProductIDColumn();

			// multiple valued external attributes are not allowed
			if (ai.isMultiple())
			{
				getICS().SetErrno(gtrErrors.attributeError);
				FTValList errList = new FTValList();
				errList.setValString("attrid",
						getAttributeName(attributeAssetID));
				throw new AssetException(XcelErrorCode.translate(getICS(),
						errList, "FlexAssetRemoteMultiple"), false);
			}

			// get value from external table
			if (ai.getType() == 9)
			{
				String sql;
				IList ilc;
				String valcol = "value";

				// query for all values
				sql = "SELECT '' AS ordinal," + externalColumn + " AS "
						+ valcol + " FROM " + externalTable + " WHERE "
						+ externalProductColumn + "="
						+ quoteSQLString(externalID);
				// For type 9 the external column holds blob ids. They are released before the
				// UPDATE below sets the column to NULL, because after that the ids can no longer
				// be read from this row.
				ilc = querySQL(sql, externalTable);

				// get all multiblob ids and release them
				if (ilc.hasData())
				{
					try
					{
						for (int i = 0; ilc.moveToRow(3,
								i + 1); i++)
						{
							// get value from external table
							String valueVal = ilc.getValue(valcol);
							blobManager.releaseBinaryData(valueVal);
						}
					}
					catch (NoSuchFieldException e)
					{
						e.printStackTrace();
						getICS().SetErrno(-13050);
						throw new AssetException(e.getMessage(), false);
					}
				}
			}

			// null out the column with the id
			String sql = "UPDATE " + externalTable + " SET " + externalColumn
					+ "=NULL WHERE " + externalProductColumn + "="
					+ quoteSQLString(externalID);
			// The column is nulled in place. The external row itself stays.
			executeSQL(sql, externalTable);
		}
	}

	/**
	 * map an attribute value list to a new list of legal assets
	 * 
	 * @param assetType
	 * @param al
	 * @param afterPublishWrite
	 * @return the list itself when all assets are legal, otherwise a list of
	 *         the legal ones
	 */
	private IListBasic MapValues(String assetType, IListBasic al,
			boolean afterPublishWrite) throws AssetException,
			NoSuchFieldException
	{
		// make sure we have a valid list
		if (al == null)
			return null;

		// determine how many items in the array are legal
		int cntTarget = 0;
		// The first pass only counts. With afterPublishWrite every asset counts as legal, so the
		// list comes back unchanged.
		for (int i = 0; al.moveToRow(3, i + 1); i++)
		{
			String assetid = al.getValue("value");

			// add the legal asset id
			if (afterPublishWrite
					|| ComplexAsset.isLegalAsset(getICS(), assetType, assetid))
			{
				cntTarget++;
			}
		}

		// If 5 rows hold 3 legal assets, a new ValueList of 3 rows is built at indexes 0 to 2,
		// keeping their ordinals. An empty list returns itself.
		if (cntTarget == al.numRows())
		{
			return al;
		}
		else
		{
			// setup the return vector
			int cntMapped = 0;
			ValueList arrMapped = new ValueList(cntTarget);

			// collect the legal items
			for (int i = 0; al.moveToRow(3, i + 1); i++)
			{
				// This pass ignores afterPublishWrite because it runs only when that flag is
				// false.
				String assetid = al.getValue("value");
				String ordinal = al.getValue("ordinal");

				// add the legal asset id
				if (ComplexAsset.isLegalAsset(getICS(), assetType, assetid))
				{
					arrMapped.setRow(cntMapped++, assetid, ordinal);
				}
			}
			return arrMapped;
		}
	}

	/**
	 * compare the contents of two binary values byte by byte
	 */
	private boolean bytecompare(FTVAL x, FTVAL y) throws AssetException
	{
		try
		{
			InputStream xstream = x.getStream();
			try
			{
				InputStream ystream = y.getStream();
				try
				{
					byte[] bufx = new byte[16384];
					byte[] bufy = new byte[16384];
					while (true)
					{
						int cnt1 = 0;
						int read1;
						// read can return fewer bytes than asked, so each buffer is filled to
						// 16384 bytes or to the end of the stream. That keeps the chunks aligned:
						// two 20000-byte values give chunks of 16384, then 3616, then 0, and the
						// result is true.
						while (cnt1 < bufx.length
								&& (read1 = xstream.read(bufx, cnt1, bufx.length
										- cnt1)) != -1)
						{
							cnt1 += read1;
						}
						int cnt2 = 0;
						int read2;
						while (cnt2 < bufy.length
								&& (read2 = ystream.read(bufy, cnt2, bufy.length
										- cnt2)) != -1)
						{
							cnt2 += read2;
						}
						// Chunks of different sizes mean the streams have different lengths.
						if (cnt1 != cnt2)
						{
							return false;
						}
						// Both streams ended at the same point with every byte equal.
						if (cnt1 == 0)
						{
							return true;
						}
						for (int ii = 0; ii < cnt1; ii++)
						{
							if (bufx[ii] != bufy[ii])
							{
								return false;
							}
						}
					}
				}
				finally
				{
					// The streams close in reverse order. xstream is still closed if opening or
					// reading ystream throws.
					ystream.close();
				}
			}
			finally
			{
				xstream.close();
			}
		}
		catch (Exception e)
		{
			// A read failure surfaces as an AssetException with errno -13050, not as a mismatch.
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * compare a blob value against the inherited blob values
	 * @param values
	 * @param checkList
	 * @param inputColumn
	 * @param attrColName
	 * @throws NoSuchFieldException
	 * @throws AssetException
	 */
	private boolean compareURLFields(IListBasic values, IListBasic checkList,
			String inputColumn, String attrColName) throws NoSuchFieldException,
			AssetException
	{
		// Only the first incoming row is compared, since the callers use this for single-valued
		// attributes.
		values.moveToRow(3, 1);
		String ordinal0 = values.getValue("ordinal");
		// A null ordinal is read as "" on both sides, so null and empty ordinals match.
		if (ordinal0 == null)
		{
			ordinal0 = "";
		}
		FTVAL value0 = values.getFileContents(inputColumn);

		// loop through values
		for (int ii = 0; checkList.moveToRow(3, ii + 1); ii++)
		{
			String ordinal1 = checkList.getValue("ordinal");
			if (ordinal1 == null)
			{
				ordinal1 = "";
			}

			// check if ordinals match
			if (!ordinal1.equals(ordinal0))
			{
				return false;
			}

			// compare contents
			FTVAL value1 = checkList.getFileContents(attrColName);
			if (!bytecompare(value0, value1))
			{
				return false;
			}
		}

		// An empty check list counts as a match.
		return true;
	}

	/**
	 * static method to compare standard fields
	 * @param values
	 * @param checkList
	 * @param inputColumn
	 * @param outputColumn
	 * @throws NoSuchFieldException
	 */
	private static boolean compareStandardFields(IList values, IList checkList,
			String inputColumn, String outputColumn) throws NoSuchFieldException
	{
		// Only the first incoming row is compared, and a null ordinal equals "".
		values.moveToRow(3, 1);
		String ordinal0 = values.getValue("ordinal");
		if (ordinal0 == null)
		{
			ordinal0 = "";
		}
		String value0 = values.getValue(inputColumn);

		// loop through values
		for (int ii = 0; checkList.moveToRow(3, ii + 1); ii++)
		{
			// check orindal
			String ordinal1 = checkList.getValue("ordinal");
			if (ordinal1 == null)
			{
				ordinal1 = "";
			}

			// check if ordinals match
			if (!ordinal1.equals(ordinal0))
			{
				return false;
			}

			// compare values
			String value1 = checkList.getValue(outputColumn);
			if (!value1.equals(value0))
			{
				return false;
			}
		}

		// An empty check list counts as a match.
		return true;
	}

	/**
	 * compare so don't do multiple inherits, set the values to the new
	 * parent
	 * @param assetID
	 * @param parentAssetID
	 * @param attributeID
	 * @param al
	 */
	public void setAttributeFromParent(String assetID, String parentAssetID,
			String attributeID, IListBasic al) throws AssetException,
			NoSuchFieldException
	{
		IAttributeData ai;
		String INCOMING;
		FTVAL fval;
		String attrColName;
		boolean isURL;

		// get the cached attribute data
		ai = attrManager.getFastData(attributeID);
		// An unknown attribute leaves the table unchanged.
		if (ai == null)
			return;

		// map asset attributes to legal assets
		if (ai.getType() == 8)
		{
			// remap the the attribute array list
			al = MapValues(ai.getAssetType(), al, false);
		}

		// get the value method
		ai.getValueMethod();

		// set local vars
		isURL = (ai.getType() == 7);
		if (isURL)
			INCOMING = "urlvalue";
		else
			INCOMING = "value";

		// do local case
		if (ai.getStorageMethod() == 0)
		{
			// update the attribute value

			// blow away what we already have
			deleteSQL("SELECT id FROM " + getTableName() + " WHERE "
					+ "cs_ownerid" + "=" + quoteSQLString(assetID) + " AND "
					+ "cs_assetgroupid" + "=" + quoteSQLString(parentAssetID) + " AND "
					+ "cs_attrid" + "=" + quoteSQLString(attributeID), "id");

			// set local vars
			attrColName = getMatchColumn(ai.getType());

			// confirm all duplicates match
			boolean isDup = false;
			// The rows from this same parent were deleted above. So the conflict query sees only
			// other parents' values, and this parent's old values can't conflict with its new
			// ones.
			if (!ai.isMultiple() && al != null && al.hasData())
			{
				// first check if a value for attribute already exists
				String sql = "SELECT COUNT(id) AS countvar FROM "
						+ getTableName() + " WHERE "
						+ "cs_ownerid" + "=" + quoteSQLString(assetID)
						+ " AND " + "cs_assetgroupid"
						+ " IS NULL AND " + "cs_attrid" + "="
						+ quoteSQLString(attributeID);
				// The asset's own value exists, so the new rows are flagged cs_islegal F.
				int cnt = countSQL(sql, null, true);
				if (cnt > 0)
				{
					isDup = true;
				}

				// build the sql statement to check against
				sql = "SELECT "
						+ (checkDistinct(ai) ? "DISTINCT " : "")
						+ "cs_ordinal"
						+ " AS ordinal"
						+ ","
						+ attrColName
						+ " FROM "
						+ getTableName()
						+ " WHERE "
						+ "cs_ownerid"
						+ "="
						+ quoteSQLString(assetID)
						+ " AND "
						+ "cs_assetgroupid"
						+ " IS NOT NULL"
						+ " AND "
						+ "cs_attrid"
						+ "="
						+ quoteSQLString(attributeID);

				// query for all values
				IListBasic ilc;
				ilc = querySQL(sql);

				// check if all both sets of values are the same
				if (ilc.hasData())
				{
					// make sure all values are the same
					boolean err = false;
					if (isURL)
					{
						err = !compareURLFields(al, ilc, INCOMING,
								attrColName);
					}
					else
					{
						err = !compareStandardFields(al, ilc, INCOMING,
								attrColName);
					}

					// error out because multiple asset group inheritance
					// conflict
					if (err)
					{
						// it is an error
						getICS()
								.SetErrno(
										gtrErrors.attributeError);
						FTValList vlist = new FTValList();
						vlist.setValString("assetid", getAssetName(assetID));
						vlist.setValString("attrid",
								getAttributeName(attributeID));
						throw new AssetException(XcelErrorCode.translate(
								getICS(), vlist,
								"FlexAssetMultipleInheritance"), false);
					}
				}
			}

			// insert the new values
			FTValList vlist = new FTValList();
			vlist.setValString("ftcmd", "addrows");
			vlist.setValString("tablename", getTableName());

			// loop over list setting all values
			if (al != null)
			{
				// i indexes both the source row and the vlist key suffix. Every row of al is
				// written here, with no first-row limit for single-valued attributes.
				int i = 0;
				for (i = 0; al.moveToRow(3, i + 1); i++)
				{
					String val = al.getValue(INCOMING);
					String ordinal = al.getValue("ordinal");
					vlist.setValString("cs_ownerid" + i,
							assetID);
					vlist.setValString("cs_assetgroupid" + i,
							parentAssetID);
					vlist.setValString("cs_attrid" + i,
							attributeID);

					// setup ordinal
					if (ordinal != null)
					{
						vlist.setValString("cs_ordinal" + i,
								ordinal);
					}

					// setup islegal flag
					if (isDup)
					{
						vlist.setValString("cs_islegal" + i,
								"F");
					}

					// setup the blob values to store in the database
					if (isURL)
					{
						vlist.setValString(attrColName + i + "_file",
								GetFileName(val));
						vlist.setValString(attrColName + i + "_folder",
								ai.getUploadDir());
						fval = al.getFileContents(INCOMING);
						vlist.setVal(attrColName + i, fval);
					}
					else
					{
						vlist.setValString(attrColName + i, val);
					}
				}
				// i ends as the number of rows added, and addrows runs only when it is at least 1.
				// A null or empty list writes nothing, but this parent's old rows are already
				// deleted.
				if (i > 0)
					callCatalogManager(vlist);
			}
		}
		else
		{
			// remote methods are not allowed
			getICS().SetErrno(gtrErrors.attributeError);
			throw new AssetException(XcelErrorCode.translate(getICS(), null,
					"FlexAssetRemoteInherit"), false);
		}
	}

/**
 * Reads attribute values per asset, either from the typed value columns of this table or from an
 * external table joined by id.
 */
	
	// Formats a value as an SQL literal according to the attribute type
	private String FormatValue(String Value, int Type) throws AssetException
	{
		// Types 1, 6 and 7 are quoted as SQL strings, 5 as an SQL date, 2, 3, 4 and 8 must be
		// numbers, and 9 is used as given. Any other type returns null.
		switch (Type)
		{
			case 1:
			case 6:
			case 7:	return Properties.quoteSQLString(getICS(), Value);
			case 2:
			case 3:
			case 4:
			case 8:
				String num = numericValue(Value);
				if (Value != null && num == null)
					throw new AssetException("Value is not numeric");
				return num;
			case 9:	return Value;
			case 5:	return Properties.prepareSQLDate(getICS(), Value);
			default:	return null;
		}
	}

	private CompositeString getWhereClauseFromList(IList currentList, String tableDotColumn) throws NoSuchFieldException
	{
		// A null column name stays null instead of being wrapped.
		return getWhereClauseFromList(currentList, tableDotColumn==null?null:new CompositeString(new CompositeStringBuffer().append(tableDotColumn)));
	}

	/**
	 * An empty list yields the always-false predicate 0>1, because an empty "IN ()" is not valid
	 * SQL; the caller can still append it with AND and get no rows.
	 */
	private CompositeString getWhereClauseFromList(IList currentList, CompositeString tableDotColumn) throws NoSuchFieldException
	{
		int rowcount = 0;
		if ((rowcount=currentList.numRows())==0) return new CompositeString(new CompositeStringBuffer().append("0>1"));
		CompositeStringBuffer productIDWhereClause = new CompositeStringBuffer();
		// From 1000 rows upward the IN list is split into groups of 400 joined by OR. For 1000 ids
		// this gives three lists of 400, 400 and 200. The whole chain is wrapped in parentheses so
		// the ORs stay inside the caller's AND.
		boolean breakinclause = rowcount >= 1000;
		if (breakinclause)
			productIDWhereClause.append(" ").append("(");
		productIDWhereClause.append(tableDotColumn);
		productIDWhereClause.append(" IN (");
		if (!breakinclause)
		{
			// Rows are addressed from 1; the loop ends when moveToRow reports no further row. Each
			// assetid is written as it stands, without quoting.
			for (int i=0;currentList.moveToRow(3,i+1);i++)
			{
				String productID = currentList.getValue("assetid");
				if (i!=0) productIDWhereClause.append(",");
				productIDWhereClause.append(productID);
			}
			productIDWhereClause.append(")");
		}
		else
		{
			int k = 0;
			for (int i=0;currentList.moveToRow(3,i+1);)
			{
				if (k==400)			// Break long IN Clause into multiple clauses
				{
					productIDWhereClause.append(")");
					productIDWhereClause.append(" OR ");
					productIDWhereClause.append(tableDotColumn);
					productIDWhereClause.append(" IN (");
					k = 0;
				}
				String productID = currentList.getValue("assetid");
				// The comma is skipped at the start of each group, since k is reset to 0 right
				// after a new " IN (" is opened.
				if (i!=0 && k!=0) productIDWhereClause.append(",");
				productIDWhereClause.append(productID);
				i++;k++;
			}
			productIDWhereClause.append(")");
			// The first bracket closes the last IN list and the second closes the outer group
			// opened above.
			productIDWhereClause.append(")");
		}
		return new CompositeString(productIDWhereClause);
	}

	public IQueryList lookupMultipleValues(IQueryList assets, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException
	{
		CompositeString attrWhereClause = buildAttrWhereClause(attrList, null);
		IQuery query = assets==null?null:assets.getQuery();
		CompositeString talias;
		BetterSimpleQuery sq;
		ICacheKeys ck;
		if (query==null)
		{
			talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
			CompositeString tablePlusAlias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
			CompositeStringBuffer sb = new CompositeStringBuffer();
			sb.append(attrWhereClause).append(" AND ").append("cs_islegal").append(" IS NULL");
			if (immediateOnly) sb.append(" AND ").append("cs_assetgroupid").append(" IS NULL");
			// A null assets list adds no owner filter, as in lookupMultipleValuesByAsset.
			CompositeString whereClause = assets==null?null:getWhereClauseFromList(assets.getResults(),"cs_ownerid");
			if (whereClause!=null) sb.append(" AND ").append(whereClause);
			sq = new BetterSimpleQuery(true,tablePlusAlias,new CompositeString(sb),1);
			// Cache keys are taken only from a source query; a list built from explicit ids is
			// queried with no keys.
			ck = null;
		}
		else
		{
			int tid = query.getMaxIDCount();
			talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
			CompositeString tablePlusAlias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
			// With a source query, owners are matched through a correlated exists clause rather
			// than a literal id list. The alias is numbered from the query's max id count, so it
			// does not clash with aliases the query already uses, and the next free number is
			// passed as tid+1.
			CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(talias).append(".").append("cs_ownerid")),"assetid");
			CompositeStringBuffer sb = new CompositeStringBuffer();
			sb.append(attrWhereClause).append(" AND ").append("cs_islegal").append(" IS NULL");
			if (immediateOnly) sb.append(" AND ").append("cs_assetgroupid").append(" IS NULL");
			if (whereClause!=null)
				sb.append(" AND ").append(whereClause);
			sq = new BetterSimpleQuery(true,tablePlusAlias,new CompositeString(sb),tid+1);
			ck = assets.getCacheKeys();
		}
		CompositeString taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
		sq.addColumn("urlvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("urlvalue")));
		sq.addColumn("stringvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("stringvalue")));
		sq.addColumn("intvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("intvalue")));
		sq.addColumn("floatvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("floatvalue")));
		sq.addColumn("datevalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("datevalue")));
		sq.addColumn("moneyvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("moneyvalue")));
		sq.addColumn("assetvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("assetvalue")));
		sq.addColumn("blobvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("blobvalue")));
		if (textDistinct) sq.addColumn("textvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("textvalue")));
		sq.addColumn("cs_attrid",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_attrid")));
		sq.addColumn("cs_ordinal",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ordinal")));

		// Sorting by cs_attrid groups rows of the same attribute together.
		IList results = MakeQueryList(sq,ck,"ORDER BY cs_attrid ASC").getResults();
		// A result without data counts as zero rows.
		int count = results.hasData()?results.numRows():0;
		TripleStringList dsl = new TripleStringList(count,"attrid","value","ordinal");
		for (int i=0;results.moveToRow(3,i+1);i++)
		{
			// The value is the first non-empty typed column, in this fixed order. Changing the
			// order changes which column wins if a row ever has more than one filled.
			String value = results.getValue("urlvalue");
			if (value==null || value.length()==0) value = results.getValue("stringvalue");
			if (value==null || value.length()==0) value = results.getValue("intvalue");
			if (value==null || value.length()==0) value = results.getValue("floatvalue");
			if (value==null || value.length()==0) value = results.getValue("datevalue");
			if (value==null || value.length()==0) value = results.getValue("moneyvalue");
			if (value==null || value.length()==0) value = results.getValue("assetvalue");
			if (value==null || value.length()==0) value = results.getValue("blobvalue");
			// textvalue is read only when textDistinct is set, because only then was it added to
			// the select list.
			if (textDistinct && (value==null || value.length()==0)) value = results.getValue("textvalue");
			dsl.setRow(i,results.getValue("cs_attrid"),value,results.getValue("cs_ordinal"));
		}
		return QueryListFactory.makeList(dsl);
	}

	public IQueryList lookupMultipleValuesByAsset(IQueryList assets, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException
	{
		CompositeString attrWhereClause = buildAttrWhereClause(attrList, null);
		IQuery query = assets==null?null:assets.getQuery();
		CompositeStringBuffer sb = new CompositeStringBuffer();
		sb.append(attrWhereClause).append(" AND ").append("cs_islegal").append(" IS NULL");
		if (immediateOnly) sb.append(" AND ").append("cs_assetgroupid").append(" IS NULL");
		CompositeString talias;
		BetterSimpleQuery sq;
		ICacheKeys ck;
		if (query==null)
		{
			talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
			CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
			// A null assets list adds no owner filter, so values of every owner are returned.
			CompositeString whereClause = assets==null?null:getWhereClauseFromList(assets.getResults(),"cs_ownerid");
			if (whereClause!=null)
				sb.append(" AND ").append(whereClause);
			sq =	new BetterSimpleQuery(true,tablenamePlusTalias,new CompositeString(sb),1);
			ck = null;
		}
		else
		{
			int tid = query.getMaxIDCount();
			talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
			CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
			CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(talias).append(".").append("cs_ownerid")),"assetid");
			if (whereClause!=null)
				sb.append(" AND ").append(whereClause);
			sq =	new BetterSimpleQuery(true,tablenamePlusTalias,new CompositeString(sb),tid+1);
			ck = assets.getCacheKeys();
		}
		CompositeString taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
		sq.addColumn("urlvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("urlvalue")));
		sq.addColumn("stringvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("stringvalue")));
		sq.addColumn("intvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("intvalue")));
		sq.addColumn("floatvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("floatvalue")));
		sq.addColumn("datevalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("datevalue")));
		sq.addColumn("moneyvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("moneyvalue")));
		sq.addColumn("assetvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("assetvalue")));
		sq.addColumn("blobvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("blobvalue")));
		if (textDistinct) sq.addColumn("textvalue",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("textvalue")));
		sq.addColumn("cs_ownerid",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
		sq.addColumn("cs_attrid",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_attrid")));
		sq.addColumn("cs_ordinal",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ordinal")));
		sq.addColumn("id",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("id")));

		// Sorting by owner, then attribute, then id keeps each asset's rows together and in row-id
		// order within an attribute.
		IList results = MakeQueryList(sq,ck,"ORDER BY cs_ownerid,cs_attrid ASC,id").getResults();
		int count = results.hasData()?results.numRows():0;
		FourColumnStringList dsl = new FourColumnStringList(count,"assetid","attrid","value","ordinal");
		for (int i=0;results.moveToRow(3,i+1);i++)
		{
			String value = results.getValue("urlvalue");
			if (value==null || value.length()==0) value = results.getValue("stringvalue");
			if (value==null || value.length()==0) value = results.getValue("intvalue");
			if (value==null || value.length()==0) value = results.getValue("floatvalue");
			if (value==null || value.length()==0) value = results.getValue("datevalue");
			if (value==null || value.length()==0) value = results.getValue("moneyvalue");
			if (value==null || value.length()==0) value = results.getValue("assetvalue");
			if (value==null || value.length()==0) value = results.getValue("blobvalue");
			if (textDistinct && (value==null || value.length()==0)) value = results.getValue("textvalue");
			dsl.setRow(i,results.getValue("cs_ownerid"),results.getValue("cs_attrid"),value,results.getValue("cs_ordinal"));
		}
		return QueryListFactory.makeList(dsl);
	}

	public IQueryList lookupAttributeValue(IQueryList assetList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
	{
		IAttributeData ai = attrManager.getFastData(attributeID);
		IQuery query = assetList==null?null:assetList.getQuery();
		boolean distinct = checkDistinct(ai);
		// Storage method 0 means the value lives in this table, in the column that matches the
		// attribute type. Otherwise it is read from an external table, which requires extIDColumn.
		if (ai.getStorageMethod()==0)
		{
			String attrColName = getMatchColumn(ai.getType());
			CompositeStringBuffer sb = new CompositeStringBuffer();
			// Parsing the id as a long rejects non-numeric input with NumberFormatException before
			// it reaches the SQL text. It also normalises forms such as " 007" to "7".
			sb.append("cs_attrid").append("=").append(String.valueOf(Long.parseLong(attributeID.trim()))).append(" AND ").append("cs_islegal").append(" IS NULL");
			if (immediateOnly) sb.append(" AND ").append("cs_assetgroupid").append(" IS NULL");
			CompositeString talias;
			CompositeString taliasDot;
			BetterSimpleQuery sq;
			ICacheKeys ck;
			if (query==null)
			{
				talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
				CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
				CompositeString whereClause =  assetList==null?null:getWhereClauseFromList(assetList.getResults(),"cs_ownerid");
				if (whereClause!=null)
					sb.append(" AND ").append(whereClause);
				sq =	new BetterSimpleQuery(distinct,tablenamePlusTalias,new CompositeString(sb),1);
				ck = null;
			}
			else
			{
				int tid = query.getMaxIDCount();
				talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
				CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
				CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")),"assetid");
				if (whereClause!=null)
					sb.append(" AND ").append(whereClause);
				sq =	new BetterSimpleQuery(distinct,tablenamePlusTalias,new CompositeString(sb),tid+1);
				ck = assetList.getCacheKeys();
			}
			sq.addColumn("value",new CompositeString(new CompositeStringBuffer().append(taliasDot).append(attrColName)));
			sq.addColumn("ordinal",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ordinal")));
			sq.addColumn("id",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("id")));
			return MakeQueryList(sq,ck,"ORDER BY id");	
		}
		else if (extIDColumn==null)
		{
			// Without an id column for the join, an attribute stored externally cannot be read, so
			// errno -13105 is set and the lookup fails.
			getICS().SetErrno(gtrErrors.illegalExternalOperation);
			FTValList errorParams = new FTValList();
			errorParams.setValString("attrid",getAttributeName(attributeID));
			throw new AssetException(XcelErrorCode.translate(getICS(),errorParams,"FlexAssetRemoteIllegal"),false);
		}
		else
		{
			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();
			CompositeStringBuffer sb = new CompositeStringBuffer();
			CompositeString talias;
			CompositeString taliasDot;
			BetterSimpleQuery sq;
			ICacheKeys ck;
			if (query==null)
			{
				talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
				CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(AttributeValueTableName).append(" ").append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
				// The value table is joined to the external table (alias b) on this table's id
				// column and the attribute's external product-id column.
				sb.append(taliasDot).append(extIDColumn).append("=b.").append(externalProductID);
				// This path filters on this table's id column, not on cs_ownerid as the other
				// paths do.
				CompositeString whereClause = assetList==null?null:getWhereClauseFromList(assetList.getResults(),new CompositeString(new CompositeStringBuffer().append(taliasDot).append("id")));
				if (whereClause!=null)
					sb.append(" AND ").append(whereClause);
				sq = new BetterSimpleQuery(distinct,new CompositeString(new CompositeStringBuffer().append(tablenamePlusTalias).append(",").append(externalTableName).append(" b")),new CompositeString(sb),1);
				// Without a source query a fresh cache key is created, because this path always
				// calls addKey below and needs a non-null key.
				ck = QueryListFactory.makeCacheKey();
			}
			else
			{
				int tid = query.getMaxIDCount();
				talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
				CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(AttributeValueTableName).append(" ").append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
				sb.append(taliasDot).append(extIDColumn).append("=b.").append(externalProductID);
				CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")),"assetid");
				if (whereClause!=null)
					sb.append(" AND ").append(whereClause);
				sq = new BetterSimpleQuery(distinct,new CompositeString(new CompositeStringBuffer().append(tablenamePlusTalias).append(",").append(externalTableName).append(" b")),new CompositeString(sb),tid+1);
				ck = assetList.getCacheKeys().duplicate();
			}
			sq.addColumn("value",new CompositeString(new CompositeStringBuffer().append("b.").append(externalColumn)));
			// External rows carry no ordinal, so an empty string literal fills the column and
			// keeps the result shape the same as the stored-value branch.
			sq.addColumn("ordinal",new CompositeString(new CompositeStringBuffer().append("''")));
			sq.addColumn("id",new CompositeString(new CompositeStringBuffer().append(taliasDot).append("id")));
			// The external table name is added to the cache keys, so the cached list is tied to
			// that table as well as to this one.
			ck.addKey(externalTableName);
			return MakeQueryList(sq,ck,AttributeValueTableName,"ORDER BY id");	
		}
	}

/**
 * Holds attribute values keyed by cs_ownerid, cs_attrid and cs_ordinal. An attribute with storage
 * method 0 keeps its values in this table. Any other storage method reads them from the
 * attribute's external table, joined through extIDColumn.
 */

  /**
   * Count the values of an attribute.
   *
   * @param ProductIDList  list of asset ids to query against, or null to not use
   * @param attributeID    attribute id to query against
   * @param immediateOnly  true to only count values that do not come from an asset group
   * @return int   the number of values of <attributeID> associated with these asset ids
   * @throws AssetException when the attribute is stored externally and no external id column is set
   */
  public int countAttributeValue(IQueryList ProductIDList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
  {
    
    IAttributeData ai = attrManager.getFastData(attributeID);
    
    IQuery query = (ProductIDList == null) ? null : ProductIDList.getQuery();
    boolean distinct = checkDistinct(ai);

    // Storage method 0 means the values live in this table. Every other method goes to the
    // external branch.
    if(ai.getStorageMethod() == 0)
    {
      // values are stored in this table
      
      String attrColName = getMatchColumn(ai.getType());
      CompositeString whereClause;
      String lookupValueSQL;
      String tables;
      if(query == null)
      {
        // no join
        whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "cs_ownerid");
        // COUNT takes ordinal and value together, so with distinct set, equal values at different
        // ordinals still count separately.
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+") AS countvar FROM " + getTableName() + 
          " WHERE cs_attrid=" + numericId(attributeID) + " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"") + 
          (whereClause==null? "" : (" AND "+whereClause.createString(0)));
        tables = null;
      }
      else
      {
        // we join, to build the query correctly we need the table's key
        int tid = query.getMaxIDCount();
        // The alias index comes from the outer query's id count. The exists clause below must name
        // this same alias so that cs_ownerid is tied to that query's assetid.
        String talias = "j"+tid;
        whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
          append(talias).append(".").append("cs_ownerid")), "assetid");
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+") AS countvar FROM " + getTableName() + " " + talias +
          " WHERE cs_attrid=" + numericId(attributeID) + " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"") + 
          (whereClause==null? "" : (" AND "+whereClause.createString(0)));
        // The list's cache keys stand for the joined tables, so the cached count is tied to them.
        // Without a join, null is passed and only the default applies.
        tables = ProductIDList.getCacheKeys().getKeyString();
      }
      return countSQL(lookupValueSQL, tables, true);
    }
    else
    {
      // values are stored in an external table
      if(extIDColumn == null)
      {
        // unexpected
        getICS().SetErrno(gtrErrors.illegalExternalOperation);
        FTValList ftvl = new FTValList();
        ftvl.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(), ftvl, "FlexAssetRemoteIllegal"), false);
      }
      else
      {
        String externalTableName = ai.getExternalTable();
        if(query == null)
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();
          CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "a.id");
          // The values come from column b of the external table, so only those are counted. This
          // table only supplies the link from a.extIDColumn to the external product id.
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " a," + externalTableName +
            " b WHERE a."+extIDColumn+"=b."+externalProductID + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          // Both tables are listed so that a change to either one affects the cached count.
          String tables = externalTableName + "," + AttributeValueTableName;
          return countSQL(lookupValueSQL, tables, true);
        }
        else
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();

          int tid = query.getMaxIDCount();
          String talias = "j"+tid;
          CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
            append(talias).append(".").append("cs_ownerid")), "assetid");
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " " + talias + "," + externalTableName +
            " b WHERE "+talias+"."+extIDColumn+"=b."+externalProductID + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          String tables = externalTableName + "," + AttributeValueTableName +","+ProductIDList.getCacheKeys().getKeyString();
          return countSQL(lookupValueSQL, tables, true);
        }
      }
    }
  }


  /**
   * Look up the values of an attribute for a list of assets.
   */
  public IQueryList lookupAttributeValuesByAsset(IQueryList ProductIDList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
  {
    IAttributeData ai = attrManager.getFastData(attributeID);
    int attrType = ai.getType();

    boolean distinct = checkDistinct(ai);
    IQuery query = ProductIDList == null ? null : ProductIDList.getQuery();
    
    if(ai.getStorageMethod() == 0)
    {
      // values are stored in this table
      String attrColName = getMatchColumn(attrType);
      BetterSimpleQuery sq;
      ICacheKeys ck;
      CompositeStringBuffer sb = new CompositeStringBuffer();
      sb.append("cs_attrid").append("=").append(numericId(attributeID)).append(" AND ").append("cs_islegal").append(" IS NULL");
      if(immediateOnly)
        sb.append(" AND ").append("cs_assetgroupid").append(" IS NULL");
      CompositeString taliasDot;
      if(query==null)
      {
        // no join
        CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
        CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
        taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
        CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "cs_ownerid");
        if(whereClause != null)
          sb.append(" AND ").append(whereClause);
        sq = new BetterSimpleQuery(distinct,tablenamePlusTalias,new CompositeString(sb),1);
        ck = null;
      }
      else
      {
        // join
        int tid = query.getMaxIDCount();
        CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
        CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" ").append(talias));
        taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
        CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")), "assetid");
        if(whereClause != null)
          sb.append(" AND ").append(whereClause);
        // tid+1 is passed on, one past the index this table's alias took, so a later join cannot
        // reuse it.
        sq = new BetterSimpleQuery(distinct,tablenamePlusTalias,new CompositeString(sb),tid+1);
        ck = ProductIDList.getCacheKeys();
      }
      sq.addColumn("assetid",  new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
      sq.addColumn("ordinal",  new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ordinal")));
      sq.addColumn("value",  new CompositeString(new CompositeStringBuffer().append(taliasDot).append(attrColName)));
      // The rows are ordered by asset so that all values of one asset come out next to each other.
      return MakeQueryList(sq,ck,"ORDER BY assetid ASC");
    }
    else
    {
      // values are stored in an external table
      if(extIDColumn == null)
      {
        // unexpected
        getICS().SetErrno(gtrErrors.illegalExternalOperation);
        FTValList ftvl = new FTValList();
        ftvl.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(), ftvl, "FlexAssetRemoteIllegal"), false);
      }
      else
      {
        BetterSimpleQuery sq;
        ICacheKeys ck;
        String externalTableName = ai.getExternalTable();
        String externalProductID = ai.getExternalProductIDColumn();
        String externalColumn = ai.getExternalColumn();
        CompositeStringBuffer sb = new CompositeStringBuffer();
        CompositeString taliasDot;
        if(query==null)
        {
          // no join
          CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(0));
          CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(AttributeValueTableName).append(" ").append(talias));
          taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
          sb.append("b.").append(externalProductID).append("=").append(taliasDot).append(extIDColumn);
          CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(
            ProductIDList.getResults(), new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
          if(whereClause != null)
            sb.append(" AND ").append(whereClause);
          sq = new BetterSimpleQuery(distinct,new CompositeString(new CompositeStringBuffer().append(tablenamePlusTalias).append(",").append(externalTableName).append(" b")),new CompositeString(sb),1);
          // A new key set is made here, because the external table key is added below in both
          // branches.
          ck = QueryListFactory.makeCacheKey();
        }
        else
        {
          // join
          int tid = query.getMaxIDCount();
          CompositeString talias = new CompositeString(new CompositeStringBuffer().append("j").appendReference(tid));
          CompositeString tablenamePlusTalias = new CompositeString(new CompositeStringBuffer().append(AttributeValueTableName).append(" ").append(talias));
          taliasDot = new CompositeString(new CompositeStringBuffer().append(talias).append("."));
          sb.append("b.").append(externalProductID).append("=").append(taliasDot).append(extIDColumn);
          CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")), "assetid");
          if(whereClause != null)
            sb.append(" AND ").append(whereClause);
          sq = new BetterSimpleQuery(distinct,new CompositeString(new CompositeStringBuffer().append(tablenamePlusTalias).append(",").append(externalTableName).append(" b")),new CompositeString(sb),tid+1);
          ck = ProductIDList.getCacheKeys().duplicate();
        }
        sq.addColumn("assetid", new CompositeString(new CompositeStringBuffer().append(taliasDot).append("cs_ownerid")));
        sq.addColumn("value",   new CompositeString(new CompositeStringBuffer().append("b.").append(externalColumn)));
        // External tables have no ordinal, so an empty literal is selected. This keeps the same
        // three columns as the internal branch.
        sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append("''")));
        // The external table is added to the keys so cached results depend on it as well.
        ck.addKey(externalTableName);
        return MakeQueryList(sq, ck, AttributeValueTableName, "ORDER BY assetid ASC");
      }
    }
  }


  /**
   * Count the values of an attribute, per asset, for a list of assets.
   */
  public int countAttributeValuesByAsset(IQueryList ProductIDList, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
  {
    IAttributeData ai = attrManager.getFastData(attributeID);

    IQuery query = (ProductIDList == null) ? null : ProductIDList.getQuery();
    boolean distinct = checkDistinct(ai);

    if(ai.getStorageMethod() == 0)
    {
      // values are stored in this table
      String attrColName = getMatchColumn(ai.getType());
      CompositeString whereClause;
      String lookupValueSQL;
      String tables;
      if(query == null)
      {
        // no join
        whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "cs_ownerid");
        // cs_ownerid is inside COUNT, so the same value held by two assets counts twice. This
        // makes it a count per asset rather than of distinct values.
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+","+"cs_ownerid"+") AS countvar FROM " + getTableName() + 
          " WHERE " + (whereClause==null? "" : (whereClause.createString(0) + " AND "))+ "cs_attrid=" + numericId(attributeID) + 
          " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"");
        tables = null;
      }
      else
      {
        // we join, to build the query correctly we need the table's key
        int tid = query.getMaxIDCount();
        String talias = "j"+tid;
        whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
          append(talias).append(".").append("cs_ownerid")), "assetid");
        lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"cs_ordinal"+","+attrColName+","+"cs_ownerid"+") AS countvar FROM " + getTableName() + " " + talias +
          " WHERE " + (whereClause==null? "" : (whereClause.createString(0) + " AND "))+ "cs_attrid=" + numericId(attributeID) + " AND cs_islegal IS NULL" + (immediateOnly?" AND cs_assetgroupid IS NULL":"");
        tables = ProductIDList.getCacheKeys().getKeyString();
      }
      return countSQL(lookupValueSQL, tables, true);
    }
    else
    {
      // values are stored in an external table
      if(extIDColumn == null)
      {
        // unexpected
        getICS().SetErrno(gtrErrors.illegalExternalOperation);
        FTValList ftvl = new FTValList();
        ftvl.setValString("attrid", getAttributeName(attributeID));
        throw new AssetException(XcelErrorCode.translate(getICS(), ftvl, "FlexAssetRemoteIllegal"), false);
      }
      else
      {
        String externalTableName = ai.getExternalTable();
        if(query == null)
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();
          CompositeString whereClause = ProductIDList == null ? null : getWhereClauseFromList(ProductIDList.getResults(), "a.cs_ownerid");
          // Each pair of owner and external value is counted once when distinct is set.
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+"a."+"cs_ownerid"+"," + " b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " a," + externalTableName +
            " b WHERE b."+externalProductID+"=a."+extIDColumn + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          String tables = externalTableName + "," + AttributeValueTableName;
          return countSQL(lookupValueSQL, tables, true);
        }
        else
        {
          String externalProductID = ai.getExternalProductIDColumn();
          String externalColumn = ai.getExternalColumn();

          int tid = query.getMaxIDCount();
          String talias = "j"+tid;
          CompositeString whereClause = query.getExistsClause(new CompositeString(new CompositeStringBuffer().
            append(talias).append(".").append("cs_ownerid")), "assetid");
          String lookupValueSQL = "SELECT COUNT("+(distinct?"DISTINCT ":"")+talias+"."+"cs_ownerid"+"," + " b."+externalColumn+") AS countvar FROM " + AttributeValueTableName + " " + talias + "," + externalTableName +
            " b WHERE b."+externalProductID+"="+talias+"."+extIDColumn + (whereClause==null? "" : (" AND "+whereClause.createString(0)));
          String tables = externalTableName + "," + AttributeValueTableName +","+ProductIDList.getCacheKeys().getKeyString();
          return countSQL(lookupValueSQL, tables, true);
        }
      }
    }
  }

  public AssetListResult getMatchingAssetList(String site, ISearchState ss) throws AssetException
  {
    JoinQuery jq = getSpecifiedAssetQuery(ss);
    // A null query means nothing matches, and an empty result is returned. A query with no tables
    // gives a different result (1), which callers must tell apart from the empty one.
    if(jq == null)
      return new AssetListResult(0);
    if(jq.getTableCount() == 0)
      return new AssetListResult(1);
    // only do this if not the null set
    if(site != null)
    {
      TableID tid = jq.getCurrentTableID();
      // Rows whose pubid is the site or 0 both pass. The site id must be numeric or numericId
      // throws.
      CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").
        append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
      jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
    }
    BetterSimpleQuery queryObject = jq.getSimpleQuery(true);
    // The selected assetid comes from the column the join ends on.
    queryObject.addColumn("assetid", jq.getOutJoinColumn());
    ICacheKeys ck = QueryListFactory.makeCacheKey();
    jq.addCacheKeys(ck);
    return new AssetListResult(queryObject, ck);
  }

  public IQueryList GetMatchedProductList(String site, ISearchState ss, boolean immediateOnly) throws AssetException
  {
    JoinQuery jq = getSpecifiedAssetQuery(ss);
    // No match gives an empty single-column list. A query with no tables returns null instead, so
    // callers must check for null.
    if(jq == null)
      return QueryListFactory.makeList(new SingleStringList(0, "assetid"));
    if(jq.getTableCount() == 0)
      return null;
    // only do this if not the null set
    if(site != null)
    {
      TableID tid = jq.getCurrentTableID();
      CompositeStringBuffer criteria = new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").
          append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)");
      jq.addTable("AssetPublication", new CompositeString(criteria), "assetid", "assetid", null);
    }
    if(immediateOnly)
    {
      TableID tid = jq.getCurrentTableID();
      CompositeString x = tid.getIdentifier();
      CompositeStringBuffer xb = new CompositeStringBuffer();
      // Joining this table on cs_ownerid with cs_assetgroupid IS NULL keeps only assets that have
      // at least one value not coming from an asset group.
      xb.append(("("+x+"."+"cs_assetgroupid"+" IS NULL"+")"));
      jq.addTable(getTableName(), new CompositeString(xb), "cs_ownerid", "cs_ownerid");
    }
    BetterSimpleQuery queryObject = jq.getSimpleQuery(true);
    queryObject.addColumn("assetid", jq.getOutJoinColumn());
    ICacheKeys ck = QueryListFactory.makeCacheKey();
    jq.addCacheKeys(ck);
    // The rows are ordered by assetid so the list comes out in a fixed order.
    return QueryListFactory.makeQuery(getICS(), queryObject, "ORDER BY assetid ASC", ck, null);
  }

  public int CountMatchedProductList(String site, ISearchState ss) throws AssetException
  {
    JoinQuery jq = getSpecifiedAssetQuery(ss);
    // 0 means nothing matches. -1 is returned for a query with no tables, so callers cannot treat
    // this result as a plain count.
    if(jq == null)
      return 0;
    if(jq.getTableCount() == 0)
      return -1;
    // only do this if not the null set
    if(site != null)
    {
      TableID tid = jq.getCurrentTableID();
      CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").
        append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
      jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
    }
    // COUNT DISTINCT makes an asset reached through several joined rows count once.
    CompositeString query = jq.getQuery(new CompositeString(new CompositeStringBuffer().
      append("COUNT(DISTINCT ").append(jq.getOutJoinColumn()).append(") AS countvar")));
    // The query text and the table list are built from the same reference index, so the resolved
    // aliases and cache table names agree.
    int index = 0;
    return countSQL(query.createString(index), jq.getTables().createString(index), true);
  }

  /**
   * Give the numeric form of an id for use in a where clause.
   */
  private static String numericId(String id)
  {
    // Parsing to a long means only a plain integer ever reaches the SQL text, for example " 0123 "
    // becomes "123". Non-numeric input throws NumberFormatException and null throws
    // NullPointerException, so no query is built.
    return String.valueOf(Long.parseLong(id.trim()));
  }

  /**
   * Build a "cs_attrid IN (...)" clause from the assetid column of the list;
   * an empty list gives a clause that is always false.
   */
  private CompositeString buildAttrWhereClause(IList attrList, CompositeString tableName) throws NoSuchFieldException
  {
    // An empty list would give "IN ()", which is not valid SQL. The always-false "0>1" keeps the
    // clause valid and matches no rows.
    if(!attrList.hasData())
      return new CompositeString(new CompositeStringBuffer().append("0>1"));
    CompositeStringBuffer sb = new CompositeStringBuffer();
    int i;
    if(tableName != null)
    {
      sb.append(tableName);
      sb.append(".");
    }
    
    sb.append("cs_attrid");
    sb.append(" IN ");
    sb.append("(");
    // Rows are read from 1 upward until moveToRow reports no such row. The comma goes before every
    // value except the first.
    for(i=0;attrList.moveToRow(3,i+1);i++)
    {
      String av = attrList.getValue("assetid");
      if(i != 0)
        sb.append(",");
      sb.append(av);
    }
    sb.append(")");
    return new CompositeString(sb);
  }

/**
 * Reads attribute values for the assets a search state selects, by joining the value table
 * returned by getTableName() onto the asset query from getSpecifiedAssetQuery. When an attribute's
 * storage method is not 0, its values are read through AttributeValueTableName and an external
 * table instead.
 */

    public IQueryList GetMatchedMultipleValues(String site, ISearchState ss, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException
    {
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        // No asset query means no query is run and an empty list is returned.
        if (jq == null)
        {
            return QueryListFactory.makeList(new DoubleStringList(0, "attrid", "value"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            // Rows with pubid 0 also pass, whatever the site. AssetPublication is added to the
            // cache key so cached results depend on that table too.
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }


        // The identifier is read before addTable below because the where clause passed to that
        // call must already name the value table's columns through this prefix.
        TableID currentTid = jq.getCurrentTableID();
        CompositeString tableId = currentTid.getIdentifier();
        CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));
        
        CompositeString attrCriteria = buildAttrWhereClause(attrList, tableId);

        CompositeStringBuffer sb = new CompositeStringBuffer();
        sb.append(prefix).append("cs_islegal").append(" IS NULL");
        // With immediateOnly, rows that have a cs_assetgroupid are left out.
        if (immediateOnly) {
            sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
        }
        sb.append(" AND ").append(attrCriteria);
        CompositeString wherclause = new CompositeString(sb);
        jq.addTable(getTableName(),wherclause,"cs_ownerid","cs_ownerid");
        // Always a distinct query here. Each typed column is selected separately, so rows
        // differing in any of them stay separate.
        BetterSimpleQuery sq = jq.getSimpleQuery(true);
        sq.addColumn("urlvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("urlvalue")));
        sq.addColumn("stringvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("stringvalue")));
        sq.addColumn("intvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("intvalue")));
        sq.addColumn("floatvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("floatvalue")));
        sq.addColumn("datevalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("datevalue")));
        sq.addColumn("moneyvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("moneyvalue")));
        sq.addColumn("assetvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("assetvalue")));
        sq.addColumn("blobvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("blobvalue")));

        if (textDistinct)
        {
            sq.addColumn("textvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("textvalue")));
        }

        sq.addColumn("cs_attrid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_attrid")));
        sq.addColumn("cs_ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));

        // Rows come back grouped by attribute.
        String ordby = "ORDER BY cs_attrid ASC";
        IList results = MakeQueryList(sq, ck, ordby).getResults();
        // A result without data gives a zero-row list rather than an error.
        int count = results.hasData() ? results.numRows() : 0;
        TripleStringList dsl = new TripleStringList(count, "attrid", "value", "ordinal");

        // Rows are 1-based, so row i+1 fills slot i. The loop ends at the first row moveToRow
        // cannot reach.
        for (int i = 0; results.moveToRow(3, i + 1); ++i) {
            // the value is the first non-empty typed value column
            String value = results.getValue("urlvalue");

            // The check order decides the value when several columns are set. With stringvalue ""
            // and intvalue "5", the value is "5". If every column is empty, the value is whatever
            // the last lookup returned.
            if (value == null || value.length() == 0)
            {
                value = results.getValue("stringvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("intvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("floatvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("datevalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("moneyvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("assetvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("blobvalue");
            }

            if (textDistinct && (value == null || value.length() == 0))
            {
                value = results.getValue("textvalue");
            }

            // The ordinal is passed through as text, so several values of one attribute keep their
            // order.
            dsl.setRow(i, results.getValue("cs_attrid"), value, results.getValue("cs_ordinal"));
        }

        return QueryListFactory.makeList(dsl);
    }

    public IQueryList GetMatchedMultipleValuesByAsset(String site, ISearchState ss, IList attrList, boolean immediateOnly) throws AssetException, NoSuchFieldException
    {
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return QueryListFactory.makeList(new TripleStringList(0, "assetid", "attrid", "value"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }

        TableID currentTid = jq.getCurrentTableID();
        CompositeString tableId = currentTid.getIdentifier();
        CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));

        CompositeString attrCriteria = buildAttrWhereClause(attrList, tableId);
        CompositeStringBuffer sb = new CompositeStringBuffer();
        sb.append(prefix).append("cs_islegal").append(" IS NULL");
        if (immediateOnly) {
            sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
        }
        sb.append(" AND ").append(attrCriteria);
        
        jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");
        BetterSimpleQuery sq = jq.getSimpleQuery(true);
        sq.addColumn("urlvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("urlvalue")));
        sq.addColumn("stringvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("stringvalue")));
        sq.addColumn("intvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("intvalue")));
        sq.addColumn("floatvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("floatvalue")));
        sq.addColumn("datevalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("datevalue")));
        sq.addColumn("moneyvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("moneyvalue")));
        sq.addColumn("assetvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("assetvalue")));
        sq.addColumn("blobvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("blobvalue")));

        if (textDistinct)
        {
            sq.addColumn("textvalue", new CompositeString(new CompositeStringBuffer().append(prefix).append("textvalue")));
        }

        sq.addColumn("cs_ownerid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ownerid")));
        sq.addColumn("cs_attrid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_attrid")));
        sq.addColumn("cs_ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));

        // Rows are grouped by asset, then by attribute within each asset.
        String ordby = "ORDER BY cs_ownerid,cs_attrid ASC";
        IList results = MakeQueryList(sq, ck, ordby).getResults();
        int count = results.hasData() ? results.numRows() : 0;
        FourColumnStringList dsl = new FourColumnStringList(count, "assetid", "attrid", "value", "ordinal");

        for (int i = 0; results.moveToRow(3, i + 1); ++i) {
            // the value is the first non-empty typed value column
            String value = results.getValue("urlvalue");

            if (value == null || value.length() == 0)
            {
                value = results.getValue("stringvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("intvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("floatvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("datevalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("moneyvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("assetvalue");
            }

            if (value == null || value.length() == 0)
            {
                value = results.getValue("blobvalue");
            }

            if (textDistinct && (value == null || value.length() == 0))
            {
                value = results.getValue("textvalue");
            }

            dsl.setRow(i, results.getValue("cs_ownerid"), results.getValue("cs_attrid"), value, results.getValue("cs_ordinal"));
        }

        return QueryListFactory.makeList(dsl);
    }

    public IQueryList lookupAttributeValuesByAsset(String site, ISearchState ss, String attributeID, boolean immediateOnly) throws AssetException, NoSuchFieldException
    {
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return QueryListFactory.makeList(new DoubleStringList(0, "assetid", "value"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);

            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }

        // The attribute's type picks the value column, and its data decides whether the query is
        // distinct.
        IAttributeData ai = attrManager.getFastData(attributeID);
        int attrType = ai.getType();
        boolean distinct = checkDistinct(ai);

        // Storage method 0 keeps values in this table. Any other method reads them from an
        // external table.
        if (ai.getStorageMethod() == 0)
        {
            String attrColName = getMatchColumn(attrType);
            TableID currentTid = jq.getCurrentTableID();
            CompositeString tableId = currentTid.getIdentifier();
            CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));
            CompositeStringBuffer sb = new CompositeStringBuffer();
            // The attribute id is filtered in the where clause, so only one attribute's rows are
            // joined.
            sb.append(prefix).append("cs_attrid").append("=").append(numericId(attributeID))
              .append(" AND ").append(prefix).append("cs_islegal").append(" IS NULL");
            if (immediateOnly) {
                sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
            }
            jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");

            BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
            sq.addColumn("assetid", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ownerid")));
            sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));
            sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(prefix).append(attrColName)));

            return MakeQueryList(sq, ck, "ORDER BY assetid ASC");
        }
        else
        {
            // External values need extIDColumn to reach AttributeValueTableName. Without it, the
            // error number is set and an AssetException naming the attribute is thrown.
            if (extIDColumn == null)
            {
                getICS().SetErrno(- 13105);
                FTValList errArgs=new FTValList();errArgs.setValString("attrid", getAttributeName(attributeID));
throw new AssetException(XcelErrorCode.translate(getICS(), errArgs,"FlexAssetRemoteIllegal"),false);
            }

            String externalTableName = ai.getExternalTable();
            String externalProductID = ai.getExternalProductIDColumn();
            String externalColumn = ai.getExternalColumn();

            // Without a site no key exists yet. The external table still has to be in the key so
            // cached results depend on it.
            if (ck == null)
            {
                ck = QueryListFactory.makeCacheKey();
            }

            ck.addKey(externalTableName);

            // Read before the joins below, so it still names the asset id column of the original
            // query.
            CompositeString outColumn = jq.getOutJoinColumn();
            jq.addTable(AttributeValueTableName, null, "id", extIDColumn);

            TableID currentTid = jq.getCurrentTableID();
            // Read just before the external table is added. The value column below is prefixed
            // with it, so it refers to that table.
            CompositeString tableId = currentTid.getIdentifier(); 
            jq.addTable(externalTableName, null, externalProductID, externalProductID, AttributeValueTableName);
            BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
            sq.addColumn("assetid", outColumn);
            sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(tableId).append(".").append(externalColumn)));
            // External values carry no ordinal. An empty literal keeps the same assetid, value and
            // ordinal columns as the stored case.
            sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append("''")));

            return MakeQueryList(sq, ck, "ORDER BY assetid ASC");
        }
    }

    public IQueryList GetMatchedValues(String site, ISearchState ss, String attributeID, boolean immediateOnly) throws AssetException
    {
        JoinQuery jq;
        // The attribute is looked up before the null check, so the lookup runs even when no assets
        // match.
        IAttributeData ai = attrManager.getFastData(attributeID);
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return QueryListFactory.makeList(new DoubleStringList(0, "value", "ordinal"));
        }

        ICacheKeys ck = null;

        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
            ck = QueryListFactory.makeCacheKey();
            ck.addKey("AssetPublication");
        }

        boolean distinct = checkDistinct(ai);

        if (ai.getStorageMethod() == 0)
        {
            String attrColName = getMatchColumn(ai.getType());
            TableID tid = jq.getCurrentTableID();
            CompositeString tableId = tid.getIdentifier();
            CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));
            CompositeStringBuffer sb = new CompositeStringBuffer();
            sb.append(prefix).append("cs_islegal").append(" IS NULL");
            if (immediateOnly) {
                sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
            }
            // The filter is placed last here. Only the rows of this attribute are joined.
            sb.append(" AND ").append(prefix).append("cs_attrid").append("=").append(numericId(attributeID));
            jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");
            BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
            sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(prefix).append(attrColName)));
            sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append(prefix).append("cs_ordinal")));

            // No ORDER BY is given, so row order is left to the database.
            return MakeQueryList(sq, ck, null);
        }
        else if (extIDColumn == null)
        {
            getICS().SetErrno(- 13105);
             FTValList errArgs=new FTValList();errArgs.setValString("attrid", getAttributeName(attributeID));
throw new AssetException(XcelErrorCode.translate(getICS(), errArgs,"FlexAssetRemoteIllegal"),false);
        }

        String externalTableName = ai.getExternalTable();
        String externalProductID = ai.getExternalProductIDColumn();
        String externalColumn = ai.getExternalColumn();

        if (ck == null)
        {
            ck = QueryListFactory.makeCacheKey();
        }

        ck.addKey(externalTableName);
        jq.addTable(AttributeValueTableName, null, "id", extIDColumn);
        TableID tid = jq.getCurrentTableID();
        jq.addTable(externalTableName, null, externalProductID, externalProductID, AttributeValueTableName);

        BetterSimpleQuery sq = jq.getSimpleQuery(distinct);
        sq.addColumn("value", new CompositeString(new CompositeStringBuffer().append(tid.getIdentifier()).append(".").append(externalColumn)));
        sq.addColumn("ordinal", new CompositeString(new CompositeStringBuffer().append("''")));

        // This overload also receives AttributeValueTableName, unlike the stored case above.
        return MakeQueryList(sq, ck, AttributeValueTableName,null);
    }

    public int CountMatchedValues(String site, ISearchState ss, String attributeID, boolean immediateOnly) throws AssetException
    {
        CompositeStringBuffer columnSb;
        JoinQuery jq;
        jq = getSpecifiedAssetQuery(ss);

        if (jq == null)
        {
            return 0;
        }

        // Unlike the list queries, no cache key is built here. Only the site filter is added.
        if (site != null)
        {
            TableID tid = jq.getCurrentTableID();
            CompositeString criteria = new CompositeString(new CompositeStringBuffer().append("(").append(tid.getIdentifier()).append(".").append("pubid").append("=").append(numericId(site)).append(" OR ").append(tid.getIdentifier()).append(".").append("pubid").append("=0)"));
            jq.addTable("AssetPublication", criteria, "assetid", "assetid", null);
        }

        IAttributeData ai = attrManager.getFastData(attributeID);
        boolean distinct = checkDistinct(ai);

        if (ai.getStorageMethod() == 0)
        {
            String attrColName = getMatchColumn(ai.getType());
            TableID tid = jq.getCurrentTableID();
            CompositeString tableId = tid.getIdentifier();
            CompositeString prefix = new CompositeString(new CompositeStringBuffer().append(tableId).append("."));

            columnSb = new CompositeStringBuffer();
            
            // Counts (ordinal, value) pairs. With distinct, a pair repeated across assets is
            // counted once.
            columnSb.append("COUNT(");
            if (distinct) {
                columnSb.append("DISTINCT ");
            }
            columnSb.append(prefix).append("cs_ordinal").append(",").append(prefix).append(attrColName).append(") AS countvar");
            
            CompositeStringBuffer sb = new CompositeStringBuffer();
            sb.append(prefix).append("cs_islegal").append(" IS NULL");
            if (immediateOnly) {
                sb.append(" AND ").append(prefix).append("cs_assetgroupid").append(" IS NULL");
            }
            sb.append(" AND ").append(prefix).append("cs_attrid").append("=").append(numericId(attributeID));

            jq.addTable(getTableName(), new CompositeString(sb), "cs_ownerid", "cs_ownerid");
            
            // The count expression replaces the select list of the joined query. countSQL then
            // runs it with its table list.
            CompositeString matchedValueSQL = jq.getQuery(new CompositeString(columnSb));

            int baseIndex = 0;
            return countSQL(matchedValueSQL.createString(baseIndex), jq.getTables().createString(baseIndex), true);
        }
        else
        {
            if (extIDColumn == null)
            {
                getICS().SetErrno(- 13105);
                 FTValList errArgs=new FTValList();errArgs.setValString("attrid", getAttributeName(attributeID));
throw new AssetException(XcelErrorCode.translate(getICS(), errArgs,"FlexAssetRemoteIllegal"),false);
            }

            String externalTableName = ai.getExternalTable();
            String externalProductID = ai.getExternalProductIDColumn();
            String externalColumn = ai.getExternalColumn();
            jq.addTable(AttributeValueTableName, null, "id", extIDColumn);

            TableID tid = jq.getCurrentTableID();
            
            // The count covers only the external column, because no ordinal exists for external
            // values.
            columnSb = new CompositeStringBuffer();

            columnSb.append("COUNT(");
            if (distinct) {
                columnSb.append("DISTINCT ");
            }
            columnSb.append(tid.getIdentifier()).append(".").append(externalColumn).append(") AS countvar");
            // Added after tid was read, so the counted column refers to the external table.
            jq.addTable(externalTableName, null, externalProductID, externalProductID, AttributeValueTableName);

            CompositeString matchedValueSQL = jq.getQuery(new CompositeString(columnSb));

            int baseIndex = 0;
            return countSQL(matchedValueSQL.createString(baseIndex), jq.getTables().createString(baseIndex), true);
        }
    }

	/**
	 * Retrieves a list of assetids of assets that may have some value for the attribute specified by
	 * attr.
	 */
	public IList getCompleteProductList(String attr) throws AssetException {
		IList idList;
		IAttributeData ai = attrManager.getFastData(attr);

		if (ai.getStorageMethod() == 0) {
			// call the query statement with the attrid
			idList =
				querySQL("SELECT DISTINCT " + "cs_ownerid" + " AS assetid FROM " + getTableName() + " WHERE " + "cs_attrid" + "=" + attr);
		} else // foreign table
			{
			if (extIDColumn == null) {
				getICS().SetErrno(gtrErrors.illegalExternalOperation);
				//no way to use FlexAssetRemote attribute without some remote local criteria.
				FTValList tcl = new FTValList();
				tcl.setValString("attrid", getAttributeName(attr));
				throw new AssetException(XcelErrorCode.translate(getICS(), tcl, "FlexAssetRemoteIllegal"), false);
			}

			String externalTableName = ai.getExternalTable();
			String externalProductID = ai.getExternalProductIDColumn();
			String externalColumn = ai.getExternalColumn();

			idList =
				querySQL(
					"SELECT " + "cs_ownerid" + " AS assetid FROM " + AttributeValueTableName + " WHERE " + extIDColumn + " IN (SELECT " + externalProductID + " FROM " + externalTableName + " WHERE " + externalColumn + " IS NOT NULL)",
					externalTableName + "," + AttributeValueTableName);
		}

		return idList;
	}
	/**
	 * Attempts to append selection criteria onto a SearchObject.  The criteria are joined to the
	 * products table through the given alias.
	 *
	 * Criteria are only generated for locally stored attributes.
	 *
	 * @param so The SearchObject being modified.
	 * @param attributeID The attribute ID for which criteria should be generated.
	 * @param icsPrefix The variable prefix used.  Note this prefix controls both the criteria
	 * 			and any additional variables used to convey the matches/comparison operations.
	 * @param assetPrimaryAlias The alias to use which is the required alias for the products table.
	 * @param filterName The filter id to match, or null to match rows without a filter.
	 * @return True if successful, false if the criteria could not be generated.
	 */
	public boolean buildSearch(SearchObject so, String attributeID, String icsPrefix, String assetPrimaryAlias, String filterName) throws AssetException {

		IAttributeData ai = attrManager.getFastData(attributeID);

		if (ai == null)
			return false;

		// Don't build criteria for remote attributes.
		if (ai.getStorageMethod() != 0)
			return false;

		String tableID = so.addTable(getTableName());
		so.addCriteria(assetPrimaryAlias + ".id=" + tableID + "." + "cs_ownerid" + " AND " + tableID + "." + "cs_attrid" + "=" + attributeID);

		StringBuffer whereclause = new StringBuffer();
		whereclause.append("(");

		// Now determine the comparison operations being made
		// First try to read the number of parameter groups
		String icsArrayPrefix = icsPrefix + ":";
		String totalString = getICS().GetVar(icsArrayPrefix + "Total");

		if (totalString != null) {
			// do processing for dealing with multiple in where clause.

			// Convert totalString to the number of parameter groups
			try {
				int count = Integer.parseInt(totalString);

				if (count == 0)
					whereclause.append("0>1");
				else {
					for (int i = 0; i < count; i++) {
						if (i > 0) // only prepend OR after first time through
							whereclause.append(" OR ");

						String currentPrefix = icsArrayPrefix + i;
						if (fillWhereClause(whereclause, ai, tableID, currentPrefix) == false)
							return false;
					}
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage(), false);
			}

		} else {
			if (fillWhereClause(whereclause, ai, tableID, icsPrefix) == false)
				return false;
		}

		whereclause.append(") AND ");
		whereclause.append(tableID);
		whereclause.append(".");
		whereclause.append("cs_filterid");

		if (filterName == null)
			whereclause.append(" IS NULL");
		else {
			whereclause.append("=");
			whereclause.append(filterName);
		}
		
		whereclause.append(" AND ");
		whereclause.append(tableID);
		whereclause.append(".");
		whereclause.append("cs_assetgroupid");
		whereclause.append(" IS NULL");

		so.addCriteria(whereclause.toString());
		return true;
	}
	/**
	 * Called from build search to append one comparison, or a pair for upper and lower bounds.
	 *
	 * @param whereClause A buffer containing the where clause accumulated thus far.
	 * @param ai The attribute data corresponding to the attribute being considered.
	 * @param tableID The table identifier in the query for the table under consideration.
	 * @param currentPrefix The prefix of the variables holding the value and the operation.
	 * @return true if successful, or false if the provided constraints can't be used, for example
	 *		for attribute types whose values can't be compared.
	 */
	private boolean fillWhereClause(StringBuffer whereClause, IAttributeData ai, String tableID, String currentPrefix) throws AssetException {

		int attribute_type = ai.getType();

		String attr_col = getMatchColumn(attribute_type);
		String query_operation = getICS().GetVar(currentPrefix + "_op");

		if (query_operation == null)
			query_operation = "=";

		// Handle casing
		String case_map = getICS().GetVar(currentPrefix + "_map");
		if (case_map != null && case_map.equals("none"))
			case_map = null;
		if (case_map != null && !isFunctionName(case_map))
			return false;

		//construct the where caluse
		String query_argument = formatValue(attribute_type, currentPrefix);
		if (query_argument == null) {
			//we can't support this comparison,
			return false;
		}

		//intercept operations that are pairs.
		int between_index = query_operation.indexOf(",");
		if (between_index != -1) {
			//we intercepted a pair
			String query_argument2 = formatValue(attribute_type, currentPrefix + "_upper");
			if (query_argument2 == null) {
				return false;
			}
			if (!isComparisonOperator(query_operation.substring(0, between_index))
				|| !isComparisonOperator(query_operation.substring(between_index + 1))) {
				return false;
			}

			addSingleOperation(whereClause, case_map, tableID, query_operation.substring(0, between_index), query_argument, attr_col);
			whereClause.append(" AND ");
			addSingleOperation(whereClause, case_map, tableID, query_operation.substring(between_index + 1), query_argument2, attr_col);

		} else {
			if (!isComparisonOperator(query_operation)) {
				return false;
			}
			addSingleOperation(whereClause, case_map, tableID, query_operation, query_argument, attr_col);
		}

		return true;
	}

	private static boolean isComparisonOperator(String op) {
		String s = op.trim();
		if (s.length() == 0)
			return false;
		if (s.equalsIgnoreCase("LIKE") || s.equalsIgnoreCase("NOT LIKE"))
			return true;
		if (s.length() > 2)
			return false;
		for (int i = 0; i < s.length(); i++) {
			if ("<>=!".indexOf(s.charAt(i)) < 0)
				return false;
		}
		return true;
	}

	private static boolean isFunctionName(String name) {
		if (name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

	private static String numericValue(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		try {
			new BigDecimal(v);
		} catch (NumberFormatException e) {
			return null;
		}
		return v;
	}
	protected static void addSingleOperation(
		StringBuffer whereClause,
		String case_map,
		String tableID,
		String query_operation,
		String query_argument,
		String attr_col) {
		if (case_map != null) {
			whereClause.append(case_map);
			whereClause.append("(");
			whereClause.append(tableID + "." + attr_col);
			whereClause.append(")");
		} else {
			whereClause.append(tableID + "." + attr_col);
		}

		whereClause.append(" ");
		whereClause.append(query_operation);
		whereClause.append(" ");
		whereClause.append(query_argument);
	}

	protected String formatValue(int attr_type, String currentPrefix) throws AssetException {
		switch (attr_type) {
			case 1 :
			case 6 :
				// Quote the query argument, escape SQL if necessary.
				return Properties.quoteSQLString(getICS(), getICS().GetVar(currentPrefix));
			case 2 :
				return numericValue(getICS().GetVar(currentPrefix));
			case 3 :
			case 4 :
				return numericValue(getICS().GetVar(currentPrefix));
			case 5 :
				// convert the date to the database format.
				return Properties.prepareSQLDate(getICS(), getICS().GetVar(currentPrefix));
			case 7 :
			case 9 :
				return null;
			case 8 :
				return numericValue(getICS().GetVar(currentPrefix));
			default :
				return null;
		}

	}
    /**
     * Returns a new query representing this search state.
     * @param ss The search state.
     * @return JoinQuery A new SQL join query, or null if the state produces an empty result.
     */
	private JoinQuery getSpecifiedAssetQuery(ISearchState ss) throws AssetException {
		int qType = classifyQuery(ss);
		if(qType == 1) {
			//empty state
			return null;
		}
		
		JoinQuery jq = new JoinQuery(queryStyle, queryFull);
		
		if(qType == 2) {
			CompositeString constraintExpr =  generateValidSimpleCriteria(ss, jq.getCurrentTableID(), "cs_ownerid", "cs_islegal");
			jq.addTable(getTableName(), constraintExpr, "cs_ownerid", "cs_ownerid");
		} else if (qType == 3) {
			generateJoinQuery(jq, ss);
		}
		return jq;
	}


	private static final int [] knownConstraintTypes = {0, 4, 2, 3};
	private static boolean hasNonAttributeConstraints(ISearchState constraint) {
			return constraint.hasNonMatchingConstraintTypes(knownConstraintTypes);
	}
	
    /**
     * Examines a search state, and classifies it based on what approach could/should be used.
     * Cases:
     * "0" -> State is null.
     * "1" -> Iff state cannot produce or always (explicitly) produces an empty result set.
     * "2" -> Iff state can be handled by simple criteria on the attribute value table.
	 * "3" -> Iff state needs a join query.
     * @param ss The search state.
     * @return int The classification of the state.
     */
	private int classifyQuery(ISearchState ss) throws AssetException {
		
		if(ss.makesEmptyResult()) {
			return 1;
		}
		
		if(ss.isNullConstraint()) {
			return 0;
		}
		
		if(ss.getType() == 0) {
			boolean seenAny = false;
			boolean seenMany = false;
			
			
			IConstraintIterator itr =  ss.getConstraints();
	
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
				   	//other constraint types ok, as long as they still fall IN the state.
				   					
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) return 1;
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if(attrValuePair.getConstraintType() != 3) {
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						return 1;
					}
					
					if(seenAny) {
						seenMany =  true;
					} else {
						//we know we've seen this attribute type, because it matches attributeAssetTypeName.
						seenAny = true;
					}
					
					String attributeID = ac.getAttributeID();
					IAttributeData attrInst = attrManager.getFastData(attributeID);
					
					if (attrInst == null) {
						getICS().SetErrno(gtrErrors.attributeError);
						//couldn't find attribute  constraint attr:x because it is unknown or prohibited
						FTValList tcl = new FTValList();
						tcl.setValString("attrid", getAttributeName(attributeID));
						throw new AssetException(XcelErrorCode.translate(getICS(), tcl, "FlexAssetUnknownAttribute"), false);
					}
					
					if(attrInst.getStorageMethod() != 0) {
						seenAny = true;
						seenMany = true;
					}
					
					continue;
				}
				
				//nested search.
				ISearchState nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				
				int rval = classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					return rval;
				} else if(rval == 2) {
					if(seenAny) {
						seenMany = true;
					} else {
						seenAny = true;
					}
				} else if(rval == 3) {
					seenAny = true;
					seenMany = true;
				}
			}
			
			if(!seenAny) {
				return 0;
			} else if(seenMany) {
				return 3;
			} else {
				return 2;
			}
		} else {
			boolean seenAny = false;
			boolean seenMany = false;
			boolean seenJoin = false;
					
			IConstraintIterator itr =  ss.getConstraints();
			
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
								
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
						continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
				if(attrValuePair.isNullConstraint()) return 0;
								
				if(attrValuePair.getConstraintType() != 3) {
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						continue;
					}
					
					if(seenAny) {
						seenMany =  true;
					} else {
						//we know we've seen this attribute type, because it matches attributeAssetTypeName.
						seenAny = true;
					}
					
					String attributeID = ac.getAttributeID();
					IAttributeData attrInst = attrManager.getFastData(attributeID);
					
					if (attrInst == null) {
						getICS().SetErrno(gtrErrors.attributeError);
						//couldn't find attribute  constraint attr:x because it is unknown or prohibited
						FTValList tcl = new FTValList();
						tcl.setValString("attrid", getAttributeName(attributeID));
						throw new AssetException(XcelErrorCode.translate(getICS(), tcl, "FlexAssetUnknownAttribute"), false);
					}
					
					if(attrInst.getStorageMethod() != 0) {
						seenJoin = true;
					}
					
					continue;
				} else {
					ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
					
					if(hasNonAttributeConstraints(nestedConstraint)) {
						//Don't know how to process for other reasons.
						continue;
					}
					int rval = classifyQuery(nestedConstraint);
					
					if(rval == 0) {
						return rval;
					} else if(rval == 2) {
						if(seenAny) {
							seenMany = true;
						} else {
							seenAny = true;
						}
					} else if(rval == 3) {
						if(seenAny) {
							seenMany = true;
						} else {
							seenAny = true;
						}
						seenJoin = true;
					}
				}
			}
			
			if(!seenAny) {
				return 1;
			} else if(seenMany) {
				return 2;
			} else if(seenJoin) {
				return 3;
			} else {
				return 2;
			}
		}
	}
	
    /**
     * Creates a simple query to find all assets matching the search state which are marked
     * as having valid information.
     * @param ss The search state.
     * @param tid The table id for which the field 'owner_column' is defined.
     * @param owner_column The column in table tid by which to join.
     * @param isLegal The column name within tid indicating whether or not a join should be performed. 
     * @return CompositeString An SQL statement which finds all assets matching the search state.
     */
    private CompositeString generateValidSimpleCriteria(ISearchState ss, TableID tid, String owner_column, String isLegal) throws AssetException {
		CompositeStringBuffer sb = new CompositeStringBuffer();
		
		sb.append(tid.getIdentifier());
		sb.append(".");
		sb.append(isLegal);
		
		sb.append(" IS NULL");
		sb.append(" AND ");
		
		if(queryStyle == 2 && evaluateUseSets(ss)) {
			sb.append(tid.getIdentifier());
			sb.append(".");
			sb.append(owner_column);
			sb.append(" IN (");
			sb.append(generateSetCriteria(ss));
			sb.append(")");
		} else {
			sb.append("(");
			sb.append(generateSimpleCriteria(ss, tid, owner_column));
			sb.append(")");
		}
				
		return new CompositeString(sb);
	}
    /**
     * Creates a simple query to find all assets matching the search state.
     * This procedure does not take into account
     * anything regarding whether or not an asset has been marked having valid information or not.  
     * Valid information should be either included manually, or added on to the query prior to submission.
     *
     * @param ss The search state.
     * @param tid The table id for which the field 'owner_column' is defined.
     * @param owner_column The column in table tid by which to join.
     * @return CompositeString An SQL statement which finds all assets matching the search state.
     */
    private CompositeString generateSimpleCriteria(ISearchState ss, TableID tid, String owner_column) throws AssetException {
		if(ss.getType() == 0) {	
			IConstraintIterator itr =  ss.getConstraints();
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
					//other constraint types ok, as long as they still fall IN the state.
					continue;
				}
				
								
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if (attrValuePair.getConstraintType() != 3) {
					CompositeString constraintExpr = writeConstraint(tid, attrValuePair, owner_column);
					return new CompositeString(new CompositeStringBuffer().append("(").append(constraintExpr).append(")"));
				}
				
				//cascade to nested criteria.
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				int rval = classifyQuery(nestedConstraint);
				if (rval != 0) {
					return generateSimpleCriteria(nestedConstraint, tid, owner_column);
				}
			}
			
			
			return null;
		} else {
			IConstraintIterator itr =  ss.getConstraints();
			
			CompositeStringBuffer sb = new CompositeStringBuffer();
			boolean hasTerms = false;
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
				
												
				if (attrValuePair.getConstraintType() != 3) {
				
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						continue;
					}
										
					IAttributeData attrInst = attrManager.getFastData(ac.getAttributeID());
					CompositeString constraintExpr;
					if(attrInst != null && attrInst.getStorageMethod() != 0) {
						JoinQuery ejq = new JoinQuery(tid, queryStyle, queryFull);
						addExternalQuery(ejq, attrValuePair, attrInst);
						constraintExpr = ejq.getExistsQuery(new CompositeString(new CompositeStringBuffer().append(tid.getIdentifier())
												   .append(".").append(owner_column)),null, null);
					} else {
						constraintExpr =  writeConstraint(tid, attrValuePair, owner_column);
					}
					
					if(hasTerms) {
						sb.append(" OR (");
						sb.append(constraintExpr);
						sb.append(")");
					} else {
						hasTerms = true;
						sb.append("(");
						sb.append(constraintExpr);
						sb.append(")");
					}
					
					
					continue;
				}
				
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				CompositeString sq;
				
				
				int rval = classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					continue;
				} else if(rval == 2) {
					sq =  generateSimpleCriteria(nestedConstraint,tid,owner_column);
				} else {
					JoinQuery jq = new JoinQuery(tid, queryStyle, queryFull);
					generateJoinQuery(jq, nestedConstraint);
					sq =  jq.getExistsQuery(new CompositeString(new CompositeStringBuffer().append(tid.getIdentifier())
												   .append(".").append(owner_column)),null, null);
				}
				
				if(hasTerms) {
					sb.append(" OR (");
					sb.append(sq);
					sb.append(")");
				} else {
					hasTerms = true;
					sb.append("(");
					sb.append(sq);
					sb.append(")");
				}
				
			}
			
			return new CompositeString(sb);
		}
	}
	/**
	 * Follows the same path as the generateSimpleCriteria routine, and tells whether the search state
	 * can be written as a union of sets.
	 * @param ss the search state.
	 * @return boolean If the search state can be expressed through sets.
	 */
	private boolean evaluateUseSets(ISearchState ss) throws AssetException {
		if(ss.getType() == 0) {
			IConstraintIterator itr =  ss.getConstraints();
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
					//other constraint types ok, as long as they still fall IN the state.
				   					
					continue;
				}
				
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if(attrValuePair.getConstraintType() != 3) {
					return false;
				}
				
				//cascade to nested criteria.
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				
				int rval = classifyQuery(nestedConstraint);
				if(rval != 0) 
					return evaluateUseSets(nestedConstraint);
			}
			
			return false;
		}  else {
			IConstraintIterator itr =  ss.getConstraints();
			StringBuffer sb = new StringBuffer();
			
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
								
				if (attrValuePair.getConstraintType() != 3) {
					IAttrConstraint ac = (IAttrConstraint)attrValuePair;
					if (ac.getAttributeTypeName().compareTo(attributeAssetTypeName) != 0) {
						continue;
					}
					
					return false;
				}
				
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					continue;
				}
				
				int rval =  classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					continue;
				} else if(rval == 2) {
					if(!evaluateUseSets(nestedConstraint))
						return false;
				} else {
					continue;
				}
				
			}
			
			return true;
		}
	}
	/**
     * Creates a query to find all assets matching the search state.
     * @param ss The search state.
     * @return CompositeString An SQL statement which finds all assets matching the search state.
     */
    private CompositeString generateSetCriteria(ISearchState ss) throws AssetException {
		if(ss.getType() == 0) {
			IConstraintIterator itr =  ss.getConstraints();
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
				   &&constraintType != 0
				   &&constraintType != 2
				   && constraintType != 4) {
					//other constraint types ok, as long as they still fall IN the state.
					continue;
				}
				
								
				if(attrValuePair.isNullConstraint()) {
					continue;
				}
								
				if (attrValuePair.getConstraintType() != 3) {
					//shouldn't happen.
					return  null;
				}
				
				//cascade to nested criteria.
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				int rval = classifyQuery(nestedConstraint);
				if (rval != 0) {
					return generateSetCriteria(nestedConstraint);
				}
			}
			
			
			return null;
		} else {
			IConstraintIterator itr =  ss.getConstraints();
			
			CompositeStringBuffer sb = new CompositeStringBuffer();
			boolean hasTerms = false;
			for(itr.reset(); ;) {
				IConstraint attrValuePair = itr.getNext();
				if(attrValuePair == null) {
					break;
				}
				
				int constraintType = attrValuePair.getConstraintType();
				if(constraintType != 3
					   &&constraintType != 0
					   &&constraintType != 2
					   && constraintType != 4) {
					continue;
				}
				
				if(attrValuePair.makesEmptyResult()) {
					continue;
				}
				
												
				if (attrValuePair.getConstraintType() != 3) {
					//shouldn't happen.
					return null;
				}
				
				//nested search.
				ISearchState  nestedConstraint = ((INestedConstraint)attrValuePair).getSearchState();
				
				if(hasNonAttributeConstraints(nestedConstraint)) {
					//Don't know how to process for other reasons.
					continue;
				}
				
				CompositeString sq;
				
				
				int rval = classifyQuery(nestedConstraint);
				
				if(rval == 1) {
					continue;
				} else if(rval == 2) {
					sq =  generateSetCriteria(nestedConstraint);
				} else {
					JoinQuery jq = new JoinQuery(queryStyle, queryFull);
					generateJoinQuery(jq, nestedConstraint);
					sq =  jq.getJoinOutputQuery();
				}
				
				if(hasTerms) {
					sb.append(" UNION (");
					sb.append(sq);
					sb.append(")");
				} else {
					hasTerms = true;
					sb.append("(");
					sb.append(sq);
					sb.append(")");
				}
				
			}
			
			return new CompositeString(sb);
		}
	}

/*
 * This class represents an attribute value table and provides
 * searching and deletion of individual attribute values.
*/

    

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
             getICS().SetErrno(gtrErrors.attributeError);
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
        getICS().SetErrno(gtrErrors.attributeError);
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
      getICS().SetErrno(gtrErrors.attributeError);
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
      getICS().SetErrno(gtrErrors.illegalExternalOperation);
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

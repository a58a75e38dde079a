package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 *  Used to manage the multiple inheritenece of template assets.
 */
public class TemplateParents extends BaseTable {

  /** The SQL suffix of the table which holds the product group template associations */
  public final static String TmplInheritanceTableQualifier = "_TGroup";
  /** The SQL column name for the owner of the group template */
  public final static String TmplInheritanceOwnerid = "ownerid";
  /** The SQL column name for the group template */
  public final static String TmplInheritanceProductGroupTemplateid = "productgrouptemplateid";
  /** The SQL column name for the required flag */
  public final static String TmplInheritanceRequiredFlag = "requiredflag";
  /** The SQL column name for the multiple flag */
  public final static String TmplInheritanceMultipleFlag = "multipleflag";
  /** The SQL column name for the ordinal value */
  public final static String TmplInheritanceOrdinal = "ordinal";

  private String assetName;

  /** The database type of "Big Integer" */
  public final static String ctObjectType = "BIGINT";

  /** Convert a boolean value to SQL "T" */
  private String ToChar(boolean v) { return ((v) ? "T" : "F");	}
  /** Convert a SQL "T" to a boolean "true" */
  private boolean FromChar(String v)  { return ((v.compareTo("T") == 0) ? true : false); }

  /** Returns the numeric form of an asset ID for use in a SQL statement */
  private static String toAssetID(String id) throws AssetException {
	// Parsing and reprinting means only a plain long value reaches the SQL text; for example "
	// 0042 " becomes "42". Null, blank or non-numeric input falls through to the exception.
	if (id != null) {
		try {
			return Long.toString(Long.parseLong(id.trim()));
		} catch (NumberFormatException e) {
		}
	}
	throw new AssetException("Invalid asset id: " + id);
  }

  /** Returns the numeric form of a comma separated list of asset IDs */
  private static String toAssetIDList(String ids) throws AssetException {
	// A null list becomes one null part, which toAssetID rejects. The -1 limit keeps empty parts,
	// so "1,,2" or "1,2," also throw. "12, 7" becomes "12,7".
	String[] parts = (ids == null) ? new String[] { null } : ids.split(",", -1);
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < parts.length; i++) {
		if (i > 0)
			sb.append(COMMA);
		sb.append(toAssetID(parts[i]));
	}
	return sb.toString();
  }

  /** "T" */
  public final static String T = "T";
  /** "F" */
  public final static String F = "F";
 
  /** In SQL, the delete from command */
  public final static String DELETE_FROM_ = "DELETE FROM ";
  /** In SQL, the word where between spaces */
  public final static String _WHERE_ = " WHERE ";
  /** In SQL, the word and surrounded by spaces */
  public final static String _AND_ = " AND ";
  /** In SQL, equals sign (no trailing nor leading spaces) */
  public final static String EQUALS = "=";
  
  /** In SQL, the word " AS assetid," */
  public final static String _AS_QASSETIDQCOMMA =
	  " AS assetid,";
  /** In SQL, the word " AS assetid" */
  public final static String _AS_QASSETIDQ =
	  " AS assetid";
  /** In SQL, " AS required," */
  public final static String _AS_QREQUIREDQCOMMA =
  	  " AS required,";

  /** In SQL, the word "Select" with a space after the word */
  public final static String SELECT_ = "SELECT "; 
  /** In SQL, " AS assetid FROM" surrounded by spaces */
  public final static String _AS_QASSETIDQ_FROM_ =
	  " AS assetid FROM ";

  /** In SQL, "SELECT DISTINCT " surrounded by spaces */
  public final static String SELECT_DISTINCT_ =
	  "SELECT DISTINCT ";
  /** In SQL, the word comma */
  public final static String COMMA = ",";
  /** In SQL, " IN " and a left parenthesis */
  public final static String _IN_LP = " IN (";
  /** In SQL, the right parenthesis */
  public final static String RP = ")";
  /** In SQL, " FROM " with surrounding spaces */
  public final static String _FROM_ = " FROM ";
  /** In SQL, "FROM " with trailing space */
  public final static String FROM_ = "FROM ";
  
  /** In SQL, " AS multiple," */
  public final static String _AS_QMULTIPLEQCOMMA =
	  " AS multiple,";

  /** In SQL, " AS ordinal FROM " */
  public final static String _AS_QORDINALQ_FROM_ =
	  " AS ordinal FROM ";

  /** In SQL, " ORDER BY 4 ASC" */
  public final static String _ORDER_BY_4_ASC = 
	  " ORDER BY 4 ASC";

  protected final static String NAME = "name";
  protected final static String DESCRIPTION = "description";
  protected final static String ASSETID = "assetid";
  protected final static String REQUIRED = "required";
  protected final static String MULTIPLE = "multiple";
  protected final static String ORDINAL = "ordinal";


  /**
   *  Create a Template Parent object.
   *  @param ics ICS context
   *  @param assetName name of the asset type
   *  for which information is desired.
   */
  public TemplateParents(ICS ics, String assetName) {
	// The association table is named after the asset type, for example "Product" gives
	// "Product_TGroup".
	super(ics, assetName + TmplInheritanceTableQualifier);
    this.assetName = assetName;
  }

  /** Creates the tables, etc. necessary to support multiple inheritence.
   *  @exception AssetException thrown by a SQL problem
   *  The inheritence table has five columns:
   *  1. ownerid - the assetID of the owner of the parent
   *  2. productgrouptemplateid - the assetID of the associated parent
   *  3. requiredflag - "T" if there must be an association made against
   *     this parent, "F" if this parent is optional
   *  4. multipleflag - "T" if there can be more than one association made
   *     against this parent (from the same owner), "F" if there can only
   *     be a single association
   *  5. ordinal - used to impose an order on the parents of a single owner
   *  Also constructs an index on the ownerid column so to make it easy
   *  to find all the parents of an asset.
   */
  public void install(String aclList)
	  throws AssetException {

	  // The catalog manager creates the table. The column types below are read from the cc.*
	  // properties rather than written as literals.
	  FTValList args = new FTValList();
	  args.setValString("ftcmd", "createtable");
	  args.setValString("aclList", aclList);
	  args.setValString("tablename", getTableName());
	  args.setValString("systable", "obj");
	  args.setValString("uploadDir", "\\");

	  String nullValue = com.zalralix.gator.util.Properties.getRequiredProperty(getICS(),"cc.null");
	  String charValue = com.zalralix.gator.util.Properties.getRequiredProperty(getICS(),"cc.char");
	  String intValue = com.zalralix.gator.util.Properties.getRequiredProperty(getICS(),"cc.integer");
	  com.zalralix.gator.util.Properties.getRequiredProperty(getICS(),"cc.primary");
	  
	  args.setValString("colname0", TmplInheritanceProductGroupTemplateid);
	  args.setValString("colvalue0", ctObjectType + " NOT NULL");
	  
	  args.setValString("colname1", TmplInheritanceRequiredFlag);
	  args.setValString("colvalue1", charValue + "(" + "1" +  ") NOT NULL");
	  
	  args.setValString("colname2", TmplInheritanceMultipleFlag);
	  args.setValString("colvalue2", charValue + "(" + "1" +  ") NOT NULL");

	  args.setValString("colname3", TmplInheritanceOwnerid);
	  args.setValString("colvalue3", ctObjectType + " NOT NULL");

	  args.setValString("colname4", TmplInheritanceOrdinal);
	  // Ordinal is the only column not declared NOT NULL.
	  args.setValString("colvalue4", intValue + " " + nullValue);

	  callCatalogManager(args);
	  
	  // Create an index on the ownerid to make finding parents easy.

	  executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " +
				 getTableName() + " (" + TmplInheritanceOwnerid + ")");

  }

  /** Drops information and structures built to support multiple
   *  inheritence.
   */
  public void deinstall()
  {
	  FTValList args = new FTValList();
	  args.setValString("ftcmd", "deletetable");
	  args.setValString("tablename", getTableName());
	  try {
		  callCatalogManager(args);
	  } catch (AssetException e) {
	  }
  }

  /** Finds all associations of a specific asset with a specific product
   *  group template type.
   *  @param templateAssetID asset ID of the asset
   *  @param groupType asset type which is being inherited
   *  (ie. the asset type of the group templates to search for).
   *  @return IList list of template instances of groupType
   *  @exception AssetException thrown by SQL problems
   */
  public IList getGroupInfo(String templateAssetID, String groupType)
	  throws AssetException {

	  // Selects the rows of assetType_TGroup owned by templateAssetID,
	  // joined with the groupType table on the group template id.

	  StringBuffer x = new StringBuffer(getTableName() + "." +
										TmplInheritanceOwnerid);
	  // "= NULL" never matches in SQL, so a null owner has to be tested with IS NULL.
	  if (templateAssetID == null) {
		  x.append(" IS NULL");
	  } else {
		  x.append(EQUALS + toAssetID(templateAssetID));
	  }

	  // Restricts the results to the groups referenced by this table.

	  x.append(_AND_ + getTableName() + "." + TmplInheritanceProductGroupTemplateid
				   + EQUALS + groupType + ".id");

	  // The query joins the groupType table with this table. groupType is used as a table name, so
	  // it must name an existing table.
	  SimpleQuery sq = new SimpleQuery(false,
									   groupType + COMMA + getTableName(),
									   x.toString());
	  sq.addColumn(NAME, groupType + "." + NAME);
	  sq.addColumn(DESCRIPTION,groupType + "." + DESCRIPTION);
	  sq.addColumn(ASSETID, groupType + ".id");

	  sq.addColumn(REQUIRED, getTableName() + "." + TmplInheritanceRequiredFlag);
	  sq.addColumn(MULTIPLE, getTableName() + "." + TmplInheritanceMultipleFlag);
	  sq.addColumn(ORDINAL, getTableName() + "." + TmplInheritanceOrdinal);
	  
	  // The result is cached under both table names the query reads.
	  ICacheKeys ck = QueryListFactory.makeCacheKey();
	  ck.addKey(groupType);
	  ck.addKey(getTableName());
	  IQueryList qc = QueryListFactory.makeQuery(getICS(), sq,
												"ORDER BY ordinal ASC",
												ck,
												getTableName());
	  IList rlist = qc.getResults();
	  return rlist;
  }

  /** Adds a single association between an asset and a product group.
   */
  public void addParent(String assetID, String parentID, boolean required, boolean multiple, int ordinal)
	throws AssetException {
	// Values go to addrow as given and are not passed through toAssetID. The flags are stored as
	// "T" or "F".
	FTValList args = new FTValList();
	args.setValString("ftcmd", "addrow");
	args.setValString("tablename", getTableName());
	args.setValString(TmplInheritanceOwnerid, assetID);
	args.setValString(TmplInheritanceProductGroupTemplateid, parentID);
	args.setValString(TmplInheritanceRequiredFlag, ToChar(required));
	args.setValString(TmplInheritanceMultipleFlag, ToChar(multiple));
	args.setValInt(TmplInheritanceOrdinal, ordinal);
	callCatalogManager(args);
  }

  /** Deletes a single association from an asset to a product group. */
  public void deleteParent(String assetID, String parentID) throws AssetException {
	// This removes every row for the owner and parent pair, including duplicates.
	executeSQL(DELETE_FROM_ + getTableName() + _WHERE_
			   + TmplInheritanceOwnerid + EQUALS + toAssetID(assetID) + _AND_
			   + TmplInheritanceProductGroupTemplateid + EQUALS + toAssetID(parentID));
  }

  /** Adds a list of assets to a FTValList.
   *  Assets are those that have parents of a particular type.
   *  ie. all assets with productgrouptemplateid = 1500
   *  @param assets list of assets to add to
   *  @param parentID assetID of parent of interest
   *  @exception AssetException thrown by SQL problems
   */
  public void addParentRefs(FTValList assets, String parentID)
	  throws AssetException {
	// DISTINCT lists an owner once even if it has several rows for this parent. The owner id
	// becomes the key and the asset type the value.
	IList x = querySQL(SELECT_DISTINCT_ + TmplInheritanceOwnerid +
					   _FROM_ + getTableName() + _WHERE_ +
					   TmplInheritanceProductGroupTemplateid + EQUALS + toAssetID(parentID));
	// With no matching rows, assets is left unchanged.
	if (x.hasData() == false)
		return;
	try
	{
		// Rows are numbered from 1, and the loop ends at the first row moveToRow cannot reach.
		for (int i = 0; x.moveToRow(3, i+1); i++) {
			String owner = x.getValue(TmplInheritanceOwnerid);
			assets.setValString(owner, assetName);
		}
	} catch (NoSuchFieldException e) {
		e.printStackTrace();
		// Errno -13050 is set before the exception is thrown.
		getICS().SetErrno(-13050);
		throw new AssetException(e.getMessage(), false);
	}
  }
  
  /** Adds a list of assets to a FTValList.
   *  Assets are those that have parents whose assetid is in a particular list.
   *  @param assets list of assets to add to
   *  @param parentIDList comma separated assetIDs of parents of interest
   *  @exception AssetException thrown by SQL problems
   */
  public void addParentRefsMultiple(FTValList assets, String parentIDList)
  	  throws AssetException {
  	// The list is normalised first, for example "5, 6" becomes "5,6". An empty or null list throws
  	// instead of producing "IN ()".
  	IList x = querySQL(SELECT_DISTINCT_ + TmplInheritanceOwnerid +
  					   _FROM_ + getTableName() + _WHERE_ +
  					   TmplInheritanceProductGroupTemplateid + _IN_LP + toAssetIDList(parentIDList) + RP);
  	if (x.hasData() == false)
  		return;
  	try
  	{
  		for (int i = 0; x.moveToRow(3, i+1); i++) {
  			String owner = x.getValue(TmplInheritanceOwnerid);
  			assets.setValString(owner, assetName);
  		}
  	} catch (NoSuchFieldException e) {
  		e.printStackTrace();
  		getICS().SetErrno(-13050);
		throw new AssetException(e.getMessage(), false);
  	}
  }

  
  /** Deletes all rows associated with one parent. */
  public void deleteParentRefs(String parentID) throws AssetException {
  	executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ +
			   TmplInheritanceProductGroupTemplateid + EQUALS + toAssetID(parentID));
  }

  /** Gets every parent of a particular asset.
   *  The result set has four columns:
   *  assetid - the assetID of the parent
   *  required - "T" if required, "F" if optional
   *  multiple - "T" if multiple association allowed, "F" if only one allowed
   *  ordinal - used to order the results of a particular asset's parents
   */
  public IList getAllParents(String assetID) throws AssetException {
	// ORDER BY 4 refers to the fourth selected column, which is ordinal.
	return querySQL(SELECT_ + TmplInheritanceProductGroupTemplateid + _AS_QASSETIDQ +
		COMMA + TmplInheritanceRequiredFlag + _AS_QREQUIREDQCOMMA +
		TmplInheritanceMultipleFlag + _AS_QMULTIPLEQCOMMA +
		TmplInheritanceOrdinal + _AS_QORDINALQ_FROM_ + getTableName() +
		_WHERE_ + TmplInheritanceOwnerid + EQUALS + toAssetID(assetID) +
		_ORDER_BY_4_ASC);
  }

  /** Deletes every parent association for a particular asset.
   *  @param assetID the assetID of the asset whose parents are desired
   *  @exception AssetException some sort of database problem
   */
  public void clearAllParents(String assetID) throws AssetException {
	executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ +
		TmplInheritanceOwnerid + EQUALS + toAssetID(assetID));
  }

  /** Gets every asset in the system flagged as a legal child of a group.
   *  @param groupAssetID the assetID of the group in question
   *  @exception AssetException thrown because of database problems
   */
  public IList getLegalChildren(String groupAssetID) throws AssetException {
	return querySQL(SELECT_ + TmplInheritanceOwnerid + _AS_QASSETIDQ_FROM_ +
		getTableName() + _WHERE_ + TmplInheritanceProductGroupTemplateid +
		EQUALS + toAssetID(groupAssetID));
  }
  
  /** Gets a QueryList of all groups that satisfy the query list
   *  parameter (myguys).
   *  In other words, finds all groups of the type specified in this
   *  TemplateParents object that are associated with the any assets
   *  found in myguys.
   *  @param myguys a QueryList of some asset type
   */
  public IQueryList getParents(IQueryList myguys) throws AssetException {
	// The owner filter is either a literal list of ids from the results or the query text of
	// myguys, selecting only its assetid column.
	StringBuffer sb;
	ICacheKeys ck;
	String x;
	IQuery q = myguys.getQuery();
	if (q == null) {
		sb = new StringBuffer();
		IList l = myguys.getResults();
		try
		{
			// Ids taken from the results are copied as read and not normalised.
			for (int i = 0; l.moveToRow(3, i+1); i++) {
				if (i != 0)
					sb.append(COMMA);
				sb.append(l.getValue(ASSETID));
			}
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
		// With no results the list holds only NULL, which matches no owner.
		x = (sb.length() > 0) ? sb.toString() : "NULL";
		ck = QueryListFactory.makeCacheKey();
	} else {
		// This table's key is added to a duplicate of myguys' cache keys.
		ICacheKeys cko = myguys.getCacheKeys();
		ck = cko.duplicate();
		String[] columns = new String[1];
		columns[0] = ASSETID;
		x = q.getQueryString(columns, null, null, false);
	}
	ck.addKey(getTableName());
	SimpleQuery sq = new SimpleQuery(true, getTableName(),
		TmplInheritanceOwnerid + " IN (" + x + ")");
    sq.addColumn(ASSETID, TmplInheritanceProductGroupTemplateid);
	IQueryList qc = QueryListFactory.makeQuery(getICS(), sq, ck, getTableName());
	return qc;
  }
  
  /**
   * Returns true only when the asset has exactly one parent row, that parent is the asset itself,
   * and its multiple flag is not "T".
   */
  public boolean isPathLike(String assetID, String groupType)
  	throws AssetException {
  	SimpleQuery sq = 
  		new SimpleQuery(false, getTableName(),
  						TmplInheritanceOwnerid + "=" + toAssetID(assetID));
  	sq.addColumn(TmplInheritanceMultipleFlag);
  	sq.addColumn(TmplInheritanceProductGroupTemplateid);
  	ICacheKeys ck = QueryListFactory.makeCacheKey();
  	ck.addKey(getTableName());
  	IQueryList qc = QueryListFactory.makeQuery(getICS(), sq, ck, getTableName());
  	IList l = qc.getResults();
  	try
  	{
  		if (l.hasData() == false)
  			return false;
  		if (l.numRows() > 1)
  			return false;
  		l.moveToRow(3, 1);
  		String tempAssetID = l.getValue(TmplInheritanceProductGroupTemplateid);
  		// The stored value is compared with assetID as given, so " 42" does not match 42 even
  		// though toAssetID accepts it.
  		if (tempAssetID.equals(assetID) == false)
  			return false;
  		String tempMulti = l.getValue(TmplInheritanceMultipleFlag);
  		if (tempMulti.equals(ToChar(true)))
  			return false;
  		            
  	} catch (NoSuchFieldException e) {
  		getICS().SetErrno(-13050);
		throw new AssetException(e.getMessage());
  	}
  	return true;
  }
  
  /** <CODE>getAllTypes</CODE> executes a query against the database
   *  in order to return assets of a set of assets which satisfy a
   *  query that is passed in as a list of parent groups. For 
   *  instance, if the parentList contains an asset with an assetID
   *  of 189, then a query against 
   *  products_Assets would return assets of Asset Type "products" 
   *  which are associated with the product group whose ASSETID is
   *  189.
   *  In addition to the parent list and cache keys, this method
   *  requires many of the other parameters which we be passed to
   *  QueryListFactory.makeQuery.
   *  @param parentList List of Asset Type assetID which are
   *  parents of the assets which we seek to discover.
   *  @param ck cache keys we wish associated with current results
   *  @param primaryTable primary table we wish to query from
   *  @param tableNames tables to be involved in the construction
   *  of the query
   *  @param returnColumnNames names of returned columns
   *  @param returnColumnSpecifiers SQL sumbols of returned columns
   *  @param whereConditions SQL-ish conditions of where clause
   *  @param joinColumnName column name for the various table joins
   *  @param addendum like the ORDER BY clause and the like
   *  @param partial determines query type performed
   *  @return the constructed QueryList.   
   */
  public IQueryList getAllTypes(IList parentList, ICacheKeys ck, 
  								String primaryTable, String tableNames, 
  								String[] returnColumnNames, String[] returnColumnSpecifiers, 
  								String whereConditions, String joinColumnName, 
  								String addendum, boolean partial)
  	throws AssetException {
  	// The map holds each normalised parent id and whether it appeared more than once. For example,
  	// 189, 189, 200 gives 189 -> true and 200 -> false.
  	Hashtable<String, Boolean> parentHash = new Hashtable<String, Boolean>();
  	try
  	{
  		if (parentList.hasData() == true) {
  			for (int i = 0; parentList.moveToRow(3, i+1); i++) {
  				String parentAssetID = toAssetID(parentList.getValue(ASSETID));
  				Boolean multi = (Boolean)parentHash.get(parentAssetID);
  				if (multi == null)
  					parentHash.put(parentAssetID, new Boolean(false));
  				else
  					parentHash.put(parentAssetID, new Boolean(true));
  			}
  		}
  	} catch (NoSuchFieldException e) {
  		getICS().SetErrno(-13050);
		throw new AssetException(e.getMessage());
  	}
    // Hashtable key order is unspecified. This only changes the nesting order of the AND-combined
    // EXISTS clauses.
    Enumeration parentKeys = parentHash.keys();
  	StringBuffer query = new StringBuffer();
  	StringBuffer constraint = new StringBuffer();
  	this.buildSubquery(parentKeys, parentHash, query,
  					   constraint, joinColumnName, 0, partial);
  	// whereConditions must be a complete condition, because the generated clauses are joined to it
  	// with AND.
  	SimpleQuery sq = new SimpleQuery(false,
  									 tableNames, 
									 whereConditions + _AND_ + query.toString());
	// returnColumnSpecifiers must be at least as long as returnColumnNames.
	for (int i = 0; i < returnColumnNames.length; i++)
		sq.addColumn(returnColumnNames[i], returnColumnSpecifiers[i]);
	// This adds a key to the caller's ck object.
	ck.addKey(this.getTableName());
	IQueryList qc = QueryListFactory.makeQuery(getICS(), sq, addendum, 
											  ck, primaryTable);
	return qc;
  }
  
  /** Recursively builds nested EXISTS clauses requiring an association
   *  with every parent in parentKeys (with the multiple flag set for
   *  parents listed more than once). Unless partial is set, the
   *  innermost clause also excludes assets that have a required parent
   *  outside of the given set.
   */
  private void buildSubquery(Enumeration parentKeys, Hashtable parentHash,
  							 StringBuffer query, StringBuffer constraint, 
  							 String joinColumn, int tcounter,
  							 boolean partial) {
	// Each parent adds one EXISTS level on its own alias t0, t1 and so on. constraint accumulates
	// and is repeated in full at every level, so each level ties its owner to the outer join
	// column. With parents 189 (listed twice) and 200, joinColumn p.id, and partial false, this
	// yields:
	if (parentKeys.hasMoreElements()) {
		// EXISTS(... t0 WHERE multipleflag='T' AND productgrouptemplateid=189 AND p.id=t0.ownerid
		// AND EXISTS(... t1 WHERE productgrouptemplateid=200 AND p.id=t0.ownerid AND
		// t0.ownerid=t1.ownerid AND NOT EXISTS(... t2 ...))).
		String parentID = (String)parentKeys.nextElement();
		boolean multiple = ((Boolean)parentHash.get(parentID)).booleanValue();
		String tableNumber = "t" + Integer.toString(tcounter++);
		if (constraint.length() > 0)
			constraint.append(" AND ");
		constraint.append(joinColumn);
		constraint.append(EQUALS);
		constraint.append(tableNumber);
		constraint.append(".");
		constraint.append(TmplInheritanceOwnerid);
		query.append("EXISTS(SELECT * FROM ");
		query.append(getTableName() + " " + tableNumber);
		query.append(_WHERE_);
		if (multiple) {
			query.append(TmplInheritanceMultipleFlag);
			query.append(EQUALS );
			query.append('\'');
			query.append(this.ToChar(multiple));
			query.append('\'');
			query.append(_AND_);
		}
		query.append(TmplInheritanceProductGroupTemplateid);
		query.append(EQUALS);
		// parentID is already normalised by toAssetID, so it is inserted unquoted.
		query.append(parentID);
		query.append(_AND_);
		query.append(constraint);
		query.append(_AND_);
		this.buildSubquery(parentKeys, parentHash, query, constraint,
						   tableNumber + "." + TmplInheritanceOwnerid,
						   tcounter, partial);
		query.append(")");
	} else {
		// The enclosing level ended with AND, so an always-true term closes it when no
		// required-parent check is wanted.
		if (partial)
			query.append("1>0");
			else {
				// This excludes owners that have a required parent outside the given set. tcounter
				// is the next unused alias number here.
				String tableNumber = "t" + Integer.toString(tcounter);
				if (constraint.length() > 0)
					constraint.append(" AND ");
				constraint.append(joinColumn);
				constraint.append(EQUALS);
				constraint.append(tableNumber);
				constraint.append(".");
				constraint.append(TmplInheritanceOwnerid);
				query.append("NOT EXISTS(SELECT * FROM ");
				query.append(getTableName() + " " + tableNumber);
				query.append(_WHERE_);
				query.append(TmplInheritanceRequiredFlag);
				query.append(EQUALS + '\'');
				query.append(this.ToChar(true));
				// The opening quote of 'T' is closed in both branches. The NOT IN list is left out
				// when there are no parents, because "NOT IN ()" is not valid SQL.
				if (parentHash.size() > 0) {
					query.append('\'');
					query.append(_AND_);
					query.append(TmplInheritanceProductGroupTemplateid);
					query.append(" NOT IN (");
					Enumeration e = parentHash.keys();
					boolean first = true;
					while (e.hasMoreElements()) {
						if (!first)
							query.append(",");
							else
								first = false;
						query.append((String)e.nextElement());
					}
					query.append(")");
				} else
				query.append('\'');
				query.append(_AND_);
				query.append(constraint);
				query.append(")");
			}
		}
	}
	/**
	 * The map values are the owner ids, and the map keys are not used. Deletes run in batches of
	 * 200, so 450 owners give batches of 200, 200 and 50. An empty map runs no statement.
	 */
	public void deleteOwners(Map ownerIDs) throws AssetException
	{
		StringBuffer ids = new StringBuffer();
		int i  = 0;
		for (Iterator ownerIterator = ownerIDs.values().iterator(); ownerIterator.hasNext();)
		{
			if (i == 200)
			{
				// Earlier batches are already executed if a later batch fails in toAssetIDList.
				executeDelete(ids.toString());
				i = 0;
				ids = new StringBuffer();
			}
			String id = (String) ownerIterator.next();
			if (i > 0)
				ids.append(",");
			ids.append(id);
			i++;
		}
		if (i > 0)
		{
			executeDelete(ids.toString());
		}
	}
	
	/**
	 * ids is a comma separated list, and every entry must parse as a long.
	 */
	protected void executeDelete(String ids) throws AssetException
	{
		executeSQL(DELETE_FROM_ + getTableName() +
				_WHERE_  + TmplInheritanceOwnerid +
				_IN_LP + toAssetIDList(ids) + RP);
	}
	
}

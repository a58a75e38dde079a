/*
 * Maintains one asset type's group table, where each row links a parent id to a child type and id
 * with a refcount, a primarycount and an optional filter id. addImmediateParent and
 * deleteImmediateParent run under a per-type write lock. They check for cycles and spread counts
 * from the parent's ancestors to the child and its children through crossLink, crossUnlink,
 * addLink and removeLink. They then adjust the primary count of the direct row. Read methods take
 * the same lock in read mode and query either direct links (primarycount above zero) or every
 * stored row, batching long id lists. The search methods combine nested, has-ancestor and
 * has-descendant constraints into intersections or unions of queries.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.cs.core.db.PreparedStmt;
import com.fatwire.cs.core.db.StatementParam;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.common.NestedSubQuery;
import com.zalralix.basic.common.UnionQuery;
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
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.IHasAncestorConstraint;
import com.zalralix.gator.interfaces.IHasDescendantConstraint;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// : GroupMgr class, which manages data in Group Tables
public class GroupMgr
	extends BaseTable
{
	// : GroupTable assets fields
	// : 0-Implied id as holder for two indices
	// : 1-ChildType
	// : 2-ChildID
	// : 3-ParentID
	// : 4-RefCount
	// : 5-Primary Count
	// : 6-FilterID (returned as "derived")

	private String groupAssetName;

	/**
	 * The lock manager and lockName guard every table read and write in this class. The name
	 * depends only on the asset type, so all GroupMgr objects built for one type use the same
	 * named read/write lock.
	 */
	private ILockManager lockManager;
	private String lockName;

	/**
	 * Appended to the asset type name to form the table name, so type "Article" uses the table
	 * "Article_Group".
	 */
	public static final String GroupTableQualifier = "_Group";

	/**
	 * Column names of the group table. install creates these columns and every query refers to
	 * them through these constants (or their short aliases below), so renaming one changes both
	 * the schema and the SQL.
	 */
	public static final String GroupParentID = "parentid";
	public static final String GroupChildType = "childtype";
	public static final String GroupChildID = "childid";
	public static final String GroupCount = "refcount";
	public static final String GroupPrimaryCount = "primarycount";
	public static final String GroupFilter = "filterid";

	/** Maximum number of assetIDs to build into one IN() list. */
	public static final int MAX_LIST = 200; 
	
	/** Short name for "childtype" CC column. */
	public static final String CHILDTYPE = "childtype"; 
	
	/** Short name for "childid" CC column. */
	public static final String CHILDID = "childid"; 
	
	/** "SELECT * FROM " -- Used in building SQL strings. */
	public static final String SELECT_STAR_FROM_ =
		"SELECT * FROM ";
	
	/** This is the SQL string representation for CC's type BIGINT. */
	public final static String ctObjectType = "BIGINT";
	
	/** Static singleton is used to prevent one-space string typos. */
	public static final String SPACE = " ";
	
	public static final String RP_T2 = ") t2";
	public static final String SELECT_ = "SELECT ";
	public static final String FROM_ = "FROM ";
	public static final String T1DOT = "t1.";
	public static final String YYDOT = "yy.";
	public static final String YYDOICSONFIDENCE = "yy.confidence";
	public static final String FROM_LPSELECT_T1DOT =
		"FROM (SELECT t1.";
	public static final String SELECT_DISTINCT_ =
		"SELECT DISTINCT ";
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

	public static final String _AS_QASSETTYPEQCOMMA =
		" AS assettype,";
	
	public static final String SELECT_DISTINCT_G1DOT =
		"SELECT DISTINCT g1.";
	
	public static final String SELECT_G1DOT =
		"SELECT g1.";
	
	public static final String _AS_QASSETTYPEQCOMMAG1DOT =
		" AS assettype,g1.";

	public static final String _G1COMMA = " g1,";
	public static final String _G2_WHERE_G2DOT = " g2 WHERE g2.";
	public static final String EQUALSG1DOT = "=g1.";
	public static final String _AND_LPG2DOT = " AND (g2.";
	
	public static final String _OR_G2DOT = " OR g2.";
	public static final String EQUALSZERORP_AND_G1DOT = "=0) AND g1.";
	
	public static final String ASSETID = "assetid";
	public static final String ASSETTYPE = "assettype";
	public static final String LTGT = "<>";
	public static final String _NOT_IN_LPSELECT_ = " NOT IN (SELECT ";
	public static final String RP_AND_ = ") AND ";
	public static final String _LTGT_ = " <> ";
	public static final String SELECT_R1DOT = "SELECT r1.";
	public static final String _AND_G1DOT = " AND g1.";
	public static final String _AND_R1DOT = " AND r1.";
	public static final String _R1COMMA = " r1,";
	public static final String _R2_WHERE_R2DOT = " r2 WHERE r2.";
	public static final String EQUALSR1DOT = "=r1.";
	public static final String _AND_LPR2DOT = " AND (r2.";
	public static final String _OR_R2DOT = " OR r2.";
	public static final String EQUALSZERORP_AND_R1DOT = "=0) AND r1.";
	/**
	 * Always-false condition that buildListWhereClause emits for an empty id list, so the query
	 * returns no rows instead of containing an empty "IN ()".
	 */
	public static final String ONELTZERO = "1<0";
	public static final String LP = "(";

	public static final String _OR_ = " OR ";
	private static final String _IS_NULL = " IS NULL";
		
	private static final String SELECT_COUNTLP = "SELECT COUNT(";
	private static final String SELECT_COUNTLPDISTINCT_ =
		"SELECT COUNT(DISTINCT ";
	private static final String RP_FROM_ = ") FROM ";
	/**
	 * Count queries name their single column countvar, e.g. "SELECT COUNT(DISTINCT childid) AS
	 * countvar FROM ...".
	 */
	private static final String RP_AS_DUMMY_FROM_ = ") AS countvar FROM ";
	private static final String SELECT_COUNTLPG1DOT =
		"SELECT COUNT(g1.";
	private static final String SELECT_COUNTLPDISTINCT_G1DOT =
		"SELECT COUNT(DISTINCT g1.";
	private static final String DOT = ".";
	private static final String _LIKE_ = " LIKE ";
	/**
	 * Used as the criteria clause when no name filter is given, so the root-asset SQL gains
	 * nothing.
	 */
	private static final String EMPTY = "";
	private static final String SELECT_COUNTLPR1DOT =
		"SELECT COUNT(r1.";
	private static final String _AS_QPARENTIDQ_FROM_ =
		" AS parentid FROM ";
	private static final String PARENTID = "parentid";
	private static final String _AS_QASSETIDQCOMMA =
		" AS assetid,";
	private static final String _AS_QDERIVEDQ_FROM_ =
		" AS derived FROM ";
	private static final String _IN_ = " IN ";
	private static final String GTZERO = ">0";
	private static final String MAXLP = "MAX(";
	/**
	 * Prefix of the table aliases jN built in the leaf-child, ancestor and site searches, where N
	 * is appended as a CompositeString reference.
	 */
	private static final String J = "j";
	private static final String DERIVED = "derived";
	public static final String RP = ")";
	
	/** " IN (" -- Used in building SQL clauses. */
	public static final String _IN_LP = " IN (";

	/** 
	 * Constant string 'confidence'.
	 * Short form is used to slightly abbreviate generated SQL strings. 
	 */
	public static final String CONFIDENCE = "confidence"; 

	/** "SELECT DISTINCT t1." -- Used in building SQL strings. */
	public static final String SELECT_DISTINCT_T1DOT = "SELECT DISTINCT t1.";
	
	/** " t1,(" -- Used in building SQL strings. */
	public static final String _T1COMMALP = " t1,(";

	/** ") t2 WHERE t1." -- Used in building SQL strings. */
	public static final String RP_T2_WHERE_T1DOT = ") t2 WHERE t1.";

	/** "=t2.assetid AND " -- Used in building SQL strings. */
	public static final String EQUALST2DOTASSETID_AND_ = "=t2.assetid AND ";

	/** "SELECT t1." -- Used in building SQL strings. */
	public static final String SELECT_T1DOT = "SELECT t1.";

	/** ",MAX(t2.confidence) AS confidence FROM " -- Used in building SQL strings. */
	public static final String COMMAMAXCONFIDENCE_AS_CONFIDENCE_FROM_ = 
		",MAX(t2.confidence) AS confidence FROM ";
	
	/**
	 * " AS assetid,yy.confidence FROM (SELECT t1." -- Used in building SQL strings.
	 */
	public static final String _AS_ASSETIDCOMMAYYDOICSONFIDENCE_FROM_LPSELECT_T1DOT =
		" AS assetid,yy.confidence FROM (SELECT t1.";

	/** " GROUP BY t1." -- Used in building SQL strings. */
	public static final String _GROUP_BY_T1DOT = " GROUP BY t1.";

	/** ") yy" -- Used in building SQL strings. */
	public static final String RP_YY = ") yy";

	/** "SELECT yy." -- Used in building SQL strings. */
	public static final String SELECT_YYDOT = "SELECT yy.";

	/** Used for building SQL strings. */
	protected static final String _ORDER_BY_1_ASC = " ORDER BY 1 ASC";

	/**
	 * Prepared SQL for getAncestors: parentid and refcount of every row whose childid equals the
	 * bound id, whatever its filter or primary count.
	 */
	private String ancestorsSQL;
	/**
	 * Prepared SQL for getChildren: childtype, childid and refcount of every row whose parentid
	 * equals the bound id.
	 */
	private String childrenSQL;

	// Constraint types handled by the has-ancestor / has-descendant searches
	protected static final int[] hasAncestorTypes = {5};
	protected static final int[] hasDescendantTypes = {6};
	/**
	 * Types accepted inside a nested constraint by the mixed search: 3 (nested), 5 (has ancestor)
	 * and 6 (has descendant). hasUnhandledTypes flags a state holding any other type, and
	 * calculateAssetQuery then skips that nested constraint.
	 */
	protected static final int[] allTypes = {3, 5, 6};
	/**
	 * Types 3 and 6 only; getMatchingHasDescendantList recurses only into nested states limited to
	 * these.
	 */
	protected static final int[] allHasDescendantTypes = {3, 6};
	/**
	 * Types 3 and 5 only; this is the has-ancestor counterpart of the list above.
	 */
	protected static final int[] allHasAncestorTypes = {3, 5};

	/**
	 * Public constructor.
	 * @param ics CS execution context.
	 * @param assetTypeName The name of the content type managed by this GroupMgr.
	 * @throws AssetException
	 */
	public GroupMgr(ICS ics, String assetTypeName) throws AssetException {
		// The table name is the asset type plus "_Group". groupAssetName keeps the bare type,
		// which later marks group-typed children and is compared with has-ancestor constraints.
		super(ics, assetTypeName + GroupTableQualifier);

		groupAssetName = assetTypeName;
		lockManager = LockManagerFactory.make(ics);
		lockName = "GroupLock_" + assetTypeName;
		
		// Both statements take the id as their only bound parameter. getAncestors and getChildren
		// set it as a long, so a non-numeric id fails in Long.parseLong before any SQL runs.
		ancestorsSQL = "SELECT " + GroupParentID + "," + GroupCount + " FROM " + getTableName() 
				+ " WHERE " + GroupChildID  + "=" + "?";
		
		childrenSQL = "SELECT " + GroupChildType + "," + GroupChildID + "," + GroupCount + " FROM " + getTableName()
				+ " WHERE " + GroupParentID + "=" + "?";
	}

	/**
	 * Creates the group table and its indexes.
	 * @param aclList Comma-separated list of role names to which the Group
	 * table will be associated.
	 * @throws AssetException
	 */
	public void install(String aclList) throws AssetException {
		// Builds one createtable command for the catalog manager. The colnameN and colvalueN pairs
		// are numbered from 0, and each value is database type text taken from required
		// properties.
		FTValList theTableList = new FTValList();
		theTableList.setValString("ftcmd", "createtable");
		theTableList.setValString("aclList", aclList);
		theTableList.setValString("systable", "obj");
		theTableList.setValString("tablename", getTableName());
		theTableList.setValString("uploadDir", "\\");

		// : Set Up Datatypes which may vary from DB to DB
		String cc_null = Properties.getRequiredProperty(getICS(), "cc.null");
		// value not used; the property is still required
		Properties.getRequiredProperty(getICS(), "cc.char");
		String cc_varchar = Properties.getRequiredProperty(getICS(), "cc.varchar");
		String cc_integer = Properties.getRequiredProperty(getICS(), "cc.integer");
		// value not used; the property is still required
		Properties.getRequiredProperty(getICS(), "cc.primary");

		// : Set Up the Column descriptions
		theTableList.setValString("colname0", GroupChildType);
		// childtype holds up to 32 characters of type name. The id columns use BIGINT directly,
		// and the two counts use the configured integer type.
		theTableList.setValString("colvalue0", cc_varchar
				+ "(32) " + cc_null);

		theTableList.setValString("colname1", GroupChildID);
		theTableList.setValString("colvalue1", ctObjectType + SPACE + cc_null);

		theTableList.setValString("colname2", GroupParentID);
		theTableList.setValString("colvalue2", ctObjectType + SPACE + cc_null);

		theTableList.setValString("colname3", GroupCount);
		theTableList.setValString("colvalue3", cc_integer
				+ SPACE + cc_null);

		theTableList.setValString("colname4", GroupPrimaryCount);
		theTableList.setValString("colvalue4", cc_integer
				+ SPACE + cc_null);

		// filterID
		theTableList.setValString("colname5", GroupFilter);
		theTableList.setValString("colvalue5", ctObjectType + SPACE + cc_null);

		// The indexes can only be created once the table exists, so they follow the catalog call.
		// Each index name gets a number from getICS().genID.
		callCatalogManager(theTableList);

		// The four indexes match the lookups below. childid alone serves ancestor and parent
		// queries, and parentid alone serves children queries. parentid with childid serves the
		// row lookups in addLink, removeLink and changeLinkStatus. childtype with childid serves
		// the type-qualified parent queries.
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + GroupChildID + ")");

		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + GroupParentID + ")");

		executeSQL("CREATE INDEX FW_" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + GroupParentID + "," + GroupChildID
				+ ")");
		executeSQL("CREATE INDEX FW_" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + GroupChildType + "," + GroupChildID
				+ ")");

	}

	/**
	 * deinstall() -
	 * Table Destruction
	 */

	public void deinstall() {
		// Drops the table through a deletetable command to the catalog manager. A failure is
		// swallowed, so this method never throws AssetException.
		FTValList theTableList = new FTValList();
		theTableList.setValString("ftcmd", "deletetable");
		theTableList.setValString("tablename", getTableName());
		try {
			callCatalogManager(theTableList);
		} catch (AssetException ae) {
			// : ignore error - table might not be there yet
		}
	}

	/**
	 * Fetches the direct parents of many children of one type. Ids are sent in IN lists of at most
	 * MAX_LIST, and each batch's rows are added to the AssetRList keyed by the childid column.
	 * With 450 ids the batches hold 200, 200 and 50.
	 */
	public AssetRList getImmediateParentsByFilterMultipleAssets(
			String assetType, String[] assetIDs) throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			AssetRList rval = new AssetRList();
			StringBuffer sb = new StringBuffer();
			int currcount = 0;
			for (int i = 0; i < assetIDs.length; ) {
				// A full batch is sent only when another id is about to be added, so no batch is
				// sent empty; the last partial batch is sent after the loop.
				if (currcount == MAX_LIST) {
					rval.addList(getImmediateParentsByFilterList(assetType,
							sb.toString()), CHILDID);
					currcount = 0;
					sb = new StringBuffer();
				}
				if (currcount > 0)
					sb.append(COMMA);
				sb.append(assetIDs[i++]);
				currcount++;
			}
			// This also covers lists shorter than MAX_LIST. An empty array makes no query and
			// returns an empty AssetRList.
			if (currcount > 0) {
				rval.addList(getImmediateParentsByFilterList(assetType, sb
						.toString()), CHILDID);
			}

			return rval;

		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		} finally {
			// The read lock is released in finally, so a failed query or a missing field still
			// frees it.
			lockManager.leaveReadLock(lockName);
		}

	}

	/**
	 * Returns childid, parentid as assetid and filterid as derived, for direct links only
	 * (primarycount above zero). assetIDList is a comma-separated list of numbers that
	 * toSQLNumberList parses and rewrites.
	 */
	protected IListBasic getImmediateParentsByFilterList(String assetType,
			String assetIDList) throws AssetException {

		return querySQL(SELECT_ + CHILDID + COMMA
				+ PARENTID + _AS_QASSETIDQCOMMA
				+ GroupFilter + _AS_QDERIVEDQ_FROM_
				+ getTableName() + _WHERE_ + CHILDTYPE
				+ EQUALS + quoteSQLString(assetType) + _AND_
				+ CHILDID + _IN_LP + toSQLNumberList(assetIDList) + RP
				+ _AND_ + GroupPrimaryCount + GT0);

	}

	/**
	 * Returns the direct parents of one child of the given type, with each link's filter id as
	 * derived. A child linked to the same parent under two filters yields two rows.
	 */
	public IList getImmediateParentsByFilter(String assetType, String assetID)
			throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			return querySQL(SELECT_ + PARENTID
					+ _AS_QASSETIDQCOMMA
					+ GroupFilter + _AS_QDERIVEDQ_FROM_
					+ getTableName() + _WHERE_ + CHILDTYPE
					+ EQUALS + quoteSQLString(assetType) + _AND_
					+ CHILDID + EQUALS + toSQLNumber(assetID)
					+ _AND_ + GroupPrimaryCount + GT0);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	/**
	 * The same direct-link lookup without the filter column; DISTINCT folds a parent linked under
	 * several filters into one row.
	 */
	public IList getImmediateParents(String assetType, String assetID)
			throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			return querySQL(SELECT_DISTINCT_ + PARENTID
					+ _AS_QASSETIDQ_FROM_
					+ getTableName() + _WHERE_ + CHILDTYPE
					+ EQUALS + quoteSQLString(assetType) + _AND_
					+ CHILDID + EQUALS + toSQLNumber(assetID)
					+ _AND_ + GroupPrimaryCount + GT0);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}
	

	/**
	 * Adds linkCount to the parent-to-child row. Then, for each stored child of the child (columns
	 * childtype, childid, refcount), it adds that refcount times linkCount to an unfiltered
	 * parent-to-grandchild row. Example: linking with count 2, where the child holds grandchild Y
	 * with refcount 3, adds 2 to parent-to-child and 6 to parent-to-Y.
	 */
	private void crossLink(String filterID, String parentAssetID,
			String childAssetType, String childAssetID, IList otherChildren,
			int linkCount) throws NoSuchFieldException, NumberFormatException,
			AssetException {
		addLink(filterID, parentAssetID, childAssetType, childAssetID,
				linkCount);

		// foreach otherChild -- cross link + linkCount
		for (int i = 0; null != otherChildren && otherChildren.moveToRow(3, i + 1); i++) {
			String aType = otherChildren.getValue(CHILDTYPE);
			String aID = otherChildren.getValue(CHILDID);
			int otherChildCount = Integer.parseInt(otherChildren
					.getValue(GroupCount));
			addLink(null, parentAssetID, aType, aID, otherChildCount
					* linkCount);
		}
	}
	/**
	 * Mirror of crossLink. It subtracts linkCount from the parent-to-child row, and linkCount
	 * times each grandchild's refcount from the unfiltered parent-to-grandchild rows.
	 * otherChildren must be a list here; deleteImmediateParent always passes a queried one.
	 */
	private void crossUnlink(String filterID, String parentAssetID,
			String childAssetID, IList otherChildren, int linkCount)
			throws NoSuchFieldException, NumberFormatException, AssetException {
		removeLink(filterID, parentAssetID, childAssetID, linkCount);

		// foreach otherChild -- cross link - linkCount
		for (int i = 0; otherChildren.moveToRow(3, i + 1); i++) {
			String aID = otherChildren.getValue(CHILDID);
			int removeLinkCount = Integer.parseInt(otherChildren
					.getValue(GroupCount));
			removeLink(null, parentAssetID, aID, linkCount * removeLinkCount);
		}
	}

	/**
	 * Builds "type:name" for the circular-reference error text by listing the asset with that id.
	 * It falls back to "type:id" when no row comes back or the name column is missing.
	 */
	protected String getAttributeName(String assettype, String attrid) {
		// used for getting errortext
		FTValList query = new FTValList();
		query.setValString("id", attrid);

		// The caller has already set the circular-structure error number. It is saved and restored
		// around Asset.List, so the lookup does not replace it.
		int errcode = getICS().GetErrno();

		IList data = Asset.List(getICS(), query, null, assettype);

		if (data.hasData()) {
			try {
				String rval = data.getValue("name");
				getICS().SetErrno(errcode);
				return assettype + ":" + rval;
			} catch (NoSuchFieldException e) {
				// fall back to the id
			}
		}
		getICS().SetErrno(errcode);

		return (assettype + ":" + attrid);
	}
	/**
	 * Normalises a numeric id by parsing it as a long and formatting it again, so " 0042 " becomes
	 * "42". Anything else throws NumberFormatException, so only a plain number reaches the SQL
	 * text.
	 */
	private static String toSQLNumber(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	/**
	 * Applies toSQLNumber to each comma-separated element, so "7, 08,9" becomes "7,8,9". A blank
	 * element such as the middle one in "1,,2" throws NumberFormatException.
	 */
	private static String toSQLNumberList(String list) {
		String[] ids = list.split(COMMA);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0)
				sb.append(COMMA);
			sb.append(toSQLNumber(ids[i]));
		}
		return sb.toString();
	}

	/**
	 * crossLink stores a row from each ancestor to each descendant, so the rows returned for an id
	 * cover its ancestors at every depth, each with its refcount.
	 */
	private IList getAncestors(String parentAssetId) {
		// The table list and the setElement call describe the single bound column. The id is bound
		// as a long rather than concatenated into the SQL.
		PreparedStmt stmt = new PreparedStmt(ancestorsSQL, Collections.singletonList(this.getTableName()));
		stmt.setElement(0, getTableName(), GroupChildID);
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(parentAssetId));
		return getICS().SQL(stmt, param, true);	// cscachable
	}
	
	/**
	 * Like getAncestors, but binds the id against parentid. It returns the asset's stored children
	 * at every depth, with their types and refcounts.
	 */
	private IList getChildren(String assetId) {
		PreparedStmt stmt = new PreparedStmt(childrenSQL, Collections.singletonList(this.getTableName()));
		stmt.setElement(0, getTableName(), GroupParentID);
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(assetId));
		return getICS().SQL(stmt, param, true);	// cscachable
	}
	
	/**
	 * Links assetID under parentAssetID. It first reads the parent's stored ancestors and, for an
	 * existing asset under a flex parent, the asset's stored children; an id shared by the two
	 * sets aborts with FlexAssetCircularReference before any write. Each ancestor then gets links
	 * to the asset and its children, scaled by the ancestor's refcount. The parent gets them with
	 * count 1, and last the direct row's primary count goes up.
	 */
	public void addImmediateParent(String filterID, String assetType,
			String assetID, String parentAssetID, boolean newAsset,
                            boolean flexParent) throws AssetException {
		lockManager.enterWriteLock(lockName);
		try {
			IList ancestors = getAncestors(parentAssetID);
			IList children = null;
			// For a new asset or a non-flex parent, children stays null, so only the asset itself
			// is checked and linked.
			if (!newAsset && flexParent)
				children = getChildren(assetID);
			try {
				Hashtable ancHash = new Hashtable();
				int i;
				for (i = 0; ancestors.moveToRow(3, i+1); i++) {
					String ancID = ancestors.getValue(PARENTID);
					ancHash.put(ancID, groupAssetName);
				}
				// The parent and the asset join their own sets, so linking an asset to itself, or
				// under one of its own descendants, is caught too. For example, adding X under P
				// where X is already an ancestor of P puts X in both sets.
				ancHash.put(parentAssetID, groupAssetName);
				Hashtable childHash = new Hashtable();
				for (i = 0; null != children && children.moveToRow(3,i+1); i++) {
					String childID = children.getValue(CHILDID);
					String childType = children.getValue(CHILDTYPE);
					childHash.put(childID, childType);
				}
				childHash.put(assetID, assetType);

				// Any ancestor id that also appears among the asset and its children means the new
				// link would close a cycle. The error names that id with the child type recorded
				// for it.
				Enumeration keys = ancHash.keys();
				while(keys.hasMoreElements()) {
					String ancID = (String)keys.nextElement();
					String childType = (String)childHash.get(ancID);
					if (childType != null) {
						getICS().SetErrno(gtrErrors.circularParentStructure);
						FTValList list0 = new FTValList();
						list0.setValString("attrid", getAttributeName(childType, ancID));
						throw new AssetException(XcelErrorCode.translate(
								getICS(), list0, "FlexAssetCircularReference"), false);
					}
				}
				// Repeats the overlap test from the children's side, naming the id with the group
				// type.
				keys = childHash.keys();
				while(keys.hasMoreElements()) {
					String childID = (String)keys.nextElement();
					String ancType = (String)ancHash.get(childID);
					if (ancType != null) {
						getICS().SetErrno(gtrErrors.circularParentStructure);
						FTValList list0 = new FTValList();
						list0.setValString("attrid", getAttributeName(ancType, childID));
						throw new AssetException(XcelErrorCode.translate(
								getICS(), list0, "FlexAssetCircularReference"), false);
					}
				}
				// Each ancestor row passes its refcount as the multiplier, so an ancestor that
				// reaches the parent by two paths adds 2 to the ancestor-to-asset row. These links
				// carry no filter.
				for (i = 0; ancestors.moveToRow(3, i + 1); i++) {
					crossLink(null, ancestors.getValue(PARENTID), assetType,
							assetID, children, Integer.parseInt(ancestors
								.getValue(GroupCount)));
				}
				// The direct link is the only one written with filterID. A filtered direct row and
				// an unfiltered derived row for the same pair can therefore exist as separate
				// rows.
				crossLink(filterID, parentAssetID, assetType, assetID,
							children, 1);
			} catch (NumberFormatException e) {
				getICS().SetErrno(-13050);
				throw new AssetException("Bad number: " + e.getMessage());
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(-13050);
				throw new AssetException("Missing field: " + e.getMessage());
			}
			// Runs after crossLink, which has just ensured the direct row exists, so the increment
			// finds it. The raised primary count is what makes the row show up in the
			// primarycount>0 queries.
			changeLinkStatus(filterID, parentAssetID, assetID, true);
		} finally {
			lockManager.leaveWriteLock(lockName);
		}
	}
	
	/**
	 * Finds the row for parent, child and filter (IS NULL when filterID is null) and adds or
	 * subtracts one from its primarycount. A missing row is only logged, so undoing a link whose
	 * row is already gone does not fail.
	 */
	private void changeLinkStatus(String filterID, String parentAssetID,
			String assetID, boolean realLink) throws AssetException {
		IList rowList = querySQL(SELECT_ + "id" + COMMA
				+ GroupPrimaryCount + _FROM_
				+ getTableName() + _WHERE_ + PARENTID
				+ EQUALS + toSQLNumber(parentAssetID) + _AND_
				+ CHILDID + EQUALS + toSQLNumber(assetID) + _AND_
				+ GroupFilter
				+ (filterID == null ? _IS_NULL
						: EQUALS + toSQLNumber(filterID)));

		if (!rowList.hasData()) {
			Log log = LogFactory.getLog("com.fatwire.logging.cs.assetframework");
			log
					.info("Expected link not found: " + parentAssetID + " to "
							+ assetID
							+ ". Most likely the related asset has already been deleted.");
			return;
		}
		try {
			// Only the first matching row is used. addLink creates a row only when none exists for
			// that parent, child and filter, so there is one per combination.
			rowList.moveToRow(3, 1);
			String rowID = rowList.getValue("id");
			int primaryCount = Integer.parseInt(rowList
					.getValue(GroupPrimaryCount));

			// editrow to update the existing row
			FTValList list = new FTValList();
			list.setValString("ftcmd", "editrow");
			list.setValString("tablename", getTableName());
			list.setValString("id", rowID);
			// For example, realLink false on a primary count of 1 writes 0. The row then drops out
			// of direct-link queries but stays as a derived link while its refcount remains.
			list.setValString(GroupPrimaryCount, Integer
					.toString(realLink ? (primaryCount + 1)
							: (primaryCount - 1)));
			callCatalogManager(list);
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		} catch (NumberFormatException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Bad number: " + e.getMessage());
		}
	}
	/**
	 * Inserts or updates the row for parent, child and filter. An existing row gets linkCount
	 * added to its refcount through editrow. A missing row is created with refcount linkCount and
	 * primarycount 0, leaving primary marking to changeLinkStatus.
	 */
	private void addLink(String filterID, String parentAssetID,
			String assetType, String assetID, int linkCount)
			throws AssetException {
		IList rowList = querySQL(SELECT_ + "id" + COMMA
				+ GroupCount + _FROM_
				+ getTableName() + _WHERE_ + PARENTID
				+ EQUALS + toSQLNumber(parentAssetID) + _AND_
				+ CHILDID + EQUALS + toSQLNumber(assetID) + _AND_
				+ GroupFilter
				+ (filterID == null ? _IS_NULL
						: EQUALS + toSQLNumber(filterID)));

		if (rowList.hasData()) {
			try {
				rowList.moveToRow(3, 1);
				int counter = Integer.parseInt(rowList
						.getValue(GroupCount));
				String rowID = rowList.getValue("id");

				// editrow to update the existing row
				FTValList list = new FTValList();
				list.setValString("ftcmd", "editrow");
				list.setValString("tablename", getTableName());
				list.setValString("id", rowID);
				list.setValString(GroupCount, Integer
						.toString(counter + linkCount));
				callCatalogManager(list);

			} catch (NoSuchFieldException e) {
				getICS().SetErrno(-13050);
				throw new AssetException("Missing fields: " + e.getMessage());
			} catch (NumberFormatException e) {
				getICS().SetErrno(-13050);
				throw new AssetException("Bad int: " + e.getMessage());
			}
		} else {
			// if rowlist is empty, we have to create it
			// addrow to create table - parentassetID and counter
			FTValList list = new FTValList();
			list.setValString("ftcmd", "addrow");
			list.setValString("tablename", getTableName());
			list.setValString(GroupParentID, parentAssetID);
			list.setValString(GroupChildType, assetType);
			list.setValString(GroupChildID, assetID);
			list.setValString(GroupCount, Integer.toString(linkCount));
			list.setValString(GroupPrimaryCount, ZERO); // addLink doesn't
														// track primary
														// links
			if (filterID != null)
				list.setValString(GroupFilter, filterID);
			callCatalogManager(list);
		}
	}
	/**
	 * Subtracts linkCount from the matching row's refcount. A missing row is logged and ignored.
	 */
	private void removeLink(String filterID, String parentAssetID,
			String assetID, int linkCount) throws AssetException {
		IList rowList = querySQL(SELECT_ + "id" + COMMA
				+ GroupCount + _FROM_
				+ getTableName() + _WHERE_ + PARENTID
				+ EQUALS + toSQLNumber(parentAssetID) + _AND_
				+ CHILDID + EQUALS + toSQLNumber(assetID) + _AND_
				+ GroupFilter
				+ (filterID == null ? _IS_NULL
						: EQUALS + toSQLNumber(filterID)));

		if (!rowList.hasData()) {
			Log log = LogFactory.getLog("com.fatwire.logging.cs.assetframework");
			log
					.info("Expected link not found: " + parentAssetID + " to "
							+ assetID
							+ ". Most likely the related asset has already been deleted.");
			return;
		}
		try {
			rowList.moveToRow(3, 1);
			int counter = Integer.parseInt(rowList
					.getValue(GroupCount));
			String rowID = rowList.getValue("id");

			// An exact match deletes the row: refcount 2 with linkCount 2 removes it, while
			// refcount 5 with linkCount 2 is rewritten as 3.
			if (counter == linkCount) {
				// remove row
				FTValList list = new FTValList();
				list.setValString("ftcmd", "deleterow");
				list.setValString("tablename", getTableName());
				list.setValString("id", rowID);
				callCatalogManager(list);
			} else {
				// decrement counter
				FTValList list = new FTValList();
				list.setValString("ftcmd", "editrow");
				list.setValString("tablename", getTableName());
				list.setValString("id", rowID);
				list.setValString(GroupCount, Integer
						.toString(counter - linkCount));
				callCatalogManager(list);
			}

		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields: " + e.getMessage());
		} catch (NumberFormatException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Bad int: " + e.getMessage());
		}
	}

	/**
	 * Reverses addImmediateParent. The direct row's primary count drops first, while that row
	 * still exists. Then each stored ancestor of the parent, and the parent itself, lose the
	 * counts that linking had added for the asset and its stored children.
	 */
	public void deleteImmediateParent(String filterID, String assetType,
			String assetID, String parentAssetID) throws AssetException {
		lockManager.enterWriteLock(lockName);
		try {

		changeLinkStatus(filterID, parentAssetID, assetID, false);
		// build list of n-1 parents from parentAssetID
		IList ancestors = querySQL(SELECT_ + PARENTID
				+ COMMA + GroupCount + _FROM_
				+ getTableName() + _WHERE_ + CHILDID
				+ EQUALS + toSQLNumber(parentAssetID));

		// All stored children of the asset are read, whatever their filter, because crossUnlink
		// scales each removal by their refcounts.
		IList children = querySQL(SELECT_ + CHILDID + COMMA
				+ GroupCount + _FROM_ + getTableName()
				+ _WHERE_ + PARENTID + EQUALS
				+ toSQLNumber(assetID));

		try {
			// Ancestor rows are read under any filter or primary state, and each refcount scales
			// the removal. The unlinks target unfiltered rows, matching what crossLink wrote for
			// ancestors.
			for (int i = 0; ancestors.moveToRow(3, i + 1); i++) {
				crossUnlink(null, ancestors.getValue(PARENTID), assetID,
						children, Integer.parseInt(ancestors
								.getValue(GroupCount)));
			}
			// Only the direct link is removed under filterID, matching the row addImmediateParent
			// wrote with that filter.
			crossUnlink(filterID, parentAssetID, assetID, children, 1);

		} catch (NumberFormatException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Bad number: " + e.getMessage());
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Missing field: " + e.getMessage());
		}

		} finally {
			lockManager.leaveWriteLock(lockName);
		}
	}

	/**
	 * Returns the direct children of one parent, with type as assettype, id as assetid and filter
	 * id as derived.
	 */
	public IList getImmediateChildrenByFilter(String assetID) throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			return querySQL(SELECT_ + CHILDTYPE + _AS_QASSETTYPEQCOMMA
					+ CHILDID + _AS_QASSETIDQCOMMA + GroupFilter + _AS_QDERIVEDQ_FROM_
					+ getTableName() + _WHERE_ + PARENTID
					+ EQUALS + toSQLNumber(assetID) + _AND_ + GroupPrimaryCount
					+ GT0);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	public IList getImmediateChildren(String site, String assetID)
		throws AssetException {
		return getImmediateChildren(site, assetID, null);
	}

	/**
	 * Returns direct children ordered by type (ORDER BY 1). With a site id, children are joined to
	 * AssetPublication and kept only when a row there has pubid equal to the site or to 0.
	 * optionalAssetType narrows the result to one child type in both forms.
	 */
	public IList getImmediateChildren(String site, String assetID,
			String optionalAssetType) throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			if (null == site) {
			return querySQL(SELECT_DISTINCT_
				+ CHILDTYPE + _AS_QASSETTYPEQCOMMA
				+ CHILDID + _AS_QASSETIDQ_FROM_
				+ getTableName() + _WHERE_ + PARENTID
				+ EQUALS + toSQLNumber(assetID) + _AND_ + GroupPrimaryCount + GT0
					+ (optionalAssetType != null ? " AND " + CHILDTYPE + "=" + quoteSQLString(optionalAssetType) : "")
					+ _ORDER_BY_1_ASC);
			}
			return querySQL(SELECT_DISTINCT_G1DOT
					+ CHILDTYPE + _AS_QASSETTYPEQCOMMAG1DOT
					+ CHILDID + _AS_QASSETIDQ_FROM_
					+ getTableName() + _G1COMMA + "AssetPublication"
					+ _G2_WHERE_G2DOT
					+ ASSETID + EQUALSG1DOT + CHILDID
					+ _AND_LPG2DOT + "pubid" + EQUALS
					+ toSQLNumber(site) + _OR_G2DOT
					+ "pubid" + EQUALSZERORP_AND_G1DOT
							+ PARENTID + EQUALS
							+ toSQLNumber(assetID) + _AND_G1DOT
							+ GroupPrimaryCount + GT0
							+ (optionalAssetType != null ? _AND_G1DOT + CHILDTYPE + "=" + quoteSQLString(optionalAssetType) : "")
							+ _ORDER_BY_1_ASC,
							"AssetPublication");				
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	public int countImmediateChildren(String site, String assetID) throws AssetException {
		return countImmediateChildren(site, assetID, null);
	}
	
	/**
	 * Counts distinct child ids over the same rows getImmediateChildren reads, with the same site
	 * join and type filter.
	 */
	public int countImmediateChildren(String site, String assetID, String optionalAssetType) throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			if (null == site) {
				// the count of distinct childids == count of distinct assetids here
				return countSQL(SELECT_COUNTLPDISTINCT_ + CHILDID + 
						RP_AS_DUMMY_FROM_ + getTableName() + 
						_WHERE_ + PARENTID + EQUALS + toSQLNumber(assetID) + 
						_AND_ + GroupPrimaryCount + GT0 + 
						(optionalAssetType != null ? " AND " + CHILDTYPE + "=" + quoteSQLString(optionalAssetType) : ""),
						null, true);
			}
			return countSQL(SELECT_COUNTLPDISTINCT_G1DOT + CHILDID
					+ RP_AS_DUMMY_FROM_ + getTableName() + _G1COMMA + "AssetPublication"
					+ _G2_WHERE_G2DOT + ASSETID + EQUALSG1DOT + CHILDID
					+ _AND_LPG2DOT + "pubid" + EQUALS + toSQLNumber(site) + _OR_G2DOT + "pubid"
					+ EQUALSZERORP_AND_G1DOT + PARENTID + EQUALS + toSQLNumber(assetID)
					+ _AND_G1DOT + GroupPrimaryCount + GT0
					+ (optionalAssetType != null ? _AND_G1DOT + CHILDTYPE + "=" + quoteSQLString(optionalAssetType) : ""),
					"AssetPublication");
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	public int countImmediateChildren(String assetID) throws AssetException {
		return countImmediateChildren(null, assetID);
	}

	public IList getImmediateChildren(String assetID) throws AssetException {
		return getImmediateChildren(null, assetID);
	}

	// This function is O(N) in the number of children
	public IList getAllParents(String assetType, IList assetIDList)
			throws AssetException, NoSuchFieldException {
		lockManager.enterReadLock(lockName);
		try {
			// Collects every parent id found for each listed asset. AddParentsToHash reads all
			// rows, not just direct links, so ancestors at every depth are included.
			HomoAssetHash hah = new HomoAssetHash();

			for (int i = 0; assetIDList.moveToRow(3,i + 1); i++) {
				String assetID = assetIDList.getValue(ASSETID);
				AddParentsToHash(hah, assetType, assetID);
			}

			return hah.getAsList();
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}
	// The descendants at every depth of the listed parents (column assetid), each once: columns assettype, assetid
	public IList getAllChildren(IList assetIDList) throws AssetException, NoSuchFieldException {
		lockManager.enterReadLock(lockName);
		try {
			UniqueAssetHash uah = new UniqueAssetHash();
			for (int i = 0; assetIDList.moveToRow(3, i + 1); i++) {
				// Makes one prepared query per listed parent; each row's childtype becomes the
				// assettype entered with its childid.
				IList children = getChildren(assetIDList.getValue(ASSETID));
				for (int k = 0; children != null && children.moveToRow(3, k + 1); k++)
					uah.enterSingle(children.getValue(CHILDTYPE), children.getValue(CHILDID));
			}
			return uah.getAsList();
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}
	/**
	 * Queries without a primary-count filter, so derived ancestors are entered as well as direct
	 * parents. A non-numeric id throws from toSQLNumber.
	 */
	private void AddParentsToHash(HomoAssetHash hah, String assetType,
			String assetID) throws AssetException {

		IList parents = querySQL(SELECT_DISTINCT_ + PARENTID
				+ _AS_QASSETIDQ_FROM_
				+ getTableName() + _WHERE_ + CHILDID
				+ EQUALS + toSQLNumber(assetID));

		try {
			for (int i = 0; parents.moveToRow(3, i + 1); i++) {
				String parentAssetID = parents.getValue(ASSETID);
				hah.enter(parentAssetID);
			}
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException("Missing fields");
		}
	}
	
	// : getAllImmediateParents()
	// : queries the parents in batches of MAX_LIST asset ids
	public IList getAllImmediateParents(String assetType, IList assetIDList)
		throws AssetException, NoSuchFieldException {
		// Batches the listed asset ids MAX_LIST at a time and keeps each partial result. It then
		// copies all rows into one DoubleStringList sized by the summed row counts. For example,
		// 450 ids give queries of 200, 200 and 50.
		lockManager.enterReadLock(lockName);
		try {
			Vector listVector = new Vector();

			int listCount = 0;
			StringBuffer sb = new StringBuffer();

			int i = 0;
			int k;
			for (k = 0; assetIDList.moveToRow(3,k + 1); k++) {
				if (i == MAX_LIST) {
					IList partial = getAllImmediateListParents(assetType, sb
							.toString());
					listVector.addElement(partial);
					listCount += partial.numRows();
					i = 0;
					sb = new StringBuffer();
				}

				String id = assetIDList.getValue(ASSETID);
				if (i > 0)
					sb.append(COMMA);
				sb.append(id);
				i++;
			}
			if (i > 0) {
				IList partial = getAllImmediateListParents(assetType, sb
						.toString());
				listVector.addElement(partial);
				listCount += partial.numRows();
			}
			// DoubleStringList holds assetID and parentID
			DoubleStringList dsl = new DoubleStringList(listCount, ASSETID, PARENTID);
			i = 0;
			listCount = 0;
			while (i < listVector.size()) {
				IList partial = (IList) listVector.elementAt(i++);
				if (partial.hasData()) {

                    for (k = 0; partial.moveToRow(3, k + 1); k++) {
						dsl.setRow(listCount++, partial.getValue(CHILDID),
								partial.getValue(PARENTID));
					}
				}
			}
			return dsl;
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}
	/**
	 * Returns distinct pairs of child and direct parent for children of the given type. list is a
	 * comma-separated id string normalised by toSQLNumberList.
	 */
	protected IList getAllImmediateListParents(String assetType,
			String list) throws AssetException {
		return querySQL(SELECT_DISTINCT_ + CHILDID + COMMA
				+ PARENTID + _FROM_ + getTableName()
				+ _WHERE_ + CHILDTYPE + EQUALS
				+ quoteSQLString(assetType) + _AND_
				+ CHILDID + _IN_LP + toSQLNumberList(list) + RP
				+ _AND_ + GroupPrimaryCount + GT0);

	}
	
	public IList getRootAssets(String site, String idFieldName, String primaryTable, String idType) throws AssetException {
		return getRootAssets(site, idFieldName, primaryTable, idType, null, null);
	}

	// return a assetid list (single field) excluding any
	// assets which are already offsprings
	public IList getRootAssets(String site, String idFieldName, String primaryTable, String idType, String nameFieldName, String nameCriteria) throws AssetException {
		// Roots are ids in primaryTable that never appear as childid of this type in the group
		// table and whose status is not VO. A LIKE on the name column is added only when both name
		// arguments are given.
		lockManager.enterReadLock(lockName);
		try {
			if (null == site) {
				String criteriaClause;
				if (nameFieldName != null && nameCriteria != null) {
					criteriaClause = _AND_ + primaryTable + DOT + nameFieldName +
					_LIKE_ + quoteSQLString(nameCriteria);
				}
				else
					criteriaClause = EMPTY;
				return querySQL(SELECT_ + idFieldName
					+ _AS_QASSETIDQ_FROM_ + primaryTable
					+ _WHERE_ + idFieldName + _NOT_IN_LPSELECT_
					+ CHILDID + _FROM_ + getTableName()
					+ _WHERE_ + CHILDTYPE + EQUALS
					+ quoteSQLString(idType)
					+ RP_AND_ + "status"
					+ _LTGT_ + quoteSQLString("VO") 
					+ criteriaClause, 
					primaryTable);
			}
			// With a site, the primary table is joined to AssetPublication on assetid and kept for
			// pubid equal to the site or 0, before the same not-a-child test.
			String criteriaClause;
			if (nameFieldName != null && nameCriteria != null) {
				criteriaClause = _AND_R1DOT + nameFieldName +
				_LIKE_ + quoteSQLString(nameCriteria);
			}
			else
				criteriaClause = EMPTY;
			return querySQL(SELECT_R1DOT + idFieldName
				+ _AS_QASSETIDQ_FROM_ + primaryTable
				+ _R1COMMA + "AssetPublication" + _R2_WHERE_R2DOT
				+ ASSETID + EQUALSR1DOT + idFieldName
				+ _AND_LPR2DOT + "pubid"
				+ EQUALS + toSQLNumber(site) + _OR_R2DOT + "pubid"
				+ EQUALSZERORP_AND_R1DOT + "status"
				+ _LTGT_ + quoteSQLString("VO")
				+ _AND_R1DOT + idFieldName
                    + _NOT_IN_LPSELECT_ + CHILDID
                    + _FROM_ + getTableName()
                    + _WHERE_ + CHILDTYPE + EQUALS
                    + quoteSQLString(idType) + RP
                    + criteriaClause,
                    primaryTable + COMMA + "AssetPublication" );
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	/**
	 * Counts the rows getRootAssets would return, using the same two query shapes.
	 */
	public int countRootAssets(String site, String idFieldName, String primaryTable, String idType, String nameFieldName, String nameCriteria) throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			if (null == site) {
				String criteriaClause;
				if (nameFieldName != null && nameCriteria != null) {
					criteriaClause = _AND_ + primaryTable + DOT + nameFieldName +
					_LIKE_ + quoteSQLString(nameCriteria);
				}
				else
					criteriaClause = EMPTY;
				return countSQL(SELECT_COUNTLP + idFieldName
					+ RP_AS_DUMMY_FROM_ + primaryTable
					+ _WHERE_ + idFieldName
					+ _NOT_IN_LPSELECT_ + CHILDID
					+ _FROM_ + getTableName()
					+ _WHERE_ + CHILDTYPE
					+ EQUALS + quoteSQLString(idType)
					+ RP_AND_ + "status"
					+ _LTGT_ + quoteSQLString("VO") 
					+ criteriaClause, 
					primaryTable);
			}
			String criteriaClause;
			if (nameFieldName != null && nameCriteria != null) {
				criteriaClause = _AND_R1DOT + nameFieldName +
				_LIKE_ + quoteSQLString(nameCriteria);
			}
			else
				criteriaClause = EMPTY;
			return countSQL(SELECT_COUNTLPR1DOT + idFieldName
				+ RP_AS_DUMMY_FROM_ + primaryTable
				+ _R1COMMA + "AssetPublication" + _R2_WHERE_R2DOT
				+ ASSETID + EQUALSR1DOT + idFieldName
				+ _AND_LPR2DOT + "pubid"
				+ EQUALS + toSQLNumber(site) + _OR_R2DOT + "pubid"
				+ EQUALSZERORP_AND_R1DOT + "status"
				+ _LTGT_ + quoteSQLString("VO")
				+ _AND_R1DOT + idFieldName
					+ _NOT_IN_LPSELECT_ + CHILDID
					+ _FROM_ + getTableName()
					+ _WHERE_ + CHILDTYPE + EQUALS
					+ quoteSQLString(idType) + RP
					+ criteriaClause,
					primaryTable + COMMA + "AssetPublication" );
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	// Builds "field IN (...)" from the assetid column of the list;
	// large lists are split into OR-ed IN lists of 400 ids.
	private static CompositeString buildListWhereClause(String restrictField,
			IList restrictList) throws NoSuchFieldException {
		CompositeStringBuffer sb = new CompositeStringBuffer();
		if (restrictList.hasData() == false) {
			// if list is empty
			// use a False Condition
			sb.append(ONELTZERO);
		} else {
			sb.append(restrictField);
			int rowcount = restrictList.numRows();
			int k = 0;
			// Lists of 1000 rows or more are cut after every 400 ids. For example, 1000 ids give
			// "f IN (400 ids) OR f IN (400 ids) OR f IN (200 ids)". Shorter lists stay in one IN
			// list.
			if (rowcount >= 1000) {
				sb.append(_IN_LP);
				for (int i = 0; restrictList.moveToRow(3, i + 1); i++) {
					if (k == 400) {
						sb.append(")");
						sb.append(_OR_);
						sb.append(restrictField);
						sb.append(_IN_LP);
						k = 0;
					}
					// k is 0 at the start of every chunk, so no comma follows a reopened "IN (".
					if (i != 0 && k != 0)
						sb.append(COMMA);
					sb.append(toSQLNumber(restrictList.getValue(ASSETID)));
					k++;
				}
				sb.append(")");
			} else {
				sb.append(_IN_LP);
				for (int i = 0; restrictList.moveToRow(3, i + 1); i++) {
					if (i != 0)
						sb.append(COMMA);

					sb.append(toSQLNumber(restrictList.getValue(ASSETID)));
				}
				sb.append(")");
			}
		}
		return new CompositeString(sb);
	}

	/**
	 * Gathers the non-group children of the given parents,
	 * one query list per child type.
	 */
	public ITypedQueryList getSimpleLeafChildren(IQueryList ql) throws AssetException,
			NoSuchFieldException {
		// Builds a distinct query of non-group child types under the parents, then one query of
		// child ids per type. Rows of every depth are stored, so non-group descendants below
		// intermediate groups are included too.
		lockManager.enterReadLock(lockName);
		try {
			IQuery query = ql.getQuery();

			ICacheKeys ck = ql.getCacheKeys();

			if (ck == null) {
				ck = QueryListFactory.makeCacheKey();
			} else {
				// ck is immutable so we can't modify it,
				// create a copy instead.
				ck = ck.duplicate();
			}

			// The group table name is added to a copy of the input's cache keys, and that copy is
			// passed to every query list built here.
			ck.addKey(getTableName());

			int tid;
			CompositeString tablenamePlusTalias;
			CompositeString taliasDot;
			CompositeString whereClause;

			// An input without a query is matched by an IN list of its assetid values against
			// parentid. Otherwise the group table is correlated with the input query through its
			// exists clause on parentid.
			if (query == null) {
				tid = 0;
				CompositeString talias = new CompositeString(
						new CompositeStringBuffer().append(J)
								.appendReference(tid));
				tablenamePlusTalias = new CompositeString(
						new CompositeStringBuffer().append(getTableName()).append(
								SPACE).append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer()
						.append(talias).append(DOT));
				whereClause = buildListWhereClause(PARENTID, ql
						.getResults());
			} else {
				// The alias number starts at the input query's getMaxIDCount, and tid + 1 is
				// passed on as the new count, so the added jN alias follows the input query's own
				// numbering.
				tid = query.getMaxIDCount();
				CompositeString talias = new CompositeString(
						new CompositeStringBuffer().append(J)
								.appendReference(tid));
				tablenamePlusTalias = new CompositeString(
						new CompositeStringBuffer().append(getTableName()).append(
								SPACE).append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer()
						.append(talias).append(DOT));
				whereClause = query.getExistsClause(
						new CompositeString(new CompositeStringBuffer().append(
								taliasDot).append(PARENTID)), ASSETID);
			}

			// The condition childtype <> group type keeps group children out, so only leaf types
			// become keys of the typed result.
			BetterSimpleQuery sq = new BetterSimpleQuery(true,
					tablenamePlusTalias, new CompositeString(
							new CompositeStringBuffer().append(whereClause)
									.append(_AND_)
									.append(CHILDTYPE)
									.append(LTGT).append(
											quoteSQLString(groupAssetName))),
					tid + 1);
			sq.addColumn(CHILDTYPE, new CompositeString(
					new CompositeStringBuffer().append(taliasDot).append(
							CHILDTYPE)));

			IQueryList distinctList = QueryListFactory.makeQuery(getICS(), sq,
					ck, getTableName());

			IList childTypes = distinctList.getResults();

			IQueryListHash queryHash = TypedQueryListFactory
					.makeQueryListHash();

			// Builds one query list per child type, all sharing the same where clause, alias and
			// cache key; the hash key is the type name.
			for (int j = 0; childTypes.moveToRow(3, j + 1); j++) {
				String assetTypeName = childTypes.getValue(CHILDTYPE);
				sq = new BetterSimpleQuery(true, tablenamePlusTalias,
						new CompositeString(new CompositeStringBuffer().append(
								whereClause).append(_AND_).append(CHILDTYPE)
								.append(EQUALS).append(
										quoteSQLString(assetTypeName))),
						tid + 1);
				sq.addColumn(ASSETID, new CompositeString(
						new CompositeStringBuffer().append(taliasDot).append(
								CHILDID)));

				IQueryList newql = QueryListFactory.makeQuery(getICS(), sq,
						ck, getTableName());
				queryHash.add(assetTypeName, newql);
			}

			return TypedQueryListFactory.makeTyped(ASSETTYPE,
					queryHash);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	/**
	 * A method to get "leaf" children of a set of asset IDs.
	 * @param ql A typed query list
	 *            in which each sub-list's first column
	 *            is the asset ID of an asset for which to get leaf children.
	 * @return A typed query list containing the leaf children of the assets
	 * represented by the asset IDs in the given typed query list.
	 * The confidence levels of the returned list represent
	 * the confidence (in the input list) that parent had in the asset
	 * that was found to be this child's "nearest" ancestor.
	 * 
	 * @throws AssetException
	 * @throws NoSuchFieldException
	 */
	public ITypedQueryList getLeafChildren(IQueryList ql)
		throws AssetException, NoSuchFieldException {
		// Without a query, the input rows are walked directly and each child inherits its parent's
		// confidence. With a query, the group table is joined to the input's assetid and
		// confidence columns, and each child's confidence is the largest among its parents.
		lockManager.enterReadLock(lockName);
		try {
			IQuery query = ql.getQuery();
	
			if (query == null) {
				// For the case where the query list is not from a query...
				IList parentList = ql.getResults();
				UniqueAssetHash uah = new UniqueAssetHash();
				try {
					for (int i = 0; parentList.moveToRow(3, i + 1); i++) {
						String assetID = parentList.getValue(ASSETID);
						// The confidence column must parse as a double; a bad value becomes an
						// AssetException in the catch below.
						double confidence = 
							Double.valueOf(parentList.getValue(CONFIDENCE)).doubleValue();
						// There is no primary-count filter here, so non-group children at every
						// stored depth are collected.
						IList children = querySQL(SELECT_ + CHILDTYPE + COMMA
								+ CHILDID + _FROM_
								+ getTableName() + _WHERE_ + PARENTID
								+ EQUALS + toSQLNumber(assetID) + _AND_ + CHILDTYPE
								+ LTGT + quoteSQLString(groupAssetName));
						for (int j = 0; children.moveToRow(3, j + 1); j++) {
							String childType = children.getValue(CHILDTYPE);
							String childID = children.getValue(CHILDID);
							uah.enterSingle(childType, childID, confidence);
						}
					}
				} catch (NumberFormatException e) {
					getICS().SetErrno(-13050);
					throw new AssetException("Bad number: " + e.getMessage());
				}
				// The collected rows are wrapped as one list typed by its assettype column, unlike
				// the per-type hash built in the query branch.
				return TypedQueryListFactory.makeGlobal(ASSETTYPE,
					QueryListFactory.makeList(uah.getAsConfidenceList()));
			}
	
			String[] columnNames = new String[2];
			columnNames[0] = ASSETID;
			columnNames[1] = CONFIDENCE;
			// The input query is rendered as SQL selecting assetid and confidence. It becomes
			// derived table t1, joined with group table t0 on parentid.
			String queryString = query.getQueryString(columnNames, null, null,
					false);
	
			ICacheKeys ck = ql.getCacheKeys();
			if (ck == null) {
				ck = QueryListFactory.makeCacheKey();
			} else {
				// ck is immutable so we can't modify it,
				// create a copy instead.
				ck = ck.duplicate();
			}
			ck.addKey(getTableName());
	
			CompositeString talias1 = new CompositeString(
					new CompositeStringBuffer().append("t").appendReference(0));
			CompositeString talias2 = new CompositeString(
					new CompositeStringBuffer().append("t").appendReference(1));
			CompositeString tablenames = new CompositeString(
					new CompositeStringBuffer().append(getTableName())
							.append(SPACE).append(talias1).append(COMMA).append(LP)
							.append(queryString).append(RP).append(SPACE).append(talias2));
			BetterSimpleQuery sq = new BetterSimpleQuery(true, tablenames,
					new CompositeString(new CompositeStringBuffer().append(
							talias1).append(DOT).append(PARENTID).append(EQUALS)
							.append(talias2).append(DOT).append(ASSETID).append(
									_AND_).append(CHILDTYPE).append(LTGT)
							.append(quoteSQLString(groupAssetName))), 2);
	
			sq
					.addColumn(CHILDTYPE, new CompositeString(
							new CompositeStringBuffer().append(talias1).append(
									DOT).append(CHILDTYPE)));
	
			IQueryList distinctList = QueryListFactory.makeQuery(getICS(), sq,
					ck, getTableName());
			IList childTypes = distinctList.getResults();
			IQueryListHash queryHash = TypedQueryListFactory
					.makeQueryListHash();
			for (int j = 0; childTypes.moveToRow(3, j + 1); j++) {
				String assetTypeName = childTypes.getValue(CHILDTYPE);
				// Rows are grouped by child id with MAX over t1.confidence, so a child reached
				// from parents with confidence 0.4 and 0.9 is returned once, with 0.9.
				sq = new BetterSimpleQuery(false, tablenames,
						new CompositeString(new CompositeStringBuffer().append(
								talias1).append(DOT).append(PARENTID).append(EQUALS)
								.append(talias2).append(DOT).append(ASSETID).append(_AND_)
								.append(CHILDTYPE).append(EQUALS).append(
										quoteSQLString(assetTypeName)).append(
										" GROUP BY ").append(talias1).append(DOT).append(CHILDID)), 2);
				String columnName = CHILDID;
				sq.addColumn(ASSETID, new CompositeString(
						new CompositeStringBuffer().append(talias1).append(DOT)
								.append(columnName)));
				sq.addColumn(CONFIDENCE, new CompositeString(
						new CompositeStringBuffer().append(MAXLP).append(talias2)
								.append(DOT).append(CONFIDENCE).append(RP)));
	
				IQueryList newql = QueryListFactory.makeQuery(getICS(), sq, ck,
						getTableName());
	
				queryHash.add(assetTypeName, newql);
			}
	
			return TypedQueryListFactory.makeTyped(ASSETTYPE,
					queryHash);
	
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	// : adds the primary children of the asset to referringAssets
	// : key: child assetid, value: child assettype
	public void addAssetRef(FTValList referringAssets, String assetType,
			String assetID) throws AssetException {
		// Only rows with primarycount above zero are read, selected by parent id alone; the
		// assetType argument is not part of the query.
		lockManager.enterReadLock(lockName);
		try {
			IList list = querySQL(SELECT_ + CHILDID
					+ _AS_QASSETIDQCOMMA + CHILDTYPE
					+ " AS assettype" + _FROM_
					+ getTableName() + _WHERE_ + PARENTID
					+ EQUALS + toSQLNumber(assetID) + _AND_
					+ GroupPrimaryCount + GT0);

			for (int i = 0; list.moveToRow(3, i + 1); i++) {
				String assettype = list.getValue(ASSETTYPE);
				String assetid = list.getValue(ASSETID);

				referringAssets.setValString(assetid, assettype);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	// : adds the primary children of the listed assets to referringAssets
	// : key: child assetid, value: child assettype
	public void addAssetRefs(FTValList referringAssets,
			String assetList) throws AssetException {
		// Does the same as addAssetRef for a comma-separated id list, in a single IN query without
		// MAX_LIST batching.
		lockManager.enterReadLock(lockName);
		try {
			IList list = querySQL(SELECT_ + CHILDID
					+ _AS_QASSETIDQCOMMA + CHILDTYPE
					+ " AS assettype" + _FROM_
					+ getTableName() + _WHERE_ + PARENTID
					+ _IN_LP + toSQLNumberList(assetList) + RP + _AND_
					+ GroupPrimaryCount + GT0);

			for (int i = 0; list.moveToRow(3, i + 1); i++) {
				String assettype = list.getValue(ASSETTYPE);
				String assetid = list.getValue(ASSETID);

				referringAssets.setValString(assetid, assettype);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	/**
	 * Returns the input list under its own type. Under the group type it adds the parents of the
	 * input assets from every stored row, which covers ancestors at every depth.
	 */
	public ITypedQueryList getAncestors(String thisTypeName, IQueryList ql)
		throws AssetException, NoSuchFieldException {
		lockManager.enterReadLock(lockName);
		try {
			IQueryListHash queryHash = TypedQueryListFactory
					.makeQueryListHash();
			queryHash.add(thisTypeName, ql);

			ICacheKeys ck = ql.getCacheKeys();

			if (ck == null) {
				ck = QueryListFactory.makeCacheKey();
			} else {
				// ck is immutable so we can't modify it,
				// create a copy instead.
				ck = ck.duplicate();
			}

			ck.addKey(getTableName());

			IQuery query = ql.getQuery();

			int tid;
			CompositeString tablenamePlusTalias;
			CompositeString taliasDot;
			CompositeString whereClause;

			if (query == null) {
				tid = 0;
				CompositeString talias = new CompositeString(
						new CompositeStringBuffer().append(J)
								.appendReference(tid));
				tablenamePlusTalias = new CompositeString(
						new CompositeStringBuffer().append(getTableName()).append(
								SPACE).append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer()
						.append(talias).append(DOT));
				// Matches the input ids against childid with a plain IN list when the input has no
				// query, otherwise through the query's exists clause.
				whereClause = buildListWhereClause(CHILDID, ql
						.getResults());
			} else {
				tid = query.getMaxIDCount();
				CompositeString talias = new CompositeString(
						new CompositeStringBuffer().append(J)
								.appendReference(tid));
				tablenamePlusTalias = new CompositeString(
						new CompositeStringBuffer().append(getTableName()).append(
								SPACE).append(talias));
				taliasDot = new CompositeString(new CompositeStringBuffer()
						.append(talias).append(DOT));
				whereClause = query.getExistsClause(
						new CompositeString(new CompositeStringBuffer().append(
								taliasDot).append(CHILDID)), ASSETID);
			}

			BetterSimpleQuery sq = new BetterSimpleQuery(true, tablenamePlusTalias,
					whereClause, tid + 1);
			sq.addColumn(ASSETID, new CompositeString(
					new CompositeStringBuffer().append(taliasDot).append(
							PARENTID)));

			IQueryList newql = QueryListFactory.makeQuery(getICS(), sq, ck,
					getTableName());
			IQueryList oldql = queryHash.getList(groupAssetName);

			// oldql exists only when thisTypeName equals the group type, since the input list is
			// the only earlier entry; the input and its ancestors are then merged under one key.
			if (oldql != null) {
				queryHash.add(groupAssetName, oldql.merge(newql));
			} else {
				queryHash.add(groupAssetName, newql);
			}

			return TypedQueryListFactory.makeTyped(ASSETTYPE,
					queryHash);
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	/**
	 *
	 * @param assetType The asset type to which the assetIDs belong.
	 * @param assetIDs A Map for which the values contain the assetIDs.
	 * @return A list of group table relationships for which
	 * the child items are in the given assetIDs.
	 * The columns are: assetid, parentid, and derived.
	 * @throws AssetException
	 */
	public IList getImmediateParentsByFilter(String assetType, Map assetIDs) throws AssetException {
		// Batches the map's values MAX_LIST at a time; each value must be a String id. The rows
		// are gathered into a TripleStringList holding childid, parentid and filter id.
		lockManager.enterReadLock(lockName);
		try {
			Vector listVector = new Vector();
			int listCount = 0;
			StringBuffer sb = new StringBuffer();

			int i = 0;
			for (Iterator ids = assetIDs.values().iterator(); ids.hasNext(); ) {
				if (i == MAX_LIST) {
					IList partial = getImmediateListParents(assetType, sb.toString());
					listVector.addElement(partial);
					listCount += partial.numRows();
					i = 0;
					sb = new StringBuffer();
				}

				String id = (String)ids.next();
				if (i > 0)
					sb.append(COMMA);
				sb.append(id);
				i++;
			}
			if (i > 0) {
				IList partial = getImmediateListParents(assetType, sb.toString());
				listVector.addElement(partial);
				listCount += partial.numRows();
			}
			// TripleStringList holds assetID, parentID and filterID
			TripleStringList tsl = new TripleStringList(listCount, ASSETID, PARENTID, DERIVED);
			i = 0;
			int j = 0;
			while (i < listVector.size()) {
				IList partial = (IList) listVector.elementAt(i++);
				if (partial.hasData()) {

                    for (int k = 0; partial.moveToRow(3, k + 1); k++) {
						tsl.setRow(j++, partial.getValue(CHILDID), partial.getValue(PARENTID), partial.getValue(GroupFilter));
					}
				}
			}
			return tsl;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}

	/**
	 * Does the same as the Map form, reading the ids from an array.
	 */
	public IList getImmediateParentsByFilter(String assetType, String[] assetIDs) throws AssetException {
		lockManager.enterReadLock(lockName);
		try {
			Vector listVector = new Vector();
			int listCount = 0;
			StringBuffer sb = new StringBuffer();

			int i = 0;
            for (int k = 0; k < assetIDs.length; ) {
				if (i == MAX_LIST) {
					IList partial = getImmediateListParents(assetType, sb.toString());
					listVector.addElement(partial);
					listCount += partial.numRows();
					i = 0;
					sb = new StringBuffer();
				}

				String id = assetIDs[k++];
				if (i > 0)
					sb.append(COMMA);
				sb.append(id);
				i++;
			}
			if (i > 0) {
				IList partial = getImmediateListParents(assetType, sb.toString());
				listVector.addElement(partial);
				listCount += partial.numRows();
			}
			// TripleStringList holds assetID, parentID and filterID
			TripleStringList tsl = new TripleStringList(listCount, ASSETID, PARENTID, DERIVED);
			i = 0;
			int j = 0;
			while (i < listVector.size()) {
				IList partial = (IList) listVector.elementAt(i++);
				if (partial.hasData()) {

                    for (int k = 0; partial.moveToRow(3, k + 1); k++) {
						tsl.setRow(j++, partial.getValue(CHILDID), partial.getValue(PARENTID), partial.getValue(GroupFilter));
					}
				}
			}
			return tsl;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}
	/**
	 * Returns childid, parentid and filterid for direct links of children of the type in the list.
	 */
	protected IList getImmediateListParents(String assetType, String list)
			throws AssetException {
		return querySQL(SELECT_ + CHILDID + COMMA + PARENTID + COMMA + GroupFilter + _FROM_
				+ getTableName() + _WHERE_ + CHILDTYPE
				+ EQUALS + quoteSQLString(assetType) + _AND_ + CHILDID
				+ _IN_LP + toSQLNumberList(list) + RP
				+ _AND_ + GroupPrimaryCount + GT0);

	}

	/**
	 * Returns a FourColumnStringList for which the columns are:
	 * assetid, childtype, childid, and derived.
	 * @param assetIDs A Map for which the values contain the parent assetIDs.
	 * @throws AssetException
	 */
	public IList getImmediateChildrenByFilter(Map assetIDs) throws AssetException {
		// Batches the map's parent ids MAX_LIST at a time. It copies parentid, childtype, childid
		// and filter id into one four-column list sized from the summed row counts.
		lockManager.enterReadLock(lockName);
		try {
			Vector listVector = new Vector();
			int listCount = 0;
			StringBuffer sb = new StringBuffer();

			int i = 0;
			for (Iterator ids = assetIDs.values().iterator(); ids.hasNext(); ) {
				if (i == MAX_LIST) {
					IList partial = getImmediateListChildren(sb.toString());
					listVector.addElement(partial);
					listCount += partial.numRows();
					i = 0;
					sb = new StringBuffer();
				}

				String id = (String)ids.next();
				if (i > 0)
					sb.append(COMMA);
				sb.append(id);
				i++;
			}
			if (i > 0) {
				IList partial = getImmediateListChildren(sb.toString());
				listVector.addElement(partial);
				listCount += partial.numRows();
			}
			FourColumnStringList tsl = new FourColumnStringList(listCount, ASSETID, CHILDTYPE, CHILDID, DERIVED);
			i = 0;
			int j = 0;
			while (i < listVector.size()) {
				IList partial = (IList) listVector.elementAt(i++);
				if (partial.hasData()) {
                    for (int k = 0; partial.moveToRow(3, k + 1); k++) {
						tsl.setRow(j++, partial.getValue(PARENTID), partial.getValue(CHILDTYPE),
							partial.getValue(CHILDID), partial.getValue(GroupFilter));
					}
				}
			}
			return tsl;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		} finally {
			lockManager.leaveReadLock(lockName);
		}
	}
	/**
	 * Returns the direct children of every parent in the list, with their type and filter id.
	 */
	protected IList getImmediateListChildren(String list)
			throws AssetException {
		return querySQL(SELECT_ + CHILDTYPE + COMMA + CHILDID + COMMA + PARENTID + COMMA + GroupFilter + _FROM_
				+ getTableName() + _WHERE_ + PARENTID
				+ _IN_LP + toSQLNumberList(list) + RP
				+ _AND_ + GroupPrimaryCount + GT0);

	}

	/**
	 * Delete the owner list. This will remove all links from the parent to the child type.
	 */

	public void deleteOwners(String childType, Map ownerIDs)
		throws AssetException {
		// Removes every direct link whose child is one of the map's ids and of childType, in
		// batches of MAX_LIST. Each link goes through the full deleteImmediateParent path, so the
		// derived counts are reduced as well.
		lockManager.enterWriteLock(lockName);
		try {
			StringBuffer sb = new StringBuffer();

			int i = 0;
			for (Iterator ids = ownerIDs.values().iterator(); ids.hasNext(); ) {
				if (i == MAX_LIST) {
					executeDelete(childType, sb.toString());
					i = 0;
					sb = new StringBuffer();
				}

				String id = (String)ids.next();
				if (i > 0)
					sb.append(COMMA);
				sb.append(id);
				i++;
			}
			if (i > 0) {
				executeDelete(childType, sb.toString());
			}
		} finally {
			lockManager.leaveWriteLock(lockName);
		}
	}
	protected void executeDelete(String childType, String list) throws AssetException {
		// Get the parentid's
		IList x = querySQL(SELECT_STAR_FROM_
				+ getTableName() + _WHERE_ + CHILDTYPE
				+ EQUALS + quoteSQLString(childType) + _AND_
				+ GroupPrimaryCount + GT0
				+ _AND_ + CHILDID + _IN_LP + toSQLNumberList(list) + RP);

		// For each one of these, delete the link
		try {
			if (!x.hasData()) return;

            for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String filterID = x.getValue(GroupFilter);
				// An empty filter id becomes null, so the unlink matches rows with IS NULL instead
				// of passing "" to toSQLNumber, which would throw.
				if ((filterID != null) && (filterID.length() == 0))
					filterID = null;
				String assetID = x.getValue(CHILDID);
				String parentID = x.getValue(PARENTID);
				// Each direct row is undone through deleteImmediateParent, which adjusts the
				// derived rows of the parent's ancestors and of the child's children as well as
				// this row.
				deleteImmediateParent(filterID, childType, assetID, parentID);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}
	
	/**
	 * Only a real query (status 2) is narrowed by site. Status 0 or 1, or a null site, returns the
	 * site-free result unchanged.
	 */
	public AssetListResult getMatchingAssetList(String site, ISearchState criteria, String assetType) throws AssetException {
		AssetListResult nonSitePart = calculateAssetQuery(criteria, assetType);

		if ((site == null) || (nonSitePart.getStatus() != 2)) {
			return nonSitePart;
		} else {
			// need to add assetpub criteria
			CompositeString talias = new CompositeString(
					new CompositeStringBuffer().append(J).appendReference(0));
			// The site filter selects assetid from AssetPublication rows whose pubid is the site
			// or 0. The nested subquery combines it with the search result, and both sides' cache
			// keys are merged.
			BetterSimpleQuery sq = new BetterSimpleQuery(false,
					new CompositeString(new CompositeStringBuffer().append(
							"AssetPublication").append(SPACE).append(talias)), new CompositeString(
							new CompositeStringBuffer().append(LP).append("pubid").append(
									EQUALS).append(toSQLNumber(site)).append(_OR_).append(
									"pubid").append(EQUALS).append(ZERO).append(RP)),
					1);

			sq.addColumn(ASSETID, new CompositeString(
					new CompositeStringBuffer().append(talias).append(DOT)
							.append(ASSETID)));

			try {
				NestedSubQuery iq = new NestedSubQuery();
				iq.addQuery(nonSitePart.getQueryResult());
				iq.addQuery(sq);
				ICacheKeys ck = QueryListFactory.makeCacheKey();
				ck.merge(nonSitePart.getQueryCacheKeys());
				ck.addKey("AssetPublication");
				return new AssetListResult(iq, ck);

			} catch (NoSuchFieldException e) {
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
	}
	/**
	 * True when the search state reports no type 5 (has ancestor) constraint, so
	 * calculateAssetQuery can hand it to the has-descendant search alone.
	 */
	protected static boolean isPureHasDescendant(ISearchState ss) {
		return !ss.hasMatchingConstraintTypes(hasAncestorTypes);
	}
	protected static boolean hasUnhandledHasDescendantTypes(
			ISearchState ss) {
		return ss.hasNonMatchingConstraintTypes(allHasDescendantTypes);
	}
	/**
	 * True when no type 6 (has descendant) constraint is reported.
	 */
	protected static boolean isPureHasAncestor(ISearchState ss) {
		return !ss.hasMatchingConstraintTypes(hasDescendantTypes);
	}
	protected static boolean hasUnhandledHasAncestorTypes(
			ISearchState ss) {
		return ss.hasNonMatchingConstraintTypes(allHasAncestorTypes);
	}
	protected static boolean hasUnhandledTypes(ISearchState ss) {
		return ss.hasNonMatchingConstraintTypes(allTypes);
	}

	protected static AssetListResult constructIntersection(
			ArrayList queries, ArrayList cacheKeys)
			throws NoSuchFieldException {
		// No queries give status 1, because an intersection with no terms matches everything. One
		// query passes through with its own cache keys; more are wrapped in a NestedSubQuery with
		// all keys merged.
		if (queries.size() == 0) {
			// No constraints: return a query that matches everything.
			return new AssetListResult(1);
		} else if (queries.size() == 1) {
			// Single constraint: return this same.
			return new AssetListResult((IQuery) queries.get(0),
					(ICacheKeys) cacheKeys.get(0));
		} else {
			// Multiple constraints: return the intersection of them all.
			NestedSubQuery iq = new NestedSubQuery();
			ICacheKeys mergeKeys = QueryListFactory.makeCacheKey();

			for (int i = 0; i < queries.size(); i++) {
				IQuery query = (IQuery) queries.get(i);
				ICacheKeys ck = (ICacheKeys) cacheKeys.get(i);
				iq.addQuery(query);
				mergeKeys.merge(ck);
			}
			return new AssetListResult(iq, mergeKeys);
		}
	}
	protected static AssetListResult constructUnion(ArrayList queries,
			ArrayList cacheKeys) throws NoSuchFieldException {
		// Here no queries give status 0, since a union of nothing matches nothing.
		if (queries.size() == 0) {
			// No constraints: return a query that matches nothing.
			return new AssetListResult(0);
		} else if (queries.size() == 1) {
			// Single constraint: return this same.
			return new AssetListResult((IQuery) queries.get(0),
					(ICacheKeys) cacheKeys.get(0));
		} else {
			// Multiple constraints: return the union of them all.
			UnionQuery uq = new UnionQuery();
			ICacheKeys mergeKeys = QueryListFactory.makeCacheKey();

			for (int i = 0; i < queries.size(); i++) {
				IQuery query = (IQuery) queries.get(i);
				ICacheKeys ck = (ICacheKeys) cacheKeys.get(i);
				uq.addQuery(query);
				mergeKeys.merge(ck);
			}
			return new AssetListResult(uq, mergeKeys);
		}
	}

	/**
	 * Return a query that will return what constraints match a given search state.
	 * Result status: 0 = matches nothing, 1 = matches everything, 2 = query result.
	 * @param ss
	 */
	protected AssetListResult calculateAssetQuery(ISearchState ss, String assetType)
		throws AssetException {
		// A null state matches everything. A state without type 5 goes to the has-descendant
		// search, and one without type 6 to the has-ancestor search, so a state holding neither
		// takes the first of these branches.
		if (ss == null) {
			return new AssetListResult(1);
		} else if (isPureHasDescendant(ss)) {
			// Simple case.
			return getMatchingHasDescendantList(ss);
		} else if (isPureHasAncestor(ss)) {
			// Equally simple case.
			return getMatchingHasAncestorList(ss, assetType);
		} else {
			try {
				int ssType = ss.getType();
				switch (ssType) {
					case 0 : // intersection
					{
						// First handle the sort of straightforward cases.
						AssetListResult hasAncestorResult = getMatchingHasAncestorList(ss, assetType);
						// In an intersection, any part that matches nothing empties the whole
						// result, so it is returned at once. Parts matching everything (status 1)
						// are left out of the term list.
						if (hasAncestorResult.getStatus() == 0)
							return hasAncestorResult;
						AssetListResult hasDescendantResult = getMatchingHasDescendantList(ss);
						if (hasDescendantResult.getStatus() == 0)
							return hasDescendantResult;
						ArrayList intersectionQueries = new ArrayList();
						ArrayList intersectionCacheKeys = new ArrayList();
						if (hasAncestorResult.getStatus() != 1) {
							intersectionQueries.add(hasAncestorResult.getQueryResult());
							intersectionCacheKeys.add(hasAncestorResult.getQueryCacheKeys());
						}
						if (hasDescendantResult.getStatus() != 1) {
							intersectionQueries.add(hasDescendantResult.getQueryResult());
							intersectionCacheKeys.add(hasDescendantResult.getQueryCacheKeys());
						}
						// Nested constraints are recomputed with the full mixed search. A nested
						// state holding a type other than 3, 5 and 6 is skipped, as is any
						// constraint type other than 3.
						IConstraintIterator itr = ss.getConstraints();
						itr.reset();
						// The loop leaves only by return or throw, so the intersection case never
						// falls through into the union case.
						while (true) {
							IConstraint attrValuePair = itr.getNext();
							if (attrValuePair == null) {
								return constructIntersection(intersectionQueries, intersectionCacheKeys);
							}
							int constraintType = attrValuePair.getConstraintType();
							switch (constraintType) {
								case 3: { // nested
									ISearchState nestedConstraint =
										((INestedConstraint) attrValuePair).getSearchState();
									if (hasUnhandledTypes(nestedConstraint)) {
										// can't handle this, skip.
										break;
									}
									AssetListResult nestedResult =
										calculateAssetQuery(nestedConstraint, assetType);
									switch (nestedResult.getStatus()) {
										case 0: {
											return nestedResult;
										}
										case 1: {
											break;
										}
										case 2: {
											intersectionQueries.add(nestedResult.getQueryResult());
											intersectionCacheKeys.add(nestedResult.getQueryCacheKeys());
											break;
										}
										default: {
											getICS().SetErrno(-13050);
											throw new AssetException("Unrecognized result type!");
										}
									}
									break;
								}
								default: {
									break;
								}
							}
						}
					}
					case 1 : { // union
						// First handle the sort of straightforward cases.
						AssetListResult hasAncestorResult = getMatchingHasAncestorList(ss, assetType);
						// Mirror of the intersection: a part matching everything decides the
						// union, and parts matching nothing are left out.
						if (hasAncestorResult.getStatus() == 1)
							return hasAncestorResult;
						AssetListResult hasDescendantResult = getMatchingHasDescendantList(ss);
						if (hasDescendantResult.getStatus() == 1)
							return hasDescendantResult;
						ArrayList unionQueries = new ArrayList();
						ArrayList unionCacheKeys = new ArrayList();
						if (hasAncestorResult.getStatus() != 0) {
							unionQueries.add(hasAncestorResult.getQueryResult());
							unionCacheKeys.add(hasAncestorResult.getQueryCacheKeys());
						}
						if (hasDescendantResult.getStatus() != 0) {
							unionQueries.add(hasDescendantResult.getQueryResult());
							unionCacheKeys.add(hasDescendantResult.getQueryCacheKeys());
						}
						IConstraintIterator itr = ss.getConstraints();
						itr.reset();
						while (true) {
							IConstraint attrValuePair = itr.getNext();
							if (attrValuePair == null) {
								// Get the union of them all.
								AssetListResult result = constructUnion(unionQueries, unionCacheKeys);
								return result;
							}
							int constraintType = attrValuePair.getConstraintType();
							switch (constraintType) {
								case 3: { // nested
									ISearchState nestedConstraint =
										((INestedConstraint) attrValuePair).getSearchState();
									if (hasUnhandledTypes(nestedConstraint)) {
										// can't handle this, skip.
										break;
									}
									AssetListResult nestedResult =
										calculateAssetQuery(nestedConstraint, assetType);
									switch (nestedResult.getStatus()) {
										case 0: {
											break;
										}
										case 1: {
											return nestedResult;
										}
										case 2: {
											unionQueries.add(nestedResult.getQueryResult());
											unionCacheKeys.add(nestedResult.getQueryCacheKeys());
											break;
										}
										default: {
											getICS().SetErrno(-13050);
											throw new AssetException("Unrecognized result type!");
										}
									}
									break;
								}
								default: {
									break;
								}
							}
						}
					}
					// Only types 0 (intersection) and 1 (union) are known; any other type sets the
					// error number and throws AssetException.
					default: {
						// Throw an exception
						getICS().SetErrno(-13050);
						throw new AssetException("Unknown searchstate type: " + Integer.toString(ssType));
					}
				}
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
	}
	/**
	 * A null state matches everything. Intersections and unions walk the constraints, turning each
	 * has-descendant constraint into a parent query. They recurse into nested states made only of
	 * types 3 and 6, and ignore other constraint types.
	 */
	protected AssetListResult getMatchingHasDescendantList(ISearchState ss)
		throws AssetException {
		if (ss == null) {
			return new AssetListResult(1);
		}
		try {
			int ssType = ss.getType();
			switch (ssType) {
				case 0 : { // intersection
					ArrayList intersectionQueries = new ArrayList();
					ArrayList intersectionCacheKeys = new ArrayList();
					IConstraintIterator itr = ss.getConstraints();
					itr.reset();
					while (true) {
						IConstraint attrValuePair = itr.getNext();
						if (attrValuePair == null) {
							return constructIntersection(intersectionQueries, intersectionCacheKeys);
						}
						int constraintType = attrValuePair.getConstraintType();
						switch (constraintType) {
							case 3: { // nested
								ISearchState nestedConstraint
										= ((INestedConstraint) attrValuePair).getSearchState();
								if (hasUnhandledHasDescendantTypes(nestedConstraint)) {
									// Can't handle this constraint, but pass over it.
									break;
								}
								AssetListResult nestedResult = getMatchingHasDescendantList(nestedConstraint);
								switch (nestedResult.getStatus()) {
									case 0: {
										return nestedResult;
									}
									case 1: {
										break;
									}
									case 2: {
										intersectionQueries.add(nestedResult.getQueryResult());
										intersectionCacheKeys.add(nestedResult.getQueryCacheKeys());
										break;
									}
									default: {
										getICS().SetErrno(-13050);
										throw new AssetException("Unrecognized result type!");
									}
								}
								break;
							}
							case 6: { // has descendant
								IConstraint hasChildConstraint = (IConstraint) attrValuePair;
								// Each has-descendant query gets a fresh cache key set holding
								// only the group table.
								IQuery singleResult = generateHasDescendantQuery((IHasDescendantConstraint) hasChildConstraint);
								// In an intersection, a null query makes the whole result match
								// nothing; in the union below it is simply skipped.
								if (singleResult != null) {
									intersectionQueries.add(singleResult);
									ICacheKeys ck = QueryListFactory.makeCacheKey();
									ck.addKey(getTableName());
									intersectionCacheKeys.add(ck);
								} else {
									// There are no matching asset/group tables
									return new AssetListResult(0);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
				}
				case 1 : { // union
					ArrayList unionQueries = new ArrayList();
					ArrayList unionCacheKeys = new ArrayList();
					IConstraintIterator itr = ss.getConstraints();
					itr.reset();
					while (true) {
						IConstraint attrValuePair = itr.getNext();
						if (attrValuePair == null) {
							AssetListResult result = constructUnion(unionQueries, unionCacheKeys);
							return result;
						}
						int constraintType = attrValuePair.getConstraintType();
						switch (constraintType) {
							case 3: { // nested
								ISearchState nestedConstraint
										= ((INestedConstraint) attrValuePair).getSearchState();
								if (hasUnhandledHasDescendantTypes(nestedConstraint)) {
									// Can't handle this constraint, but pass over it.
									break;
								}
								AssetListResult nestedResult = getMatchingHasDescendantList(nestedConstraint);
								switch (nestedResult.getStatus()) {
									case 0: {
										break;
									}
									case 1: {
										return nestedResult;
									}
									case 2: {
										unionQueries.add(nestedResult.getQueryResult());
										unionCacheKeys.add(nestedResult.getQueryCacheKeys());
										break;
									}
									default: {
										getICS().SetErrno(-13050);
										throw new AssetException("Unrecognized result type!");
									}
								}
								break;
							}
							case 6: { // has descendant
								IConstraint hasChildConstraint = (IConstraint) attrValuePair;
								IQuery singleResult = generateHasDescendantQuery((IHasDescendantConstraint) hasChildConstraint);
								if (singleResult != null) {
									unionQueries.add(singleResult);
									ICacheKeys ck = QueryListFactory.makeCacheKey();
									ck.addKey(getTableName());
									unionCacheKeys.add(ck);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
				}
				default: {
					// Throw an exception
					getICS().SetErrno(-13050);
					throw new AssetException("Unknown searchstate type: " + Integer.toString(ssType));
				}
			}
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}
	/**
	 * Performs the same walk as the has-descendant search, over type 5 constraints and nested
	 * states of types 3 and 5. assetType is passed down to choose the child type being matched.
	 */
	protected AssetListResult getMatchingHasAncestorList(ISearchState ss, String assetType)
			throws AssetException {

		if (ss == null) {
			return new AssetListResult(1);
		}
		try {
			int ssType = ss.getType();
			switch (ssType) {
				case 0 : { // intersection
					ArrayList intersectionQueries = new ArrayList();
					ArrayList intersectionCacheKeys = new ArrayList();
					IConstraintIterator itr = ss.getConstraints();
					itr.reset();
					while (true) {
						IConstraint attrValuePair = itr.getNext();
						if (attrValuePair == null) {
							return constructIntersection(intersectionQueries, intersectionCacheKeys);
						}
						int constraintType = attrValuePair.getConstraintType();
						switch (constraintType) {
							case 3: { // nested
								ISearchState nestedConstraint
										= ((INestedConstraint) attrValuePair).getSearchState();
								if (hasUnhandledHasAncestorTypes(nestedConstraint)) {
									// Can't handle this constraint, but pass over it.
									break;
								}
								AssetListResult nestedResult =
										getMatchingHasAncestorList(nestedConstraint, assetType);
								switch (nestedResult.getStatus()) {
									case 0: {
										return nestedResult;
									}
									case 1: {
										break;
									}
									case 2: {
										intersectionQueries.add(nestedResult.getQueryResult());
										intersectionCacheKeys.add(nestedResult.getQueryCacheKeys());
										break;
									}
									default: {
										getICS().SetErrno(-13050);
										throw new AssetException("Unrecognized result type!");
									}
								}
								break;
							}
							case 5: { // has ancestor
								IConstraint hasParentConstraint = (IConstraint) attrValuePair;
								IQuery singleResult =
										generateHasAncestorQuery((IHasAncestorConstraint)hasParentConstraint, assetType);
								// generateHasAncestorQuery returns null when the constraint's
								// asset is not of this group type. In an intersection that means
								// no asset can match, so status 0 is returned.
								if (singleResult != null) {
									intersectionQueries.add(singleResult);
									ICacheKeys ck = QueryListFactory.makeCacheKey();
									ck.addKey(getTableName());
									intersectionCacheKeys.add(ck);
								} else {
									// There are no matching asset/group tables
									return new AssetListResult(0);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
				}
				case 1 : { // union
					ArrayList unionQueries = new ArrayList();
					ArrayList unionCacheKeys = new ArrayList();
					IConstraintIterator itr = ss.getConstraints();
					itr.reset();
					while (true) {
						IConstraint attrValuePair = itr.getNext();
						if (attrValuePair == null) {
							AssetListResult result = constructUnion(unionQueries, unionCacheKeys);
							return result;
						}
						int constraintType = attrValuePair.getConstraintType();
						switch (constraintType) {
							case 3: { // nested
								ISearchState nestedConstraint
										= ((INestedConstraint) attrValuePair).getSearchState();
								if (hasUnhandledHasAncestorTypes(nestedConstraint)) {
									// Can't handle this constraint, but pass over it.
									break;
								}
								AssetListResult nestedResult =
										getMatchingHasAncestorList(nestedConstraint, assetType);
								switch (nestedResult.getStatus()) {
									case 0: {
										break;
									}
									case 1: {
										return nestedResult;
									}
									case 2: {
										unionQueries.add(nestedResult.getQueryResult());
										unionCacheKeys.add(nestedResult.getQueryCacheKeys());
										break;
									}
									default: {
										getICS().SetErrno(-13050);
										throw new AssetException("Unrecognized result type!");
									}
								}
								break;
							}
							case 5: { // has ancestor
								IConstraint hasParentConstraint = (IConstraint) attrValuePair;
								IQuery singleResult =
										generateHasAncestorQuery((IHasAncestorConstraint)hasParentConstraint, assetType);
								// In a union, a constraint naming another type adds no term
								// instead of emptying the result.
								if (singleResult != null) {
									unionQueries.add(singleResult);
									ICacheKeys ck = QueryListFactory.makeCacheKey();
									ck.addKey(getTableName());
									unionCacheKeys.add(ck);
								}
								break;
							}
							default: {
								break;
							}
						}
					}
				}
				default: {
					// Throw an exception
					getICS().SetErrno(-13050);
					throw new AssetException("Unknown searchstate type: " + Integer.toString(ssType));
				}
			}
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	}
	/**
	 * Builds the query selecting the parents of the constraint's asset.
	 * @param constraint
	 */
	protected IQuery generateHasDescendantQuery(IHasDescendantConstraint constraint) throws AssetException {
		// Matches rows whose child is the constraint's asset and returns their parentid as
		// assetid. Without immediateOnly, rows of every depth count, so all stored ancestors of
		// the asset match. immediateOnly keeps only direct parents (primarycount above zero).
		String constraintType = constraint.getAssetTypeName();
		String constraintID = constraint.getAssetID();
		boolean immediateOnly = constraint.getImmediateOnly();

		CompositeStringBuffer sb = new CompositeStringBuffer();
		sb.append(CHILDTYPE).append(EQUALS).append(quoteSQLString(constraintType))
				.append(_AND_).append(CHILDID).append(EQUALS).append(toSQLNumber(constraintID));
		if (immediateOnly) {
			sb.append(_AND_).append(GroupPrimaryCount).append(GT0);
		}
		BetterSimpleQuery sq =
			new BetterSimpleQuery(false,
					new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" t").appendReference(0)),
					new CompositeString(sb), 1);
		sq.addColumn(ASSETID,
			new CompositeString(new CompositeStringBuffer().append("t").appendReference(0).append(".").append(PARENTID)));
		return sq;
	}
	/**
	 * Builds the query selecting the children of the given type under the
	 * constraint's asset.
	 * @param constraint
	 * @return null when the constraint's asset type is not this group type.
	 */
	protected IQuery generateHasAncestorQuery(IHasAncestorConstraint constraint, String assetType)
			throws AssetException {
		String constraintType = constraint.getAssetTypeName();
		// Only a constraint naming this group type is answered, since the parents recorded in this
		// table are of that type; any other type yields null.
		if (!constraintType.equals(groupAssetName)) {
			return null;
		} else {
			String constraintID = constraint.getAssetID();
			boolean immediateOnly = constraint.getImmediateOnly();

			CompositeStringBuffer sb = new CompositeStringBuffer();
			// Selects children of assetType under the constraint's asset. Without immediateOnly,
			// rows of every depth match, so descendants below intermediate groups are included.
			sb.append(PARENTID).append(EQUALS).append(toSQLNumber(constraintID)).append(
					_AND_).append(CHILDTYPE).append(EQUALS).append(
					quoteSQLString(assetType));
			if (immediateOnly) {
				sb.append(_AND_).append(GroupPrimaryCount).append(GT0);
			}
			BetterSimpleQuery sq =
				new BetterSimpleQuery(false,
					new CompositeString(new CompositeStringBuffer().append(getTableName()).append(" t").appendReference(0)),
					new CompositeString(sb), 1);
			sq.addColumn(ASSETID,
			 new CompositeString(new CompositeStringBuffer().append("t").appendReference(0).append(".").append(CHILDID)));
			return sq;
		}
	}
}

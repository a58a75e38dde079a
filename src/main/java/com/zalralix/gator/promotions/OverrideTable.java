package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

public class OverrideTable extends BaseTable {
	// Table field names
	private String assetName;
	private static final String OwnerIDField = "ownerid";
	private static final String RelIDField = "relid";
	private static final String AssetTypeField = "assettype";
	private static final String AssetIDField = "assetid";
	private static final String RecoTypeField = "recotype";
	private static final String RecoIDField = "recoid";
	private static final String ConfidenceField = "confidence";
	
	// Column type for object ids
	private static final String ctObjectType = "BIGINT";

	// Table field names
	protected static final String ASSETID = "assetid";
	protected static final String ASSETTYPE = "assettype";
	protected static final String CONFIDENCE = "confidence";
	
	// Miscellaneous stuff
	protected static final String DELETE_FROM_ = "DELETE FROM ";
	protected static final String _IN_LP = " IN (";
	protected static final String RP_AND_ = ") AND ";
	protected static final String COMMA = ",";
	protected static final String EQUALS = "=";
	protected static final String _WHERE_ = " WHERE ";
	protected static final String _AND_ = " AND ";
	protected static final String _IS_NULL = " IS NULL";
	protected static final String RP = ")";

	/*
	* This function just calls the constructor for BaseTable.
	* See the classes BaseTable and SimpleTable.
	*/
	public OverrideTable (ICS ics, String instanceName) {
		super(ics, instanceName + "_ManRec");
		assetName = instanceName;
	}

	/**
	* This function installs the appropriate table.
	*/
	public void install (String aclList) throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");
		args.setValString("aclList", aclList);
		args.setValString("systable", "obj");
		args.setValString("tablename", getTableName());
		args.setValString("uploadDir", "/");

		String ctNull = Properties.getRequiredProperty(getICS(), "cc.null");
		String ctVarchar = Properties.getRequiredProperty(getICS(), "cc.varchar");
		String ctNumber = Properties.getRequiredProperty(getICS(), "cc.numeric");

		Properties.getRequiredProperty(getICS(), "cc.primary");
		ctVarchar += "(32)";

		args.setValString("colname0", OwnerIDField);
		args.setValString("colvalue0", ctObjectType + " NOT NULL");

		args.setValString("colname1", AssetTypeField);
		args.setValString("colvalue1", ctVarchar + " " + ctNull);

		args.setValString("colname2", AssetIDField);
		args.setValString("colvalue2", ctObjectType + " " + ctNull);

		args.setValString("colname3", RelIDField);
		args.setValString("colvalue3", ctObjectType + " NOT NULL");

		args.setValString("colname4", RecoTypeField);
		args.setValString("colvalue4", ctVarchar + " " + ctNull);

		args.setValString("colname5", RecoIDField);
		args.setValString("colvalue5", ctObjectType + " " + ctNull);

		args.setValString("colname6", ConfidenceField);
		args.setValString("colvalue6", ctNumber + "(20,3) " + ctNull);

		callCatalogManager(args);

		// Create an appropriate Index
		executeSQL("CREATE INDEX I" + getICS().genID(true) + 
			" ON " + getTableName() + " (" + OwnerIDField + ")");
	}

	/**
	* This function deinstalls the appropriate table.
	*/
	public void deinstall () throws AssetException {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "deletetable");
		args.setValString("tablename", getTableName());

		callCatalogManager(args);
	}
			
	/**
	* This function sets the item association list to the contents of the
	* given list.
	*/
	public void setList (String assetID,IList tlist)
		throws NoSuchFieldException, AssetException {

		// Delete the existing list, if any
		deleteSQL("SELECT id FROM " + getTableName() + 
		    " WHERE " + OwnerIDField + EQUALS + assetID, "id");

		if (tlist == null)
			return;
		if (!tlist.hasData())
			return;

		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrows");
		args.setValString("tablename", getTableName());

		int cnt = 0;
		while (tlist.moveToRow(3, cnt + 1)) {
			args.setValString(OwnerIDField + cnt, assetID);

			String sRelID = tlist.getValue("relationshipid");
			String sAssetType = tlist.getValue(ASSETTYPE);
			String sAssetID = tlist.getValue(ASSETID);
			String sRecoType = tlist.getValue("recommendedassettype");
			String sRecoID = tlist.getValue("recommendedassetid");
			String sConfidence = tlist.getValue(CONFIDENCE);

			args.setValString(RelIDField + cnt, sRelID);
			if (sAssetType != null && sAssetType.length() != 0)
				args.setValString(AssetTypeField + cnt, sAssetType);
			if (sAssetID != null && sAssetID.length() != 0)
				args.setValString(AssetIDField + cnt, sAssetID);
			args.setValString(RecoTypeField + cnt, sRecoType);
			args.setValString(RecoIDField + cnt, sRecoID);
			args.setValString(ConfidenceField + cnt, sConfidence);
			cnt++;
		}

		if (cnt > 0)
			callCatalogManager(args);
	}

	/**
	* This function returns the item association list for the given id.
	*/
	public IList getList (String assetID) throws AssetException {
		String sql;

		sql = "SELECT " + RelIDField + " AS " + "relationshipid" +
			"," +
			AssetTypeField + " AS " + ASSETTYPE +
			"," +
			AssetIDField + " AS " + ASSETID +
			"," +
			RecoTypeField + " AS " + "recommendedassettype" +
			"," +
			RecoIDField + " AS " + "recommendedassetid" +
			"," +
			ConfidenceField + " AS " + CONFIDENCE +
			" FROM " +
			getTableName() +
			" WHERE " + OwnerIDField + EQUALS + assetID;
	
		return querySQL(sql);
	}

	/**
	* This function finds all assets that depend on a specific relationship,
	* and adds them to the dirty list if they are not already in it.
	*/
	public void addRelationship (FTValList dirty,
			String type,String id) throws AssetException {

		// Generate the list of candidates
		String sql = "SELECT DISTINCT " + OwnerIDField +
			" FROM " + getTableName() +
			" WHERE " +
			RelIDField + EQUALS + id;

		// Execute the query
		IList candidates = querySQL(sql);
		if (!candidates.hasData())
			return;

		try {
			int cnt = 0;
			while (candidates.moveToRow(3, cnt + 1)) {
				String cand = candidates.getValue(OwnerIDField);
				dirty.setValString(cand, assetName);
				cnt++;
			}
		}
		catch (NoSuchFieldException nsfe) {
			nsfe.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(nsfe.getMessage(),false);
		}
	}

	/**
	* This function finds all assets that depend on any in a given list of
	* relationships, and adds them to the dirty list if they are not
	* already in it.
	*/
	public void addRelationships (FTValList dirty, String list)
			throws AssetException {

		// Generate the list of candidates
		String sql = "SELECT DISTINCT " + OwnerIDField + 
			" FROM " + getTableName() +
			" WHERE " +
			RelIDField + _IN_LP + list + RP;

		// Execute the query
		IList candidates = querySQL(sql);
		if (!candidates.hasData())
			return;

		try {
			int cnt = 0;
			while (candidates.moveToRow(3, cnt + 1)) {
				String cand = candidates.getValue(OwnerIDField);
				dirty.setValString(cand, assetName);
				cnt++;
			}
		}
		catch (NoSuchFieldException nsfe) {
			nsfe.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(nsfe.getMessage(),false);
		}
	}

	/**
	* This function finds all assets that contain a specific asset reference,
	* and adds them to the dirty list if they are not already in it.
	*/
	public void addAssetRef (FTValList dirty,
			String type,String id) throws AssetException {
		// Generate the list of candidates
		String sql = "SELECT DISTINCT " + OwnerIDField + 
			" FROM " + getTableName() +
			" WHERE (" +
			AssetTypeField + EQUALS + quoteSQLString(type) + _AND_ +
			AssetIDField + EQUALS + id + ") OR (" +
			RecoTypeField + EQUALS + quoteSQLString(type) + _AND_ +
			RecoIDField + EQUALS + id + RP;

		// Execute the query
		IList candidates = querySQL(sql);
		if (!candidates.hasData())
			return;

		try {
			for (int cnt = 0; candidates.moveToRow(3, cnt + 1); cnt++) {
				String cand = candidates.getValue(OwnerIDField);
				dirty.setValString(cand, assetName);
			}
		}
		catch (NoSuchFieldException nsfe) {
			nsfe.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(nsfe.getMessage(),false);
		}
	}

	/**
	* This function finds all assets that contain any of a list of asset
	* references, and adds them to the dirty list if they are not already
	* in it.
	*/
	public void addAssetRefs (FTValList dirty,
			String list) throws AssetException {

		// Generate the list of candidates
		String sql = "SELECT DISTINCT " + OwnerIDField + 
			" FROM " + getTableName() +
			" WHERE (" +
			AssetIDField + _IN_LP + list + RP + ") OR (" +
			RecoIDField + _IN_LP + list + RP + RP;

		// Execute the query
		IList candidates = querySQL(sql);
		if (!candidates.hasData())
			return;

		try {
			for (int cnt = 0; candidates.moveToRow(3, cnt + 1); cnt++) {
				String cand = candidates.getValue(OwnerIDField);
				dirty.setValString(cand, assetName);
			}
		}
		catch (NoSuchFieldException nsfe) {
			nsfe.printStackTrace();
			getICS().SetErrno(-13050);
			throw new AssetException(nsfe.getMessage(),false);
		}
	}

	/**
	* This function clears all of the assets that contain a specified
	* relationship.
	*/
	public void clearRelationship (String type,String id) throws AssetException {
		String sql = "SELECT id FROM " + getTableName() +
			" WHERE " +
			RelIDField + EQUALS + id;
		deleteSQL(sql, "id");
	}

	/**
	* This function clears all of the assets that contain a specified
	* asset reference.
	*/
	public void clearAssetRef (String type, String id) throws AssetException {
		String sql = "SELECT id FROM " + getTableName()
			+ " WHERE (" + AssetTypeField + EQUALS + quoteSQLString(type) + _AND_
			+ AssetIDField + EQUALS + id + RP
			+ " OR (" + RecoTypeField + EQUALS + quoteSQLString(type) + _AND_
			+ RecoIDField + EQUALS + id  + RP;
		deleteSQL(sql, "id");
	}

	/**
	 * Get the potential promotions for this relationship
	 * 
	 * @param relid The relationship ID to use
	 * 
	 * @return IQueryList with the queries for the results
	 */
	public IQueryList getPotentialPromotions(String relid) throws AssetException {
		SimpleQuery sq = new SimpleQuery(true, getTableName(), RelIDField + EQUALS + relid);
		sq.addColumn(AssetIDField, OwnerIDField);
		return QueryListFactory.makeQuery(getICS(), sq, getTableName());
	}

	/**
	* Utility function used to find all assets that depend on a given
	* relationship, and on any of a list of assets.
	*/
	public ITypedQueryList findRelationships (IList list,
			String relid) throws NoSuchFieldException, AssetException {

		// Handle an empty input list
		if (!list.hasData()) {
			return TypedQueryListFactory.makeTyped(AssetTypeField,
					TypedQueryListFactory.makeQueryListHash());
		}

		// Construct the where clause, including a list of all of the
		// owners for this relationship that could apply to the observations
		
		int cnt = 0;
		StringBuffer buf = new StringBuffer();
		while (list.moveToRow(3, cnt + 1)) {
			String id = list.getValue(ASSETID);
			if (cnt == 0) {
				buf.append(OwnerIDField);
				buf.append(_IN_LP);
			}
			else buf.append(COMMA);

			buf.append(id);

			cnt++;
		}
		buf.append(RP_AND_);

		buf.append(RelIDField);
		buf.append(EQUALS);
		buf.append(relid);
		String where = buf.toString();
		
		// Determine if we need to perform special handling
		String sql = "SELECT COUNT(" + RecoIDField + ") AS countvar " + 
			"FROM " + getTableName() +
			" WHERE " + where + _AND_ + AssetIDField + _IS_NULL;
		int ncnt = countSQL(sql);
		if (ncnt > 0)
			return null;

		// Collect the set of asset types in use
		sql = "SELECT DISTINCT " + AssetTypeField + 
			" FROM " + getTableName() +
			" WHERE " + where;

		IList types = querySQL(sql);

		// Create a simple query for each of the asset types that
		// satisfy the where clause
		IQueryListHash hash = TypedQueryListFactory.makeQueryListHash();

		ICacheKeys keys = QueryListFactory.makeCacheKey();
		keys.addKey(getTableName());

		cnt = 0;
		while (types.moveToRow(3, cnt + 1)) {
			String type = types.getValue(AssetTypeField);
			sql = new StringBuilder().append(where)
				.append(_AND_)
				.append(AssetTypeField)
				.append(EQUALS)
				.append(Properties.quoteSQLString(getICS(), type)).toString();

			SimpleQuery query = new SimpleQuery(true, getTableName(), sql);
			query.addColumn(AssetIDField,AssetIDField);
			IQueryList qlist = QueryListFactory.makeQuery(getICS(),
					query, keys, getTableName());
			hash.add(type, qlist);

			cnt++;
		}

		return TypedQueryListFactory.makeTyped(AssetTypeField, hash);
	}

	/**
	* Utility function to find a list of simple queries for all of
	* the assets that should be used as targets for a relationship,
	* based on their relationship to a list of assets.
	*/
	public ITypedQueryList findRelationshipTargets (IList list,
			ITypedQueryList inputs,String relid)
			throws NoSuchFieldException, AssetException {

		// Handle an empty input list
		if (!list.hasData()) {
			return TypedQueryListFactory.makeTyped(AssetTypeField,
					TypedQueryListFactory.makeQueryListHash());
		}

		// Construct the where clause, including a list of all of the
		// owners for this relationship that could apply to the observations
		int cnt = 0;
		StringBuffer buf = new StringBuffer();
		while (list.moveToRow(3, cnt + 1)) {
			String id = list.getValue(ASSETID);
			if (cnt == 0) {
				buf.append(OwnerIDField);
				buf.append(_IN_LP);
			}
			else buf.append(COMMA);

			buf.append(id);
			cnt++;
		}
		if (cnt != 0) buf.append(RP_AND_);
		
		buf.append(RelIDField);
		buf.append(EQUALS);
		buf.append(relid);

		// Trivial solution if 'inputs' is null
		if (inputs == null) {
			buf.append(_AND_);
			buf.append(AssetIDField);
			buf.append(_IS_NULL);
		}
		else {
			IList tmp = inputs.getQueryList().getResults();

			cnt = 0;
			while (tmp.moveToRow(3, cnt + 1)) {
				String id = tmp.getValue(ASSETID);
				if (cnt == 0) {
					buf.append(_AND_);
					buf.append(AssetIDField);
					buf.append(_IN_LP);
				}
				else buf.append(COMMA);

				buf.append(id);
				cnt++;
			}
			if (cnt != 0) buf.append(RP);
		}

		String where = buf.toString();

		// Collect the set of asset types in use
		String sql = "SELECT DISTINCT " + RecoTypeField + 
			" FROM " + getTableName() +
			" WHERE " + where;
		IList types = querySQL(sql);

		// Create a simple query for each of the reco types that
		// satisfy the where clause
		IQueryListHash hash = TypedQueryListFactory.makeQueryListHash();

		ICacheKeys keys = QueryListFactory.makeCacheKey();
		keys.addKey(getTableName());

		cnt = 0;
		while (types.moveToRow(3, cnt + 1)) {
			String type = types.getValue(RecoTypeField);

			StringBuilder tmp = new StringBuilder();
			tmp.append("(SELECT ")
				.append(RecoIDField).append(","
				+ "MAX(").append(ConfidenceField)
				.append(") AS ").append(ConfidenceField)
				.append(" FROM ").append(getTableName())
				.append(_WHERE_).append(where)
				.append(_AND_).append(RecoTypeField).append(EQUALS).
				append(quoteSQLString(type)).append(" GROUP BY ")
				.append(RecoIDField).append(") zz");

			sql = tmp.toString();

			SimpleQuery query = new SimpleQuery(false, sql, null);
			query.addColumn(AssetIDField, "zz." + RecoIDField);
			query.addColumn(CONFIDENCE, "zz." + CONFIDENCE);
			
			IQueryList qlist = QueryListFactory.makeQuery(getICS(),
					query, keys, getTableName());
			hash.add(type, qlist);

			cnt++;
		}

		return TypedQueryListFactory.makeTyped(AssetTypeField, hash);
	}


	/**
	* This function deletes all entries that match a given set
	* of owner ids.  That is, for each value 'XXXXX' in the given map,
	* all rows with an ownerid equal to 'XXXXX' are deleted.
	* The deletes are issued in blocks of ids.
	*/
	public void deleteOwners (Map ownerIDs) throws AssetException {
		final int blockLen = 200;

		StringBuffer buf = new StringBuffer();
		int cnt = 0;
		Iterator iter = ownerIDs.values().iterator();
		while (iter.hasNext()) {
			if (cnt == blockLen) {
				executeDelete(buf.toString());
				cnt = 0;
				buf = new StringBuffer();
			}

			String key = (String) iter.next();
			
			if (cnt > 0) buf.append(COMMA);
			buf.append(key);
			cnt++;
		}

		if (cnt > 0)
			executeDelete(buf.toString());
	}

	/**
	* This function deletes the entries for a comma separated list of owners.
	*/
	protected void executeDelete (String list) throws AssetException {
		String sql = DELETE_FROM_ + getTableName() + 
			_WHERE_ + OwnerIDField + _IN_LP +
			list + RP;
		executeSQL(sql);
	}

}

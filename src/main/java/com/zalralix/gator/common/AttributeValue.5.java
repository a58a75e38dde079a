package com.zalralix.gator.common;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.interfaces.IAttributeData;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Reads attribute values per asset, either from the typed value columns of this table or from an
 * external table joined by id.
 */
public class AttributeValue	extends BaseTable
{
	protected String		AttributeValueTableName = null;
	protected IAttributeManager attrManager = null;
	/**
	 * Null means attributes stored in an external table cannot be looked up.
	 */
	protected String		extIDColumn = null;
	/**
	 * When set, textvalue is selected and used as the last fallback value.
	 */
	protected boolean		textDistinct = false;
	
	// Formats a value as an SQL literal according to the attribute type
	private String FormatValue(String Value, int Type) throws AssetException
	{
		// Types 1, 6 and 7 are quoted as SQL strings, 5 as an SQL date, and 2, 3, 4, 8 and 9 are
		// used as given. Any other type returns null.
		switch (Type)
		{
			case 1:
			case 6:
			case 7:	return Properties.quoteSQLString(getICS(), Value);
			case 2:
			case 3:
			case 4:
			case 8:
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
		IQuery query = assets.getQuery();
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
			// Here assets must not be null, since its results are read directly.
			// lookupMultipleValuesByAsset is the variant that accepts null.
			CompositeString whereClause = getWhereClauseFromList(assets.getResults(),"cs_ownerid");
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
			getICS().SetErrno(-13105);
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
				ck = assetList.getCacheKeys();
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
}

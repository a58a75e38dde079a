/*
 * Manages recommendation assets. Each asset's manual recommendations, sort order, recommendation
 * types and selection ruleset are stored in helper tables that sit beside the asset's primary
 * table, and recommendation lists are computed from them at render time. The helper tables are
 * built in setupReferences or install, and the local-data hooks called by the base manager read,
 * write and delete them. getRecommendations loads the asset, widens the starting assets to their
 * ancestors, applies promotion overrides, feeds generator objects into the visitor rule context
 * and fires the asset's ruleset. It then optionally maps parents to leaf children, filters by type
 * and by input, and sorts through an asset set. Render dependencies are recorded along the way,
 * either asset by asset or as unknown when they cannot be listed.
 */
package com.zalralix.gator.relationships;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.common.SingleStringList;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.ConfidenceTypedAssetList;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.Extension;
import com.zalralix.gator.common.TypedAssetList;
import com.zalralix.gator.common.VisitorAssetManager;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.CommerceContextFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.gator.interfaces.IParentAssetManager;
import com.zalralix.gator.interfaces.IPromotionManager;
import com.zalralix.gator.interfaces.IRelationshipManager;
import com.zalralix.gator.ruleobjects.AssetLocalGenerator;
import com.zalralix.gator.ruleobjects.DynamicListGenerator;
import com.zalralix.gator.ruleobjects.ElementGenerator;
import com.zalralix.gator.ruleobjects.InputListGenerator;
import com.zalralix.gator.ruleobjects.ManualGenerator;
import com.zalralix.gator.ruleobjects.RecommendationAccumulator;
import com.zalralix.gator.ruleobjects.SQLGenerator;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.IVisitorObject;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.VisitorObjectFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.LockTable;
import com.zalralix.xcelerate.publish.Render;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every method but the constructor relies on setupReferences or install having run first, because
 * the helper tables, the asset type manager, the rule manager and the Promotions manager are only
 * assigned there.
 */
public class RelationshipManager extends VisitorAssetManager
implements IRelationshipManager
{

	/**
	 * Helper-table wrappers, created in setupReferences from the asset instance name and created
	 * again in install from assetPrimaryTableName. Every read, write and delete of local data goes
	 * through them.
	 */
	private SortSpecTable sst = null;
	private ManualRecTable mrt = null;
	private RecTypesTable recTypesTable = null;
	/**
	 * Kept from setupReferences and used to find the manager of each asset type met while widening
	 * or mapping candidate lists.
	 */
	private IAssetTypeManager atm = null;
	private IRuleManager ruleMgr = null;
	/**
	 * Looked up as the manager of the Promotions type and cast to IPromotionManager. It is
	 * consulted only when a recommendation's override flag is 0.
	 */
	private IPromotionManager promotionAssets;
	/**
	 * Null until setupCommerceContext first runs, then reused for effective promotions and visitor
	 * segments.
	 */
	private ICommerceContext commerceContext;
	private Extension extension;
	/**
	 * Null until setupRuleContext first runs, then reused by every later rule run of this manager.
	 */
	private IVisitorObject ruleContext = null;

	/**
	 * Shared by all instances. Most calls below check isTraceEnabled before building their message
	 * strings.
	 */
	protected static final Log recommendationLogger = LogFactory.getLog("com.fatwire.logging.cs.xcelerate.advantage.recommendation");

	/**
	 * Column names and query fragments shared by the query lists, dependency queries and row loops
	 * below.
	 */
	protected static final String EMPTY = "";
	protected static final String CONFIDENCE = "confidence";
	protected static final String ASSETID = "assetid";
	protected static final String ASSETTYPE = "assettype";
	protected static final String BUCKET = "bucket";
	protected static final String SPACE = " ";
	protected static final String DOT = ".";
	protected static final String J = "j";
	protected static final String UPDATEDDATE = "updateddate";
	protected static final String STATUS = "status";

	/**
	 * Creates the visitor object on first use only. Every later call keeps the instance already
	 * held.
	 */
	private void setupRuleContext()
	{
		if (ruleContext == null)
		{
			ruleContext = VisitorObjectFactory.getVisitorObject(csHandle);
		}
	}

	/**
	 * Returns early once a context exists, so the factory is asked only once per manager instance.
	 */
	private void setupCommerceContext() throws AssetException
	{
		if (commerceContext != null)
		{
			return;
		}
		commerceContext = CommerceContextFactory.getCommerceContext(csHandle);
	}

	/**
	 * Widens a typed list of starting assets. For each type whose manager is groupable, its list
	 * is replaced by that manager's ancestors; other types are carried over unchanged, and lists
	 * landing on the same type are merged. A type with no manager sets errno -13050 and throws.
	 * When tracking is on for deptype, id, updateddate and status are then fetched for each
	 * groupable type and every row is recorded as a render dependency. Returns the merged hash as
	 * a typed list keyed on assettype.
	 */
	private ITypedQueryList addAllParents(ITypedQueryList startingList, final int deptype) throws NoSuchFieldException, AssetException
	{
		final IQueryListHash sQueryHash = startingList.getQueryListHash();
		Enumeration types = sQueryHash.getTypes();
		final IQueryListHash qlh = TypedQueryListFactory.makeQueryListHash();
		while (types.hasMoreElements())
		{
			final String typeName = (String)types.nextElement();
			final IQueryList ql = sQueryHash.getList(typeName);

			final IAssetManager am = atm.locateAssetManager(typeName);
			if (am == null)
			{
				// An unmanaged type stops the whole widening. The caller gets an AssetException,
				// not a partial list.
				csHandle.SetErrno(-13050);
				throw new AssetException("Unknown asset type: " + typeName);
			}
			if (am instanceof IGroupableAssetManager)
			{
				final IGroupableAssetManager gam = (IGroupableAssetManager)am;
				// getAncestors can return lists for several types, so each returned type is merged
				// into the shared hash under its own name rather than under the starting type.
				final ITypedQueryList response = gam.getAncestors(ql);
				final IQueryListHash rListHash = response.getQueryListHash();
				final Enumeration rTypes = rListHash.getTypes();
				while(rTypes.hasMoreElements())
				{
					final String rTypeName = (String)rTypes.nextElement();
					final IQueryList rql = rListHash.getList(rTypeName);
					// Two starting types can share an ancestor type. Merging keeps both
					// contributions instead of letting the second add replace the first.
					final IQueryList current = qlh.getList(rTypeName);
					if (current == null)
					{
						qlh.add(rTypeName, rql);
					}
					else
					{
						qlh.add(rTypeName, current.merge(rql));
					}
				}
			}
			else
			{
				// Not a groupable type: append the list as is.
				final IQueryList current = qlh.getList(typeName);
				if (current == null)
				{
					qlh.add(typeName, ql);
				}
				else
				{
					qlh.add(typeName, current.merge(ql));
				}
			}
		}


		// Only types whose manager is groupable are tracked here. Types carried over unchanged are
		// skipped by the continue below.
		if (Render.ShouldTrackDependents(csHandle, deptype))
		{
			types = qlh.getTypes();
			while (types.hasMoreElements())
			{
				final String typeName = (String)types.nextElement();
				final IAssetManager am = atm.locateAssetManager(typeName);
				if (am == null || !(am instanceof IGroupableAssetManager))
				{
					continue;
				}
				IQueryList ql = qlh.getList(typeName);
				// A list is backed either by a pending query or by rows already held. Each form
				// gets its own way of fetching updateddate and status.
				IQuery query = ql.getQuery();
				if (query != null)
				{
					// The type name is added to a duplicate of the list's cache keys, so the new
					// query gets its own key set.
					final ICacheKeys ck = ql.getCacheKeys().duplicate();
					ck.addKey(typeName);
					// The new alias is J joined with the query's highest alias count, and the new
					// query is built with that count plus one.
					final int tid = query.getMaxIDCount();
					final CompositeString talias = new CompositeString(
							new CompositeStringBuffer()
							.append(J)
							.appendReference(tid));
					final CompositeString taliasDot = new CompositeString(
							new CompositeStringBuffer()
							.append(talias)
							.append(DOT));
					// getExistsClause turns the original query into the where condition of the new
					// one, matched on the alias's id and the assetid column.
					final CompositeString queryString =
						query.getExistsClause(
								new CompositeString(
										new CompositeStringBuffer()
										.append(taliasDot)
										.append("id")),
										ASSETID);

					final BetterSimpleQuery sq = new BetterSimpleQuery(
							false,
							new CompositeString(
									new CompositeStringBuffer()
									.append(typeName)
									.append(SPACE)
									.append(talias)),
									queryString,
									tid + 1);
					sq.addColumn("id",
							new CompositeString(
									new CompositeStringBuffer()
									.append(taliasDot)
									.append("id")));
					sq.addColumn(UPDATEDDATE,
							new CompositeString(new CompositeStringBuffer()
							.append(taliasDot)
							.append(UPDATEDDATE)));
					sq.addColumn(STATUS,
							new CompositeString(new CompositeStringBuffer()
							.append(taliasDot)
							.append(STATUS)));
					ql = QueryListFactory.makeQuery(csHandle, sq, ck, typeName);
				}
				else
				{
					// Without a query, the held rows become an id IN condition. For ids 5 and 9 it
					// reads id IN (5,9).
					final IList results = ql.getResults();
					if (results.hasData())
					{
						try
						{
							final CompositeStringBuffer sb = new CompositeStringBuffer();
							sb.append("id").append(" IN (");
							// Rows are visited from the first until moveToRow reports no more, and
							// commas go only between ids.
							for (int j = 0; results.moveToRow(3,j+1); ++j)
							{
								if (j > 0)
								{
									sb.append(",");
								}
								sb.append(results.getValue(ASSETID));
							}
							sb.append(")");
							final CompositeString talias = new CompositeString(
									new CompositeStringBuffer()
									.append(J)
									.appendReference(0));
							final CompositeString taliasDot = new CompositeString(
									new CompositeStringBuffer()
									.append(talias)
									.append(DOT));

							final BetterSimpleQuery sq = new BetterSimpleQuery(
									false,
									new CompositeString(
											new CompositeStringBuffer()
											.append(typeName)
											.append(SPACE)
											.append(talias)),
											new CompositeString(sb),
											1);
							sq.addColumn("id",
									new CompositeString(new CompositeStringBuffer()
									.append(taliasDot)
									.append("id")));
							sq.addColumn(UPDATEDDATE,
									new CompositeString(
											new CompositeStringBuffer()
											.append(taliasDot)
											.append(UPDATEDDATE)));
							sq.addColumn(STATUS,
									new CompositeString(
											new CompositeStringBuffer()
											.append(taliasDot)
											.append(STATUS)));
							ql = QueryListFactory.makeQuery(csHandle, sq, typeName);

						}
						catch (NoSuchFieldException e)
						{
							csHandle.SetErrno(-13050);
							throw new AssetException(e.getMessage());
						}
					}
					else
					{
						// No rows gives an empty one-column list, so the tracking loop below runs
						// zero times for this type.
						ql = QueryListFactory.makeList(new SingleStringList(0, "id"));
					}
				}
				final IList qlist = ql.getResults();
				// Each fetched row becomes one dependency on that asset, carrying its updateddate
				// and status.
				for (int i = 0; qlist.moveToRow(3, i+1); ++i)
				{
					Render.TrackDependencies(
							csHandle,
							deptype,
							typeName,
							new Long(qlist.getValue("id")),
							null,
							qlist.getValue(UPDATEDDATE),
							qlist.getValue(STATUS));
				}
			}
		}
		return TypedQueryListFactory.makeTyped(ASSETTYPE, qlh);
	}

	/**
	 * Replaces assets of parent types with their leaf children and carries all other types over,
	 * merging lists that land on the same type with mergeMax on confidence. Children are not
	 * tracked one by one. If any parent-type list held rows or was backed by a query, and tracking
	 * is on for deptype, the render is marked as having unknown dependencies.
	 */
	private ITypedQueryList mapToChildren(ITypedQueryList startingList, final int deptype) throws NoSuchFieldException, AssetException
	{
		final IQueryListHash sQueryHash = startingList.getQueryListHash();
		Enumeration types = sQueryHash.getTypes();
		final IQueryListHash qlh = TypedQueryListFactory.makeQueryListHash();
		boolean depsUnknown = false;
		while (types.hasMoreElements())
		{
			final String typeName = (String)types.nextElement();
			final IQueryList ql = sQueryHash.getList(typeName);

			final IAssetManager am = atm.locateAssetManager(typeName);

			// A null manager is treated like a non-parent type here, unlike addAllParents, which
			// throws for it.
			if (am == null || !(am instanceof IParentAssetManager))
			{
				// Not a parent type: merge the list as is.
				final IQueryList current = qlh.getList(typeName);
				if (current == null)
				{
					qlh.add(typeName, ql);
				}
				else
				{
					qlh.add(typeName, current.mergeMax(ql,CONFIDENCE));
				}
			}
			else
			{

				// A query-backed list sets the flag without its rows being read.
				if (ql.getQuery() != null || ql.getResults().hasData())
				{
					depsUnknown = true;
				}
				final IParentAssetManager gam = (IParentAssetManager)am;
				final ITypedQueryList response = gam.getLeafChildren(ql);
				final IQueryListHash rListHash = response.getQueryListHash();
				final Enumeration rTypes = rListHash.getTypes();

				while(rTypes.hasMoreElements())
				{
					final String rTypeName = (String)rTypes.nextElement();
					final IQueryList rql = rListHash.getList(rTypeName);
					final IQueryList current = qlh.getList(rTypeName);
					if (current == null)
					{
						qlh.add(rTypeName, rql);
					}
					else
					{
						qlh.add(rTypeName, current.mergeMax(rql, CONFIDENCE));
					}
				}
			}
		}
		// The flag alone does not mark anything. Tracking must also be on for deptype.
		if (depsUnknown && Render.ShouldTrackDependents(csHandle, deptype))
		{
			recommendationLogger.debug("Recording unknowndeps for recommendation: assets of a parent type found");
			Render.UnknownDeps(csHandle);
		}
		return TypedQueryListFactory.makeTyped(ASSETTYPE, qlh);
	}

	/**
	 * Loads the selection ruleset into the instance. The extension row's ruleid becomes
	 * selruleset_id, or it is blank when there is no row. A non-empty id is then resolved through
	 * the rule manager into the ruleset and its map. A rule manager failure is only logged, so
	 * selruleset_id stays set while selruleset and the map keep their earlier values.
	 */
	private void getRuleset(RelationshipInstance prodInst) throws AssetException
	{
		IList extensionInfo = extension.getRow(prodInst.getAssetID());
		if (extensionInfo.hasData())
		{
			try
			{
				prodInst.set("selruleset_id", extensionInfo.getValue("ruleid"));
			}
			catch (NoSuchFieldException e)
			{
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}
		else
		{
			prodInst.set("selruleset_id", EMPTY);
		}
		// The id is read back from the instance, so both branches above end up here with a
		// non-null or blank value.
		String rulesetID = prodInst.get("selruleset_id");
		if (rulesetID != null && rulesetID.length() != 0)
		{
			try
			{
				prodInst.set("selruleset", ruleMgr.getRuleset(rulesetID));
				prodInst.setSelectionRulesetMap(ruleMgr.getRulesetMap(rulesetID));
			}
			catch (Exception e)
			{
				recommendationLogger.error("Exception getting ruleset: " + e.getMessage(), e);
			}
		}
		else
		{
			prodInst.set("selruleset", EMPTY);
			prodInst.clearSelectionRulesetMap();
		}
	}

	/**
	 * Stores selruleset and its map through the extension, then writes the id the extension
	 * returns into selruleset_id. Afterwards the instance names the stored row.
	 */
	private void saveRuleset(RelationshipInstance prodInst) throws AssetException
	{
		prodInst.set("selruleset_id",
				extension.setRuleset(prodInst.getAssetID(),
						prodInst.get("selruleset"),
						prodInst.getSelectionRulesetMap()));
	}

	/**
	 * Removes the extension row and blanks the id and the map on the instance. selruleset itself
	 * is left untouched.
	 */
	private void deleteRuleset(RelationshipInstance prodInst) throws AssetException
	{
		extension.clearRow(prodInst.getAssetID());
		prodInst.set("selruleset_id", EMPTY);
		prodInst.clearSelectionRulesetMap();
	}

	/**
	 * Leaves all collaborators unset. They are filled in by setupReferences or install.
	 */
	public RelationshipManager()
	{
		promotionAssets = null;
		commerceContext = null;
		extension = null;
	}

	/**
	 * Builds the four helper objects from assetInstanceName after the base setup. The type manager
	 * is stored before it is used to look up the Promotions manager; the rule manager comes last.
	 */
	@Override
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetInstanceName) throws AssetException
	{
		super.setupReferences(cs, assetTypeManager, assetInstanceName);
		atm = assetTypeManager;
		sst = new SortSpecTable(cs, assetInstanceName);
		mrt = new ManualRecTable(cs, assetInstanceName);
		recTypesTable = new RecTypesTable(cs, assetInstanceName);
		extension = new Extension(cs, assetInstanceName);
		promotionAssets = (IPromotionManager)atm.locateAssetManager("Promotions");
		ruleMgr = RuleManagerFactory.getRuleManager(cs);
	}

	//MAY THROW
	@Override
	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
	{
		// Adds this type's own columns to the schema before super.install runs. The name column
		// takes cc_Unique_NotNull and every other column takes cc_Null.
		final Vector cc_Null = new Vector(2);
		cc_Null.addElement(new ColumnConstraint(csHandle, 1));
		final Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));

		schema.addElement(new ColumnDefinition(csHandle, "name", Types.VARCHAR, new Integer(64), null, cc_Unique_NotNull));
		schema.addElement(new ColumnDefinition(csHandle, "templateid", Types.BIGINT, null, null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle, "style", Types.CHAR, new Integer(1), null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle, "urlquery", Types.VARCHAR, new Integer(128), null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle, "elementid", Types.BIGINT, null, null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle, "ovrdable", Types.CHAR, new Integer(1), null, cc_Null));
		schema.addElement(new ColumnDefinition(csHandle, "mapstyle", Types.CHAR, new Integer(1), null, cc_Null));
		super.install(schema, uploadDir, aclList, bTrack);
		// The helper objects are rebuilt from assetPrimaryTableName after super.install. Only then
		// are their own tables installed with the same ACL list.
		sst = new SortSpecTable(csHandle, assetPrimaryTableName);
		mrt = new ManualRecTable(csHandle, assetPrimaryTableName);
		recTypesTable = new RecTypesTable(csHandle, assetPrimaryTableName);
		extension = new Extension(csHandle, assetPrimaryTableName);
		sst.install(aclList);
		mrt.install(aclList);
		recTypesTable.install(aclList);
		extension.install(aclList);
	}

	@Override
	public void deinstall() throws AssetException
	{
		// Each of the four helper tables is deinstalled even if an earlier one fails. Only the
		// last failure and its errno are kept.
		AssetException ep = null;
		int errno = 0;
		try
		{
			extension.deinstall();
		}
		catch(AssetException e)
		{
			ep = e; errno = csHandle.GetErrno();
		}
		try
		{
			recTypesTable.deinstall();
		}
		catch(AssetException e)
		{
			ep = e; errno = csHandle.GetErrno();
		}
		try
		{
			sst.deinstall();
		}
		catch(AssetException e)
		{
			ep = e; errno = csHandle.GetErrno();
		}
		try
		{
			mrt.deinstall();
		}
		catch(AssetException e)
		{
			ep = e; errno = csHandle.GetErrno();
		}
		// super.deinstall is not guarded. If it throws, that exception leaves the method and the
		// saved helper-table failure is dropped.
		super.deinstall();

		// The saved errno is set again because the later calls may have changed it.
		if (ep != null)
		{
			csHandle.SetErrno(errno);
			throw ep;
		}
	}

	@Override
	public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException
	{
		// A non-null inputFields is filled in place and returned; otherwise a fresh list is used.
		FTValList rval;
		if (inputFields == null)
		{
			rval = new FTValList();
		}
		else
		{
			rval = inputFields;
		}
		// Sortorder rows need an attribute type name of at most 32 characters, an attribute name
		// of at most 64 and a direction that defaults to ascending.
		rval.setValString(
				"Sortorder",
				"editable optional list 0 "
				+ "[attributetypename=required string length 32,"
				+ "attributename=required string length 64,"
				+ "direction=required string enum [\"ascending\" default, \"descending\"]]");
		// Manualrecs rows carry an asset type of at most 32 characters, an asset reference of any
		// type and a confidence from 0.0 to 1.0.
		rval.setValString(
				"Manualrecs",
				"editable optional list 0 "
				+ "[assettype=required string length 32,"
				+ "assetid=required assetreference anytype,"
				+ "confidence=required float range 0.0 1.0]"
				);
		rval.setValString(
				"selruleset",
		"editable optional ruleset \"recommendation\"");
		// RecTypes adds its fields first, then super.inspect returns the list that is handed back.
		RecTypes.inspect(csHandle, subType, rval, pubid);
		rval = super.inspect(subType, rval, pubid);
		return rval;
	}

	public ComplexAsset create()
	{
		// Same as create with a null id.
		return create(null);
	}

	public ComplexAsset create(Long id)
	{
		// Builds the instance against this type's primary table.
		return new RelationshipInstance(csHandle, assetPrimaryTableName, id);
	}



	/**
	 * Fills a loaded instance's local data: the ruleset first, then manual recommendations, sort
	 * order and recommendation types keyed by asset id. A missing column is logged and rethrown as
	 * AssetException with errno -13050. The localRead, deptype and lazy arguments are not used
	 * here.
	 */
	protected void readLocalData(BulkTransactionalAssetInstance ai, boolean localRead, int deptype, int lazy) throws AssetException
	{
		final String assetID = ai.getAssetID();
		// The cast assumes instances come from create, which builds RelationshipInstance objects.
		RelationshipInstance prodInst = (RelationshipInstance)ai;

		getRuleset(prodInst);
		try{
			prodInst.setManualRecommendations(mrt.getList(assetID));
			prodInst.setSortOrder(sst.getList(assetID));
			prodInst.setRecTypes(recTypesTable.getTypes(assetID));
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Missing field: " + e.getMessage(), e);
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field: " + e.getMessage());
		}
	}


	/**
	 * Adds one lock per assettype/assetid row of the given list. An empty list adds none.
	 */
	private void getRecommendationLockKeys(LockTable v, final IList input) throws NoSuchFieldException
	{
		for (int i = 0; input.moveToRow(3, i+1); ++i)
		{
			final String assetType = input.getValue(ASSETTYPE);
			final String assetID = input.getValue(ASSETID);
			addLock(v, assetType, assetID);
		}
	}

	/**
	 * Drops manual recommendation rows whose asset is not legal according to
	 * ComplexAsset.isLegalAsset. A first pass counts the legal rows. If all are legal, the input
	 * list itself is returned; otherwise a second pass copies the legal rows into a four-column
	 * list sized to that count. For example, 5 rows with 2 illegal give a new 3-row list indexed 0
	 * to 2. A null input returns null.
	 */
	private IList MapRecommendations(final IList input) throws NoSuchFieldException, AssetException
	{
		if (input == null)
		{
			return null;
		}
		int i;
		int count = 0;
		for (i = 0; input.moveToRow(3, i+1); ++i)
		{
			final String assetType = input.getValue(ASSETTYPE);
			final String assetID = input.getValue(ASSETID);

			if (ComplexAsset.isLegalAsset(csHandle, assetType, assetID))
			{
				++count;
			}
		}

		// The count equals numRows only when nothing was dropped, and then the copy is skipped.
		if (count == input.numRows())
		{
			return input;
		}

		FourColumnStringList tsl = new FourColumnStringList(count, ASSETTYPE, ASSETID, CONFIDENCE, BUCKET);
		i = 0;
		int j = 0;
		for (; input.moveToRow(3, i+1); ++i)
		{
			final String assetType = input.getValue(ASSETTYPE);
			final String assetID = input.getValue(ASSETID);
			if (ComplexAsset.isLegalAsset(csHandle, assetType, assetID))
			{
				final String confidence = input.getValue(CONFIDENCE);
				final String bucket = input.getValue(BUCKET);
				// j advances only on legal rows, so it never exceeds the count the list was sized
				// for.
				tsl.setRow(j++, assetType, assetID, confidence, bucket);
			}
		}
		return tsl;
	}


	/**
	 * Writes a new instance's local data. The ruleset is saved first, so selruleset_id holds the
	 * extension's id before the helper tables are written. Manual recommendations pass through
	 * MapRecommendations, so rows naming illegal assets are not stored.
	 */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada) throws AssetException
	{
		RelationshipInstance prodInst = (RelationshipInstance)newInstance;
		final String assetID = prodInst.getAssetID();

		try{
			saveRuleset(prodInst);
			mrt.setList(assetID, MapRecommendations(prodInst.getManualRecommendations()));
			sst.setList(assetID, prodInst.getSortOrder());
			recTypesTable.setTypes(assetID, prodInst.getRecTypes());
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong field: " + e.getMessage());
		}
	}

	//MAY THROW
	protected void writeLocalData(
			BulkTransactionalAssetInstance newInstance,
			BulkTransactionalAssetInstance oldInstance,
			boolean afterPublishWrite,
			IAssetDataAccumulator ada)
	throws AssetException
	{
		// Rewrites the helper rows of an existing instance. Unlike createLocalData, the ruleset is
		// saved after the tables, so a missing-field failure there leaves the ruleset unsaved.
		// oldInstance, afterPublishWrite and ada are not used.
		RelationshipInstance prodInst = (RelationshipInstance)newInstance;

		final String assetID = prodInst.getAssetID();

		try
		{
			mrt.setList(assetID, MapRecommendations(prodInst.getManualRecommendations()));
			sst.setList(assetID, prodInst.getSortOrder());
			recTypesTable.setTypes(assetID, prodInst.getRecTypes());
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong field: " + e.getMessage());
		}

		// Outside the try, so an AssetException from the extension propagates without the logging
		// and errno set above.
		saveRuleset(prodInst);
	}

	//MAY THROW
	protected void getSaveReadLocks(LockTable v, BulkTransactionalAssetInstance instance) throws AssetException
	{
		// Locks each asset named in the manual recommendations while the instance is saved.
		RelationshipInstance prodInst = (RelationshipInstance)instance;

		try
		{
			getRecommendationLockKeys(v, prodInst.getManualRecommendations());
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong field: " + e.getMessage());
		}
	}

	//MAY THROW
	protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException
	{
		// Clears the ruleset, manual recommendations, sort order and recommendation types, trying
		// each step even if an earlier one fails. A NoSuchFieldException is logged and mapped to
		// errno -13050. The last failure is rethrown with its errno only after every step has been
		// tried.
		RelationshipInstance prodInst = (RelationshipInstance)instance;
		final String assetID = prodInst.getAssetID();

		AssetException ae = null;
		int errno = 0;

		try
		{
			deleteRuleset(prodInst);
		}
		catch (AssetException e)
		{
			ae = e;
			errno = csHandle.GetErrno();
		}

		try{
			mrt.setList(assetID, null);
		}
		catch(AssetException e)
		{
			ae = e;
			errno = csHandle.GetErrno();
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			ae = new AssetException(e.getMessage());
			errno = -13050;
		}
		try{
			sst.setList(assetID, null);
		}
		catch(AssetException e)
		{
			ae = e;
			errno = csHandle.GetErrno();
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			ae = new AssetException(e.getMessage());
			errno = -13050;
		}
		try{
			recTypesTable.deleteOwner(assetID);
		}
		catch(AssetException e)
		{
			ae = e;
			errno = csHandle.GetErrno();
		}

		if (ae != null)
		{
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	@Override
	public void getAssetDependencies(AssetList assetDeps, ComplexAsset ca) throws AssetException
	{
		// Collects what this recommendation depends on: the ruleset's dependencies, then the
		// render template and element when set, then each manual recommendation, all added with
		// the E flag.
		RelationshipInstance pgi = (RelationshipInstance)ca;
		addRulesetDependencies(pgi.get("selruleset"), pgi.getSelectionRulesetMap(), assetDeps);

		final String templateID = pgi.getRenderTemplate();
		if (templateID != null && templateID.length() != 0)
		{
			ComplexAsset.addToDepList(csHandle, assetDeps, "Template", templateID, "E");
		}
		final String elementID = pgi.getElementAsset();
		// A null or empty element id adds nothing.
		if (elementID != null && elementID.length() > 0)
		{
			ComplexAsset.addToDepList(csHandle, assetDeps, "CSElement", elementID, "E");
		}

		IList rels = pgi.getManualRecommendations();
		try
		{
			// A missing assettype or assetid column is rethrown as AssetException with errno
			// -13050, after the earlier dependencies were already added to assetDeps.
			for (int i = 0; rels.moveToRow(3, i+1); ++i)
			{
				final String recoType = rels.getValue(ASSETTYPE);
				final String recoID = rels.getValue(ASSETID);
				ComplexAsset.addToDepList(csHandle, assetDeps, recoType, recoID, "E");
			}
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			csHandle.SetErrno(-13050);
			throw new AssetException("Missing field: " + e.getMessage());
		}
	}

	@Override
	public void listAssetReferers(String assetType, String assetID, FTValList referringAssets) throws AssetException
	{
		// Only a Template id is looked up in the primary table's templateid column. The id is
		// rewritten as a long literal first, so a non-numeric id raises AssetException. References
		// from manual recommendations are added for any type, then super adds its own.
		if (assetType.compareTo("Template") == 0)
		{
			AddRows(referringAssets,
					"SELECT id FROM " +
					assetPrimaryTableName +
					" WHERE " +
					"templateid" +
					"=" +
					toIdLiteral(assetID));
		}
		mrt.addAssetRef(referringAssets, assetType, assetID);
		super.listAssetReferers(assetType, assetID, referringAssets);
	}


	@Override
	public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException
	{
		// Builds comma-separated id batches of at most 100. Template ids go into the template
		// batch and also into the general batch, and every id goes into the general batch that is
		// passed to the manual recommendation table. A full batch is flushed before the next id is
		// appended, so 250 ids are sent as 100, 100 and then the last 50 after the loop.
		int countRefs = 0;
		int countTemplates = 0;
		StringBuffer sbRefs = new StringBuffer();
		StringBuffer sbTemplates = new StringBuffer();

		for (Enumeration enoom = assets.keys(); enoom.hasMoreElements();)
		{
			final String assetID = (String)enoom.nextElement();
			// The Hashtable maps asset id to asset type, so the loop walks ids and reads each
			// type.
			final String assetType = (String)assets.get(assetID);

			if (assetType.equals("Template"))
			{
				if (countTemplates == 100)
				{
					addTemplateReferrers(referringAssets, sbTemplates.toString());
					sbTemplates = new StringBuffer();
					countTemplates = 0;
				}
				if (countTemplates > 0)
				{
					sbTemplates.append(",");
				}
				sbTemplates.append(assetID);
				++countTemplates;
			}
			if (countRefs == 100)
			{
				addRefReferrers(referringAssets, sbRefs.toString());
				sbRefs = new StringBuffer();
				countRefs = 0;
			}
			if (countRefs > 0)
			{
				sbRefs.append(",");
			}
			sbRefs.append(assetID);
			++countRefs;
		}

		// The leftover partial batches are flushed here. Empty batches are never sent.
		if (countTemplates > 0)
		{
			addTemplateReferrers(referringAssets, sbTemplates.toString());
		}
		if (countRefs > 0)
		{
			addRefReferrers(referringAssets, sbRefs.toString());
		}

		// The base class is consulted last, with the same table.
		super.getAssetsReferringToAssets(assets, referringAssets);
	}

	/**
	 * Each id in the comma list is checked again by toIdList before it enters the IN clause.
	 */
	protected void addTemplateReferrers(FTValList referringAssets, String assetList) throws AssetException
	{
		AddRows(referringAssets,
				"SELECT id FROM " +
				assetPrimaryTableName +
				" WHERE " +
				"templateid" +
				" IN (" +
				toIdList(assetList) +
				")");
	}

	/**
	 * Returns the trimmed id rewritten by Long.toString, so " 042 " becomes "42". A null id, or
	 * one that does not parse as a long, sets errno -13050 and throws.
	 */
	private String toIdLiteral(String assetID) throws AssetException
	{
		try
		{
			if (assetID != null)
			{
				return Long.toString(Long.parseLong(assetID.trim()));
			}
		}
		catch (NumberFormatException e)
		{
		}
		csHandle.SetErrno(-13050);
		throw new AssetException("Invalid asset id: " + assetID);
	}

	/**
	 * "1, 2" yields "1,2". One bad element fails the whole list.
	 */
	private String toIdList(String assetList) throws AssetException
	{
		final StringBuffer sb = new StringBuffer();
		final String[] ids = assetList.split(",");
		for (int i = 0; i < ids.length; ++i)
		{
			if (i > 0)
			{
				sb.append(",");
			}
			sb.append(toIdLiteral(ids[i]));
		}
		return sb.toString();
	}


	/**
	 * Delegates the whole comma list to the manual recommendation table.
	 */
	protected void addRefReferrers(FTValList referringAssets, String assetList) throws AssetException
	{
		mrt.addAssetRefs(referringAssets, assetList);
	}


	@Override
	public void removeAssetDependency(String assetType, String assetID) throws AssetException
	{
		// For a Template, clears templateid on the rows that point to it. Manual recommendation
		// references are cleared for any type, then super runs.
		if (assetType.compareTo("Template") == 0)
		{
			ClearRows("SELECT id FROM " + assetPrimaryTableName +
					" WHERE " + "templateid" + "=" + toIdLiteral(assetID),
					"templateid");
		}
		mrt.clearAssetRef(assetType, assetID);
		super.removeAssetDependency(assetType, assetID);
	}

	/**
	  Gets asset recommendations for an asset list.
	  @param relAssetID recommendation asset id
	  @param startingAssets list of starting assets to use
	  @param maxCount the maximum number of assets
	  @param defaultRating the default rating to use if none is found
	  @return a list containing assettype/assetid tuples
	  @throws NoSuchFieldException
	  @throws AssetException
	 */
	@Override
	public IList getRecommendations(
			String relAssetID,
			IList startingAssets,
			int maxCount,
			int defaultRating,
			Locale locale,
			boolean filterBasedOnInput,
			int deptype
	)
	throws NoSuchFieldException, AssetException
	{
		// Same as the full form with no reasons map.
		return getRecommendations(relAssetID, startingAssets, maxCount, defaultRating, locale, filterBasedOnInput, deptype, null);
	}

	@Override
	public IList getRecommendations(
			String relAssetID,
			IList startingAssets,
			int maxCount,
			int defaultRating,
			Locale locale,
			boolean filterBasedOnInput,
			int deptype,
			Map<String,StringBuilder> selectionReasons
	)
	throws NoSuchFieldException, AssetException
	{
		// The trace block only logs; it has no effect on the result.
		if(recommendationLogger.isTraceEnabled()){
			recommendationLogger.trace("Obtaining recommendations for Recommendation:"+relAssetID);
			if(startingAssets != null){
				recommendationLogger.trace("Starting asset list has "+Integer.toString(startingAssets.numRows())+" rows");
			}
		}
		ITypedQueryList queryList;
		// A null starting list stays null, and getRecommendationCandidates then treats the run as
		// having no input assets.
		if (startingAssets != null)
		{
			queryList = TypedQueryListFactory.makeGlobal(ASSETTYPE, QueryListFactory.makeList(startingAssets));
		}
		else
		{
			queryList = null;
		}
		// The recommendation itself is recorded as a dependency with its updateddate and status
		// before any candidates are computed.
		RelationshipInstance ri = (RelationshipInstance)load(relAssetID, 2);

		Render.TrackDependencies(csHandle, deptype, assetPrimaryTableName, new Long(relAssetID), null,
				ri.get(UPDATEDDATE),
				ri.get(STATUS));

		ITypedQueryList candidateList = getRecommendationCandidates(ri, queryList, deptype, selectionReasons);
		// When the recommendation is not set to all types, candidates are cut to its listed asset
		// types before input and render filtering.
		if(!ri.isAll()){
			String[] assettypes = ri.getAllAssetTypes();
			if(recommendationLogger.isTraceEnabled()){
				StringBuffer sb = new StringBuffer();
				int k = 0;
				while (k < assettypes.length)
				{
					if (k > 0)
					{
						sb.append(",");
					}
					sb.append(assettypes[k++]);
				}
				recommendationLogger.trace("Filtering out all but: " + sb.toString());
			}
			candidateList = candidateList.filterTypes(assettypes);
		}

		IList basicResults = candidateList.getQueryList().getResults();

		// Input filtering uses the original starting assets, not the ancestors added during
		// widening.
		basicResults = _filterCandidates(startingAssets, filterBasedOnInput,
				basicResults);

		// The filtered rows are wrapped again as a global typed list for the sort.
		return _sortList(TypedQueryListFactory.makeGlobal(ASSETTYPE, QueryListFactory.makeList(basicResults)), ri, locale, defaultRating, maxCount,
				deptype, selectionReasons);

	}

	/**
	 * Sorts and trims candidates through an asset set. The selection style picks the method passed
	 * to getAssets: style 0 gives 2, style 1 gives 3, and anything else keeps 1. Ratings are set
	 * from defaultRating, and getAssets then applies the sort order rows, maxCount and the reasons
	 * map.
	 */
	private IList _sortList(ITypedQueryList candidateList,
			RelationshipInstance ri, Locale locale, int defaultRating,
			int maxCount, int deptype, Map<String,StringBuilder> reasons)
	throws AssetException
	{
		int method = 1;
		if (ri.getSelectionStyle() == 0)
		{
			method = 2;
		}
		else if (ri.getSelectionStyle() == 1)
		{
			method = 3;
		}

		IList sortList = ri.getSortOrder();
		try
		{
			final IAssetSet assetset = AssetSetFactory.makeAssetSet(csHandle);
			assetset.setLocale(locale);
			assetset.setDeptype(deptype);
			// Candidates are handed over with their confidences before ratings are set; the order
			// of these calls matters.
			assetset.setListedAssetsWithConfidence(null,candidateList);
			assetset.establishRatings(defaultRating);
			if(recommendationLogger.isTraceEnabled() && sortList != null){
				recommendationLogger.trace("Returned assets will be sorted by the following attributes:");
				for(int k = 0;sortList.moveToRow(3,k+1);k++){
					recommendationLogger.trace("  "+sortList.getValue("attributetypename")+":"
							+sortList.getValue("attributename")+" "+sortList.getValue("direction"));
				}
			}
			IList rval = assetset.getAssets(sortList, maxCount, method, false,
					false,reasons);
			if(recommendationLogger.isTraceEnabled()){
				recommendationLogger.trace("Done Recommendation:"+ri.getAssetID()+"; "+Integer.toString(rval.numRows())+" rows returned");
			}
			return rval;
		}
		catch(NoSuchFieldException e)
		{
			recommendationLogger.error("Wrong field: " + e.getMessage(), e);
			csHandle.SetErrno(-13050);
			// This AssetException uses the two-argument constructor with false, unlike the others
			// in this class.
			throw new AssetException("Missing field: " + e.getMessage(), false);
		}

	}

	/**
	 * When filterBasedOnInput is set and input exists, removes every candidate whose asset id also
	 * appears among the input assets; asset types are not compared. In every case the result then
	 * goes through Render.filterAssets.
	 */
	private IList _filterCandidates(IList removeAssets,
			boolean filterBasedOnInput, IList basicResults)
	throws AssetException, NoSuchFieldException
	{
		if (removeAssets != null && filterBasedOnInput)
		{
			// Each id maps to itself, so Hashtable.contains, which searches values, works as an id
			// lookup here.
			Hashtable ht = new Hashtable();
			String assetID;
			int i;
			for (i = 0; removeAssets.moveToRow(3,i+1); ++i) {
				assetID = removeAssets.getValue(ASSETID);
				ht.put(assetID, assetID);
			}
			int count = 0;
			// After this loop i is the number of candidates. For example, 6 candidates with 2 ids
			// in the input leave count at 4.
			for (i = 0; basicResults.moveToRow(3,i+1); ++i) {
				assetID = basicResults.getValue(ASSETID);
				if (!ht.contains(assetID)) {
					++count;
				}
				else
				{
					if(recommendationLogger.isTraceEnabled()){
						String assetType = basicResults.getValue(ASSETTYPE);
						recommendationLogger.trace("Dropping "+assetType+":"+assetID+" from results because it was present in input list");
					}
				}
			}
			if (count != i) { // Something was removed.
				final ConfidenceTypedAssetList tal = new ConfidenceTypedAssetList(count);
				int k = 0;
				for (i = 0; basicResults.moveToRow(3,i+1); ++i) {
					assetID = basicResults.getValue(ASSETID);
					if (!ht.contains(assetID)) {
						String assetType = basicResults.getValue(ASSETTYPE);
						String confidence = basicResults.getValue(CONFIDENCE);
						// Confidence is parsed again as a double; a non-numeric value throws
						// NumberFormatException out of this method.
						tal.setRow(k++, assetType, assetID, Double.valueOf(confidence).doubleValue());
					}
				}
				basicResults = tal;
			}
		}
		if (recommendationLogger.isTraceEnabled()) {
			recommendationLogger.trace("Before calling RENDER.FILTER, there are "+Integer.toString(basicResults.numRows())+" assets");
		}
		basicResults = Render.filterAssets(csHandle, basicResults, ASSETTYPE, ASSETID);
		if (recommendationLogger.isTraceEnabled()) {
			recommendationLogger.trace("After calling RENDER.FILTER, there are "+Integer.toString(basicResults.numRows())+" assets left");
		}

		return basicResults;
	}

	/**
	 * Builds the raw, unsorted candidate list for one recommendation. Starting assets are widened
	 * to their ancestors. With override flag 0, promotions may remove overridden starting assets
	 * or replace the rule output entirely. The rule pipeline then runs on what remains, promotion
	 * targets are merged in with mergeMax on confidence, and map type 0 swaps parent assets for
	 * their leaf children.
	 */
	private ITypedQueryList getRecommendationCandidates(RelationshipInstance ri,
			ITypedQueryList startingAssets, final int deptype, Map<String,StringBuilder> selectionReasons)
	throws NoSuchFieldException, AssetException
	{
		final String rulesetID = ri.get("selruleset_id");
		final String relAssetID = ri.getAssetID();

		// Must run before _computeResponseList, which reads segments from the same context.
		setupCommerceContext();

		IList promotions = commerceContext.getEffectivePromotions();
		// With override flag 0 the result depends on the active promotions, so tracking marks
		// dependencies as unknown instead of listing assets.
		if (Render.ShouldTrackDependents(csHandle, deptype) && ri.getOverrideable() == 0)
		{
			recommendationLogger.debug("Recording unknowndeps for recommendation " + ri.getAssetID()
					+ ":  recommendation is overrideable by a promotion");
			Render.UnknownDeps(csHandle);
		}


		ITypedQueryList overrideRelationships;
		IList filteredStartingAssets;
		boolean overrideFlag = false;
		if (startingAssets != null)
		{
			// Widening happens before the override check, so overridden ids are matched against
			// the widened list, ancestors included.
			startingAssets = addAllParents(startingAssets, deptype);

			if (ri.getOverrideable() == 0)
			{
				try
				{
					overrideRelationships = promotionAssets.getOverriddenRelationships(promotions, relAssetID);
					// A null override list discards the rule output. The pipeline gets no starting
					// assets, and overrideFlag makes the promotion targets the whole result.
					// startingAssets is set to null, so getRelationshipTargets below receives
					// null.
					if (overrideRelationships == null)
					{
						filteredStartingAssets = new SingleStringList(0, ASSETID);
						startingAssets = null;
						overrideFlag = true;
					}
					else
					{
						// Overridden ids go into a table keyed by id. Two passes then size and
						// fill the reduced list; for starting ids 1, 2 and 3 with 2 overridden, it
						// holds 1 and 3.
						final Hashtable overriddenRecs = new Hashtable();
						final IList recList = overrideRelationships.getQueryList().getResults();
						int j;
						for (j = 0; recList.moveToRow(3,j+1); ++j)
						{
							final String assetTypeName = recList.getValue(ASSETTYPE);
							final String assetIDString = recList.getValue(ASSETID);

							overriddenRecs.put(assetIDString, assetTypeName);
						}
						int assetCount = 0;
						final IList startingAssetList = startingAssets.getQueryList().getResults();
						for (j = 0; startingAssetList.moveToRow(3,j+1); ++j)
						{
							final String assetIDString = startingAssetList.getValue(ASSETID);
							if (overriddenRecs.get(assetIDString) == null)
							{
								assetCount++;
							}
						}
						final TypedAssetList tal = new TypedAssetList(assetCount);
						int k = 0;
						for (j = 0; startingAssetList.moveToRow(3,j+1); ++j)
						{
							final String assetTypeName = startingAssetList.getValue(ASSETTYPE);
							final String assetIDString = startingAssetList.getValue(ASSETID);
							if (overriddenRecs.get(assetIDString) == null)
							{
								tal.setRow(k++, assetTypeName, assetIDString);
							}
						}
						filteredStartingAssets = tal;
					}
				}
				catch(NoSuchFieldException e)
				{
					csHandle.SetErrno(-13050);
					throw new AssetException("Missing field: " + e.getMessage());
				}
			}
			else
			{
				// Override flags other than 0 pass the widened rows through unchanged.
				filteredStartingAssets = startingAssets.getQueryList().getResults();
			}
		}
		else
		{
			// With no input, the pipeline gets an empty id list, but the override check still runs
			// so that a null result can set overrideFlag.
			filteredStartingAssets = new SingleStringList(0, ASSETID);
			if (ri.getOverrideable() == 0)
			{
				try
				{
					overrideRelationships = promotionAssets.getOverriddenRelationships(promotions, relAssetID);
					if (overrideRelationships == null)
					{
						overrideFlag = true;
					}
				}
				catch(NoSuchFieldException e)
				{
					csHandle.SetErrno(-13050);
					throw new AssetException("Missing field: " + e.getMessage());
				}
			}
		}

		ITypedQueryList mergedResponseList;

		// The pipeline runs even when overrideFlag is set; its output is simply not used below.
		ITypedQueryList responseList = _computeResponseList(ri, relAssetID,
				rulesetID, filteredStartingAssets, deptype, selectionReasons);

		if (ri.getOverrideable() == 0)
		{
			final ITypedQueryList overrideRecs = promotionAssets.getRelationshipTargets(
					promotions, startingAssets, relAssetID);
			if (overrideFlag)
			{
				mergedResponseList = overrideRecs;
			}
			else
			{
				// Both sources feed the merge, and mergeMax is given confidence as the column to
				// compare.
				mergedResponseList = responseList.mergeMax(overrideRecs, CONFIDENCE);
			}
		}
		else
		{
			mergedResponseList = responseList;
		}

		// Map type 0 is the only value that maps to leaf children; any other value returns the
		// list as merged.
		if (ri.getMaptype() == 0)
		{
			return mapToChildren(mergedResponseList, deptype);
		}
		else
		{
			return mergedResponseList;
		}
	}

	/**
	 * Runs the recommendation's ruleset over a fresh set of generator objects in the shared rule
	 * context and returns what the accumulator collected. Each object is named from the
	 * recommendation id, and a failed add aborts with AssetException. Saving is disabled while
	 * this runs and enabled again in finally. If enabling fails, the exception thrown there
	 * replaces any exception already in flight.
	 */
	private ITypedQueryList _computeResponseList(RelationshipInstance ri,
			final String relAssetID, final String rulesetID,
			IList filteredStartingAssets,
			final int deptype, Map<String,StringBuilder> reasons)
	throws AssetException
	{
		ITypedQueryList responseList = null;

		try
		{
			setupRuleContext();
			// Must come before any add, so that the objects added below are not written out.
			ruleContext.disableSave();

			final RecommendationAccumulator ra = new RecommendationAccumulator(relAssetID);
			if(!ruleContext.add(ra))
			{
				throw new AssetException("Can't instantiate recommendation accumulator");
			}

			final InputListGenerator inal = new InputListGenerator(relAssetID);
			if(!ruleContext.add(inal))
			{
				throw new AssetException("Can't instantiate input list object");
			}
			final ITypedQueryList startingAssets = TypedQueryListFactory.makeGlobal(ASSETTYPE, QueryListFactory.makeList(filteredStartingAssets));
			// The input generator gets the filtered starting assets plus an empty
			// assettype/assetid list as its second argument.
			inal.setList(startingAssets,
					TypedQueryListFactory.makeGlobal(ASSETTYPE,
							QueryListFactory.makeList(
									new DoubleStringList(0, ASSETTYPE, ASSETID))));

			final AssetLocalGenerator alg = new AssetLocalGenerator(relAssetID,csHandle);
			if(!ruleContext.add(alg))
			{
				throw new AssetException("Can't instantiate assetlocal object");
			}

			ManualGenerator ial = new ManualGenerator(relAssetID);
			if(!ruleContext.add(ial))
			{
				throw new AssetException("Can't instantiate manual generator object");
			}
			// A one-row list holding this recommendation's id, typed by the primary table name, is
			// passed as the second list of the manual generator.
			final SingleStringList myList = new SingleStringList(1, ASSETID);
			myList.setRow(0, ri.getAssetID());
			final IQueryListHash qlh = TypedQueryListFactory.makeQueryListHash();
			qlh.add(assetPrimaryTableName, QueryListFactory.makeList(myList));
			final ITypedQueryList myrecList = TypedQueryListFactory.makeTyped(ASSETTYPE, qlh);

			// The unbucketed manual list is registered under the bare id. Each bucket ending in
			// _IN or _OUT then gets its own generator named bucket:id, so bucket TOP_IN of asset
			// 123 becomes TOP_IN:123.
			ial.setList(mrt.getTypedQueryList(relAssetID, null), myrecList);

			// now deal with all buckets that end with _IN or _OUT
			IList x = mrt.getBuckets(relAssetID);
			for (int i = 0; x.moveToRow(3,i+1); ++i)
			{
				String bucket = x.getValue(BUCKET);
				if (bucket.endsWith("_IN") || bucket.endsWith("_OUT"))
				{
					ial = new ManualGenerator(bucket + ":" + relAssetID);
					if(!ruleContext.add(ial))
					{
						throw new AssetException("Can't instantiate manual generator object for bucket " + bucket);
					}
					ial.setList(mrt.getTypedQueryList(relAssetID, bucket), myrecList);
				}
			}


			final ElementGenerator eal = new ElementGenerator(relAssetID);
			if(!ruleContext.add(eal))
			{
				throw new AssetException("Can't instantiate element generator object");
			}
			eal.setElement(csHandle, ri.getElementAsset());
			// Segment confidences, the reasons map and the visitor's effective segments are set
			// only when an element asset is named. commerceContext is used here without
			// setupCommerceContext, so the caller must already have created it.
			if(Utilities.goodString(ri.getElementAsset())){
				eal.setSegConf(mrt.getList(relAssetID));
				eal.setReasonMap(reasons);
				eal.setVisitorSegments(commerceContext.getEffectiveSegments());
			}

			// The dynamic generators repeat the manual pattern over the same lists and buckets,
			// each one also given csHandle.
			DynamicListGenerator ial1 = new DynamicListGenerator(relAssetID);
			if (!ruleContext.add(ial1))
			{
				throw new AssetException("Can't instantiate dynamic list generator object");
			}
			ial1.setICS(csHandle);
			final SingleStringList myList1 = new SingleStringList(1, ASSETID);
			myList1.setRow(0, ri.getAssetID());
			final IQueryListHash qlh1 = TypedQueryListFactory.makeQueryListHash();
			qlh1.add(assetPrimaryTableName, QueryListFactory.makeList(myList1));
			final ITypedQueryList myrecList1 = TypedQueryListFactory.makeTyped(ASSETTYPE, qlh1);

			ial1.setList(mrt.getTypedQueryList(relAssetID, null), myrecList1);

			// now deal with all buckets that end with _IN or _OUT
			IList x1 = mrt.getBuckets(relAssetID);
			for (int i = 0; x1.moveToRow(3,i+1); ++i)
			{
				String bucket = x1.getValue(BUCKET);
				if (bucket.endsWith("_IN") || bucket.endsWith("_OUT"))
				{
					ial1 = new DynamicListGenerator(bucket + ":" + relAssetID);
					if(!ruleContext.add(ial1))
					{
						throw new AssetException("Can't instantiate dynamic list generator object for bucket " + bucket);
					}
					ial1.setICS(csHandle);
					ial1.setList(mrt.getTypedQueryList(relAssetID, bucket), myrecList1);
				}
			}


			final SQLGenerator isal = new SQLGenerator(relAssetID);
			if(!ruleContext.add(isal))
			{
				throw new AssetException("Can't instantiate sql generator object");
			}
			// The SQL generator gets the recommendation's own query results, typed globally by
			// assettype.
			final IQueryList queryList = getSQLRecommendations(ri);
			isal.setList(TypedQueryListFactory.makeGlobal(ASSETTYPE, queryList));
			// Rules fire only after every generator is in place, and the accumulator's
			// recommendations are read before it is removed from the context.
			ruleContext.addRuleset(rulesetID);
			ruleContext.fireRules();
			responseList = ra.getBackingObject().getRecommendations(reasons);
			_recordDependencies(ri, ra, deptype);
			// Only the accumulator is removed and the input list cleared; the other generators are
			// not removed here.
			ruleContext.remove(ra);
			inal.setList(null);
		}
		catch(NoSuchFieldException e)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
		finally
		{
			if (!ruleContext.enableSave())
			{
				csHandle.SetErrno(-13050);
				throw new AssetException("Couldn't write rule objects");
			}
		}
		return responseList;
	}

	/**
	 * Runs only when tracking is on for deptype. If the accumulator reports no dependency list,
	 * the render is marked unknown. Otherwise each manual recommendation is looked up with
	 * Asset.List to get its updateddate and status. Each type in the dependency list is then
	 * fetched and tracked the same way addAllParents does it.
	 */
	private void _recordDependencies(RelationshipInstance ri,
			RecommendationAccumulator ra, final int deptype)
	throws AssetException, NoSuchFieldException
	{
		final boolean traceDeps = Render.ShouldTrackDependents(csHandle, deptype);
		if (traceDeps)
		{
			final ITypedQueryList dList = ra.getBackingObject().getDependencies();
			if (dList == null)
			{
				recommendationLogger.debug("Recording unknowndeps for recommendation " + ri.getAssetID()
						+ ": no backing object dependencies found");
				Render.UnknownDeps(csHandle);
			}
			else
			{
				// record the manual recommendations
				final IList manualRecs = ri.getManualRecommendations();
				if (null != manualRecs && manualRecs.hasData())
				{
					// This loop moves by index from 1 to numRows rather than through moveToRow.
					for (int i = 1; i <= manualRecs.numRows(); i++)
					{
						manualRecs.moveTo(i);

						// The asset id must parse as a long; a bad value throws
						// NumberFormatException.
						final IList asset = Asset.List(csHandle, manualRecs.getValue(ASSETTYPE), Long.valueOf(Long.parseLong(manualRecs.getValue(ASSETID))), null);
						Render.TrackDependencies(csHandle, deptype, manualRecs.getValue(ASSETTYPE), Long.parseLong(manualRecs.getValue(ASSETID)), null,
								asset.getValue(UPDATEDDATE), asset.getValue(STATUS));
					}
				}

				// record the backing object's dependencies
				final IQueryListHash depsList = dList.getQueryListHash();
				final Enumeration enoom = depsList.getTypes();
				while(enoom.hasMoreElements())
				{
					final String assetType = (String)enoom.nextElement();
					final IQueryList list = depsList.getList(assetType);
					final IQuery query = list.getQuery();
					IQueryList outputList;
					// Query-backed lists are fetched through an aliased exists condition, held
					// rows become an id IN list, and empty lists produce nothing to track.
					if (query != null)
					{
						final int tid = query.getMaxIDCount();
						final CompositeString talias = new CompositeString(
								new CompositeStringBuffer()
								.append(J)
								.appendReference(tid));

						final CompositeString taliasDot = new CompositeString(
								new CompositeStringBuffer()
								.append(talias)
								.append(DOT));

						//Get asset ids
						final CompositeString queryString =
							query.getExistsClause(new CompositeString(new CompositeStringBuffer()
							.append(taliasDot)
							.append("id")),
							ASSETID);


						final ICacheKeys ck = list.getCacheKeys().duplicate();
						ck.addKey(assetType);
						final BetterSimpleQuery sq = new BetterSimpleQuery(false,
								new CompositeString(
										new CompositeStringBuffer()
										.append(assetType)
										.append(SPACE)
										.append(talias)),
										queryString,
										tid + 1);
						sq.addColumn("id",new CompositeString(
								new CompositeStringBuffer()
								.append(taliasDot)
								.append("id")));
						sq.addColumn(UPDATEDDATE,new CompositeString(
								new CompositeStringBuffer()
								.append(taliasDot)
								.append(UPDATEDDATE)));
						sq.addColumn(STATUS,new CompositeString(
								new CompositeStringBuffer()
								.append(taliasDot)
								.append(STATUS)));
						outputList = QueryListFactory.makeQuery(csHandle, sq, ck,assetType);
					}
					else
					{
						final IList results = list.getResults();
						if (results.hasData())
						{
							final CompositeString talias = new CompositeString(
									new CompositeStringBuffer()
									.append(J)
									.appendReference(0));

							final CompositeString taliasDot = new CompositeString(
									new CompositeStringBuffer()
									.append(talias)
									.append(DOT));
							final CompositeStringBuffer sb = new CompositeStringBuffer();
							sb.append("id").append(" IN (");
							for (int k = 0; results.moveToRow(3,k+1); ++k)
							{
								final String aid = results.getValue(ASSETID);
								if (k > 0)
								{
									sb.append(",");
								}
								sb.append(aid);
							}
							sb.append(")");

							final BetterSimpleQuery sq = new BetterSimpleQuery(false,
									new CompositeString(
											new CompositeStringBuffer()
											.append(assetType)
											.append(SPACE)
											.append(talias)),
											new CompositeString(sb),
											1);
							sq.addColumn("id",new CompositeString(
									new CompositeStringBuffer()
									.append(taliasDot)
									.append("id")));
							sq.addColumn(UPDATEDDATE,new CompositeString(
									new CompositeStringBuffer()
									.append(taliasDot)
									.append(UPDATEDDATE)));
							sq.addColumn(STATUS,new CompositeString(
									new CompositeStringBuffer()
									.append(taliasDot)
									.append(STATUS)));
							outputList = QueryListFactory.makeQuery(csHandle, sq, assetType);

						}
						else
						{
							outputList = QueryListFactory.makeList(new SingleStringList(0, "id"));
						}
					}
					final IList resultList = outputList.getResults();
					// The hasData check only skips an empty loop; rows are tracked one dependency
					// each.
					if (resultList.hasData())
					{
						for (int k = 0; resultList.moveToRow(3,k+1); ++k)
						{
							Render.TrackDependencies(
									csHandle,
									deptype,
									assetType,
									new Long(resultList.getValue("id")),
									null,
									resultList.getValue(UPDATEDDATE),
									resultList.getValue(STATUS));
						}
					}
				}
			}
		}
	}

	/**
	 * Tag method.
	 * @param relAssetID recommendation asset id
	 * @return the manual recommendations of the asset
	 */
	@Override
	public IList getManualRecommendations(String relAssetID)
	throws AssetException
	{
		// Loads the asset the same way getRecommendations does and returns its stored rows
		// unfiltered.
		RelationshipInstance ri = (RelationshipInstance)load(relAssetID, 2);
		return ri.getManualRecommendations();
	}

	/**
	 * Tag method.
	 * @param relAssetID recommendation asset id
	 * @return a list containing assettype/assetid tuples
	 * @throws AssetException
	 */
	@Override
	public IList getSQLRecommendations(String relAssetID)
	throws AssetException
	{
		// Loads the asset and runs its SQL query, returning the confidence rows.
		RelationshipInstance ri = (RelationshipInstance)load(relAssetID, 2);
		return getSQLRecommendations(ri).getResults();
	}
	/**
	 * Tag method.
	 * @param assetIDs the list being encoded
	 * @return the ruleset encoding for the given assets
	 * @throws NoSuchFieldException
	 * @throws AssetException
	 */
	@Override
	public IQueryList getRulesetEncoding(IQueryList assetIDs) throws NoSuchFieldException, AssetException
	{
		// Delegates to the extension.
		return extension.getRulesetEncoding(assetIDs);
	}

	@Override
	public boolean buildSearch(String optionalSubtype,
			SearchObject so,
			String assetPrimaryAlias,
			String prefix,
			FTValList attributes,
			boolean excludeFlag)
	throws AssetException
	{
		// Search is refused if the base search is refused or if any of the three list attributes
		// is enabled for it.
		if (!super.buildSearch(optionalSubtype, so, assetPrimaryAlias, prefix, attributes, excludeFlag))
		{
			return false;
		}

		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Sortorder"))
		{
			return false;
		}
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Manualrecs"))
		{
			return false;
		}
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "selruleset"))
		{
			return false;
		}
		return true;
	}

	/**
	 Runs the recommendation's SQL query and converts the assettype/assetid rows
	 into a confidence list. Without a confidence column, confidence falls
	 linearly with the row position.

	 @param ri the recommendation asset
	 @return An IQueryList for the results
	 @throws AssetException
	 */
	private IQueryList getSQLRecommendations(final RelationshipInstance ri) throws AssetException
	{
		// A missing or empty query returns an empty confidence list without running anything.
		final String query = ri.getSQLQueryString();
		final IList qlResults;
		if(query != null && query.length() != 0)
		{
			qlResults = QuerySQL(query);
		}
		else
		{
			return QueryListFactory.makeList(new ConfidenceTypedAssetList(0));
		}
		boolean hasConfidence = false;
		int i = 0;
		// hasConfidence is set when any result column is named confidence; the loop stops at the
		// first match.
		for (; i < qlResults.numColumns(); ++i)
		{
			if (qlResults.getColumnName(i).equals(CONFIDENCE))
			{
				hasConfidence = true;
				break;
			}
		}
		// A query with no rows gives the same empty list as no query at all.
		if (!qlResults.hasData())
		{
			return QueryListFactory.makeList(new ConfidenceTypedAssetList(0));
		}
		else
		{
			i = 0;
			final int count = qlResults.numRows();
			final ConfidenceTypedAssetList tal = new ConfidenceTypedAssetList(count);
			try
			{
				for (; qlResults.moveToRow(3,i+1); ++i)
				{
					final String assetType = qlResults.getValue(ASSETTYPE);
					final String assetID = qlResults.getValue(ASSETID);

					double confidence;
					if (hasConfidence)
					{
						confidence = new Double(qlResults.getValue(CONFIDENCE)).doubleValue();
					}
					else
					{
						// Without a confidence column, row i of count rows gets (count - i) /
						// count. With 4 rows the confidences are 1.0, 0.75, 0.5 and 0.25, so
						// earlier rows rank higher.
						confidence = (double)(count - i)/count;
					}

					tal.setRow(i, assetType, assetID, confidence);
				}
			}
			catch(NumberFormatException e)
			{
				// A non-numeric confidence value, or a missing assettype or assetid column, sets
				// errno -13050 and throws.
				csHandle.SetErrno(-13050);
				throw new AssetException("Recommendation SQL query: " + e.getMessage());
			}
			catch(NoSuchFieldException e)
			{
				csHandle.SetErrno(-13050);
				throw new AssetException("Recommendation SQL query: " + e.getMessage());
			}
			return QueryListFactory.makeList(tal);
		}
	}

	public IAssetTypeProperties getAssetTypeProperties() throws AssetException
	{
		// The type allows subtypes, is not a flex type, is a core type and needs unique names.
		final IAssetTypeProperties p = new AssetTypeProperties();
		p.setCanAddSubtypes(true);
		p.setIsFlexAsset(false);
		p.setIsCoreAssetType(true);
		p.setNameMustBeUnique(true);
		return p;
	}

	//MAY THROW
	@Override
	public void deleteassetsNoLocks(Map assetids) throws AssetException
	{
		// The base rows are deleted first, then the extension and the three helper tables for the
		// same ids.
		super.deleteassetsNoLocks(assetids);
		extension.deleteOwners(assetids);
		sst.deleteOwners(assetids);
		mrt.deleteOwners(assetids);
		recTypesTable.deleteOwners(assetids);
	}


	@Override
	protected List<AttributeDef> getAttributesDefinitions(String subType)
	{
		// Any exception while building definitions is swallowed, so the returned list holds only
		// the definitions built before the failure.
		List<AttributeDef> ret = new ArrayList<AttributeDef>();

		try
		{
			ret.add(_getSortorderAttributeDef());
			ret.add(_getManualrecsAttributeDef());
			ret.add(_getSelectionRulesetAttributeDef());
			ret.add(_getSelectionRulesetMapAttributeDef());
			ret.add(RecTypes.getTypesAttributeDef());
			ret.add(_getMapAttributeDef());
			ret.add(_getOverrideableAttributeDef());
			ret.add(_getStyleAttributeDef());
			ret.add(_getElementAttributeDef());

		}
		catch(Exception ex)
		{
		}
		// The caller gets a clone, not the list built here.
		return cloneAttributeDefList(ret);
	}

	private AttributeDef _getElementAttributeDef()
	{
		// elementid may refer only to CSElement assets.
		Map assetRefMap = new HashMap();
		assetRefMap.put("CSElement", "");

		AttributeDefProperties props = new AttributeDefProperties();
		props.setAssetRef(assetRefMap);
		props.setEditable(true);

		AttributeDef attdef = new AttributeDefImpl("elementid", "", AttributeTypeEnum.ASSET, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	private AttributeDef _getSortorderAttributeDef()
	{
		// Each sort row holds a type name of at most 32 characters, an attribute name of at most
		// 64 and a direction.
		AttributeDef attributetypenameDef = new AttributeDefImpl("attributetypename", "",AttributeTypeEnum.STRING, true);
		AttributeDefProperties attributetypenameMap = new AttributeDefProperties();
		attributetypenameMap.setSize(32);
		attributetypenameDef.setProperties(attributetypenameMap);

		AttributeDef attributenameDef = new AttributeDefImpl("attributename", "",AttributeTypeEnum.STRING, true);
		AttributeDefProperties attributenameMap = new AttributeDefProperties();
		attributenameMap.setSize(64);
		attributenameDef.setProperties(attributenameMap);

		Map<String, String> enumValues = new HashMap<String, String>();
		enumValues.put("ascending", "");
		enumValues.put("descending", "");

		// ascending is the default of the two enum values.
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("ascending", enumValues);

		AttributeDef directionDef = new AttributeDefImpl("direction", "", AttributeTypeEnum.STRING, true);
		AttributeDefProperties directionMap = new AttributeDefProperties();
		directionMap.setSize(32);
		directionMap.setEnumData(enumData);
		directionDef.setProperties(directionMap);

		Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
		rMap.put("attributetypename", attributetypenameDef);
		rMap.put("attributename", attributenameDef);
		rMap.put("direction", directionDef);

		AttributeDefProperties rAttProps = new AttributeDefProperties();
		rAttProps.setEditable(true);
		rAttProps.setMinElementCount(0);
		rAttProps.setDataMap(rMap);
		rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		// The rows form a multi-valued list with no minimum count.
		AttributeDef attdef = new AttributeDefImpl("Sortorder", "", AttributeTypeEnum.LIST, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(rAttProps);
		return attdef;

	}

	private AttributeDef _getManualrecsAttributeDef()
	{
		// Confidence is bounded to 0.0 through 1.0 by the start and end values.
		AttributeDef confidenceDef = new AttributeDefImpl("confidence", "", AttributeTypeEnum.FLOAT, true);
		AttributeDefProperties confidenceProps = new AttributeDefProperties();
		confidenceProps.setStartEnum(0.0);
		confidenceProps.setEndEnum(1.0);
		confidenceDef.setProperties(confidenceProps);

		Map assetRMap = new HashMap();
		assetRMap.put(AttributeDefProperties.ANYTYPE, "");

		AttributeDefProperties assetProps = new AttributeDefProperties();
		assetProps.setAssetRef(assetRMap);
		// assetid inside a row is not editable on its own, while the list as a whole is.
		assetProps.setEditable(false);

		AttributeDef assetidDef = new AttributeDefImpl("assetid", "", AttributeTypeEnum.ASSET, true);
		assetidDef.setProperties(assetProps);

		AttributeDef assettypeDef = new AttributeDefImpl("assettype", "", AttributeTypeEnum.STRING, true);
		AttributeDefProperties assetTypeMap = new AttributeDefProperties();
		assetTypeMap.setSize(32);
		assettypeDef.setProperties(assetTypeMap);

		AttributeDef bucketDef = new AttributeDefImpl("bucket", "", AttributeTypeEnum.STRING, true);
		AttributeDefProperties bucketProps = new AttributeDefProperties();
		bucketProps.setSize(32);
		bucketDef.setProperties(bucketProps);

		Map<String, AttributeDef> rMap = new HashMap<String, AttributeDef>();
		rMap.put("confidence", confidenceDef);
		rMap.put("assetid", assetidDef);
		rMap.put("assettype", assettypeDef);
		rMap.put("bucket", bucketDef);

		AttributeDefProperties rAttProps = new AttributeDefProperties();
		rAttProps.setEditable(true);
		rAttProps.setMinElementCount(0);
		rAttProps.setDataMap(rMap);
		rAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		AttributeDef attdef = new AttributeDefImpl("Manualrecs", "Selected Assets", AttributeTypeEnum.LIST, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(rAttProps);
		return attdef;

	}


	private AttributeDef _getSelectionRulesetAttributeDef()
	{
		// selruleset is tied to the recommendation ruleset kind.
		Map<String,String> en = new HashMap<String,String>();
		en.put("recommendation", "");
		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, en);
		AttributeDefProperties props = new AttributeDefProperties();
		props.setEnumData(enumData);
		props.setEditable(true);
		AttributeDef attdef = new AttributeDefImpl("selruleset", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	private AttributeDef _getSelectionRulesetMapAttributeDef()
	{
		// Each map entry is a struct of key, type, value and asset. The struct is wrapped, under
		// its own name, in a multi-valued array attribute.
		AttributeDef keyDef = new AttributeDefImpl("key", "", AttributeTypeEnum.STRING, true);
		AttributeDefProperties keyProps = new AttributeDefProperties();
		keyProps.setSize(64);
		keyDef.setProperties(keyProps);

		AttributeDef typeDef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, false);
		AttributeDefProperties typeProps = new AttributeDefProperties();
		typeProps.setSize(255);
		typeDef.setProperties(typeProps);

		AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, false);
		AttributeDefProperties valueProps = new AttributeDefProperties();
		valueProps.setSize(255);
		valueDef.setProperties(valueProps);

		AttributeDef assetDef = new AttributeDefImpl("asset", "", AttributeTypeEnum.ASSETREFERENCE, false);
		AttributeDefProperties assetProps = new AttributeDefProperties();
		assetProps.setSize(255);
		assetDef.setProperties(assetProps);

		Map attMap = new HashMap();
		attMap.put("key", keyDef);
		attMap.put("type", typeDef);
		attMap.put("value", valueDef);
		attMap.put("asset", assetDef);
		AttributeDef structDef = new AttributeDefImpl("Ruleset Map", AttributeTypeEnum.STRUCT);
		AttributeDefProperties structProps = new AttributeDefProperties();
		structProps.setDataMap(attMap);
		structDef.setProperties(structProps);
		AttributeDefProperties mappingAttProps = new AttributeDefProperties();
		mappingAttProps.setEditable(Boolean.TRUE);
		mappingAttProps.setMinElementCount(0);
		mappingAttProps.setDataMap(Collections.singletonMap(structDef.getName(),structDef));
		mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		AttributeDef attdef = new AttributeDefImpl("selrulesetmap", "", AttributeTypeEnum.ARRAY, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(mappingAttProps);
		return attdef;

	}


	/**
	 * A bare string metadata attribute with no extra properties.
	 */
	private AttributeDef _getOverrideableAttributeDef()
	{
		AttributeDef attdef = new AttributeDefImpl("ovrdable", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		return attdef;
	}


	/**
	 * A bare string metadata attribute labelled Options.
	 */
	private AttributeDef _getMapAttributeDef()
	{
		AttributeDef attdef = new AttributeDefImpl("mapstyle", "Options", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		return attdef;
	}

	/**
	 * A bare string metadata attribute with no extra properties.
	 */
	private AttributeDef _getStyleAttributeDef(){
		AttributeDef styleDef = new AttributeDefImpl("style", "",AttributeTypeEnum.STRING, false);
		styleDef.setIsMetadataAttribute(true);
		return styleDef;
	}

}

package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's RuleManagerFactory and its rule manager. Rulesets live in the
// host's database: VMRulesets (id, ruleset text), VMRulesetMaps (the map's keys of each ruleset,
// in order) and VMRuleRefs (each ruleset's references: reftype "asset", refvalue "type:id" for
// every asset it depends on, through its map). The text must read as a ruleset (see
// RuleSetDefFactory). Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.SQLException;

public class RuleManagerFactory
{
	public static IRuleManager getRuleManager(ICS ics) { return new RuleManager(ics); }

	static class RuleManager implements IRuleManager
	{
		private final ICS ics;

		RuleManager(ICS ics) { this.ics = ics; }

		/** The host, its database made to hold the ruleset tables. */
		private HostICS db() throws SQLException
		{
			return ((HostICS) ics).makeTable("VMRulesets (id BIGINT PRIMARY KEY, ruleset CLOB)")
				.makeTable("VMRulesetMaps (rulesetid BIGINT, ordinal INT, mapkey VARCHAR(255), maptype VARCHAR(64), mapvalue VARCHAR(4000))")
				.makeTable("VMRuleRefs (ruleid BIGINT, reftype VARCHAR(64), refvalue VARCHAR(512))");
		}

		public String createRuleset(String xml, RulesetMap map) throws AssetException
		{
			String id = ics.genID(true);
			updateRuleset(id, xml, map);
			return id;
		}

		/** Writes the text, the map and the references. */
		public void updateRuleset(String rulesetID, String xml, RulesetMap map) throws AssetException
		{
			IRuleSetDef def = RuleSetDefFactory.make();
			String error = def.fromXML(xml, ics);
			if (error != null)
				throw new AssetException("Ruleset does not read: " + error);
			Long id = Long.valueOf(rulesetID);
			try {
				HostICS c = db();
				c.update("MERGE INTO VMRulesets (id, ruleset) KEY (id) VALUES (?, ?)", id, xml);
				c.update("DELETE FROM VMRulesetMaps WHERE rulesetid=?", id);
				c.update("DELETE FROM VMRuleRefs WHERE ruleid=?", id);
				IList keys = map == null ? new RulesetMap().getAll() : map.getAll();
				for (int i = 1; keys.moveToRow(3, i); i++)
					c.update("INSERT INTO VMRulesetMaps (rulesetid, ordinal, mapkey, maptype, mapvalue) VALUES (?, ?, ?, ?, ?)",
						id, i, keys.getValue("key"), keys.getValue("type"), keys.getValue("value"));
				IList deps = def.getAllDependencies();
				for (int i = 1; deps.moveToRow(3, i); i++) {
					String type = deps.getValue("assettype"), asset = deps.getValue("assetid");
					if (map != null) {
						type = map.substitute(type);
						asset = map.substitute(asset);
					}
					c.update("INSERT INTO VMRuleRefs (ruleid, reftype, refvalue) VALUES (?, 'asset', ?)", id, type + ":" + asset);
				}
			} catch (SQLException | NoSuchFieldException e) {
				throw new AssetException(e);
			}
		}

		public void deleteRuleset(String rulesetID) throws AssetException
		{
			Long id = Long.valueOf(rulesetID);
			try {
				HostICS c = db();
				c.update("DELETE FROM VMRulesets WHERE id=?", id);
				c.update("DELETE FROM VMRulesetMaps WHERE rulesetid=?", id);
				c.update("DELETE FROM VMRuleRefs WHERE ruleid=?", id);
			} catch (SQLException e) {
				throw new AssetException(e);
			}
		}

		public String getRuleset(String rulesetID) throws AssetException
		{
			RulesetData d = getRulesetDataMultiple(new String[] { rulesetID }).getData(rulesetID);
			return d == null ? null : d.getRulesetXML();
		}

		public RulesetMap getRulesetMap(String rulesetID) throws AssetException
		{
			RulesetData d = getRulesetDataMultiple(new String[] { rulesetID }).getData(rulesetID);
			return d == null ? new RulesetMap() : d.getRulesetMap();
		}

		public RulesetDataMultiple getRulesetDataMultiple(String[] rulesetIDs) throws AssetException
		{
			RulesetDataMultiple all = new RulesetDataMultiple();
			try {
				HostICS c = db();
				for (String rulesetID : rulesetIDs) {
					Long id = Long.valueOf(rulesetID);
					TableList xml = c.select("SELECT ruleset FROM VMRulesets WHERE id=?", id);
					if (!xml.hasData())
						continue;
					RulesetMap map = new RulesetMap();
					TableList keys = c.select("SELECT mapkey, maptype, mapvalue FROM VMRulesetMaps WHERE rulesetid=? ORDER BY ordinal", id);
					for (int i = 1; keys.moveTo(i); i++)
						map.addKey((String) keys.getObject("mapkey"), (String) keys.getObject("maptype"), (String) keys.getObject("mapvalue"));
					all.data.put(rulesetID, new RulesetData((String) xml.getObject("ruleset"), map));
				}
			} catch (SQLException | NoSuchFieldException e) {
				throw new AssetException(e);
			}
			return all;
		}

		/** The values go into the query's text as literals, as a query's text holds them. */
		public IQuery buildReferenceQuery(String refType, String[] matchValues) throws AssetException
		{
			try {
				db();
			} catch (SQLException e) {
				throw new AssetException(e);
			}
			CompositeString alias = new CompositeString(new CompositeStringBuffer().append("r").appendReference(0));
			CompositeStringBuffer where = new CompositeStringBuffer().append(alias).append(".reftype=").append(XcelProperties.quoteSQLString(ics, refType))
				.append(" AND ").append(alias).append(".refvalue IN (");
			for (int i = 0; i < matchValues.length; i++)
				where.append(i == 0 ? "" : ",").append(XcelProperties.quoteSQLString(ics, matchValues[i]));
			BetterSimpleQuery q = new BetterSimpleQuery(true, new CompositeString(new CompositeStringBuffer().append("VMRuleRefs ").append(alias)),
				new CompositeString(where.append(")")), 1);
			q.addColumn("ruleid", new CompositeString(new CompositeStringBuffer().append(alias).append(".ruleid")));
			return q;
		}

		public void addReferenceQueryKeys(ICacheKeys keys)
		{
			keys.addKey("VMRuleRefs");
		}
	}
}

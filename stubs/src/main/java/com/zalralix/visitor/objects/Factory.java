package com.zalralix.visitor.objects;

// Stand-in for the host platform's context object factory and, as Factory.Session, its visitor
// session (IVisitorObject): the session's context objects by id, the engine's objects by name,
// and the rulesets loaded into it. Context objects are stored in the host's database, table
// VMSessionObjects (sessionid, objectid, classname, data, saved = time written). The engine
// interprets no rule language, so firing the rules changes nothing. Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.visitor.interfaces.IVisitorObject;
import com.zalralix.visitor.ruleobjects.VisitorData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Vector;


public class Factory
{
	/** The database, with the session store made if need be. */
	public static Connection open(ICS ics) throws SQLException
	{
		return ((HostICS) ics).makeTable("VMSessionObjects (sessionid VARCHAR(64), objectid VARCHAR(255), classname VARCHAR(255), data BLOB, saved BIGINT, PRIMARY KEY (sessionid, objectid))").getConnection();
	}

	/** The context object stored under the id in that session, or null when none is. */
	public static Object loadContextObject(ICS ics, String className, String objectID, String sessionID) throws AssetException
	{
		try (PreparedStatement ps = open(ics).prepareStatement("SELECT data FROM VMSessionObjects WHERE sessionid=? AND objectid=?")) {
			ps.setString(1, sessionID);
			ps.setString(2, objectID);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			TightlyBackedContextObject o = (TightlyBackedContextObject) Class.forName(className).getDeclaredConstructor().newInstance();
			o.setICS(ics);
			o.backed = true;
			return o.serializeIn(new ByteArrayInputStream(rs.getBytes(1))) ? o : null;
		} catch (Exception e) {
			throw new AssetException(e);
		}
	}

	static boolean write(TightlyBackedContextObject o)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (!o.serializeOut(bytes))
			return false;
		try (PreparedStatement ps = open(o.session.ics).prepareStatement("MERGE INTO VMSessionObjects (sessionid, objectid, classname, data, saved) KEY (sessionid, objectid) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, o.session.sessionID);
			ps.setString(2, o.objectID);
			ps.setString(3, o.getClass().getName());
			ps.setBytes(4, bytes.toByteArray());
			ps.setLong(5, System.currentTimeMillis());
			ps.executeUpdate();
			return true;
		} catch (SQLException e) {
			o.session.ics.LogMsg("Cannot store " + o.objectID + ": " + e.getMessage());
			return false;
		}
	}

	public static class Session implements IVisitorObject
	{
		final ICS ics;
		final String sessionID;
		int saveOff;
		private final LinkedHashMap<String, Object> context = new LinkedHashMap<String, Object>();
		private final LinkedHashMap<String, EngineObject> engine = new LinkedHashMap<String, EngineObject>();
		private final Vector<String> rulesets = new Vector<String>();

		public Session(ICS ics)
		{
			this.ics = ics;
			sessionID = ics.genID(true);
			add(new VisitorData());
		}

		/** An object of the same name is replaced. */
		public boolean add(EngineObject o)
		{
			engine.put(o.name, o);
			return true;
		}

		public void remove(EngineObject o)
		{
			engine.remove(o.name, o);
		}

		public Object find(String objectID) { return context.get(objectID); }

		public Object findInEngine(String name) { return engine.get(name); }

		/** The session's object of that id: the one it holds, else the stored one, else a new one; null when it cannot be made. */
		public Object addObjectID(String objectID, String className)
		{
			Object o = context.get(objectID);
			if (o != null)
				return o;
			try {
				o = loadContextObject(ics, className, objectID, sessionID);
				if (o == null)
					o = Class.forName(className).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				ics.LogMsg("Cannot make " + objectID + ": " + e.getMessage());
				return null;
			}
			if (o instanceof TightlyBackedContextObject) {
				TightlyBackedContextObject t = (TightlyBackedContextObject) o;
				t.setICS(ics);
				t.session = this;
				t.objectID = objectID;
			}
			context.put(objectID, o);
			return o;
		}

		public void addRuleset(String rulesetID)
		{
			if (rulesetID != null && rulesetID.length() > 0 && !rulesets.contains(rulesetID))
				rulesets.add(rulesetID);
		}

		public boolean addRulesets(IQueryList list, String column, boolean unused)
		{
			try {
				IListBasic rows = list.getResults();
				for (int i = 1; rows.moveToRow(3, i); i++)
					addRuleset(rows.getValue(column));
				return true;
			} catch (AssetException | NoSuchFieldException e) {
				ics.LogMsg("Cannot load rulesets: " + e.getMessage());
				return false;
			}
		}

		public void disableSave() { saveOff++; }

		/** Ends one disableSave; when none is left, stores what changed meanwhile. */
		public boolean enableSave()
		{
			if (saveOff > 0)
				saveOff--;
			return saveOff > 0 || storeAll(true);
		}

		public boolean saveall() { return storeAll(false); }

		private boolean storeAll(boolean changedOnly)
		{
			boolean ok = true;
			for (Object o : context.values())
				if (o instanceof TightlyBackedContextObject && (!changedOnly || ((TightlyBackedContextObject) o).dirty))
					ok &= ((TightlyBackedContextObject) o).store();
			return ok;
		}

		/** The stand-in's engine interprets no rule language: the rules it holds change nothing. */
		public void fireRules()
		{
		}
	}
}

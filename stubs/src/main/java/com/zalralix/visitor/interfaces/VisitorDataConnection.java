/*
 * Implements the visitor data connection with JDBC statements on the host connection, and the
 * constructor creates its eleven tables and one view when they are missing. Attribute definitions,
 * legal values and history definitions are stored as rows, and every lookup reads them back into
 * new Def, HistoryDef and Constraint objects, so nothing is cached between calls. A visitor scalar
 * is stored as text or as a serialized blob. A history record is one VDHistory row plus one
 * VDHistoryValue row for each non-null field, and every count, timestamp, sum and list query over
 * records is built by records(), which adds one EXISTS clause per criteria field. exec, query and
 * one run all statements and turn any SQLException into an IllegalStateException.
 */
package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's visitor data connection (see IVisitorDataConnection), on the
// host's database. Definitions: VDAttrDef (scalar attributes, kind S, and history fields, kind
// F, with their constraint; legal values in VDLegalValue), VDHistoryDef with its fields in
// VDHistoryField, VDCategory. Per visitor: VDVisitor (last activity), VDScalar (text, or for
// blobs a serialized object, or an IDBSerializable's class name and what it writes, read back by
// its constructor from the stream), VDHistory (one row per record, time in milliseconds) with its
// field values in VDHistoryValue, VDAlias, VDAccessID. Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IDBSerializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class VisitorDataConnection implements IVisitorDataConnection
{
	private static final String ID = "VARCHAR(255)";
	private static final String TEXT = "VARCHAR(4000)";
	private static final String[] TABLES = {
		"VDCategory (name " + ID + " PRIMARY KEY, description " + TEXT + ")",
		"VDAttrDef (name " + ID + " PRIMARY KEY, kind CHAR(1), description " + TEXT + ", category " + ID
			+ ", dtype INT, dlength INT, required BOOLEAN, defval " + TEXT + ", ctype INT, assettype " + ID
			+ ", assetattr " + ID + ", rstart " + TEXT + ", rend " + TEXT + ", iskey BOOLEAN, mustconstrain BOOLEAN)",
		"VDLegalValue (name " + ID + ", ord INT, val " + TEXT + ")",
		"VDHistoryDef (name " + ID + " PRIMARY KEY, description " + TEXT + ", category " + ID + ")",
		"VDHistoryField (histname " + ID + ", fieldname " + ID + ")",
		"VDVisitor (id " + ID + " PRIMARY KEY, lastactive BIGINT)",
		"VDScalar (visitorid " + ID + ", name " + ID + ", dtype INT, val " + TEXT + ", obj BLOB, PRIMARY KEY (visitorid, name))",
		"VDHistory (id BIGINT PRIMARY KEY, visitorid " + ID + ", histname " + ID + ", ts BIGINT)",
		"VDHistoryValue (historyid BIGINT, fieldname " + ID + ", val " + TEXT + ")",
		"VDAlias (visitorid " + ID + ", akey " + ID + ", val " + TEXT + ", PRIMARY KEY (visitorid, akey))",
		"VDAccessID (visitorid " + ID + ", akey " + ID + ", val " + TEXT + ", PRIMARY KEY (visitorid, akey))"
	};
	private static final String DEF = "SELECT name, category, dtype, dlength, required, defval, ctype, assettype, assetattr,"
		+ " rstart, rend, iskey, mustconstrain FROM VDAttrDef WHERE name=? AND kind=?";

	private final ICS ics;

	VisitorDataConnection(ICS ics)
	{
		this.ics = ics;
		for (String table : TABLES)
			exec("CREATE TABLE IF NOT EXISTS " + table);
		// the host's table of scalar attribute definitions, by id, as the commerce context reads it
		exec("CREATE VIEW IF NOT EXISTS VMSCALARATTRIBUTEDEF AS SELECT name AS id, description FROM VDAttrDef WHERE kind='S'");
	}

	// -- values, constraints, iterators

	public IAttributeValue createAttributeValue(int type, String text)
	{
		if (text == null)
			return null;
		String t = text.trim();
		try {
			switch (type) {
				case 0: return t.equalsIgnoreCase("true") || t.equalsIgnoreCase("false") ? new Value(0, Boolean.valueOf(t)) : null;
				case 1: case 9: return new Value(type, text);
				case 2: return new Value(2, Short.valueOf(t));
				case 3: return new Value(3, Integer.valueOf(t));
				case 4: return new Value(4, Long.valueOf(t));
				case 5: return new Value(5, Double.valueOf(t));
				case 6: return new Value(6, Date.valueOf(t));
				case 7: return new Value(7, Time.valueOf(t));
				case 8: return new Value(8, Timestamp.valueOf(t));
				case 10: return new Value(10, new BigDecimal(t));
				default: return null;
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public IAttributeValue createAttributeValue(Object value)
	{
		return value == null ? null : new Value(9, value);
	}

	public IAttributeValueConstraint createAttributeValueConstraint(int type) { return new Constraint(type); }

	public IValueIterator createValueIterator() { return new Rows(); }

	public INameIterator createNameIterator() { return new Rows(); }

	static class Value implements IAttributeValue, Comparable<Value>
	{
		final int type;
		final Object value;

		Value(int type, Object value)
		{
			this.type = type;
			this.value = value;
		}

		public Object getBlobAsObject(ICS ics) { return value; }

		public String toString() { return String.valueOf(value); }

		/** Throws ClassCastException for values of different kinds. */
		@SuppressWarnings("unchecked")
		public int compareTo(Value v) { return ((Comparable<Object>) value).compareTo(v.value); }
	}

	static class Constraint implements IAttributeValueRangeConstraint, IAttributeValueEnumConstraint
	{
		final int type;
		String assetType, assetAttribute;
		Value start, end;
		Rows legal = new Rows();
		boolean unparsed;

		Constraint(int type) { this.type = type; }

		public int getType() { return type; }
		public String getAssetType() { return assetType; }
		public void setAssetType(String assetType) { this.assetType = assetType; }
		public String getAssetAttribute() { return assetAttribute; }
		public void setAssetAttribute(String assetAttribute) { this.assetAttribute = assetAttribute; }
		public IAttributeValue getStart() { return start; }
		public IAttributeValue getEnd() { return end; }
		public IValueIterator getLegalValues() { return legal; }
		public void setLegalValues(IValueIterator values) { legal = (Rows) values; }

		/** A null bound is a text that did not parse. */
		public void setStart(IAttributeValue start)
		{
			unparsed |= start == null;
			this.start = (Value) start;
		}

		public void setEnd(IAttributeValue end)
		{
			unparsed |= end == null;
			this.end = (Value) end;
		}

		public boolean isValid()
		{
			try {
				return !unparsed && !legal.values.contains(null) && (start == null || end == null || start.compareTo(end) <= 0);
			} catch (ClassCastException e) {
				return false;
			}
		}

		/** Range: within the bounds that are set; enumerated: one of the legal values. */
		public boolean isValidValue(IAttributeValue value)
		{
			Value v = (Value) value;
			try {
				if (type == 0)
					return (start == null || start.compareTo(v) <= 0) && (end == null || v.compareTo(end) <= 0);
				if (type == 1) {
					for (Object legalValue : legal.values)
						if (((Value) legalValue).compareTo(v) == 0)
							return true;
					return false;
				}
				return true;
			} catch (ClassCastException e) {
				return false;
			}
		}
	}

	/** Every iterator: rows of a name and a value, numbered from 1 (moveToRow's first argument is not used). */
	static class Rows implements INameIterator, IValueIterator, INameValueIterator, INamedObjectIterator, IObjectIterator
	{
		final List<String> names = new ArrayList<String>();
		final List<Object> values = new ArrayList<Object>();
		private int row;

		Rows add(String name, Object value)
		{
			names.add(name);
			values.add(value);
			return this;
		}

		public void set(String name) { add(name, null); }
		public void set(IAttributeValue value) { add(null, value); }
		public int numRows() { return names.size(); }
		public void moveTo(int row) { moveToRow(3, row); }
		public String getName() { return names.get(row); }
		public IAttributeValue getValue() { return (IAttributeValue) values.get(row); }
		public INamedObject getObject() { return (INamedObject) values.get(row); }

		public boolean moveToRow(int how, int row)
		{
			if (row < 1 || row > names.size())
				return false;
			this.row = row - 1;
			return true;
		}

		public String getValue(String column) throws NoSuchFieldException
		{
			if (column.equalsIgnoreCase("name"))
				return names.get(row);
			if (!column.equalsIgnoreCase("value"))
				throw new NoSuchFieldException(column);
			return values.get(row) == null ? null : values.get(row).toString();
		}
	}

	// -- definitions

	public void createAttributeCategory(String name, String description)
	{
		if (one("SELECT name FROM VDCategory WHERE name=?", name) == null)
			exec("INSERT INTO VDCategory VALUES (?, ?)", name, description);
	}

	public IScalarAttributeDef createScalarAttributeDef(String name, String description, String category, int type,
		int length, boolean required, IAttributeValue defaultValue, IAttributeValueConstraint constraint)
	{
		return createDef("S", name, description, category, type, length, required, defaultValue, constraint, false, false);
	}

	public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(String name, String description, String category,
		int type, int length, boolean required, IAttributeValue defaultValue, IAttributeValueConstraint constraint,
		boolean key, boolean requiredConstraint)
	{
		return createDef("F", name, description, category, type, length, required, defaultValue, constraint, key, requiredConstraint);
	}

	private Def createDef(String kind, String name, String description, String category, int type, int length,
		boolean required, IAttributeValue defaultValue, IAttributeValueConstraint constraint, boolean key, boolean requiredConstraint)
	{
		if (one("SELECT name FROM VDAttrDef WHERE name=?", name) != null)
			return null;
		Constraint c = (Constraint) constraint;
		exec("INSERT INTO VDAttrDef VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", name, kind, description, category,
			type, length, required, text(defaultValue), c == null ? -1 : c.type, c == null ? null : c.assetType,
			c == null ? null : c.assetAttribute, c == null ? null : text(c.start), c == null ? null : text(c.end), key,
			requiredConstraint);
		for (int i = 0; c != null && i < c.legal.numRows(); i++)
			exec("INSERT INTO VDLegalValue VALUES (?, ?, ?)", name, i, text((Value) c.legal.values.get(i)));
		return def(name, kind);
	}

	public IScalarAttributeDef getScalarAttributeDef(String name) { return def(name, "S"); }

	public IHistoryAttributeFieldDef getHistoryAttributeFieldDef(String name) { return def(name, "F"); }

	public String getScalarAttributeCategory(String name)
	{
		return (String) one("SELECT category FROM VDAttrDef WHERE name=? AND kind='S'", name);
	}

	public INamedObjectIterator getAllScalarAttributeDefObjects(String category)
	{
		Rows rows = new Rows();
		for (Object[] r : query("SELECT name FROM VDAttrDef WHERE kind='S' ORDER BY name")) {
			Def d = def((String) r[0], "S");
			if (category == null || category.equals(d.category))
				rows.add(d.name, d);
		}
		return rows;
	}

	public boolean removeScalarAttributeDef(String name)
	{
		exec("DELETE FROM VDScalar WHERE name=?", name);
		return removeDef(name, "S");
	}

	public boolean removeHistoryAttributeFieldDef(String name) { return removeDef(name, "F"); }

	private boolean removeDef(String name, String kind)
	{
		exec("DELETE FROM VDLegalValue WHERE name=?", name);
		return exec("DELETE FROM VDAttrDef WHERE name=? AND kind=?", name, kind) > 0;
	}

	private Def def(String name, String kind)
	{
		List<Object[]> rows = query(DEF, name, kind);
		return rows.isEmpty() ? null : new Def(rows.get(0));
	}

	/** A scalar attribute or a history field. */
	class Def implements IScalarAttributeDef, IHistoryAttributeFieldDef
	{
		final String name, category;
		final int type, length;
		final boolean required, key, requiredConstraint;
		final Value defaultValue;
		final Constraint constraint;

		Def(Object[] r)
		{
			name = (String) r[0];
			category = (String) r[1];
			type = (Integer) r[2];
			length = (Integer) r[3];
			required = (Boolean) r[4];
			defaultValue = (Value) createAttributeValue(type, (String) r[5]);
			int ctype = (Integer) r[6];
			if (ctype == -1 && empty((String) r[7]) && empty((String) r[8])) {
				constraint = null;
			} else {
				constraint = new Constraint(ctype);
				constraint.assetType = (String) r[7];
				constraint.assetAttribute = (String) r[8];
				constraint.start = (Value) createAttributeValue(type, (String) r[9]);
				constraint.end = (Value) createAttributeValue(type, (String) r[10]);
				for (Object[] v : query("SELECT val FROM VDLegalValue WHERE name=? ORDER BY ord", name))
					constraint.legal.set(createAttributeValue(type, (String) v[0]));
			}
			key = (Boolean) r[11];
			requiredConstraint = (Boolean) r[12];
		}

		public String getName() { return name; }
		public String getAttributeCategory() { return category; }
		public int getType() { return type; }
		public int getLength() { return length; }
		public boolean isRequired() { return required; }
		public IAttributeValue getDefaultValue() { return defaultValue; }
		public IAttributeValueConstraint getValueConstraint() { return constraint; }
		public boolean isKey() { return key; }
		public boolean isRequiredConstraint() { return requiredConstraint; }

		/** A value may be null unless required; a string no longer than the length (when set); within the constraint. */
		void check(Value v) throws AssetException
		{
			if (v == null) {
				if (required)
					throw new AssetException("A value is required for " + name);
			} else if (type == 1 && length > 0 && v.toString().length() > length) {
				throw new AssetException("Value longer than " + length + " for " + name + ": " + v);
			} else if (v.type != 9 && constraint != null && !constraint.isValidValue(v)) {
				throw new AssetException("Value not allowed for " + name + ": " + v);
			}
		}
	}

	public IHistoryAttributeDef createHistoryAttributeDef(String name, String description, String category)
	{
		if (getHistoryAttributeDef(name) != null)
			return null;
		exec("INSERT INTO VDHistoryDef VALUES (?, ?, ?)", name, description, category);
		return getHistoryAttributeDef(name);
	}

	public IHistoryAttributeDef getHistoryAttributeDef(String name)
	{
		List<Object[]> rows = query("SELECT name, category FROM VDHistoryDef WHERE name=?", name);
		return rows.isEmpty() ? null : new HistoryDef((String) rows.get(0)[0], (String) rows.get(0)[1]);
	}

	public String getHistoryAttributeCategory(String name)
	{
		return (String) one("SELECT category FROM VDHistoryDef WHERE name=?", name);
	}

	public INamedObjectIterator getAllHistoryAttributeDefObjects(String category)
	{
		Rows rows = new Rows();
		for (Object[] r : query("SELECT name, category FROM VDHistoryDef ORDER BY name"))
			if (category == null || category.equals(r[1]))
				rows.add((String) r[0], new HistoryDef((String) r[0], (String) r[1]));
		return rows;
	}

	public boolean setFieldDefs(String name, INameIterator fields)
	{
		HistoryDef hd = (HistoryDef) getHistoryAttributeDef(name);
		if (hd == null)
			return false;
		for (String field : ((Rows) fields).names)
			if (getHistoryAttributeFieldDef(field) == null)
				return false;
		for (String field : ((Rows) fields).names)
			if (!hd.fields.contains(field))
				exec("INSERT INTO VDHistoryField VALUES (?, ?)", name, field);
		return true;
	}

	public void removeFieldDefs(String name, INameIterator fields)
	{
		for (String field : ((Rows) fields).names)
			exec("DELETE FROM VDHistoryField WHERE histname=? AND fieldname=?", name, field);
	}

	/** Removes its records too. */
	public boolean removeHistoryAttributeDef(String name)
	{
		exec("DELETE FROM VDHistoryField WHERE histname=?", name);
		exec("DELETE FROM VDHistoryValue WHERE historyid IN (SELECT id FROM VDHistory WHERE histname=?)", name);
		exec("DELETE FROM VDHistory WHERE histname=?", name);
		return exec("DELETE FROM VDHistoryDef WHERE name=?", name) > 0;
	}

	class HistoryDef implements IHistoryAttributeDef
	{
		final String name, category;
		final List<String> fields = new ArrayList<String>();

		HistoryDef(String name, String category)
		{
			this.name = name;
			this.category = category;
			for (Object[] r : query("SELECT fieldname FROM VDHistoryField WHERE histname=? ORDER BY fieldname", name))
				fields.add((String) r[0]);
		}

		public String getName() { return name; }
		public String getAttributeCategory() { return category; }
		public boolean isFieldDefined(IHistoryAttributeFieldDef field) { return fields.contains(field.getName()); }

		public INamedObjectIterator getAllFieldDefs()
		{
			Rows rows = new Rows();
			for (String field : fields)
				rows.add(field, def(field, "F"));
			return rows;
		}
	}

	// -- visitors and their data

	public void createVisitor(String visitorID, Object data)
	{
		long now = System.currentTimeMillis();
		if (exec("UPDATE VDVisitor SET lastactive=? WHERE id=?", now, visitorID) == 0)
			exec("INSERT INTO VDVisitor VALUES (?, ?)", visitorID, now);
	}

	public IVisitor getVisitor(String visitorID)
	{
		if (one("SELECT id FROM VDVisitor WHERE id=?", visitorID) == null)
			return null;
		Rows rows = new Rows();
		for (Object[] r : query("SELECT name, dtype, val, obj FROM VDScalar WHERE visitorid=? ORDER BY name", visitorID))
			rows.add((String) r[0], value(r));
		return () -> rows;
	}

	public void setScalarValue(String visitorID, String name, IAttributeValue value) throws AssetException
	{
		Def d = def(name, "S");
		if (d == null)
			throw new AssetException("No scalar attribute " + name);
		Value v = (Value) value;
		d.check(v);
		createVisitor(visitorID, null);
		exec("DELETE FROM VDScalar WHERE visitorid=? AND name=?", visitorID, name);
		if (v == null)
			return;
		boolean object = v.type == 9 && !(v.value instanceof String);
		exec("INSERT INTO VDScalar VALUES (?, ?, ?, ?, ?)", visitorID, name, v.type, object ? null : v.toString(),
			object ? serialize(v.value) : null);
	}

	public IAttributeValue getScalarValue(String visitorID, String name)
	{
		List<Object[]> rows = query("SELECT name, dtype, val, obj FROM VDScalar WHERE visitorid=? AND name=?", visitorID, name);
		if (!rows.isEmpty())
			return value(rows.get(0));
		Def d = def(name, "S");
		return d == null ? null : d.defaultValue;
	}

	/** The value of a VDScalar row: name, dtype, val, obj. */
	private IAttributeValue value(Object[] r)
	{
		if (r[3] == null)
			return createAttributeValue((Integer) r[1], (String) r[2]);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream((byte[]) r[3]))) {
			String cls = (String) in.readObject();
			return new Value(9, cls == null ? in.readObject() : Class.forName(cls).getConstructor(ObjectInputStream.class).newInstance(in));
		} catch (IOException | ReflectiveOperationException e) {
			throw new IllegalStateException("Stored object of " + r[0] + " can't be read: " + e.getMessage(), e);
		}
	}

	private static byte[] serialize(Object o) throws AssetException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o instanceof IDBSerializable ? o.getClass().getName() : null);
			if (o instanceof IDBSerializable)
				((IDBSerializable) o).writeObject(out);
			else
				out.writeObject(o);
		} catch (IOException e) {
			throw new AssetException("Object can't be stored: " + e.getMessage());
		}
		return bytes.toByteArray();
	}

	public IHistoryAttributeValue createHistoryAttributeValue(String name)
	{
		return getHistoryAttributeDef(name) == null ? null : new HistoryValue(name);
	}

	/** One record: its field values by field name. */
	static class HistoryValue implements IHistoryAttributeValue, INamedObject
	{
		final String name;
		final Rows fields = new Rows();

		HistoryValue(String name) { this.name = name; }

		public String getName() { return name; }
		public INameValueIterator getFieldValues() { return fields; }

		public void setFieldValue(IHistoryAttributeFieldDef field, IAttributeValue value)
		{
			int i = fields.names.indexOf(field.getName());
			if (i < 0)
				fields.add(field.getName(), value);
			else
				fields.values.set(i, value);
		}
	}

	/** A field not given takes its default; every field's value is checked against its definition. */
	public void insertHistoryAttribute(String visitorID, IHistoryAttributeValue value) throws AssetException
	{
		HistoryValue hv = (HistoryValue) value;
		HistoryDef hd = (HistoryDef) getHistoryAttributeDef(hv.name);
		for (String field : hv.fields.names)
			if (!hd.fields.contains(field))
				throw new AssetException("Field " + field + " is not part of " + hv.name);
		Rows values = new Rows();
		for (String field : hd.fields) {
			Def d = def(field, "F");
			int i = hv.fields.names.indexOf(field);
			Value v = i < 0 ? d.defaultValue : (Value) hv.fields.values.get(i);
			d.check(v);
			values.add(field, v);
		}
		createVisitor(visitorID, null);
		long id = Long.parseLong(ics.genID(true));
		exec("INSERT INTO VDHistory VALUES (?, ?, ?, ?)", id, visitorID, hv.name, System.currentTimeMillis());
		for (int i = 0; i < values.numRows(); i++)
			if (values.values.get(i) != null)
				exec("INSERT INTO VDHistoryValue VALUES (?, ?, ?)", id, values.names.get(i), values.values.get(i).toString());
	}

	public IHistoryAttributeCriteria createHistoryAttributeCriteria(String name)
	{
		return getHistoryAttributeDef(name) == null ? null : new Criteria();
	}

	/** Field values, each in the stored form of the field's type when it parses as that. */
	class Criteria implements IHistoryAttributeCriteria
	{
		final Rows rows = new Rows();

		public void set(String field, String text)
		{
			Def d = def(field, "F");
			IAttributeValue v = d == null ? null : createAttributeValue(d.type, text);
			rows.add(field, v == null ? text : v.toString());
		}
	}

	/** The FROM and WHERE of the records of a visitor and history attribute in a time span that have the criteria's values. */
	private String records(List<Object> args, String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end)
	{
		StringBuilder sql = new StringBuilder(" FROM VDHistory h WHERE h.visitorid=? AND h.histname=? AND h.ts BETWEEN ? AND ?");
		args.addAll(Arrays.asList(visitorID, name, start, end));
		Rows rows = criteria == null ? new Rows() : ((Criteria) criteria).rows;
		for (int i = 0; i < rows.numRows(); i++) {
			sql.append(" AND EXISTS (SELECT 1 FROM VDHistoryValue v WHERE v.historyid=h.id AND v.fieldname=? AND v.val=?)");
			args.add(rows.names.get(i));
			args.add(rows.values.get(i));
		}
		return sql.toString();
	}

	public int getCountOfHistoryAttribute(String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end)
	{
		List<Object> args = new ArrayList<Object>();
		return ((Number) one("SELECT COUNT(*)" + records(args, visitorID, name, criteria, start, end), args.toArray())).intValue();
	}

	public long getOldestHistoryTimestamp(String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end)
	{
		List<Object> args = new ArrayList<Object>();
		Object t = one("SELECT MIN(h.ts)" + records(args, visitorID, name, criteria, start, end), args.toArray());
		return t == null ? 0 : ((Number) t).longValue();
	}

	public long getNewestHistoryTimestamp(String visitorID, String name, IHistoryAttributeCriteria criteria, long start, long end)
	{
		List<Object> args = new ArrayList<Object>();
		Object t = one("SELECT MAX(h.ts)" + records(args, visitorID, name, criteria, start, end), args.toArray());
		return t == null ? 0 : ((Number) t).longValue();
	}

	/** A long for short, int and long fields, a double for double fields, money for money fields. */
	public Object getSumForTimePeriodOfHistoryAttribute(String visitorID, String name, String field,
		IHistoryAttributeCriteria criteria, long start, long end) throws AssetException
	{
		Def d = def(field, "F");
		if (d == null || d.type < 2 || d.type > 5 && d.type != 10)
			throw new AssetException("Not a numeric history field: " + field);
		List<Object> args = new ArrayList<Object>();
		args.add(field);
		String sql = "SELECT v.val FROM VDHistoryValue v WHERE v.fieldname=? AND v.historyid IN (SELECT h.id"
			+ records(args, visitorID, name, criteria, start, end) + ")";
		BigDecimal sum = BigDecimal.ZERO;
		for (Object[] r : query(sql, args.toArray()))
			sum = sum.add(new BigDecimal((String) r[0]));
		return d.type == 10 ? new Value(10, sum) : d.type == 5 ? new Value(5, sum.doubleValue()) : new Value(4, sum.longValue());
	}

	public IObjectIterator getHistoryAttributeValues(String visitorID, String name, IHistoryAttributeCriteria criteria,
		long start, long end)
	{
		List<Object> args = new ArrayList<Object>();
		Rows rows = new Rows();
		for (Object[] r : query("SELECT h.id" + records(args, visitorID, name, criteria, start, end) + " ORDER BY h.ts, h.id",
			args.toArray())) {
			HistoryValue hv = new HistoryValue(name);
			for (Object[] v : query("SELECT v.fieldname, d.dtype, v.val FROM VDHistoryValue v JOIN VDAttrDef d ON d.name=v.fieldname"
				+ " WHERE v.historyid=? ORDER BY v.fieldname", r[0]))
				hv.fields.add((String) v[0], createAttributeValue((Integer) v[1], (String) v[2]));
			rows.add(name, hv);
		}
		return rows;
	}

	public boolean setAlias(String visitorID, String key, String value)
	{
		if (one("SELECT id FROM VDVisitor WHERE id=?", visitorID) == null)
			return false;
		exec("MERGE INTO VDAlias KEY (visitorid, akey) VALUES (?, ?, ?)", visitorID, key, value);
		return true;
	}

	public String getAlias(String visitorID, String key)
	{
		return (String) one("SELECT val FROM VDAlias WHERE visitorid=? AND akey=?", visitorID, key);
	}

	public void removeAlias(String visitorID, String key)
	{
		exec("DELETE FROM VDAlias WHERE visitorid=? AND akey=?", visitorID, key);
	}

	public void setAccessID(String key, String id)
	{
		String visitorID = VisitorDataFactory.getCurrentVisitorID(ics);
		if (id == null)
			exec("DELETE FROM VDAccessID WHERE visitorid=? AND akey=?", visitorID, key);
		else
			exec("MERGE INTO VDAccessID KEY (visitorid, akey) VALUES (?, ?, ?)", visitorID, key, id);
	}

	public String getAccessID(String key)
	{
		return (String) one("SELECT val FROM VDAccessID WHERE visitorid=? AND akey=?", VisitorDataFactory.getCurrentVisitorID(ics), key);
	}

	public void removeInactiveVisitors(String since)
	{
		for (Object[] r : query("SELECT id FROM VDVisitor WHERE lastactive<?", Long.parseLong(since)))
			removeVisitor((String) r[0]);
	}

	private void removeVisitor(String visitorID)
	{
		exec("DELETE FROM VDHistoryValue WHERE historyid IN (SELECT id FROM VDHistory WHERE visitorid=?)", visitorID);
		for (String table : new String[] {"VDHistory", "VDScalar", "VDAlias", "VDAccessID"})
			exec("DELETE FROM " + table + " WHERE visitorid=?", visitorID);
		exec("DELETE FROM VDVisitor WHERE id=?", visitorID);
	}

	/** The merged visitor's history moves over, and its scalars, aliases and access ids where the other has none. */
	public void mergeLinkedVisitors(String since)
	{
		Set<String> merged = new HashSet<String>();
		for (Object[] r : query("SELECT a.visitorid, b.visitorid FROM VDAccessID a JOIN VDAccessID b ON a.akey=b.akey AND a.val=b.val"
			+ " JOIN VDVisitor va ON va.id=a.visitorid JOIN VDVisitor vb ON vb.id=b.visitorid WHERE va.lastactive<?"
			+ " AND (vb.lastactive>va.lastactive OR vb.lastactive=va.lastactive AND vb.id>va.id)"
			+ " ORDER BY va.lastactive, va.id, vb.lastactive DESC", Long.parseLong(since))) {
			String from = (String) r[0], to = (String) r[1];
			if (!merged.add(from))
				continue;
			exec("UPDATE VDHistory SET visitorid=? WHERE visitorid=?", to, from);
			for (String[] t : new String[][] {{"VDScalar", "name"}, {"VDAlias", "akey"}, {"VDAccessID", "akey"}})
				exec("UPDATE " + t[0] + " SET visitorid=? WHERE visitorid=? AND " + t[1] + " NOT IN (SELECT " + t[1] + " FROM "
					+ t[0] + " WHERE visitorid=?)", to, from, to);
			removeVisitor(from);
		}
	}

	// -- SQL

	private static boolean empty(String s) { return s == null || s.length() == 0; }

	private static String text(IAttributeValue v) { return v == null ? null : v.toString(); }

	private int exec(String sql, Object... args)
	{
		try (PreparedStatement ps = prepare(sql, args)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Every row, a BLOB read as its bytes. */
	private List<Object[]> query(String sql, Object... args)
	{
		try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
			List<Object[]> rows = new ArrayList<Object[]>();
			int n = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[n];
				for (int i = 0; i < n; i++) {
					row[i] = rs.getObject(i + 1);
					if (row[i] instanceof Blob)
						row[i] = rs.getBytes(i + 1);
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** The first column of the first row, or null. */
	private Object one(String sql, Object... args)
	{
		List<Object[]> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	private PreparedStatement prepare(String sql, Object... args) throws SQLException
	{
		PreparedStatement ps = ((HostICS) ics).getConnection().prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			ps.setObject(i + 1, args[i]);
		return ps;
	}
}

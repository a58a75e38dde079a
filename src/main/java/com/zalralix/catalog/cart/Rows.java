package com.zalralix.catalog.cart;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseList;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The lists the cart classes hand out: text rows under named columns. Its static helpers keep
 * rows (Vector of String[]) and maps in the text form of StringStream, and keep legal values as
 * rows of field, name and value.
 */
public class Rows extends BaseList
{
	private final String[] columns;
	private final Vector rows = new Vector();

	public Rows(String... columns)
	{
		super(0);
		this.columns = columns;
	}

	/** Rows made of the rows given, all as wide as the columns. */
	public Rows(Vector rows, String... columns)
	{
		this(columns);
		for (int i = 0; i < rows.size(); i++)
			add((String[]) rows.elementAt(i));
	}

	public Rows add(String... row)
	{
		rows.addElement(row);
		append();
		return this;
	}

	public int numColumns() { return columns.length; }

	public String getColumnName(int i) { return i >= 0 && i < columns.length ? columns[i] : super.getColumnName(i); }

	public Object getObject(String column) throws NoSuchFieldException
	{
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equalsIgnoreCase(column))
				return currentRow < count ? ((String[]) rows.elementAt(currentRow))[i] : null;
		throw new NoSuchFieldException(column);
	}

	public void flush()
	{
		super.flush();
		rows.removeAllElements();
	}

	/** The rows of a list, reading the columns named; none for a null list. */
	public static Vector read(IList list, String... columns) throws NoSuchFieldException
	{
		Vector v = new Vector();
		for (int r = 1; list != null && list.moveToRow(3, r); r++) {
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = list.getValue(columns[i]);
			v.addElement(row);
		}
		return v;
	}

	/** The name and value rows of a field's legal values. */
	public static IList legal(Vector legal, String field)
	{
		Rows l = new Rows("name", "value");
		for (int i = 0; i < legal.size(); i++) {
			String[] row = (String[]) legal.elementAt(i);
			if (row[0].equals(field))
				l.add(row[1], row[2]);
		}
		return l;
	}

	/** Replaces a field's legal values with the name and value rows of the list. */
	public static void setLegal(Vector legal, String field, IList options) throws NoSuchFieldException
	{
		for (int i = legal.size() - 1; i >= 0; i--)
			if (((String[]) legal.elementAt(i))[0].equals(field))
				legal.removeElementAt(i);
		Vector v = read(options, "name", "value");
		for (int i = 0; i < v.size(); i++)
			legal.addElement(new String[] {field, ((String[]) v.elementAt(i))[0], ((String[]) v.elementAt(i))[1]});
	}

	public static void write(StringBuffer sb, Vector rows)
	{
		StringStream.writeInt(sb, rows.size());
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			StringStream.writeInt(sb, row.length);
			for (int c = 0; c < row.length; c++)
				StringStream.writeString(sb, row[c]);
		}
	}

	public static Vector readRows(StringStream in) throws RepresentationException
	{
		Vector v = new Vector();
		for (int n = in.readInt(); n > 0; n--) {
			String[] row = new String[in.readInt()];
			for (int c = 0; c < row.length; c++)
				row[c] = in.readString();
			v.addElement(row);
		}
		return v;
	}

	public static void write(StringBuffer sb, Map map)
	{
		Vector v = new Vector();
		for (Object key : map.keySet())
			v.addElement(new String[] {(String) key, (String) map.get(key)});
		write(sb, v);
	}

	public static Hashtable readMap(StringStream in) throws RepresentationException
	{
		Hashtable h = new Hashtable();
		for (Enumeration e = readRows(in).elements(); e.hasMoreElements();) {
			String[] row = (String[]) e.nextElement();
			h.put(row[0], row[1]);
		}
		return h;
	}
}

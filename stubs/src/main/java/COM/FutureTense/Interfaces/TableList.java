package COM.FutureTense.Interfaces;

// Stand-in for the host platform's result and variable lists: the IList that SQL results and the
// page runner's lists are made of. Column names match without regard to case. Not the host's code.

import java.util.ArrayList;
import java.util.List;

public class TableList implements IList
{
	private final String name;
	private final String[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private int current = 1;

	public TableList(String name, String[] columns)
	{
		this.name = name;
		this.columns = columns;
	}

	/** Adds a row of column values, in the order of the columns. */
	public void addRow(Object[] values) { rows.add(values); }

	public String getName() { return name; }
	public boolean hasData() { return !rows.isEmpty(); }
	public int numRows() { return rows.size(); }
	public int numColumns() { return columns.length; }
	public String getColumnName(int i) { return i >= 0 && i < columns.length ? columns[i] : null; }
	public int numIndirectColumns() { return 0; }
	public String getIndirectColumnName(int i) { return null; }
	public int getCurrentRow() { return current; }

	public boolean moveTo(int row) { return moveToRow(3, row); }

	public boolean moveToRow(int how, int row)
	{
		int target;
		switch (how) {
		case 0: target = 1; break;
		case 1: target = current + 1; break;
		case -1: target = current - 1; break;
		case -2: target = rows.size(); break;
		case 3: target = row; break;
		default: return false;
		}
		if (target < 1 || target > rows.size())
			return false;
		current = target;
		return true;
	}

	public Object getObject(String column) throws NoSuchFieldException
	{
		int c = column(column);
		if (current < 1 || current > rows.size())
			return null;
		return rows.get(current - 1)[c];
	}

	public String getValue(String column) throws NoSuchFieldException
	{
		Object o = getObject(column);
		if (o instanceof byte[])
			return new String((byte[]) o);
		return o == null ? null : o.toString();
	}

	public byte[] getFileData(String column) throws NoSuchFieldException
	{
		Object o = getObject(column);
		if (o == null || o instanceof byte[])
			return (byte[]) o;
		return o.toString().getBytes();
	}

	public void flush() { rows.clear(); current = 1; }

	private int column(String column) throws NoSuchFieldException
	{
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equalsIgnoreCase(column))
				return i;
		throw new NoSuchFieldException(column);
	}
}

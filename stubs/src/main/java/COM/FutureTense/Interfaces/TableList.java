package COM.FutureTense.Interfaces;

// Stand-in for the host platform's result and variable lists: the list that SQL results and the
// page runner's lists are made of, rows of values under named columns. Column names match
// without regard to case. Not the host's code.

import com.zalralix.basic.common.BaseList;

import java.util.ArrayList;
import java.util.List;

public class TableList extends BaseList
{
	private final String[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public TableList(String name, String[] columns)
	{
		super(0);
		rename(name);
		this.columns = columns;
	}

	/** Adds a row of column values, in the order of the columns. */
	public void addRow(Object[] values)
	{
		rows.add(values);
		append();
	}

	public int numColumns() { return columns.length; }

	public String getColumnName(int i)
	{
		if (i < 0 || i >= columns.length)
			return super.getColumnName(i);
		return columns[i];
	}

	public Object getObject(String column) throws NoSuchFieldException
	{
		for (int i = 0; i < columns.length; i++)
			if (columns[i].equalsIgnoreCase(column))
				return currentRow < count ? rows.get(currentRow)[i] : null;
		throw new NoSuchFieldException(column);
	}

	public void flush()
	{
		super.flush();
		rows.clear();
	}
}

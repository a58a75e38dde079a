package COM.FutureTense.Interfaces;

// Stand-in for the host platform's IList: a table of named columns read one row at a time.
// Rows are numbered from 1; moveToRow(how, row) moves to the first row (0), the next (1), the
// previous (-1), the last (-2) or row number `row` (3), and is false where no such row is.
// Not the host's code.

public interface IList
{
	String getName();
	boolean hasData();
	int numRows();
	int numColumns();
	String getColumnName(int i);
	int numIndirectColumns();
	String getIndirectColumnName(int i);
	boolean moveTo(int row);
	boolean moveToRow(int how, int row);
	String getValue(String column) throws NoSuchFieldException;
	Object getObject(String column) throws NoSuchFieldException;
	byte[] getFileData(String column) throws NoSuchFieldException;
	void flush();
}

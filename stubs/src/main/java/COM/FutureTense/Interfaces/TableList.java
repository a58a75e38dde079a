package COM.FutureTense.Interfaces;

// Stand-in for the host platform's result and variable lists: the list that SQL results and the
// page runner's lists are made of, rows of values under named columns. Column names match
// without regard to case. The value of an upload column (one whose name starts with "url") of a
// table's rows is a path under the table's upload folder, and its file data is that file.
// Not the host's code.

import com.zalralix.basic.common.BaseList;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class TableList extends BaseList
{
	private final String[] columns;
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private String uploadDir;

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

	/** A column's text; an SQL NULL reads as empty text, as the plug-in's code expects of the host's lists. */
	public String getValue(String column) throws NoSuchFieldException
	{
		String v = super.getValue(column);
		return v == null ? "" : v;
	}

	public String getUploadDir() { return uploadDir; }
	public void setUploadDir(String uploadDir) { this.uploadDir = uploadDir; }

	public byte[] getFileData(String column) throws NoSuchFieldException
	{
		Object o = getObject(column);
		if (uploadDir == null || !column.toLowerCase().startsWith("url") || !(o instanceof String))
			return super.getFileData(column);
		try {
			return Files.readAllBytes(new File(uploadDir, (String) o).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** An upload column's contents also name their file (getFile), as the rich-text index reads it. */
	public FTVAL getFileContents(String column) throws NoSuchFieldException
	{
		Object o = getObject(column);
		FTVAL v = super.getFileContents(column);
		return uploadDir == null || !column.toLowerCase().startsWith("url") || !(o instanceof String) ? v : new FTVAL(FTVAL.BLOB, v.getBlob(), new File(uploadDir, (String) o).getPath());
	}

	public void flush()
	{
		super.flush();
		rows.clear();
	}
}

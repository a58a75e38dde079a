/*
 * Keeps one typed value whose bytes come from a byte array first, then, for FILE type, from
 * reading the named file (null on an IOException), else from the value's text. Once any parameter
 * is set, getString joins the parameters as name=value pairs with & in the order they were set,
 * and ignores the value. writeObject and readObject move type, value, file and parameters in that
 * order, and neither uses the withFile flag.
 */
package COM.FutureTense.Interfaces;

// Stand-in for the host platform's FTVAL: one typed value (text, bytes, a file or an object), also
// used by remote seeds as a result code with parameters. Not the host's code.

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class FTVAL implements Serializable
{
	public static final int STRING = 1;
	static final int OBJECT = 3;
	static final int FILE = 4;
	static final int BLOB = 65;

	private int type = STRING;
	private Object value;
	private String file;
	private Map<String, String> params;

	public FTVAL() {}

	FTVAL(int type, Object value, String file)
	{
		this.type = type;
		this.value = value;
		this.file = file;
	}

	public int GetType() { return type; }

	public Object GetObj() { return value; }

	public String getFile() { return file; }

	public byte[] getBlob()
	{
		if (value instanceof byte[])
			return (byte[]) value;
		if (type == FILE && file != null) {
			try (InputStream in = new FileInputStream(file)) {
				return in.readAllBytes();
			} catch (IOException e) {
				return null;
			}
		}
		return value == null ? null : value.toString().getBytes();
	}

	public InputStream getStream()
	{
		byte[] b = getBlob();
		return b == null ? null : new ByteArrayInputStream(b);
	}

	/** The text of a string value; for a result code, "result reason ... " as name=value pairs. */
	public String getString()
	{
		if (params == null)
			return value instanceof byte[] ? new String((byte[]) value) : (value == null ? null : value.toString());
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (b.length() > 0)
				b.append('&');
			b.append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}

	public String toString() { return getString(); }

	public void addParam(String name, String v) { params().put(name, v); }
	public void setResult(String v) { params().put("result", v); }
	public void setError(int v) { params().put("errno", Integer.toString(v)); }
	public void setReason(String v) { params().put("reason", v); }
	public void setCommand(String v) { params().put("command", v); }

	private Map<String, String> params()
	{
		if (params == null)
			params = new LinkedHashMap<String, String>();
		return params;
	}

	public void writeObject(ObjectOutputStream out) throws IOException { writeObject(out, false); }

	public void writeObject(ObjectOutputStream out, boolean withFile) throws IOException
	{
		out.writeInt(type);
		out.writeObject(value);
		out.writeObject(file);
		out.writeObject(params);
	}

	public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException { readObject(in, false); }

	@SuppressWarnings("unchecked")
	public void readObject(ObjectInputStream in, boolean withFile) throws IOException, ClassNotFoundException
	{
		type = in.readInt();
		value = in.readObject();
		file = (String) in.readObject();
		params = (Map<String, String>) in.readObject();
	}
}

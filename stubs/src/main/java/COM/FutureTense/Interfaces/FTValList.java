package COM.FutureTense.Interfaces;

// Stand-in for the host platform's FTValList: named values, looked up without regard to case
// (tags write NAME, page authors name, method), kept in the order they were first set.
// Not the host's code.

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FTValList implements Serializable
{
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	private final Map<String, FTVAL> values = new LinkedHashMap<String, FTVAL>();

	public FTValList() {}

	public void setVal(String name, FTVAL v)
	{
		String key = name.toUpperCase();
		if (v == null) {
			names.remove(key);
			values.remove(key);
			return;
		}
		if (!names.containsKey(key))
			names.put(key, name);
		values.put(key, v);
	}

	public FTVAL getVal(String name) { return name == null ? null : values.get(name.toUpperCase()); }

	public String getValString(String name)
	{
		FTVAL v = getVal(name);
		return v == null ? null : v.getString();
	}

	public void setValString(String name, String v) { setVal(name, v == null ? null : new FTVAL(FTVAL.STRING, v, null)); }
	public void setValString(String name, int v) { setValString(name, Integer.toString(v)); }
	public void setValInt(String name, int v) { setValString(name, Integer.toString(v)); }
	public void setValBLOB(String name, byte[] b) { setVal(name, new FTVAL(FTVAL.BLOB, b, null)); }
	public void setValBLOB(String name, byte[] b, int length) { setValBLOB(name, java.util.Arrays.copyOf(b, length)); }
	public void setValBLOBFile(String name, String file) { setVal(name, new FTVAL(FTVAL.FILE, null, file)); }
	public void setVal(String name, int type, byte[] b) { setVal(name, new FTVAL(type, b, null)); }

	/** Stand-in's own: an object value, as the page runner hands a list or object to a tag. */
	public void setValObject(String name, Object o) { setVal(name, new FTVAL(FTVAL.OBJECT, o, null)); }

	public int size() { return values.size(); }

	public Enumeration keys() { return Collections.enumeration(new ArrayList<String>(names.values())); }

	public Enumeration sortedKeys()
	{
		List<String> k = new ArrayList<String>(names.values());
		Collections.sort(k);
		return Collections.enumeration(k);
	}

	public String toString() { return values.toString(); }
}

package COM.FutureTense.Interfaces;

// Stand-in for the host platform's Utilities: string and file helpers. Not the host's code.

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class Utilities
{
	/** True for a string that holds something. */
	public static boolean goodString(String s) { return s != null && s.length() > 0; }

	public static String replaceAll(String s, String from, String to) { return s == null ? null : s.replace(from, to); }

	/** The file name that ends a path. */
	public static String fileFromSpec(String spec)
	{
		if (spec == null)
			return null;
		int i = Math.max(spec.lastIndexOf('/'), spec.lastIndexOf('\\'));
		return spec.substring(i + 1);
	}

	public static File createTempFile(boolean deleteOnExit)
	{
		try {
			File f = File.createTempFile("ftt", ".tmp");
			if (deleteOnExit)
				f.deleteOnExit();
			return f;
		} catch (IOException e) {
			return null;
		}
	}

	public static void deleteFile(String name) { new File(name).delete(); }

	/** Adds the name=value pairs of a query string (a=1&b=2) to the list; decodes them when asked. */
	public static void getParams(String query, FTValList list, boolean decode)
	{
		if (query == null)
			return;
		StringTokenizer st = new StringTokenizer(query, "&");
		while (st.hasMoreTokens()) {
			String pair = st.nextToken();
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (decode)
				value = java.net.URLDecoder.decode(value, java.nio.charset.StandardCharsets.UTF_8);
			list.setValString(name, value);
		}
	}
}

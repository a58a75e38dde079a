package COM.FutureTense.Apps.Properties;

// Stand-in for the host platform's property declarations: a subclass adds each key with its help
// text, default and group in initTheVector; the host's property screen reads the entries.
// Not the host's code.

import java.util.Vector;

public class Descriptions
{
	private final Vector<String[]> entries = new Vector<String[]>();

	/** Overridden by each declaration class to add its entries. */
	public void initTheVector() {}

	protected void addit(String key, String help, String defaultValue, String group)
	{
		entries.add(new String[] { key, help, defaultValue, group });
	}

	/** The entries, each { key, help text, default, group }, in the order they were added. */
	public Vector<String[]> getEntries() { return entries; }
}

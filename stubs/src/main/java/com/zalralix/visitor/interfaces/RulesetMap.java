package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's RulesetMap: the keys a ruleset names, each with a type
// (assettype, asset, assetname, ...) and a value, in the order they were added. On a page it is
// held in the variables <prefix>:total and <prefix>:<n>:key, :type, :value (n from 0).
// Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.TripleStringList;

import java.io.Serializable;
import java.util.Vector;

public class RulesetMap implements Serializable
{
	private final Vector<String[]> keys = new Vector<String[]>();

	/** A key added again takes the new type and value. */
	public void addKey(String key, String type, String value)
	{
		String[] row = find(key);
		if (row == null)
			keys.add(new String[] { key, type, value });
		else {
			row[1] = type;
			row[2] = value;
		}
	}

	public void clearKeys() { keys.clear(); }

	/** The value of the key, or null. */
	public String getValue(String key)
	{
		String[] row = find(key);
		return row == null ? null : row[2];
	}

	/** The value when the text is a key, else the text itself. */
	public String substitute(String text)
	{
		String value = getValue(text);
		return value == null ? text : value;
	}

	/** Every key with its type and value: columns key, type, value. */
	public IList getAll()
	{
		TripleStringList list = new TripleStringList(keys.size(), "key", "type", "value");
		for (int i = 0; i < keys.size(); i++)
			list.setRow(i, keys.get(i)[0], keys.get(i)[1], keys.get(i)[2]);
		return list;
	}

	/** Replaces the keys by those held in the page variables under the prefix. */
	public void gather(ICS ics, String prefix)
	{
		keys.clear();
		String total = ics.GetVar(prefix + ":total");
		int n = total == null ? 0 : Integer.parseInt(total);
		for (int i = 0; i < n; i++)
			addKey(ics.GetVar(prefix + ":" + i + ":key"), ics.GetVar(prefix + ":" + i + ":type"), ics.GetVar(prefix + ":" + i + ":value"));
	}

	public void scatter(ICS ics, String prefix)
	{
		ics.SetVar(prefix + ":total", String.valueOf(keys.size()));
		for (int i = 0; i < keys.size(); i++) {
			ics.SetVar(prefix + ":" + i + ":key", keys.get(i)[0]);
			ics.SetVar(prefix + ":" + i + ":type", keys.get(i)[1]);
			ics.SetVar(prefix + ":" + i + ":value", keys.get(i)[2]);
		}
	}

	private String[] find(String key)
	{
		for (String[] row : keys)
			if (row[0].equals(key))
				return row;
		return null;
	}
}

package com.sigmadynamics.client;

// Stand-in for the real-time decision client's response item: one line of the server's answer,
// a form of named values (for instance assetid=...&explanation=...). Not that client's code.

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ResponseItemInterface
{
	private final Map<String, String> values = new HashMap<String, String>();

	ResponseItemInterface(String line)
	{
		for (String pair : line.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** The value, or null. */
	public Object get(String name) { return values.get(name); }

	public String getValue(String name) { return values.get(name); }
}

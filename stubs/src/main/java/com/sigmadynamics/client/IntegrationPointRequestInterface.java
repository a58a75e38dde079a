package com.sigmadynamics.client;

// Stand-in for the real-time decision client's request to one integration point of an inline
// service: its session keys and arguments, sent as a form. Not that client's code.

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class IntegrationPointRequestInterface
{
	final StringBuilder form = new StringBuilder();

	IntegrationPointRequestInterface(String service, String integrationPoint)
	{
		add("service", service);
		add("integrationpoint", integrationPoint);
	}

	private void add(String name, Object value)
	{
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
	}

	public void setSessionKey(String name, Object value) { add("session." + name, value); }

	public void setArg(String name, String value) { add("arg." + name, value); }

	/** One form field a value. */
	public void setArg(String name, String[] values)
	{
		for (String v : values)
			add("arg." + name, v);
	}
}

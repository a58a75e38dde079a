package com.zalralix.gator;

import COM.FutureTense.Apps.PageRunner;
import COM.FutureTense.Interfaces.HostICS;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

/**
 * Runs page lines as the page runner does, against one context on an in-memory database of its
 * own, and keeps what the runner printed.
 */
public class Pages
{
	private static int databases;
	public final HostICS ics;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PageRunner runner;

	public Pages()
	{
		Properties settings = new Properties();
		settings.setProperty("ft.dburl", "jdbc:h2:mem:test" + (++databases) + ";DB_CLOSE_DELAY=-1");
		ics = new HostICS(settings);
		runner = new PageRunner(ics, new PrintStream(printed, true));
	}

	/** Runs the lines and returns what the runner printed for them. */
	public String run(String... lines) throws Exception
	{
		printed.reset();
		runner.runPage(Arrays.asList(lines));
		return printed.toString();
	}

	public String var(String name)
	{
		return ics.GetVar(name);
	}
}

package com.fatwire.cs.core.util;

// Stand-in for the host platform's build stamp base: a component's version line. Not the
// host's code.

public class BuildBase
{
	private final String version;

	public BuildBase(int year, String component, String release, String patch, String build)
	{
		version = version(year, component, release, patch, build);
	}

	public String version() { return version; }

	/** "component release[ patch] build (c) year". */
	public static String version(int year, String component, String release, String patch, String build)
	{
		return component + " " + release + (patch == null || patch.length() == 0 ? "" : " " + patch) + " " + build + " (c) " + year;
	}
}

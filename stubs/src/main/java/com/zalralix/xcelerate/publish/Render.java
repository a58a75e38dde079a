package com.zalralix.xcelerate.publish;

// Stand-in for the host platform's render helpers. The stand-in host caches no rendered pages,
// so it tracks no dependencies, and withholds no asset from a page. Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class Render
{
	public static boolean ShouldTrackDependents(ICS ics, int depType) { return false; }

	public static void TrackDependencies(ICS ics, int depType, String table, Long id, Object date, String start, String status) {}

	public static void UnknownDeps(ICS ics) {}

	public static void UnknownDeps(ICS ics, String type) {}

	/** The assets of the list that may be shown: all of them here. */
	public static IList filterAssets(ICS ics, IList assets, String typeColumn, String idColumn) { return assets; }
}

package com.zalralix.basic.interfaces;

// Stand-in for the host platform's TC: the context of the current thread's request, for code
// that is handed none. Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.IList;

public class TC
{
	public static FTVAL GetCgi(String name) { return HostICS.current().GetCgi(name); }
	public static IList GetList(String name) { return HostICS.current().GetList(name); }
	public static String GetVar(String name) { return HostICS.current().GetVar(name); }
	public static void RegisterList(String name, IList list) { HostICS.current().RegisterList(name, list); }
	public static void SetVar(String name, String value) { HostICS.current().SetVar(name, value); }
}

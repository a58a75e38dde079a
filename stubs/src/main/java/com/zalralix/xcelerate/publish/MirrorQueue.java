package com.zalralix.xcelerate.publish;

// Stand-in for the host platform's mirror queue, which sends rows to a publishing destination
// server. The stand-in host has no destination, so a subtree is sent nowhere. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

public class MirrorQueue
{
	public void sendSubtree(ICS ics, String table, Long id) {}
}

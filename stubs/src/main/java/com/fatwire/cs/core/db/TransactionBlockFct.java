package com.fatwire.cs.core.db;

// Stand-in for the host platform's transaction block factory: the stand-in host opens no
// transaction blocks, so there is never a current one. Not the host's code.

public class TransactionBlockFct
{
	public static TransactionBlock getCurrentBlock() { return null; }
}

package com.fatwire.cs.core.db;

// Stand-in for the host platform's transaction block. The stand-in host runs no request inside
// one. Not the host's code.

public class TransactionBlock
{
}

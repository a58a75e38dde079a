package com.zalralix.basic.interfaces;

// Stand-in for the host platform's ICacheKeys: the names of the tables a cached result was read
// from. Not the host's code.

public interface ICacheKeys
{
	void addKey(String key);
	ICacheKeys duplicate();

	/** The table names, comma-separated. */
	String getKeyString();

	void merge(ICacheKeys keys) throws NoSuchFieldException;
}

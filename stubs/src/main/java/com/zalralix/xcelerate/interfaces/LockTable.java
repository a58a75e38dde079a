package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's lock table: the locks a save takes, entered together and left
// together. Not the host's code.

import java.util.Vector;

public class LockTable
{
	private final ILockManager lockManager;
	private final Vector<String> readLocks = new Vector<String>();
	private final Vector<String> writeLocks = new Vector<String>();

	public LockTable(ILockManager lockManager) { this.lockManager = lockManager; }

	public void addWriteLock(String name) { writeLocks.add(name); }

	public void addReadLock(String name) { readLocks.add(name); }

	public void enter()
	{
		for (String name : writeLocks)
			lockManager.enterWriteLock(name);
		for (String name : readLocks)
			lockManager.enterReadLock(name);
	}

	public void leave()
	{
		for (String name : readLocks)
			lockManager.leaveReadLock(name);
		for (String name : writeLocks)
			lockManager.leaveWriteLock(name);
	}
}

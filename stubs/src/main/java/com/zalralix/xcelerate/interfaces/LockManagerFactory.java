package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's lock manager factory: one in-process read-write lock per
// name, shared by every request of this process. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LockManagerFactory
{
	private static final Map<String, ReentrantReadWriteLock> locks = new ConcurrentHashMap<String, ReentrantReadWriteLock>();

	private static final ILockManager manager = new ILockManager()
	{
		public void enterReadLock(String name) { lock(name).readLock().lock(); }
		public void leaveReadLock(String name) { lock(name).readLock().unlock(); }
		public void enterWriteLock(String name) { lock(name).writeLock().lock(); }
		public void leaveWriteLock(String name) { lock(name).writeLock().unlock(); }
	};

	public static ILockManager make(ICS ics) { return manager; }

	private static ReentrantReadWriteLock lock(String name)
	{
		return locks.computeIfAbsent(name, n -> new ReentrantReadWriteLock());
	}
}

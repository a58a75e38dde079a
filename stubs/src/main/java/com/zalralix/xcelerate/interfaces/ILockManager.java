package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's lock manager: named read and write locks. Not the host's code.

public interface ILockManager
{
	void enterReadLock(String name);
	void leaveReadLock(String name);
	void enterWriteLock(String name);
	void leaveWriteLock(String name);
}

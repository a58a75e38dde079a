package com.zalralix.visitor.objects;

// Stand-in for the host platform's TightlyBackedContextObject: a session object that writes
// itself (serializeOut) to the session's store once it is backed, on each change while saving is
// on, and reads itself back (serializeIn) when the session or Factory.loadContextObject loads it.
// Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class TightlyBackedContextObject extends EngineObject
{
	protected ICS mICS;
	boolean backed;
	boolean dirty;
	Factory.Session session;
	String objectID;

	public TightlyBackedContextObject()
	{
		super(null);
	}

	public abstract boolean serializeIn(InputStream in);

	public abstract boolean serializeOut(OutputStream out);

	public void setICS(ICS ics) { mICS = ics; }

	public ICS getICS() { return mICS; }

	/** From now on the object has something to store. */
	public void setBacked() { backed = true; }

	public void update()
	{
		dirty = true;
		if (session != null && session.saveOff == 0)
			store();
	}

	/** Writes the object to its session's store; true when that worked or there was nothing to write. */
	public boolean store()
	{
		dirty = false;
		if (!backed || session == null)
			return true;
		return Factory.write(this);
	}
}

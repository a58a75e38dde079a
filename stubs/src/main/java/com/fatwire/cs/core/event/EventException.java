package com.fatwire.cs.core.event;

// Stand-in for the host platform's event exception: an event could not be raised. Not the host's
// code.

public class EventException extends Exception
{
}

package com.zalralix.basic.interfaces;

// Stand-in for the host platform's IDBSerializable: an object that writes itself to an object
// stream and has a string form. Not the host's code.

import java.io.IOException;
import java.io.ObjectOutputStream;

public interface IDBSerializable
{
	String toString();

	void writeObject(ObjectOutputStream out) throws IOException;
}

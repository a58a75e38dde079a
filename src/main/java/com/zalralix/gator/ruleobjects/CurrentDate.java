/*
 * Holds a Date, set at construction, that serializeIn replaces with one read from a stream and
 * serializeOut writes as a single object; both report a failed read or write by returning false.
 */
package com.zalralix.gator.ruleobjects;

import com.zalralix.visitor.objects.TightlyBackedContextObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Date;

public class CurrentDate extends TightlyBackedContextObject
{
	private Date currentDate = new Date();

	public boolean serializeIn(InputStream ios)
	{
		try
		{
			ObjectInputStream objectStream = new ObjectInputStream(ios);
			Date x = (Date)objectStream.readObject();
			// The field is assigned only after the read and cast succeed, so a failed read keeps
			// the previous date.
			currentDate = x;
			return true;
		}
		catch (StreamCorruptedException sce)
		{
			return false;
		}
		catch (IOException ioe)
		{
			return false;
		}
		catch (ClassNotFoundException cnfe)
		{
			return false;
		}
	}

	public boolean serializeOut(OutputStream ios)
	{
		try
		{
			ObjectOutputStream objectStream = new ObjectOutputStream(ios);
			objectStream.writeObject(currentDate);
			return true;
		}
		catch (IOException ioe)
		{
			return false;
		}
	}

	public Date getDate()
	{
		return currentDate;
	}
}

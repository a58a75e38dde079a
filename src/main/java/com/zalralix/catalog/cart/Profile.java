/*
 * Holds the state that commerce user and payment account profiles share: two ids, parameter and
 * challenge maps, error rows and legal value rows. Map setters copy what they are given. The
 * string form writes all six in a fixed order that fromString reads back, and copy uses that form
 * to fill a fresh subclass instance.
 */
package com.zalralix.catalog.cart;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.IDBSerializable;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * What a commerce user and a payment account share: two ids, parameters, challenges, errors (name
 * and value rows) and legal parameter values, and a string form that carries them all.
 */
abstract class Profile implements IDBSerializable
{
	/**
	 * The user id in a CommerceUser, the account id in a PaymentAccount.
	 */
	protected String id;
	/**
	 * The access name in a CommerceUser, the owning user id in a PaymentAccount.
	 */
	protected String user;
	protected Hashtable parameters = new Hashtable();
	protected Hashtable challenges = new Hashtable();
	protected Vector errors = new Vector();
	/**
	 * Rows of field, name and value, kept by Rows.setLegal.
	 */
	protected Vector legal = new Vector();

	public IList getErrors() { return new Rows(errors, "name", "value"); }
	public void clearErrors() { errors.removeAllElements(); }
	public void addErrors(IList list) throws NoSuchFieldException { errors.addAll(Rows.read(list, "name", "value")); }

	public Map getParameters() { return parameters; }
	/**
	 * Copied so the caller's map stays apart. Null leaves an empty map.
	 */
	public void setParameters(Map p) { parameters = p == null ? new Hashtable() : new Hashtable(p); }
	public String getParameterValue(String name) { return (String) parameters.get(name); }

	/** A null value removes the parameter. */
	public void setParameterValue(String name, String value)
	{
		if (value == null)
			parameters.remove(name);
		else
			parameters.put(name, value);
	}

	public void setLegalParameterValues(String name, IList values) throws NoSuchFieldException { Rows.setLegal(legal, name, values); }
	public IList getLegalParameterValues(String name) { return Rows.legal(legal, name); }

	public void clear()
	{
		// Empties every field, so the profile matches a new one.
		id = user = null;
		parameters.clear();
		challenges.clear();
		errors.removeAllElements();
		legal.removeAllElements();
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The order here must match fromString: id, user, parameters, challenges, errors, legal.
		StringStream.writeString(sb, id);
		StringStream.writeString(sb, user);
		Rows.write(sb, parameters);
		Rows.write(sb, challenges);
		Rows.write(sb, errors);
		Rows.write(sb, legal);
		return sb.toString();
	}

	public void fromString(String s) throws RepresentationException
	{
		StringStream in = new StringStream(s);
		// Each map and vector is replaced by a fresh one read from the string.
		id = in.readString();
		user = in.readString();
		parameters = Rows.readMap(in);
		challenges = Rows.readMap(in);
		errors = Rows.readRows(in);
		legal = Rows.readRows(in);
	}

	public void writeObject(ObjectOutputStream out) throws IOException { out.writeObject(toString()); }

	/** A copy made through the string form. */
	protected Profile copy(Profile p)
	{
		try {
			// Filling through the string form leaves p sharing no map or vector with this profile.
			p.fromString(toString());
		} catch (RepresentationException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}
}

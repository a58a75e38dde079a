package com.zalralix.gator.attributes;

import java.io.Serializable;

/**
 * Each engine argument is a name/value pair. This class is the base class to
 * hold the two together, and to allow an object that references two strings
 * without exposing the objects that reference them. The argument name and value
 * are read-only properties.
 */
public class EngineArgumentItem implements Serializable {
	private static final long serialVersionUID = -4979048261151698548L;
	/**
	 * Name of this arg.
	 */
	private String argName;
	/**
	 * Value of this arg.
	 */
	private String value;
	/**
	 * Next item in linked list.
	 */
	private EngineArgumentItem next;

	/**
	 * Constructor that accepts argument name and value.
	 * 
	 * @param argumentName
	 *            The argument name.
	 * @param argumentValue
	 *            The argument value.
	 */
	public EngineArgumentItem(String argumentName, String argumentValue) {
		// Name and value are fixed here; only the next link changes after construction.
		argName = argumentName;
		value = argumentValue;
	}

	/**
	 * Sets the next item on the list of engine arguments.
	 * 
	 * @param i
	 *            The next item.
	 */
	public void setNext(EngineArgumentItem i) {
		// Because next is a serialized field, serializing the head item also writes the whole rest
		// of the chain.
		next = i;
	}

	/**
	 * Retrieves the next argument from the list.
	 * 
	 * @return The next argument.
	 */
	public EngineArgumentItem getNext() {
		return next;
	}

	/**
	 * Returns the name of this argument.
	 * 
	 * @return Name of this argument.
	 */
	public String getArgumentName() {
		return argName;
	}

	/**
	 * Returns the value of this argument.
	 * 
	 * @return Value of this argument.
	 */
	public String getValue() {
		return value;
	}
}

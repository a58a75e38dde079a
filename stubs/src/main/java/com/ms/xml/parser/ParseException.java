package com.ms.xml.parser;

// Stand-in for the host platform's XML parse error. Not the host's code.

public class ParseException extends Exception
{
	public ParseException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

package com.sigmadynamics.client;

// Stand-in for the real-time decision client's exception. Not that client's code.

public class SDClientException extends Exception
{
	public SDClientException(String message, Throwable cause) { super(message, cause); }
}

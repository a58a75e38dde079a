package com.sigmadynamics.client;

// Stand-in for the real-time decision client's factory. Not that client's code.

public class SDClientFactory
{
	/** A client of the decision server at that address (an http URL). */
	public static SDClientInterface createHttp(String address) throws SDClientException
	{
		if (address == null)
			throw new SDClientException("No decision server address", null);
		return new SDClientInterface(address);
	}
}

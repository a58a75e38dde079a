package com.sigmadynamics.client;

// Stand-in for the real-time decision client's response. Not that client's code.

public class IntegrationPointResponseInterface
{
	private final ResponseItemInterface[] items;

	IntegrationPointResponseInterface(ResponseItemInterface[] items) { this.items = items; }

	public ResponseItemInterface[] getResponseItems() { return items; }
}

package com.zalralix.basic.event;

// Stand-in for the host platform's asset event: what changed (the asset and the operation) and
// in which request. Not the host's code.

import COM.FutureTense.Interfaces.ICS;

import com.fatwire.assetapi.data.AssetId;

public abstract class AssetEvent
{
	public enum OP_TYPE { UPDATE, DELETE }

	public abstract ICS getICS();

	public abstract AssetId getId();

	public abstract OP_TYPE getOp();

	/** Whether listeners read the asset themselves rather than receive its data. */
	public abstract boolean isPullMode();
}

package com.zalralix.basic.event;

// Stand-in for the host platform's asset event generator. The stand-in host has no listeners
// for the changes of flex definitions: it logs each change. Not the host's code.

import com.fatwire.assetapi.data.AssetId;
import com.fatwire.cs.core.event.EventException;

import org.apache.commons.logging.LogFactory;

import java.util.List;

public class AssetEventGenerator
{
	/** Raises the change (update or delete) of a flex definition; names are the changed attributes, "Attribute_" and a name. */
	public void generateFlexAssetDefChangesEven(AssetId id, AssetEvent.OP_TYPE op, List<String> names) throws EventException
	{
		LogFactory.getLog(AssetEventGenerator.class).debug("flex definition " + id.getType() + ":" + id.getId() + " " + op + " " + names);
	}
}

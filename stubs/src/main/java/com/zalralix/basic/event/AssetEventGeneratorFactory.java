package com.zalralix.basic.event;

// Stand-in for the host platform's factory of asset event generators. Not the host's code.

public class AssetEventGeneratorFactory
{
	private static final AssetEventGenerator flexAssetDefGenerator = new AssetEventGenerator();

	/** The generator of the changes of flex definitions. */
	public static AssetEventGenerator getFlexAssetDefGenerator() { return flexAssetDefGenerator; }
}

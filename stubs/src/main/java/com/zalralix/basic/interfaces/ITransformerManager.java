package com.zalralix.basic.interfaces;

// Stand-in for the host platform's registry of document transformers. Not the host's code.

import COM.FutureTense.Interfaces.IList;

public interface ITransformerManager
{
	/** The transformers (column name) for the content type; all of them for null. */
	IList findTransformers(String contentType);
}

package com.zalralix.basic.interfaces;

// Stand-in for the host platform's document transformer (see TransformerFactory). Not the host's
// code.

import COM.FutureTense.Interfaces.FTVAL;

public interface ITransformer
{
	/** Transforms the document into a new file, which the caller owns; its path. */
	String transformDocument(FTVAL document, String contentType) throws AssetException;

	/** The transformed document as a value. */
	FTVAL transformDocumentToFTVAL(FTVAL document, String fileName) throws AssetException;
}

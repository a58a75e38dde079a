package com.zalralix.basic.interfaces;

// Stand-in for the host platform's document transformers. The host setting xform.transformers
// names them (comma-separated); each one of the stand-in host turns a document into its plain
// text, dropping markup (<...>). Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class TransformerFactory
{
	/** The transformer of the name; null when the host has none of that name. */
	public static ITransformer make(ICS ics, String name)
	{
		if (!names(ics).contains(name))
			return null;
		return new ITransformer()
		{
			public String transformDocument(FTVAL document, String contentType) throws AssetException
			{
				try {
					File f = File.createTempFile("xform", ".txt");
					Files.write(f.toPath(), text(document).getBytes(StandardCharsets.UTF_8));
					return f.getPath();
				} catch (IOException e) {
					throw new AssetException(e);
				}
			}

			public FTVAL transformDocumentToFTVAL(FTVAL document, String fileName) throws AssetException
			{
				FTValList l = new FTValList();
				l.setValBLOB("doc", text(document).getBytes(StandardCharsets.UTF_8));
				return l.getVal("doc");
			}
		};
	}

	static List<String> names(ICS ics)
	{
		String s = ics.GetProperty("xform.transformers");
		return s == null || s.trim().length() == 0 ? Arrays.<String>asList() : Arrays.asList(s.trim().split("\\s*,\\s*"));
	}

	private static String text(FTVAL document) throws AssetException
	{
		byte[] b = document == null ? null : document.getBlob();
		if (b == null)
			throw new AssetException("No document to transform");
		return new String(b, StandardCharsets.UTF_8).replaceAll("<[^>]*>", "");
	}
}

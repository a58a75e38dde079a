package com.ms.xml.om;

// Stand-in for the host platform's XML document, parsed by the JDK's DOM parser without
// validation and without loading an external DTD; text that is not well-formed XML gives a
// ParseException. Not the host's code.

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.helpers.DefaultHandler;

import com.ms.xml.parser.ParseException;

public class Document
{
	private boolean caseInsensitive;
	private Element root;

	public void setCaseInsensitive(boolean caseInsensitive) { this.caseInsensitive = caseInsensitive; }

	public void load(InputStream in) throws ParseException
	{
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new DefaultHandler());
			root = new Element(b.parse(in).getDocumentElement(), caseInsensitive);
		} catch (Exception e) {
			throw new ParseException(e.getMessage(), e);
		}
	}

	public Element getRoot() { return root; }
}

package com.ms.xml.om;

// Stand-in for the host platform's walk over the children of an XML node (all kinds of node).
// Not the host's code.

import java.util.Enumeration;

import org.w3c.dom.Node;

public class ElementEnumeration implements Enumeration
{
	private final Element parent;
	private Node next;

	public ElementEnumeration(Element parent)
	{
		this.parent = parent;
		next = parent.node.getFirstChild();
	}

	public boolean hasMoreElements() { return next != null; }

	public Object nextElement()
	{
		Element el = new Element(next, parent.caseInsensitive);
		next = next.getNextSibling();
		return el;
	}
}

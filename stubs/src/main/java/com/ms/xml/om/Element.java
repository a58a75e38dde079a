package com.ms.xml.om;

// Stand-in for the host platform's XML tree node, over a node of the JDK's DOM. getType is 0 for
// an element, else the DOM node type (3 text, 4 CDATA, 8 comment ...). Not the host's code.

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;

public class Element
{
	final Node node;
	final boolean caseInsensitive;

	Element(Node node, boolean caseInsensitive)
	{
		this.node = node;
		this.caseInsensitive = caseInsensitive;
	}

	public int getType()
	{
		return node.getNodeType() == Node.ELEMENT_NODE ? 0 : node.getNodeType();
	}

	public Name getTagName() { return name(node.getNodeName()); }

	public String getText() { return node.getTextContent(); }

	public Enumeration getAttributes()
	{
		Vector<Attribute> v = new Vector<Attribute>();
		NamedNodeMap map = node.getAttributes();
		for (int i = 0; map != null && i < map.getLength(); i++)
			v.addElement(new Attribute(name(map.item(i).getNodeName()), map.item(i).getNodeValue()));
		return v.elements();
	}

	private Name name(String s)
	{
		return new Name(caseInsensitive ? s.toUpperCase() : s);
	}
}

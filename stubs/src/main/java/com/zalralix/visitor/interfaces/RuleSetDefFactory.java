package com.zalralix.visitor.interfaces;

// Stand-in for the host platform's RuleSetDefFactory. The stand-in reads of a ruleset's XML only
// the encoding the authoring screens keep and the assets the rules depend on; it interprets no
// rules:
//   <ruleset>
//     <encoding>NUMSEGS=1,SEGKEY0=s0,;</encoding>
//     <depends assettype="Products" assetid="12"/>
//   </ruleset>
// Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public class RuleSetDefFactory
{
	public static IRuleSetDef make() { return new Def(); }

	/** The ruleset element of the text. */
	public static Element parse(String xml) throws Exception
	{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		if (!root.getTagName().equals("ruleset"))
			throw new Exception("not a ruleset: " + root.getTagName());
		return root;
	}

	static class Def implements IRuleSetDef
	{
		private Element root;

		public String fromXML(String xml, ICS ics)
		{
			try {
				root = parse(xml);
				return null;
			} catch (Exception e) {
				root = null;
				return String.valueOf(e.getMessage());
			}
		}

		public String getEncoding()
		{
			NodeList x = root.getElementsByTagName("encoding");
			return x.getLength() == 0 ? "" : x.item(0).getTextContent().trim();
		}

		public IList getAllDependencies()
		{
			NodeList x = root.getElementsByTagName("depends");
			TableList deps = new TableList("dependencies", new String[] { "assettype", "assetid" });
			for (int i = 0; i < x.getLength(); i++)
				deps.addRow(new Object[] { ((Element) x.item(i)).getAttribute("assettype"), ((Element) x.item(i)).getAttribute("assetid") });
			return deps;
		}
	}
}

package com.zalralix.gator.attributetypes;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;
import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;
import com.zalralix.gator.common.ValueList;
import com.zalralix.gator.interfaces.IPresentationElement;
import com.zalralix.gator.interfaces.IPresentationObject;
import com.zalralix.gator.util.Properties;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This represents the PRESENTATIONOBJECT xml tag, holding exactly one
 * child element such as TEXTFIELD, TEXTAREA or PULLDOWN.
 */
public class PresentationObject implements IPresentationObject {

	/* Some XML tag and attribute names */
	private static final String PRESENTATIONOBJECT = "PRESENTATIONOBJECT";
	private static final String TEXTFIELD = "TEXTFIELD";
	private static final String TEXTAREA = "TEXTAREA";
	private static final String PULLDOWN = "PULLDOWN";
	private static final String ITEM = "ITEM";

	private static final String NAME = "NAME";
	private static final String MAXCHARS = "MAXCHARS";
	private static final String XSIZE = "XSIZE";
	private static final String YSIZE = "YSIZE";
	private static final String WRAPSTYLE = "WRAPSTYLE";
	private static final String DEPTYPE = "DEPTYPE";
	private static final String OFF = "OFF";
	private static final String SOFT = "SOFT";
	private static final String HARD = "HARD";

	private static final String FONTSIZE = "FONTSIZE";
	private static final String BLANKED = "BLANKED";
	private static final String YES = "YES";
	private static final String NO = "NO";
	
	private static final String HEIGHT = "HEIGHT";
	private static final String WIDTH = "WIDTH";
	
	private static final String MAXVALUES = "MAXVALUES";
	private static final String RESIZE = "RESIZE";
	private static final String DISPLAYELEMENT = "DISPLAYELEMENT";
	private static final String MAXFILESIZE = "MAXFILESIZE";
	private static final String FILETYPES = "FILETYPES";
	private static final String MINWIDTH = "MINWIDTH";
	private static final String MAXWIDTH = "MAXWIDTH";
	private static final String MAXHEIGHT = "MAXHEIGHT";
	private static final String MINHEIGHT = "MINHEIGHT";
	private static final String PAGESIZE = "PAGESIZE";
	
	private static final String PRESENTATIONOBJECT_XML_DOCTYPE = "<!DOCTYPE PRESENTATIONOBJECT SYSTEM ";
	private static final String PRESENTATIONOBJECT_XML_DTDNAME = "presentationobject.dtd";
	
	private static final Log log = LogFactory.getLog("com.fatwire.logging.cs.xml");	
	
	/** This is the current ICS instance */
	private ICS ics_ = null;
	/** This is the XML data to parse */
	private String xml_ = null;
	/** The type of presentation object */
	private String typeName_ = null;
	/** Where the primary element is located */
	private IPresentationElement thisElement = null;

	/**
	 * Private constructor to prevent default instantiation.
	 */
	private PresentationObject() { }

	/**
	 * Instantiates a new presentation object.
	 *
	 * @param ics The ICS
	 * @param xml The XML to parse.
	 * @throws Exception 
	 */
	public PresentationObject( ICS ics, String xml) throws Exception
	{
		this( ics, xml, false );
	}
	
	/**
	 * Instantiates a new presentation object.
	 *
	 * @param ics The ICS
	 * @param xml The XML to parse.
	 * @param check Should schema always be checked.
	 * @throws Exception the exception
	 */
	public PresentationObject( ICS ics, String xml, boolean check ) throws Exception
		{
		if ( (ics == null) || (xml == null) )
			throw( new IllegalArgumentException("ICS or XML argument is invalid") );

		// Set some globals up
		ics_ = ics;
		xml_ = xml;
		// Parse the XML.
		if (xml_.length() > 0)
			parseDocument( check );
		else
			{
			ics_.SetErrno(-401);
			throw( new Exception("XML argument is zero length") );
			}
		}

/* ----- IPresentationObject Support Methods ------- */

	/**
	 * Gets the type name.
	 *
	 * @return The type name
	 */
	public String getTypeName()
		{
		return typeName_;
		}
	
	/**
	 * Gets the primary attribute value.
	 *
	 * @param attrName the attr name
	 * @return the primary attribute value
	 */
	public String getPrimaryAttributeValue(String attrName)
		{
		// Use the PresentationElement helper.
		return thisElement.getAttributeValue(attrName);
		}
		
	/**
	 * Get the value of a child of the entity.
	 * @param name The name of the child element.
	 * @return IList, a list of values. One item for each
	 * of the child elements, each row value the data that
	 * makes up the item.
	 */
	public IList getPrimaryChildValueList(String name)
		{
		return (thisElement.getChildValueList(name));
		}

	/**
	 * Get the value of a child of the entity.
	 * @param name The name of the child element.
	 * @param attr This attribute value of the child element is put
	 * in the row.
	 * @return IList, a list of values. One item for each
	 * of the child elements, each row value the attribute.
	 */
	public IList getPrimaryChildValueList(String name, String attr)
		{
		return (thisElement.getChildValueList(name, attr));
		}

	/**
	 * This returns the primary element of the
	 * presentation object, such as TEXTFIELD.
	 * @return IPresentationElement the entity, or null if none.
	 */
	public IPresentationElement getPrimaryElement()
		{
		return thisElement;
		}	

	/**
	 * Returns the max chars, 255 if not set.
	 *
	 * @return The max chars
	 */
	public int getMaxChars() throws NumberFormatException
		{
		String x = (thisElement.getAttributeValue(MAXCHARS));
		if ((x == null) || (x.equals("")))
			return 255;
		return Integer.parseInt(x);
		}

	/**
	 * Returns the x size.
	 *
	 * @return The x size
	 */
	public int getXSize() throws NumberFormatException
		{
		String x = thisElement.getAttributeValue(XSIZE);
		if (x == null)
			return 0;
      return Integer.parseInt(x);
      }

	/**
	 * Gets the blanked value.
	 *
	 * @return the blanked value
	 */
	public boolean getBlanked()
		{
		String x = thisElement.getAttributeValue(BLANKED);
		if (x == null)
			return false;
		if (x.equalsIgnoreCase(YES))
			return true;
		return false;
		}

	/**
	 * Returns the y size.
	 *
	 * @return The y Size
	 */
	public int getYSize() throws NumberFormatException
		{
		String x = thisElement.getAttributeValue(YSIZE);
		if (x == null)
			return 0;
      return Integer.parseInt(x);
      }

	/**
	 * Gets the legal values (PULLDOWN).
	 *
	 * @return the legal values
	 */
	public IList getLegalValues()
		{
		return (thisElement.getChildValueList(ITEM));
		}

	/**
	 * Returns the font size (PULLDOWN).
	 *
	 * @return The font size
	 */
	public int getFontSize() throws NumberFormatException
		{
		String x = thisElement.getAttributeValue(FONTSIZE);
		if (x == null)
			return 0;
		return Integer.parseInt(x);
		}

	/**
	 * Returns the word wrap style.
	 *
	 * @return String
	 * <p>OFF <br>SOFT <br>HARD
	 */
	public String getWrapStyle()
		{
		String x = thisElement.getAttributeValue(WRAPSTYLE);
		return x;
		}
		
	/**
	 * Gets the deptype.
	 *
	 * @return The deptype in use
	 */
	public String getdeptype()
		{
		String x = thisElement.getAttributeValue(DEPTYPE);
		return x;
		}
		
	/**
	 * Gets the height.
	 *
	 * @return The height
	 */
	public String getHeight() 
		{																				
		String x = thisElement.getAttributeValue(HEIGHT);
		return x;
		}	
		
		
	/**
	 * Gets the width.
	 *
	 * @return the width
	 */
	public String getWidth()
		{
		String x = thisElement.getAttributeValue(WIDTH);
		return x;
		}
			
	/**
	 * Gets the Max Values.
	 *
	 * @return the value
	 */
	public int getMaxValues() throws NumberFormatException
		{
		String x = thisElement.getAttributeValue(MAXVALUES);
      	if (x == null)
        	return -1;
      	return Integer.parseInt(x);
        }
		
	/**
	 * Gets the Resize.
	 *
	 * @return the value
	 */
	public boolean getResize()
		{
		String x = thisElement.getAttributeValue(RESIZE);
		if (x == null)
			return false;
		if (x.equalsIgnoreCase("true"))
			return true;
		return false;
		}
		
	/**
	 * Gets the displayelement.
	 *
	 * @return the value
	 */
	public String getDisplayElement()
		{
		String x = thisElement.getAttributeValue(DISPLAYELEMENT);
		return x;
		}
			
	/**
	 * Gets the MaxFileSize.
	 *
	 * @return the value
	 */
	public String getMaxFileSize()
		{
		String x = thisElement.getAttributeValue(MAXFILESIZE);
		return x;
		}

	/**
	 * Gets the FileTypes.
	 *
	 * @return the value
	 */
	public String getFileTypes()
		{
		String x = thisElement.getAttributeValue(FILETYPES);
		return x;
		}
	/**
	 * Gets the MinWidth.
	 *
	 * @return the value
	 */
	public String getMinWidth()
		{
		String x = thisElement.getAttributeValue(MINWIDTH);
		return x;
		}		
	
	/**
	 * Gets the minheight.
	 *
	 * @return the value
	 */
	public String getMinHeight()
		{
		String x = thisElement.getAttributeValue(MINHEIGHT);
		return x;
		}
		
	/**
	 * Gets the MaxWidth.
	 *
	 * @return the value
	 */
	public String getMaxWidth()
		{
		String x = thisElement.getAttributeValue(MAXWIDTH);
		return x;
		}
		
	/**
	 * Gets the MaxHeight.
	 *
	 * @return the value
	 */
	public String getMaxHeight()
		{
		String x = thisElement.getAttributeValue(MAXHEIGHT);
		return x;
		}	
		
	/**
	 * Gets the PageSize.
	 *
	 * @return the value
	 */
	public String getPageSize()
		{
		String x = thisElement.getAttributeValue(PAGESIZE);
		return x;
		}	
	
	/**
	 * Local workhorse routine.  This parses the document into
	 * the tree.
	 */
	private void parseDocument( boolean check ) throws Exception
		{
		ByteArrayInputStream mem = null;
		Document schemaDoc = new Document();
		schemaDoc.setCaseInsensitive(false);
		int errCode = -403;
		try {
			mem = new ByteArrayInputStream(patchDTD(xml_, check).getBytes("Unicode"));
			schemaDoc.load(mem);
			Element schemaElem = parseRoot(schemaDoc);
			if (schemaElem == null)
				{
				errCode = -405;
				throw( new Exception("Document is not a PRESENTATIONOBJECT") );
				}
			parseTree(schemaElem);
			}
		catch(ParseException e)
			{
			ics_.SetErrno(-403);
			throw( new Exception(e.getMessage()) );
			}
		catch(Exception e)
			{
			ics_.SetErrno(errCode);
			throw( new Exception(e.getMessage()) );
			}
		finally	{
			try {
					if ( mem != null )
						mem.close();
					} catch (Exception e) {
						}
			}
		return;
		}

	/**
	 * Return a valid PRESENTATIONOBJECT tag
	 */
	private Element parseRoot( Document doc )
		{
		Element el = doc.getRoot();
		Name name = el.getTagName();
		boolean isFound = PRESENTATIONOBJECT.equalsIgnoreCase(name.getName());
		if (isFound)
			return el;
		return null;
		}

	/**
	 * Parses the PRESENTATIONOBJECT element, which must hold exactly one child element.
	 */
	private void parseTree(Element root) throws Exception
		{
		// Error situation
		if (root.getType() != 0)
			{
			ics_.SetErrno(-403);
			throw(new Exception("Expecting an element"));
			}
		String name = root.getTagName().getName();
		if (name.equalsIgnoreCase(PRESENTATIONOBJECT) == true)
			{
			// Make sure there is exactly one child element.
			ElementEnumeration en = new ElementEnumeration(root);
			Element el;
			boolean seenAny = false;
			while (en.hasMoreElements() == true)
				{
				el = (Element)en.nextElement();
		 		if (el.getType() != 0)
					continue;
				if (seenAny)
					{
					ics_.SetErrno(-403);
					throw(new Exception("Too many elements specified"));
					}
				seenAny = true;
				thisElement = new PresentationElement(el);
				typeName_ = thisElement.getElementName();
				}
			if (seenAny == false)
				{
				ics_.SetErrno(-403);
				throw(new Exception("No elements specified"));
				}
			return;
			}
		else
			{
			ics_.SetErrno(-403);
			throw(new Exception("Expecting presentation object"));
			}
		}

	/**
	 * This replaces the DTD reference in the XML with an absolute file URL
	 * that is used to load the DTD schema file, if either the logger
	 * "com.fatwire.logging.cs.xml" is at debug level or the check is set TRUE
	 * as passed in. Otherwise, the SYSTEM reference is stripped so the parser
	 * does not validate the XML. On any failure the XML is returned unchanged.
	 * @param xml The XML input string.
	 * @param check Validate schema indicator.
	 * @return String XML to parse (with or without DTD reference correction).
	 */
	private String patchDTD( String xml, boolean check )
		{
		try	{
			ByteArrayInputStream bi = new ByteArrayInputStream(xml.getBytes()); 
			BufferedReader br = new BufferedReader(new InputStreamReader(bi));
			String line = null;
		    String lineFound = null;

		    /* Find the DOCTYPE line */
			while((line = br.readLine()).startsWith(PRESENTATIONOBJECT_XML_DOCTYPE) == false)
				;
				
			lineFound = line;

			int iDTD = -1;
			if((iDTD = lineFound.indexOf(PRESENTATIONOBJECT_XML_DTDNAME)) < 0)
				{
				return(xml);
				}

			String what = PRESENTATIONOBJECT_XML_DTDNAME;
			String with = null;
			
			/* If checking or logging is set to debug, use schema file */
			
			if (check || log.isDebugEnabled())
				{
				// Check if make relative or absolute path.
				boolean bIsFile = lineFound.indexOf("file:") > 0 || lineFound.indexOf("http:") > 0;
				String approot = Properties.getProperty(ics_, "mwb.path");
				if ( bIsFile )
					{
					try {
						File fileobject = new File(approot);
						String afile = fileobject.getCanonicalPath();
						approot = afile + "/";
						} catch (Exception e){}
					}
				with = "file:///" + approot + PRESENTATIONOBJECT_XML_DTDNAME;
				with = with.replace('\\', '/');
				}
			
			/* Replace the SYSTEM reference with an empty string */
			else	{
				with = "";
				int iSystem = lineFound.indexOf("SYSTEM");
				if (iSystem >= 0)
					{
					what = lineFound.substring(iSystem, iDTD + PRESENTATIONOBJECT_XML_DTDNAME.length() + 1);
					}
				}
				
			xml=Utilities.replaceAll(xml, what, with);
			} catch(Exception x) {}

		return(xml);
		}
		
	/**
	 * Holder class for a specific element of the tree.
	 * Elements of interest are:
	 * PRESENTATIONOBJECT, TEXTFIELD, TEXTAREA and PULLDOWN.
	 * Internal children of interest:
	 * ITEM.
	 */
	public class PresentationElement implements IPresentationElement {
		/** The name of the element */
      	private String elementName = null;
      	/** A list of the attributes defined */
      	private Hashtable attributeHash = new Hashtable();
      	/** Any data associated with the element */
      	private String elementData = null;
      	/** A list of all of the children of the element */
      	private Vector elementChildren = new Vector();

		/**
		 * Constructor for PresentationElement internal class
		 * @param el The element to create from
		 */
		public PresentationElement( Element el ) throws Exception
		 {
			elementName = el.getTagName().getName().toUpperCase();
			Enumeration a = el.getAttributes();
			while (a.hasMoreElements() == true)
				{
				Attribute attr = (Attribute) a.nextElement();
				Object x = attr.getValue();
				String y = (x instanceof String) ? (String)x : ((Name)x).getName();
				attributeHash.put(attr.getName().getName().toUpperCase(), y);
				}
			elementData = el.getText();
			ElementEnumeration enSub = new ElementEnumeration(el);
			Element sub;
			while (enSub.hasMoreElements() == true)
			{
			sub = (Element)enSub.nextElement();
			if (sub.getType() == 0)
				{
				elementChildren.addElement( new PresentationElement(sub));
				}
			}
			return;
		}

		/**
		 * Returns the type name of the entity.
	 	 * @return String the element name.
		 */
		public String getElementName()
			{
			return elementName;
		}

		/**
		 * Returns the attribute names associated with the entity.
	 	 * @return Set The set of attribute names.
		 */
		public Set<String> getAttributeNames()
			{
			return attributeHash.keySet();
		}

		/**
		 * Returns the value of a specific attribute of the entity.
		 * @param attrName, String the name of the attribute
	 	 * @return String the value of the attribute.
		 */
		public String getAttributeValue(String attrName)
			{
			return ((String)attributeHash.get(attrName));
			}
		
		/**
		 * Returns the data associated with the element.
	 	 * @return String The data or null.
		 */
		public String getData()
			{
			return elementData;
			}

		/**
		 * Returns the number of children of the element.
	 	 * @return The number or children.
		 */
		public int getChildrenCount()
			{
			return elementChildren.size();
			}

		/**
		 * Returns a child based on its index into the vector.
	 	 * @return IPresentationElement The child based on its index, or null.
		 */
		public IPresentationElement getChild(int index)
			{
			IPresentationElement x = null;
			try
				{
				x = (IPresentationElement) elementChildren.elementAt(index);
				}
			catch(ArrayIndexOutOfBoundsException e)
				{
				x = null;
				}
			return x;
			}

		/**
		 * Get the value of a child of the entity.
		 * @param name The name of the child element.
		 * @return IList, a list of values. One item for each
		 * of the child elements, each row value the data that
		 * makes up the item.
		 */
		public IList getChildValueList(String name)
			{
			int i, cCount = 0;
			for (i = 0; i < elementChildren.size(); i++)
				{
				IPresentationElement el = (IPresentationElement) elementChildren.elementAt(i);
				if (el.getElementName().equals(name) )
					cCount++;
				}
			ValueList rval = null;
			rval = new ValueList(cCount);
			for (i = 0, cCount = 0; i < elementChildren.size(); i++)
				{
				IPresentationElement el = (IPresentationElement) elementChildren.elementAt(i);
				if (el.getElementName().equals(name) )
					rval.setRow(cCount++, el.getData() );
				}
			return rval;
			}

		/**
		 * Get the value of a child of the entity.
		 * @param name The name of the child element.
		 * @param attr This attribute value of the child element is put
		 * in the row.
		 * @return IList, a list of values. One item for each
		 * of the child elements, each row value the attribute.
		 */
		public IList getChildValueList(String name, String attr)
			{
			int i, cCount = 0;
			for (i = 0; i < elementChildren.size(); i++)
				{
				IPresentationElement el = (IPresentationElement) elementChildren.elementAt(i);
				if (el.getElementName().equals(name) )
					cCount++;
				}
			ValueList rval = null;
			rval = new ValueList(cCount);
			for (i = 0, cCount = 0; i < elementChildren.size(); i++)
				{
				IPresentationElement el = (IPresentationElement) elementChildren.elementAt(i);
				if (el.getElementName().equals(name) )
					rval.setRow(cCount++, el.getAttributeValue(attr) );
				}
			return rval;
			}
	}
}

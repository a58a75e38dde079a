package com.zalralix.gator.attributetypes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.interfaces.IAttributeTypeInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * <b>Asset Type Description:</b> One of the ComplexAsset classes.
 */
public class AttributeTypeInstance extends ComplexAsset implements IAttributeTypeInstance {

	/**
	 * Class Version ID for serialization
	 * 
	 */
	private static final long serialVersionUID = -7261704065839421239L;
	/**
	 * Constructor for AttributeTypeInstance
	 * @param ics The ICS
	 * @param nature The ICS nature of the class
	 */
	public AttributeTypeInstance(ICS ics, String nature)
		{
		this(ics, nature, null);
		}

	/**
	 * Constructor for AttributeTypeInstance
	 * @param ics the ICS
	 * @param nature The ICS Nature
	 * @param id The ICS id.
	 */
	public AttributeTypeInstance(ICS ics, String nature, Long id)
		{
		super(ics, nature, id);
		}

	/**
	 * serializeMe
	 * @param x Object output stream.
	 * @exception IOException
	 */
	public void serializeMe(ObjectOutputStream x) throws IOException {
		super.serializeMe(x);

	}

	/**
	 * deSerializeMe
	 * @param x Object input stream
	 * @exception Exception
	 */
	public void deSerializeMe(ObjectInputStream x) throws Exception {
		super.deSerializeMe(x);

	}

/* ------------------------------- Biz methods below ---------------------- */

	public String getXML()
		{
		return get("urlxml");
		}

	public void setXML(String xmlString)
		{
		set("urlxml", xmlString);
		}

	/**
	 * Place data into CS environment variables
	 */
	public void scatter(ICS ics, String sKeyPrefix, boolean bUseObjId, FTValList vl) {
		super.scatter(ics, sKeyPrefix, bUseObjId, vl);
	}
	
	/**
	 * Make value object from CS environment variables
	 */
    public void gather(ICS ics, String sKeyPrefix, boolean bUseObjId, FTValList vl) {
    	super.gather(ics, sKeyPrefix, bUseObjId, vl);
    }

}

package com.zalralix.gator.flextemplates;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.common.BaseFlexDefInstance;
import com.zalralix.gator.interfaces.IFlexTemplateInstance;

/**
 * This implements the flex template asset instance.
 **/
public class FlexTemplateInstance extends BaseFlexDefInstance
	implements IFlexTemplateInstance 	
{
private static final long serialVersionUID = -6570833750414417767L;
/**
 * Construct an instance.   
 */
public FlexTemplateInstance(ICS ics,String typeName)
{
	this(ics,typeName,null);
}

public FlexTemplateInstance(ICS ics,String typeName,Long id)
{
	// A new instance starts with an empty render template id. The manager treats an empty id as no
	// render template, so it adds no dependency and logs no warning.
	super(ics,typeName,id);
	set(Schema.FlexTmplRenderid,"");
}

/**
 * Get the RenderTemplate associated with this asset
 *
 * @return String the template id
 */
public String getRenderTemplate()
{ return(get(Schema.FlexTmplRenderid)); }

/**
 * Set the RenderTemplate associated with this asset
 *
 * @param templateAssetID RenderTemplate id
 */
public void setRenderTemplate(String templateAssetID)
{ set(Schema.FlexTmplRenderid,templateAssetID); }

} // class

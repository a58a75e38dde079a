package com.zalralix.gator.flexgrouptemplates;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.common.BaseFlexDefInstance;
import com.zalralix.gator.interfaces.IFlexGroupTemplateInstance;

/**
 * FlexGroupTemplateInstance- subclass of BaseFlexDefInstance and 
 * implemented interface IFlexGroupTemplateInstance.
 */
public class FlexGroupTemplateInstance extends BaseFlexDefInstance
implements IFlexGroupTemplateInstance
{
	
	private static final long serialVersionUID = -3359636441017260868L;
	/**
	 * @param ics
	 * @param typeName
	 */	
	public FlexGroupTemplateInstance(ICS ics,String typeName) {
		this(ics,typeName,null);
	}
	/**
	 * @param ics
	 * @param typeName
	 * @param id
	 */
	public FlexGroupTemplateInstance(ICS ics,String typeName,Long id) {
		super(ics,typeName,id);
		set("style","");
	}

	/**
	 * @return int
	 */	
	public int getGroupStyle() {
		// Stored style maps to an int. "t" gives 1. Null, "s", the constructor's empty string or
		// anything else gives 0. The match ignores case, so "T" also gives 1.
		String x=get("style");
		if(x==null) return 0;
		if(x.compareToIgnoreCase("s")==0) return 0;
		if(x.compareToIgnoreCase("t")==0) return 1;
		return 0;
	}
	
	/**
	 * @param style
	 */	
	public void setGroupStyle(int style) {
		String x;
		// Inverse of getGroupStyle. Any value other than 1 stores "s" and so reads back as 0.
		switch(style) {
			case 0:
				x="s";
				break;
			case 1:
				x="t";
				break;
			default:
				x="s";
				break;
		}
		set("style",x);
	}
}

/*
 * Asset instance for the PageFilter type; both constructors hand the ICS handle, type name and id
 * (null by default) to FlexFilterInstance.
 */
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.flexfilters.FlexFilterInstance;

public class PageFilter extends FlexFilterInstance {
    public static final String PageFilter = "PageFilter";
    
	public PageFilter(ICS ics, String typeName) {
		this(ics,typeName, null);
	}
   
	public PageFilter(ICS ics, String typeName, Long id) {
        super(ics, typeName, id);
    }
}

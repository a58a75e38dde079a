/*
 * Prepares AssetSet operation 6 from IMMEDIATEONLY, NAME, ATTRIBUTE, TYPENAME, LISTVARNAME and
 * ORDERING strings. No setter validates its argument before handing it to jspParams.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Getattributevalues extends AssetSet {
    
    public Getattributevalues() {
        super();
        setMethod(6);
    }

    public void setImmediateonly(String myImmediateOnly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateOnly);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setAttribute(String myAttribute)
    {
        jspParams.setValString("ATTRIBUTE", myAttribute);
    }

    public void setTypename(String myTypename)
    {
        jspParams.setValString("TYPENAME", myTypename);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }

    /**
     * ORDERING is stored as the raw string; nothing in this class parses or restricts its value.
     */
    public void setOrdering(String myOrdering)
    {
        jspParams.setValString("ORDERING", myOrdering);
    }
}

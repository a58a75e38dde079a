/*
 * Prepares AssetSet operation 7 from IMMEDIATEONLY, NAME, ATTRIBUTE, TYPENAME and VARNAME strings,
 * each passed unchanged to the inherited jspParams.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Getattributevaluecount extends AssetSet {
    
    public Getattributevaluecount() {
        super();
        // Getattributevalues shares the ATTRIBUTE, TYPENAME and NAME keys with this class. It
        // passes 6 instead of 7 and takes LISTVARNAME and ORDERING where this class takes VARNAME.
        setMethod(7);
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

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

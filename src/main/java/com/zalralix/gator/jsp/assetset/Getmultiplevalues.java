/*
 * Prepares AssetSet operation 8 from IMMEDIATEONLY, NAME, LIST, BYASSET and PREFIX strings, each
 * forwarded as given to the inherited jspParams under a fixed upper-case key.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Getmultiplevalues extends AssetSet {
    
    public Getmultiplevalues() {
        super();
        setMethod(8);
    }

    public void setImmediateonly(String myImmediateOnly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateOnly);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }

    /**
     * BYASSET and PREFIX are stored as raw strings, with no conversion or check in this class.
     */
    public void setByasset(String myByasset)
    {
        jspParams.setValString("BYASSET", myByasset);
    }

    public void setPrefix(String myPrefix)
    {
        jspParams.setValString("PREFIX", myPrefix);
    }
}

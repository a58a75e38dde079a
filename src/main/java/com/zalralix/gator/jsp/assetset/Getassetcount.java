/*
 * Prepares AssetSet operation 5 from DISTINCTONLY, IMMEDIATEONLY, VARNAME, NAME and LIST strings.
 * Each setter forwards its argument unchanged to the inherited jspParams under one fixed
 * upper-case key.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Getassetcount extends AssetSet {
    
    public Getassetcount() {
        super();
        setMethod(5);
    }

    public void setDistinctonly(String myDistinctOnly)
    {
        jspParams.setValString("DISTINCTONLY", myDistinctOnly);
    }

    public void setImmediateonly(String myImmediateOnly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateOnly);
    }

    /**
     * Getassetlist (code 4) takes the same two flags, NAME and LIST, but sets LISTVARNAME and
     * MAXCOUNT where this class sets VARNAME.
     */
    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }
}

/*
 * Prepares AssetSet operation 4 from flag, name, list and limit values, all kept as strings in
 * jspParams. A MAXCOUNT of "10" stays the text "10" here and is not parsed.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Getassetlist extends AssetSet {
    
    public Getassetlist() {
        super();
        setMethod(4);
    }

    public void setDistinctonly(String myDistinctOnly)
    {
        jspParams.setValString("DISTINCTONLY", myDistinctOnly);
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

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }

    public void setMaxcount(String myMaxcount)
    {
        jspParams.setValString("MAXCOUNT", myMaxcount);
    }

    /**
     * This overload takes a String and only writes the METHOD entry in jspParams. The
     * constructor's setMethod(4) call has an int argument, so it resolves to the overload
     * inherited from AssetSet instead.
     */
    public void setMethod(String myMethod)
    {
        jspParams.setValString("METHOD", myMethod);
    }
}

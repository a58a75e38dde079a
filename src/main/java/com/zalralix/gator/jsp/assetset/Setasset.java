/*
 * Prepares AssetSet operation 10 from NAME, TYPE, ID, LOCALE and DEPTYPE strings, each written
 * unchanged into the inherited jspParams.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Setasset extends AssetSet {
    
    public Setasset() {
        super();
        setMethod(10);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setType(String myType)
    {
        jspParams.setValString("TYPE", myType);
    }

    /**
     * ID is kept as a string, so an identifier such as "123" is neither parsed nor range-checked
     * in this class.
     */
    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    public void setLocale(String myLocale)
    {
        jspParams.setValString("LOCALE", myLocale);
    }

    public void setDeptype(String mydeptype)
    {
        jspParams.setValString("DEPTYPE", mydeptype);
    }
}

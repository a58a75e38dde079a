/*
 * Prepares AssetSet operation 1 from NAME, LOCALE and DEPTYPE strings. Setasset, Setlistedassets
 * and Setsearchedassets set these same three keys alongside their own.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Setempty extends AssetSet {
    
    public Setempty() {
        super();
        setMethod(1);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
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

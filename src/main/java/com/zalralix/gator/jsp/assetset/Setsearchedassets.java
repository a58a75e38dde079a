/*
 * Prepares AssetSet operation 2 from NAME, ASSETTYPES, CONSTRAINT, LOCALE, SITE, DEPTYPE and
 * FIXEDLIST strings, each stored as given in the inherited jspParams.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Setsearchedassets extends AssetSet {
    
    public Setsearchedassets() {
        super();
        setMethod(2);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setAssettypes(String myAssettypes)
    {
        jspParams.setValString("ASSETTYPES", myAssettypes);
    }

    /**
     * CONSTRAINT is passed through as raw text; this class neither parses nor validates it.
     */
    public void setConstraint(String myConstraint)
    {
        jspParams.setValString("CONSTRAINT", myConstraint);
    }

    public void setLocale(String myLocale)
    {
        jspParams.setValString("LOCALE", myLocale);
    }

    public void setSite(String mySite)
    {
        jspParams.setValString("SITE", mySite);
    }

    public void setDeptype(String mydeptype)
    {
        jspParams.setValString("DEPTYPE", mydeptype);
    }

    /**
     * FIXEDLIST, like every other value here, is stored as the string it was given.
     */
    public void setFixedlist(String myfixedlist)
    {
        jspParams.setValString("FIXEDLIST", myfixedlist);
    }
}

/*
 * Prepares AssetSet operation 3 from NAME, ASSETTYPES, ASSETS, LOCALE and DEPTYPE strings, each
 * passed unchanged to jspParams.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Setlistedassets extends AssetSet {
    
    public Setlistedassets() {
        super();
        setMethod(3);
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
     * ASSETS is a single string, not a collection, and is stored without being split.
     * Setsearchedassets (code 2) takes CONSTRAINT in place of this key.
     */
    public void setAssets(String myAssets)
    {
        jspParams.setValString("ASSETS", myAssets);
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

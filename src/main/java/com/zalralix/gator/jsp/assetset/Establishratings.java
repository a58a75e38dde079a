/*
 * Prepares AssetSet operation 9 from NAME and DEFAULTRATING strings, each forwarded unchanged to
 * the inherited jspParams through setValString.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class Establishratings extends AssetSet {
    
    public Establishratings() {
        super();
        setMethod(9);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setDefaultrating(String myDefaultrating)
    {
        jspParams.setValString("DEFAULTRATING", myDefaultrating);
    }
}

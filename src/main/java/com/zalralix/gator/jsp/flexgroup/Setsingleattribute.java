/*
 * Stores NAME, ID, VALUE and CGI in jspParams for code 3, matching the flexasset
 * Setsingleattribute key for key.
 */
package com.zalralix.gator.jsp.flexgroup;

import com.zalralix.gator.seed.AttributableAssetInstance;

public class Setsingleattribute extends AttributableAssetInstance
{

    public Setsingleattribute()
    {
        setMethod(3);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    /**
     * A single VALUE string, in place of the LIST that Setattribute and Setcgiattribute take.
     */
    public void setValue(String myValue)
    {
        jspParams.setValString("VALUE", myValue);
    }

    public void setCgi(String myCgi)
    {
        jspParams.setValString("CGI", myCgi);
    }
}

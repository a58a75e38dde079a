/*
 * Prepares code 3 on an attributable asset, storing NAME, ID, VALUE and CGI in jspParams.
 */
package com.zalralix.gator.jsp.flexasset;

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
     * One VALUE string, where Setattribute and Setcgiattribute take a LIST.
     */
    public void setValue(String myValue)
    {
        jspParams.setValString("VALUE", myValue);
    }

    /**
     * CGI is stored as passed; nothing here checks or converts it.
     */
    public void setCgi(String myCgi)
    {
        jspParams.setValString("CGI", myCgi);
    }
}

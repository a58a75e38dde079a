/*
 * Stores NAME, ID and LIST in jspParams for code 4, exactly as the flexasset Setcgiattribute does.
 */
package com.zalralix.gator.jsp.flexgroup;

import com.zalralix.gator.seed.AttributableAssetInstance;

public class Setcgiattribute extends AttributableAssetInstance
{

    public Setcgiattribute()
    {
        // This code is the only difference from Setattribute in this package.
        setMethod(4);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }
}

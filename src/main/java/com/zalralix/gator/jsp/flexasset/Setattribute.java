/*
 * Prepares code 2 on an attributable asset, with NAME, ID and LIST stored in jspParams.
 */
package com.zalralix.gator.jsp.flexasset;

import com.zalralix.gator.seed.AttributableAssetInstance;

public class Setattribute extends AttributableAssetInstance
{

    public Setattribute()
    {
        // Setcgiattribute takes the same three keys under code 4, so this number alone separates
        // the two.
        setMethod(2);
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

/*
 * Prepares code 4 on an attributable asset, storing NAME, ID and LIST in jspParams.
 */
package com.zalralix.gator.jsp.flexasset;

import com.zalralix.gator.seed.AttributableAssetInstance;

public class Setcgiattribute extends AttributableAssetInstance
{

    public Setcgiattribute()
    {
        // Code 4 is all that distinguishes this class from Setattribute, which stores the same
        // keys.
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

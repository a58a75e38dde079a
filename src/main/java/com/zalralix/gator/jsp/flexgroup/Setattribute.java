/*
 * Stores NAME, ID and LIST in jspParams for code 2, exactly as the flexasset Setattribute does.
 */
package com.zalralix.gator.jsp.flexgroup;

import com.zalralix.gator.seed.AttributableAssetInstance;

public class Setattribute extends AttributableAssetInstance
{

    public Setattribute()
    {
        // Setcgiattribute in this package uses the same keys with code 4.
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

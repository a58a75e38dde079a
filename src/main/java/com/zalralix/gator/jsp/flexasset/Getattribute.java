/*
 * Prepares code 1 on an attributable asset: the constructor fixes the code, and each setter stores
 * one string in the inherited jspParams under a fixed key.
 */
package com.zalralix.gator.jsp.flexasset;

import com.zalralix.gator.seed.AttributableAssetInstance;

public class Getattribute extends AttributableAssetInstance
{

    public Getattribute()
    {
        setMethod(1);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

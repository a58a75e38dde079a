/*
 * Prepares code 1 on an attributable asset, storing NAME, ID and LISTVARNAME in jspParams; the
 * code and keys match the flexasset Getattribute, so only the package differs.
 */
package com.zalralix.gator.jsp.flexgroup;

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

/*
 * Prepares code 13 on a search state, storing NAME, BUCKET, ASSETTYPE, ASSETID and IMMEDIATEONLY
 * in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addhasancestorconstraint extends SearchState
{

    public Addhasancestorconstraint()
    {
        // Addhasdescendantconstraint takes the same five keys under code 14, so this number alone
        // separates the two.
        setMethod(13);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setBucket(String myBucket)
    {
        jspParams.setValString("BUCKET", myBucket);
    }

    /**
     * Stored under ASSETTYPE, not the TYPENAME key the attribute constraints use.
     */
    public void setAssettype(String myTypename)
    {
        jspParams.setValString("ASSETTYPE", myTypename);
    }

    public void setAssetid(String myAssetid)
    {
        jspParams.setValString("ASSETID", myAssetid);
    }

    public void setImmediateonly(String myImmediateonly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateonly);
    }
}

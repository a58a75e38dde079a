/*
 * Prepares code 14 on a search state, storing NAME, BUCKET, ASSETTYPE, ASSETID and IMMEDIATEONLY
 * in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addhasdescendantconstraint extends SearchState
{

    public Addhasdescendantconstraint()
    {
        // Same keys as Addhasancestorconstraint, which uses code 13; only this number differs.
        setMethod(14);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setBucket(String myBucket)
    {
        jspParams.setValString("BUCKET", myBucket);
    }

    public void setAssettype(String myTypename)
    {
        jspParams.setValString("ASSETTYPE", myTypename);
    }

    public void setAssetid(String myAssetid)
    {
        jspParams.setValString("ASSETID", myAssetid);
    }

    /**
     * IMMEDIATEONLY is stored as a string; nothing here turns it into a boolean.
     */
    public void setImmediateonly(String myImmediateonly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateonly);
    }
}

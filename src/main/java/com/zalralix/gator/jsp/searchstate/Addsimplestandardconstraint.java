/*
 * Prepares code 3 on a search state, storing NAME, BUCKET, TYPENAME, ATTRIBUTE, VALUE and
 * IMMEDIATEONLY in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addsimplestandardconstraint extends SearchState
{

    public Addsimplestandardconstraint()
    {
        // Same keys as Addsimplelikeconstraint, which uses code 12.
        setMethod(3);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setBucket(String myBucket)
    {
        jspParams.setValString("BUCKET", myBucket);
    }

    public void setTypename(String myTypename)
    {
        jspParams.setValString("TYPENAME", myTypename);
    }

    public void setAttribute(String myAttribute)
    {
        jspParams.setValString("ATTRIBUTE", myAttribute);
    }

    /**
     * One VALUE; Addstandardconstraint takes a LIST and also a CASEINSENSITIVE key.
     */
    public void setValue(String myValue)
    {
        jspParams.setValString("VALUE", myValue);
    }

    public void setImmediateonly(String myImmediateonly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateonly);
    }
}

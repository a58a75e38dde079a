/*
 * Prepares code 12 on a search state, storing NAME, BUCKET, TYPENAME, ATTRIBUTE, VALUE and
 * IMMEDIATEONLY in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addsimplelikeconstraint extends SearchState
{

    public Addsimplelikeconstraint()
    {
        // Addsimplestandardconstraint has the same six keys under code 3, so only this code
        // separates them.
        setMethod(12);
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
     * One VALUE, where Addlikeconstraint takes a LIST.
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

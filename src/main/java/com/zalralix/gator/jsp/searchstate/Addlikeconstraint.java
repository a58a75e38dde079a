/*
 * Prepares code 11 on a search state, storing NAME, BUCKET, TYPENAME, ATTRIBUTE, LIST,
 * CASEINSENSITIVE and IMMEDIATEONLY in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addlikeconstraint extends SearchState
{

    public Addlikeconstraint()
    {
        // Addstandardconstraint takes these same seven keys under code 2, so only this code tells
        // a like constraint from a standard one.
        setMethod(11);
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
     * A LIST, where Addsimplelikeconstraint takes one VALUE.
     */
    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }

    public void setCaseinsensitive(String myCaseinsensitive)
    {
        jspParams.setValString("CASEINSENSITIVE", myCaseinsensitive);
    }

    public void setImmediateonly(String myImmediateonly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateonly);
    }
}

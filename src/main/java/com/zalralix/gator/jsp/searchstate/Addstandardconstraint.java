/*
 * Prepares code 2 on a search state, storing NAME, BUCKET, TYPENAME, ATTRIBUTE, LIST,
 * IMMEDIATEONLY and CASEINSENSITIVE in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addstandardconstraint extends SearchState
{

    public Addstandardconstraint()
    {
        // Addlikeconstraint stores the same seven keys under code 11; this code is the only thing
        // that sets them apart.
        setMethod(2);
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

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }

    public void setImmediateonly(String myImmediateonly)
    {
        jspParams.setValString("IMMEDIATEONLY", myImmediateonly);
    }

    /**
     * CASEINSENSITIVE is kept as a string; the simple constraints have no such key.
     */
    public void setCaseinsensitive(String myCaseinsensitive)
    {
        jspParams.setValString("CASEINSENSITIVE", myCaseinsensitive);
    }
}

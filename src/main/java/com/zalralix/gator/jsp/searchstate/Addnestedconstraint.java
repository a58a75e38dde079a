/*
 * Prepares code 10 on a search state, storing NAME, BUCKET and SEARCHSTATE in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addnestedconstraint extends SearchState
{

    public Addnestedconstraint()
    {
        setMethod(10);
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
     * SEARCHSTATE is passed as a String, not as a SearchState object.
     */
    public void setSearchstate(String mySearchstate)
    {
        jspParams.setValString("SEARCHSTATE", mySearchstate);
    }
}

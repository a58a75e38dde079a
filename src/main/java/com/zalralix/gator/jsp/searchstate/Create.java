package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

/**
 * Tag whose method ID 1 picks the SearchState operation run.
 */
public class Create extends SearchState {

    /**
     * Constructor that sets JSP method ID
     */
    public Create() {
        super();
        setMethod(1);
    }

    //setter methods for all required variables for this search type

    public void setName(String myName) { jspParams.setValString("NAME", myName); }

    public void setOp(String myOp) { jspParams.setValString("OP", myOp); }
}

package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

/**
 * SearchState tag run as method ID 8.
 */
public class Duplicate extends SearchState {

    /**
     * Constructor that sets JSP method ID
     */
    public Duplicate() {
        super();
        setMethod(8);
    }

    //setter methods for all required variables for this search type

    public void setName(String myName) { jspParams.setValString("NAME", myName); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

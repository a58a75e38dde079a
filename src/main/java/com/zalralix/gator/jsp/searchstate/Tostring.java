package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.StringRepresentation;

/**
 * StringRepresentation tag run as method ID 1, paired with Fromstring at ID 2.
 */
public class Tostring extends StringRepresentation {

    /**
     * Constructor that sets JSP method ID
     */
    public Tostring() {
        super();
        setMethod(1);
    }

    //setter methods for all required variables for this tag

    public void setName(String myName) { jspParams.setValString("NAME", myName); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 3, the reader paired with Setscalar at ID 1.
 */
public class Getscalar extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Getscalar() {
        super();
        setMethod(3);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

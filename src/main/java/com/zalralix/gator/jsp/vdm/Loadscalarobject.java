package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 15, the reader paired with Savescalarobject at 14.
 */
public class Loadscalarobject extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Loadscalarobject() {
        super();
        setMethod(15);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

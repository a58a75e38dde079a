package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 2. ATTRIBUTE and LIST are both required.
 */
public class Recordhistory extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Recordhistory() {
        super();
        setMethod(2);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setList(String myList) { jspParams.setValString("LIST", myList); }
}

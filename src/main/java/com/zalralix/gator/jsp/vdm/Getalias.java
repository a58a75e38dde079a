package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 6, next to Setalias at 7.
 */
public class Getalias extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Getalias() {
        super();
        setMethod(6);
    }

    //setter methods for all required variables for this tag

    public void setKey(String myKey) { jspParams.setValString("KEY", myKey); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

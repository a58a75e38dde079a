package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 8, next to Setcommerceid at 9.
 */
public class Getcommerceid extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Getcommerceid() {
        super();
        setMethod(8);
    }

    //setter methods for all required variables for this tag

    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 12, next to Setaccessid at 13.
 */
public class Getaccessid extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Getaccessid() {
        super();
        setMethod(12);
    }

    //setter methods for all required variables for this tag

    public void setKey(String myKey) { jspParams.setValString("KEY", myKey); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }
}

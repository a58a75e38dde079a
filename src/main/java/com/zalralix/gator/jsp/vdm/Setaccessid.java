package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 13, paired with Getaccessid at 12.
 */
public class Setaccessid extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Setaccessid() {
        super();
        setMethod(13);
    }

    //setter methods for all required variables for this tag

    public void setKey(String myKey) { jspParams.setValString("KEY", myKey); }
    public void setId(String myId) { jspParams.setValString("ID", myId); }
}

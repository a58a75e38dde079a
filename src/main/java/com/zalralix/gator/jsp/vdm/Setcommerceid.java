package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 9, paired with Getcommerceid at 8.
 */
public class Setcommerceid extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Setcommerceid() {
        super();
        setMethod(9);
    }

    //setter methods for all required variables for this tag

    public void setId(String myId) { jspParams.setValString("ID", myId); }
}

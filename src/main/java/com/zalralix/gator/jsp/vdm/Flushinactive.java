package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 16. Every vdm tag here has its own ID.
 */
public class Flushinactive extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Flushinactive() {
        super();
        setMethod(16);
    }

    //setter methods for all required variables for this tag

    public void setStartdate(String myStartdate) { jspParams.setValString("STARTDATE", myStartdate); }
}

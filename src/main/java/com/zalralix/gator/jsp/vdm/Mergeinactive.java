package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 17, next to Flushinactive at 16.
 */
public class Mergeinactive extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Mergeinactive() {
        super();
        setMethod(17);
    }

    //setter methods for all required variables for this tag

    public void setStartdate(String myStartdate) { jspParams.setValString("STARTDATE", myStartdate); }
}

package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 14, paired with Loadscalarobject at 15.
 */
public class Savescalarobject extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Savescalarobject() {
        super();
        setMethod(14);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setObject(String myObject) { jspParams.setValString("OBJECT", myObject); }
}

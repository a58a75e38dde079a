package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 1, paired with Getscalar at ID 3.
 */
public class Setscalar extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Setscalar() {
        super();
        setMethod(1);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setValue(String myValue) { jspParams.setValString("VALUE", myValue); }
}

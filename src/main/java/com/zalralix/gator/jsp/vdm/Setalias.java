package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 7, paired with Getalias at 6.
 */
public class Setalias extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Setalias() {
        super();
        setMethod(7);
    }

    //setter methods for all required variables for this tag

    public void setKey(String myKey) { jspParams.setValString("KEY", myKey); }
    public void setValue(String myValue) { jspParams.setValString("VALUE", myValue); }
}

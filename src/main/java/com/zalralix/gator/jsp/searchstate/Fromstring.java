package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.StringRepresentation;

/**
 * StringRepresentation tag run as method ID 2, paired with Tostring at ID 1.
 */
public class Fromstring extends StringRepresentation {
    /**
     * Constructor that sets JSP method ID
     */
    public Fromstring() {
        super();
        setMethod(2);
    }

    //setter methods for all required variables for this tag
    public void setName(String myName) { jspParams.setValString("NAME", myName); }
    public void setValue(String myValue) { jspParams.setValString("VALUE", myValue); }
}

package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

/**
 * SearchState tag run as method ID 6.
 */
public class Deleteconstraint extends SearchState {

    /**
     * Constructor that sets JSP method ID
     */
    public Deleteconstraint() {
        super();
        setMethod(6);
    }

    //setter methods for all required variables for this search type

    public void setName(String myName) { jspParams.setValString("NAME", myName); }
    public void setBucket(String myBucket) { jspParams.setValString("BUCKET", myBucket); }
    public void setTypename(String myTypename) { jspParams.setValString("TYPENAME", myTypename); }
    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
}

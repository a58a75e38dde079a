package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 10. ATTRIBUTE and VARNAME are required.
 */
public class Gethistoryearliest extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Gethistoryearliest() {
        super();
        setMethod(10);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }

    //setter methods for all optional variables for this tag

    public void setStartdate(String myStartdate) { jspParams.setValString("STARTDATE", myStartdate); }
    public void setEnddate(String myEnddate) { jspParams.setValString("ENDDATE", myEnddate); }
    public void setList(String myVarname) {  jspParams.setValString("LIST", myVarname); }
}

package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 11. ATTRIBUTE and VARNAME are required.
 */
public class Gethistorylatest extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Gethistorylatest() {
        super();
        setMethod(11);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }

    //setter methods for all optional variables for this tag

    public void setStartdate(String myStartdate) { jspParams.setValString("STARTDATE", myStartdate); }
    public void setEnddate(String myEnddate) { jspParams.setValString("ENDDATE", myEnddate); }
    public void setList(String myList) {  jspParams.setValString("LIST", myList); }
}

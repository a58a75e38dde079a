package com.zalralix.gator.jsp.vdm;

import com.zalralix.gator.seed.VisitorDataManager;

/**
 * VisitorDataManager tag run as method ID 5. ATTRIBUTE and VARNAME are required.
 */
public class Gethistorysum extends VisitorDataManager {

    /**
     * Constructor that sets JSP method ID
     */
    public Gethistorysum() {
        super();
        setMethod(5);
    }

    //setter methods for all required variables for this tag

    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }

    //setter methods for all optional variables for this tag

    public void setStartdate(String myStartdate) { jspParams.setValString("STARTDATE", myStartdate); }
    public void setEnddate(String myEnddate) { jspParams.setValString("ENDDATE", myEnddate); }
    public void setList(String myList) { jspParams.setValString("LIST", myList); }
    public void setField(String myField) {  jspParams.setValString("FIELD", myField); }
}

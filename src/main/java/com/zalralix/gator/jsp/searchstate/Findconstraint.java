/*
 * Configures a SearchState tag for method 5. Each tag attribute is copied into jspParams under a
 * fixed uppercase key, and the class has no logic beyond storing these strings, so any later
 * processing reads them from jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Findconstraint extends SearchState {

    /**
     * Constructor that sets JSP method ID
     */
    public Findconstraint() {
        super();
        // The ID 5 sets this tag apart from the other SearchState subclasses that share the same
        // parameter store, such as Create with 1 and Deleteconstraint with 6.
        setMethod(5);
    }

    //setter methods for all required variables for this search type

    public void setName(String myName) { jspParams.setValString("NAME", myName); }
    /**
     * Nothing here checks that the required keys were set, so an omitted attribute adds no entry
     * from this class.
     */
    public void setBucket(String myBucket) { jspParams.setValString("BUCKET", myBucket); }
    public void setVarname(String myVarname) { jspParams.setValString("VARNAME", myVarname); }

    //setter methods for all optional variables for this search type

    public void setAssettypevarname(String myVarName) { jspParams.setValString("ASSETTYPEVARNAME", myVarName); }
    public void setAssetidvarname(String myVarName) { jspParams.setValString("ASSETIDVARNAME", myVarName); }
    public void setAttribute(String myAttribute) { jspParams.setValString("ATTRIBUTE", myAttribute); }
    public void setObjvarname(String myObjvarname) { jspParams.setValString("OBJVARNAME", myObjvarname); }
    public void setAttrtypevarname(String myAttrtypevarname) { jspParams.setValString("ATTRTYPEVARNAME", myAttrtypevarname); }
    public void setAttrvarname(String myAttrvarname) { jspParams.setValString("ATTRVARNAME", myAttrvarname); }
    public void setListvarname(String myListvarname) { jspParams.setValString("LISTVARNAME", myListvarname); }
    public void setExpressionvarname(String myExpressionvarname) { jspParams.setValString("EXPRESSIONVARNAME", myExpressionvarname); }
    public void setMaxcountvarname(String myMaxcountvarname) { jspParams.setValString("MAXCOUNTVARNAME", myMaxcountvarname); }
    public void setParservarname(String myParservarname) { jspParams.setValString("PARSERVARNAME", myParservarname); }
    public void setConfidencevarname(String myConfidencevarname) { jspParams.setValString("CONFIDENCEVARNAME", myConfidencevarname); }
    public void setLowervarname(String myLowervarname) { jspParams.setValString("LOWERVARNAME", myLowervarname); }
    /**
     * The stored key, not the parameter name, decides the meaning. This setter writes
     * UPPEREQUALVARNAME, a separate key from UPPERVARNAME below, and LOWEREQUALVARNAME and
     * LOWERVARNAME are likewise distinct.
     */
    public void setUpperequalvarname(String myUppervarname) { jspParams.setValString("UPPEREQUALVARNAME", myUppervarname); }
    public void setLowerequalvarname(String myLowervarname) { jspParams.setValString("LOWEREQUALVARNAME", myLowervarname); }
    public void setUppervarname(String myUppervarname) { jspParams.setValString("UPPERVARNAME", myUppervarname); }
    public void setImmediateonlyvarname(String myImmediateonlyvarname) { jspParams.setValString("IMMEDIATEONLYVARNAME", myImmediateonlyvarname); }
}

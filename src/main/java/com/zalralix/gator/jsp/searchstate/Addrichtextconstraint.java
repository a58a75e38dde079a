/*
 * Prepares code 4 on a search state, storing NAME, BUCKET, TYPENAME, ATTRIBUTE, VALUE, PARSER,
 * CONFIDENCE and MAXCOUNT in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addrichtextconstraint extends SearchState
{

    public Addrichtextconstraint()
    {
        setMethod(4);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setBucket(String myBucket)
    {
        jspParams.setValString("BUCKET", myBucket);
    }

    public void setTypename(String myTypename)
    {
        jspParams.setValString("TYPENAME", myTypename);
    }

    public void setAttribute(String myAttribute)
    {
        jspParams.setValString("ATTRIBUTE", myAttribute);
    }

    /**
     * VALUE is a single string, as in the simple constraints, not a LIST.
     */
    public void setValue(String myValue)
    {
        jspParams.setValString("VALUE", myValue);
    }

    public void setParser(String myParser)
    {
        jspParams.setValString("PARSER", myParser);
    }

    /**
     * CONFIDENCE and MAXCOUNT are taken and stored as strings, with no parsing or range check
     * here.
     */
    public void setConfidence(String myConfidence)
    {
        jspParams.setValString("CONFIDENCE", myConfidence);
    }

    public void setMaxcount(String myMaxcount)
    {
        jspParams.setValString("MAXCOUNT", myMaxcount);
    }
}

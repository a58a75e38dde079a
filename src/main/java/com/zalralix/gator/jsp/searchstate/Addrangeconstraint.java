/*
 * Prepares code 7 on a search state, storing NAME, BUCKET, TYPENAME, ATTRIBUTE and the four bound
 * settings in jspParams.
 */
package com.zalralix.gator.jsp.searchstate;

import com.zalralix.gator.seed.SearchState;

public class Addrangeconstraint extends SearchState
{

    public Addrangeconstraint()
    {
        setMethod(7);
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
     * LOWER and UPPER are stored as strings with no parsing or ordering check here, so a lower
     * value above the upper one passes through unchanged.
     */
    public void setLower(String myLower)
    {
        jspParams.setValString("LOWER", myLower);
    }

    public void setUpper(String myUpper)
    {
        jspParams.setValString("UPPER", myUpper);
    }

    /**
     * LOWEREQUAL and UPPEREQUAL are keys separate from the bounds and are set independently of
     * them.
     */
    public void setLowerequal(String myLowerEqual)
    {
        jspParams.setValString("LOWEREQUAL", myLowerEqual);
    }

    public void setUpperequal(String myUpperEqual)
    {
        jspParams.setValString("UPPEREQUAL", myUpperEqual);
    }
}

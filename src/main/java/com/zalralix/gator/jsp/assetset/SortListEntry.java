/*
 * Prepares AssetSet operation 11 from attribute type name, attribute name and direction strings,
 * each stored in the inherited jspParams.
 */
package com.zalralix.gator.jsp.assetset;

import com.zalralix.gator.seed.AssetSet;

public class SortListEntry extends AssetSet {
    
    public SortListEntry() {
        super();
        setMethod(11);
    }

    /**
     * Unlike the other classes in these files, this class uses lower-case keys, for example
     * attributetypename rather than ATTRIBUTETYPENAME.
     */
    public void setAttributetypename(String myAttributetypename)
    {
        jspParams.setValString("attributetypename", myAttributetypename);
    }

    public void setAttributename(String myAttributename)
    {
        jspParams.setValString("attributename", myAttributename);
    }

    /**
     * set the sort direction
     */
    public void setDirection(String myDirection)
    {
        jspParams.setValString("direction", myDirection);
    }
}

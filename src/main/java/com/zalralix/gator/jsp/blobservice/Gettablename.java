/*
 * Prepares BlobService operation 5. Like Getidcolumn and Geturlcolumn, it takes only VARNAME and
 * stores it in jspParams unchanged.
 */
package com.zalralix.gator.jsp.blobservice;

import com.zalralix.gator.seed.BlobService;

public class Gettablename extends BlobService {
    
    public Gettablename() {
        super();
        setMethod(5);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

/*
 * Prepares BlobService operation 6 from a single VARNAME string placed in the inherited jspParams.
 */
package com.zalralix.gator.jsp.blobservice;

import com.zalralix.gator.seed.BlobService;

public class Geturlcolumn extends BlobService {
    
    public Geturlcolumn() {
        super();
        setMethod(6);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

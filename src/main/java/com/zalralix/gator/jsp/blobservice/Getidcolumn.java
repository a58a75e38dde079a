/*
 * Prepares BlobService operation 4, whose single parameter VARNAME is stored as a string in
 * jspParams.
 */
package com.zalralix.gator.jsp.blobservice;

import com.zalralix.gator.seed.BlobService;

public class Getidcolumn extends BlobService {
    
    public Getidcolumn() {
        super();
        setMethod(4);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

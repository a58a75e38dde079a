/*
 * Prepares BlobService operation 3 from ID and LISTVARNAME strings. The parameter of
 * setListvarname is named myVarname, but the method writes the LISTVARNAME key.
 */
package com.zalralix.gator.jsp.blobservice;

import com.zalralix.gator.seed.BlobService;

public class Readdata extends BlobService {
    
    public Readdata() {
        super();
        setMethod(3);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    public void setListvarname(String myVarname)
    {
        jspParams.setValString("LISTVARNAME", myVarname);
    }
}

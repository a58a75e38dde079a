/*
 * Prepares Cart operation 7 from NAME, STOREID and VARNAME strings, all stored unchanged in the
 * inherited jspParams. No conversion or check is applied before storing.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getshippingtotal extends Cart {
    
    public Getshippingtotal() {
        super();
        setMethod(7);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setStoreid(String myStoreid)
    {
        jspParams.setValString("STOREID", myStoreid);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

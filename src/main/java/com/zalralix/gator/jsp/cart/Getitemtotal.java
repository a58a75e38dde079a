/*
 * Prepares Cart operation 4 from NAME, STOREID and VARNAME strings held in the inherited
 * jspParams. No setter checks its argument for null or emptiness.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemtotal extends Cart {
    
    public Getitemtotal() {
        super();
        setMethod(4);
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

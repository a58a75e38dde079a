/*
 * Sets up Cart operation 37 from NAME and VARNAME strings, each stored under its own key in the
 * inherited jspParams.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Fromstring extends Cart {
    
    public Fromstring() {
        super();
        setMethod(37);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

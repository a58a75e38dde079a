/*
 * Sets up Cart operation 32 from NAME and VARNAME strings, each forwarded unchanged to jspParams
 * under its upper-case key.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Commit extends Cart {
    
    public Commit() {
        super();
        setMethod(32);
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

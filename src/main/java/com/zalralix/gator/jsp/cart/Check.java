/*
 * Sets up Cart operation 31 with two string parameters, NAME and VARNAME, each stored unchanged in
 * the inherited jspParams.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Check extends Cart {
    
    public Check() {
        super();
        setMethod(31);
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

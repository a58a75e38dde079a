/*
 * Prepares Cart operation 29 from NAME and VARNAME only. Unlike the other total classes, it has no
 * STOREID setter.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemdiscounttotal extends Cart {
    
    public Getitemdiscounttotal() {
        super();
        setMethod(29);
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

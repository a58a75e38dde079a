/*
 * Prepares Cart operation 17 from NAME and LISTVARNAME strings. Unlike the total classes in this
 * package, it takes LISTVARNAME rather than VARNAME.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getcartdiscounts extends Cart {
    
    public Getcartdiscounts() {
        super();
        setMethod(17);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

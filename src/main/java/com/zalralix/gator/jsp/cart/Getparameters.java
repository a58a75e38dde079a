/*
 * Prepares Cart operation 9 from NAME and LISTVARNAME strings, each passed unchanged to the
 * inherited jspParams without validation.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getparameters extends Cart {
    
    public Getparameters() {
        super();
        setMethod(9);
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

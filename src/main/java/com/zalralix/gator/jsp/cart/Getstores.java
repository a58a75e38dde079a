/*
 * Prepares Cart operation 13 from NAME and LISTVARNAME strings, each placed under its upper-case
 * key in jspParams.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getstores extends Cart {
    
    public Getstores() {
        super();
        setMethod(13);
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

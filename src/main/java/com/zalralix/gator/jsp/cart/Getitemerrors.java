/*
 * Prepares Cart operation 24 from NAME, ID and LISTVARNAME strings, each written unchanged into
 * the inherited jspParams with no null or empty check.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemerrors extends Cart {
    
    public Getitemerrors() {
        super();
        setMethod(24);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

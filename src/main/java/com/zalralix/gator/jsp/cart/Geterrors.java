/*
 * Prepares Cart operation 14 from NAME, LISTVARNAME and STOREID strings. Getitems sets the same
 * three keys and adds LIST.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Geterrors extends Cart {
    
    public Geterrors() {
        super();
        setMethod(14);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }

    public void setStoreid(String myStoreid)
    {
        jspParams.setValString("STOREID", myStoreid);
    }
}

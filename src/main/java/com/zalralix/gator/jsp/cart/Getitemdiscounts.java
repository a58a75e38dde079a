/*
 * Prepares Cart operation 28 from NAME, ID and LISTVARNAME strings. Getitemerrors (24) and
 * Deleteitem (26) use the same keys, so only the operation code differs.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemdiscounts extends Cart {
    
    public Getitemdiscounts() {
        super();
        setMethod(28);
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

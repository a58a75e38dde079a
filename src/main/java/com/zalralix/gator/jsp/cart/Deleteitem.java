/*
 * Prepares Cart operation 26 from three strings, NAME, ID and LISTVARNAME, each handed unchanged
 * to the inherited jspParams. No setter validates or converts its argument.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Deleteitem extends Cart {
    
    public Deleteitem() {
        super();
        setMethod(26);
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

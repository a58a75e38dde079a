/*
 * Prepares Cart operation 23 from NAME, ID, FIELD and LISTVARNAME strings. Getitemparameters (20)
 * sets the same four keys, so only the code passed to setMethod separates them.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemlegalvalues extends Cart {
    
    public Getitemlegalvalues() {
        super();
        setMethod(23);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    public void setField(String myField)
    {
        jspParams.setValString("FIELD", myField);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

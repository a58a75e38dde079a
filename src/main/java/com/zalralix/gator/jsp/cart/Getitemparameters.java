/*
 * Prepares Cart operation 20 from NAME, ID, FIELD and LISTVARNAME strings, each stored as given in
 * jspParams. Getitemlegalvalues sets the same keys but passes code 23.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemparameters extends Cart {
    
    public Getitemparameters() {
        super();
        setMethod(20);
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

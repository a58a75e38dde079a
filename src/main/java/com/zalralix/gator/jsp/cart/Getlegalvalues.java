/*
 * Prepares Cart operation 10 from NAME, FIELD, STOREID and LISTVARNAME strings. Getparameter (12)
 * takes the same first three keys but VARNAME instead, and Getitemlegalvalues adds ID and drops
 * STOREID.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getlegalvalues extends Cart {
    
    public Getlegalvalues() {
        super();
        setMethod(10);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setField(String myField)
    {
        jspParams.setValString("FIELD", myField);
    }

    public void setStoreid(String myStoreid)
    {
        jspParams.setValString("STOREID", myStoreid);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

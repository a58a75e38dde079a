/*
 * Prepares Cart operation 12 from NAME, FIELD, STOREID and VARNAME strings. Getitemparameter (22)
 * shares the other keys but sets ID where this class sets STOREID.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getparameter extends Cart {
    
    public Getparameter() {
        super();
        setMethod(12);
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

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

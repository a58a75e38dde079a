/*
 * Prepares Cart operation 22 from NAME, ID, FIELD and VARNAME strings. It differs from
 * Getitemparameters only in taking VARNAME instead of LISTVARNAME and in its operation code.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitemparameter extends Cart {
    
    public Getitemparameter() {
        super();
        setMethod(22);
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

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

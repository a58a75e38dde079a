/*
 * Prepares Cart operation 3 from NAME, VARNAME and STOREID strings. Only the code 3 separates it
 * from Getitemtotal, Getpreliminarytotal and Getshippingtotal, which set the same keys.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getfinaltotal extends Cart {
    
    public Getfinaltotal() {
        super();
        setMethod(3);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }

    public void setStoreid(String myStoreid)
    {
        jspParams.setValString("STOREID", myStoreid);
    }
}

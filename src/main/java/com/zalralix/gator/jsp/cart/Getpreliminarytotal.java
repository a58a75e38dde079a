/*
 * Prepares Cart operation 2 from NAME, STOREID and VARNAME strings. Getshippingtotal and
 * Getitemtotal set the same three keys, with codes 7 and 4.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getpreliminarytotal extends Cart {
    
    public Getpreliminarytotal() {
        super();
        setMethod(2);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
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

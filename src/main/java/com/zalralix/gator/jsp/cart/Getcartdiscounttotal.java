/*
 * Prepares Cart operation 5 from NAME, VARNAME and STOREID strings. Getfinaltotal (3),
 * Getitemtotal (4), Getpreliminarytotal (2) and Getshippingtotal (7) use the same three keys.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getcartdiscounttotal extends Cart {
    
    public Getcartdiscounttotal() {
        super();
        setMethod(5);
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

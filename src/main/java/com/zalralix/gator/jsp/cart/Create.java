/*
 * Prepares Cart operation 1, whose sole parameter is the NAME string placed in jspParams.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Create extends Cart {
    
    public Create() {
        super();
        setMethod(1);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }
}

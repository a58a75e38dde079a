/*
 * Prepares Cart operation 15, which takes only a NAME string, stored in the inherited jspParams.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Cleardiscounts extends Cart {
    
    public Cleardiscounts() {
        super();
        setMethod(15);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }
}

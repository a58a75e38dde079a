/*
 * Prepares Cart operation 38, whose only parameter is the NAME string put into jspParams.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Clear extends Cart {
    
    public Clear() {
        super();
        setMethod(38);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }
}

/*
 * Prepares Cart operation 19 from NAME, LIST, STOREID and LISTVARNAME strings, each forwarded
 * unchanged to the inherited jspParams. Each setter passes only its own key, so this class sets no
 * required call order.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Getitems extends Cart {
    
    public Getitems() {
        super();
        setMethod(19);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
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

/*
 * Prepares the string parameters for Cart operation 18. Each of its ten setters forwards its
 * argument unchanged to jspParams under one fixed upper-case key, so numeric fields such as
 * quantity and price stay strings here.
 */
package com.zalralix.gator.jsp.cart;

import com.zalralix.gator.seed.Cart;

public class Additem extends Cart {
    
    public Additem() {
        super();
        setMethod(18);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setStoreid(String myStoreid)
    {
        jspParams.setValString("STOREID", myStoreid);
    }

    public void setType(String myType)
    {
        jspParams.setValString("TYPE", myType);
    }

    public void setId(String myId)
    {
        jspParams.setValString("ID", myId);
    }

    /**
     * No parsing happens here: a quantity of "2" is stored as the text "2", and a non-numeric
     * value is passed on in the same way.
     */
    public void setQuantity(String myQuantity)
    {
        jspParams.setValString("QUANTITY", myQuantity);
    }

    public void setPrice(String myPrice)
    {
        jspParams.setValString("PRICE", myPrice);
    }

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }

    public void setMerge(String myMerge)
    {
        jspParams.setValString("MERGE", myMerge);
    }

    public void setInsertbefore(String myInsertbefore)
    {
        jspParams.setValString("INSERTBEFORE", myInsertbefore);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

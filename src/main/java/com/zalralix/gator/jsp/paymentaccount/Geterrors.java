/*
 * Prepares code 6 on a payment account, storing NAME and LISTVARNAME in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Geterrors extends PaymentAccount
{

    public Geterrors()
    {
        // Each payment account class here sets a different code, so 6 alone selects this call.
        setMethod(6);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

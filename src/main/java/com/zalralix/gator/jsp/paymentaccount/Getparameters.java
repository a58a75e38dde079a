/*
 * Prepares code 8 on a payment account, storing NAME and LISTVARNAME in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Getparameters extends PaymentAccount
{

    public Getparameters()
    {
        // Geterrors stores the same two keys under code 6.
        setMethod(8);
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

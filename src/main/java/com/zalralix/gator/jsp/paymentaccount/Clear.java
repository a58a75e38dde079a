/*
 * Prepares code 12 on a payment account; its only argument, NAME, goes into jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Clear extends PaymentAccount
{

    public Clear()
    {
        setMethod(12);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }
}

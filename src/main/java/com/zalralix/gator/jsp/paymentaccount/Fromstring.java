/*
 * Prepares code 3 on a payment account; setName and setValue store NAME and VALUE in jspParams for
 * that call.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Fromstring extends PaymentAccount
{

    public Fromstring()
    {
        setMethod(3);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setValue(String myValue)
    {
        jspParams.setValString("VALUE", myValue);
    }
}

/*
 * Prepares code 5 on a payment account, storing NAME and VARNAME in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Getuserid extends PaymentAccount
{

    public Getuserid()
    {
        // Getaccountid takes the same keys under code 4.
        setMethod(5);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setVarname(String myValue)
    {
        jspParams.setValString("VARNAME", myValue);
    }
}

/*
 * Prepares code 4 on a payment account, storing NAME and VARNAME in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Getaccountid extends PaymentAccount
{

    public Getaccountid()
    {
        setMethod(4);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    /**
     * The argument named myValue ends up under VARNAME, not VALUE.
     */
    public void setVarname(String myValue)
    {
        jspParams.setValString("VARNAME", myValue);
    }
}

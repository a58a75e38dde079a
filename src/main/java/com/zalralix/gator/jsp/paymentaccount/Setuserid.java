/*
 * Prepares code 13 on a payment account, storing NAME and USERID in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Setuserid extends PaymentAccount
{

    public Setuserid()
    {
        setMethod(13);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    /**
     * The argument named myValue is stored under USERID.
     */
    public void setUserid(String myValue)
    {
        jspParams.setValString("USERID", myValue);
    }
}

/*
 * Prepares code 7 on a payment account, storing NAME and LIST in jspParams; unlike Setparameter,
 * no PARAMETER key is set.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Setparameters extends PaymentAccount
{

    public Setparameters()
    {
        setMethod(7);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setList(String myList)
    {
        jspParams.setValString("LIST", myList);
    }
}

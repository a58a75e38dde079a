/*
 * Prepares code 9 on a payment account, storing NAME, VALUE and PARAMETER in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Setparameter extends PaymentAccount
{

    public Setparameter()
    {
        setMethod(9);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    /**
     * One VALUE for one PARAMETER; Setparameters takes a LIST instead.
     */
    public void setValue(String myValue)
    {
        jspParams.setValString("VALUE", myValue);
    }

    public void setParameter(String myField)
    {
        jspParams.setValString("PARAMETER", myField);
    }
}

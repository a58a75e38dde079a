/*
 * Prepares code 10 on a payment account, storing NAME, VARNAME and PARAMETER in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Getparameter extends PaymentAccount
{

    public Getparameter()
    {
        setMethod(10);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    /**
     * Takes VARNAME where Getlegalparametervalues takes LISTVARNAME alongside the same PARAMETER
     * key.
     */
    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }

    public void setParameter(String myField)
    {
        jspParams.setValString("PARAMETER", myField);
    }
}

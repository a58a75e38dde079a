/*
 * Prepares code 11 on a payment account, with NAME, PARAMETER and LISTVARNAME in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Getlegalparametervalues extends PaymentAccount
{

    public Getlegalparametervalues()
    {
        setMethod(11);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    /**
     * The argument named myField is stored under PARAMETER, the same key Getparameter and
     * Setparameter use.
     */
    public void setParameter(String myField)
    {
        jspParams.setValString("PARAMETER", myField);
    }

    public void setListvarname(String myListvarname)
    {
        jspParams.setValString("LISTVARNAME", myListvarname);
    }
}

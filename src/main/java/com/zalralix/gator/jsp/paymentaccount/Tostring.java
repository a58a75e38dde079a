/*
 * Prepares code 2 on a payment account, storing NAME and VARNAME in jspParams.
 */
package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Tostring extends PaymentAccount
{

    public Tostring()
    {
        // Fromstring uses code 3 and takes VALUE rather than VARNAME.
        setMethod(2);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }

    public void setVarname(String myVarname)
    {
        jspParams.setValString("VARNAME", myVarname);
    }
}

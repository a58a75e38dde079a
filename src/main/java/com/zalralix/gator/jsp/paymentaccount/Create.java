package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Create extends PaymentAccount
{

    public Create()
    {
        // Code 1. Its only attribute goes under OBJVARNAME, where the seed's create reads it.
        setMethod(1);
    }

    public void setName(String myName)
    {
        jspParams.setValString("OBJVARNAME", myName);
    }
}

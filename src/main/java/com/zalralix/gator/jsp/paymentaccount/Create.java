package com.zalralix.gator.jsp.paymentaccount;

import com.zalralix.gator.seed.PaymentAccount;

public class Create extends PaymentAccount
{

    public Create()
    {
        // Code 1. Like Clear, it takes only the NAME key.
        setMethod(1);
    }

    public void setName(String myName)
    {
        jspParams.setValString("NAME", myName);
    }
}

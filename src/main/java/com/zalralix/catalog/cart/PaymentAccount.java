package com.zalralix.catalog.cart;

import com.zalralix.gator.interfaces.IPaymentAccount;

/** A payment account of a commerce user: account id, user id and its parameters. */
public class PaymentAccount extends Profile implements IPaymentAccount
{
	public IPaymentAccount duplicate() { return (IPaymentAccount) copy(new PaymentAccount()); }

	public String getAccountID() { return id; }
	public void setAccountID(String accountID) { id = accountID; }

	public String getUserID() { return user; }
	public void setUserID(String userID) { user = userID; }
}

/*
 * Back end for commerce operations: it checks its connection, lists stores, and handles locale,
 * currency codes and rounding. It also manages users, carts, orders, purchases and payment
 * accounts. Users and payment accounts share a pattern of initialize, check, commit and delete
 * calls, with checks and commits returning a boolean. Every method except setLocale and getLocale
 * can throw AssetException.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

public interface ICommerceEngine
{
	public boolean checkCommerceConnection() throws AssetException;

	public String[] getStores() throws AssetException;

	public void setLocale(Locale loc);
	public Locale getLocale();
	public String getCurrencyCode(String str) throws AssetException;
	/**
	 * Rounds a BigDecimal amount for the named store.
	 */
	public BigDecimal roundForCurrency(String storeName, BigDecimal amount) throws AssetException;

	public String checkUser(String rowID, String personalID, String maxAuth) throws AssetException;
	public String[] getCredentialTypes(String storeName) throws AssetException;
	public void initializeUserData(ICommerceUser user) throws AssetException;
	/**
	 * lookupUserData takes a user id and getUserData a personal id, and both take the caller's
	 * ICommerceUser and return a boolean.
	 */
	public boolean lookupUserData(String user_id, ICommerceUser user) throws AssetException;
	public boolean getUserData(String personalID, ICommerceUser user) throws AssetException;
	public boolean checkUserData(ICommerceUser user) throws AssetException;
	public boolean commitUserData(ICommerceUser user) throws AssetException;
	public void deleteUserData(String personalID) throws AssetException;

	public void initializeCart(ICart cart) throws AssetException;
	public boolean checkCart(String user_id, ICart cart) throws AssetException;
	public boolean commitCart(String rowID, ICart cart) throws AssetException;
	/**
	 * The order and purchase queries share a user id, a raw Map and a from and to time range as
	 * long values.
	 */
	public IList getOrderSummary(String userID, Map map, long timeFrom, long timeTo) throws AssetException;
	/**
	 * Returns void and takes an ICart array alongside the order ids.
	 */
	public void getOrders(String orderIDs[], ICart carts[]) throws AssetException;

	/**
	 * The oldest, newest and all-purchases queries add a String array named regex, while
	 * getPurchaseCount has none and returns a double.
	 */
	public IList getOldestPurchase(
		String userID,
		Map map,
		long timeFrom,
		long timeTo,
		String regex[])
		throws AssetException;
	public IList getNewestPurchase(
		String userID,
		Map map,
		long timeFrom,
		long timeTo,
		String regex[])
		throws AssetException;
	public double getPurchaseCount(String user_id, Map map, long timeFrom, long timeTo) throws AssetException;
	public IList getPurchases(
		String user_id,
		Map map,
		long timeFrom,
		long timeTo,
		String regex[])
		throws AssetException;

	public IList getAvailablePaymentBrands() throws AssetException;
	public IList getPaymentAccountSummary(String personalID, String credentialTypes[]) throws AssetException;
	/**
	 * Payment accounts follow the user pattern: fetched by row id into an IPaymentAccount, then
	 * initialized, checked, committed and deleted by account id.
	 */
	public boolean getPaymentAccount(String rowID, IPaymentAccount account) throws AssetException;
	public void initializePaymentAccount(IPaymentAccount account) throws AssetException;
	public boolean checkPaymentAccount(IPaymentAccount account) throws AssetException;
	public boolean commitPaymentAccount(IPaymentAccount account) throws AssetException;
	public void deletePaymentAccount(String accountID) throws AssetException;
}

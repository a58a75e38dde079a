/*
 * Keeps gator's commerce calls working against the host's database. The constructor parses the
 * store and brand settings and creates the three tables, and later reads and writes go through
 * sql, which binds the values in order and wraps any failure as an AssetException. Users, accounts
 * and carts are saved whole as their toString text and restored through fill, which calls the
 * target's fromString and reports whether a row was found. Each commit method first runs its check
 * method, which records errors on the object, and writes only when that check passes. Purchase
 * lists come from reloading each order's stored cart from the summary query and keeping the items
 * whose asset id matches one of the regular-expression patterns.
 */
package com.zalralix.commerce;

// Stand-in for the outside order and payment server that gator reaches through ICommerceEngine
// (mwb.commerceengineclass). Its stores, their currencies, tax rates and shipping come from the
// setting commerce.stores (name:currency:tax rate:shipping, comma-separated), its payment brands
// from commerce.brands. Users, payment accounts and orders are kept in their string forms in
// tables of the host's H2 database. It checks and records orders; it charges nothing.
// Not the host's code, nor any commerce server's.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.CommerceUserFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceEngine;
import com.zalralix.gator.interfaces.ICommerceUser;
import com.zalralix.gator.interfaces.IPaymentAccount;
import com.zalralix.gator.interfaces.PaymentAccountFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CommerceEngine implements ICommerceEngine
{
	private static final String[] PURCHASE = {"orderid", "storeid", "assettype", "assetid", "quantity", "price", "ordered"};
	private final ICS ics;
	private final Map<String, String[]> stores = new LinkedHashMap<String, String[]>();
	private final List<String> brands;
	private Locale locale = Locale.US;

	public CommerceEngine(ICS ics) throws AssetException
	{
		this.ics = ics;
		for (String s : ics.GetProperty("commerce.stores").split(",")) {
			String[] f = s.trim().split(":");
			stores.put(f[0], Arrays.copyOfRange(f, 1, 4));
		}
		brands = Arrays.asList(ics.GetProperty("commerce.brands").split(","));
		sql("CREATE TABLE IF NOT EXISTS ce_users (userid VARCHAR(64) PRIMARY KEY, accessname VARCHAR(255), data VARCHAR)");
		sql("CREATE TABLE IF NOT EXISTS ce_accounts (accountid VARCHAR(64) PRIMARY KEY, userid VARCHAR(64), data VARCHAR)");
		sql("CREATE TABLE IF NOT EXISTS ce_orders (orderid VARCHAR(64) PRIMARY KEY, userid VARCHAR(64), storeid VARCHAR(255), total NUMERIC(20,3), ordered BIGINT, data VARCHAR)");
	}

	/** Runs a statement with its values; a query's rows, else null. */
	private TableList sql(String sql, Object... values) throws AssetException
	{
		try (PreparedStatement st = ((HostICS) ics).getConnection().prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++)
				st.setObject(i + 1, values[i]);
			return st.execute() ? HostICS.toList(null, st.getResultSet()) : null;
		} catch (Exception e) {
			throw new AssetException(e);
		}
	}

	/** The first column of the query's first row, or null. */
	private String one(String sql, Object... values) throws AssetException
	{
		try {
			TableList l = sql(sql, values);
			return l.moveToRow(3, 1) ? l.getValue(l.getColumnName(0)) : null;
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
	}

	private static TableList list(String... columns) { return new TableList(null, columns); }

	private String[] store(String name) throws AssetException
	{
		String[] s = stores.get(name);
		if (s == null)
			throw new AssetException("No store " + name);
		return s;
	}

	public boolean checkCommerceConnection() throws AssetException
	{
		try {
			return ((HostICS) ics).getConnection().isValid(5);
		} catch (Exception e) {
			throw new AssetException(e);
		}
	}

	public String[] getStores() { return stores.keySet().toArray(new String[0]); }
	public void setLocale(Locale loc) { locale = loc; }
	public Locale getLocale() { return locale; }
	public String getCurrencyCode(String store) throws AssetException { return store(store)[0]; }

	public BigDecimal roundForCurrency(String store, BigDecimal amount) throws AssetException
	{
		return amount.setScale(Currency.getInstance(store(store)[0]).getDefaultFractionDigits(), RoundingMode.HALF_UP);
	}

	private ICommerceUser user(String column, String key) throws AssetException
	{
		ICommerceUser u = CommerceUserFactory.make(ics);
		return fill("SELECT data FROM ce_users WHERE " + column + " = ?", key, u) ? u : null;
	}

	private boolean fill(String sql, String key, Object target) throws AssetException
	{
		String data = one(sql, key);
		try {
			if (data != null && target instanceof ICommerceUser)
				((ICommerceUser) target).fromString(data);
			else if (data != null && target instanceof IPaymentAccount)
				((IPaymentAccount) target).fromString(data);
			else if (data != null)
				((ICart) target).fromString(data);
		} catch (Exception e) {
			throw new AssetException(e);
		}
		return data != null;
	}

	/** The user id when the credential (a parameter or a challenge of the user) has the value, else null. */
	public String checkUser(String name, String credential, String value) throws AssetException
	{
		ICommerceUser u = user("accessname", name);
		if (u == null)
			return null;
		Object expected = u.getParameterValue(credential) != null ? u.getParameterValue(credential) : u.getChallenges().get(credential);
		return value != null && value.equals(expected) ? u.getUserID() : null;
	}

	public String[] getCredentialTypes(String user) throws AssetException
	{
		List<String> types = new ArrayList<String>(Arrays.asList("password"));
		ICommerceUser u = user("userid", user);
		if (u != null)
			types.addAll(u.getChallenges().keySet());
		return types.toArray(new String[0]);
	}

	public void initializeUserData(ICommerceUser user) { }

	public boolean lookupUserData(String name, ICommerceUser user) throws AssetException { return fill("SELECT data FROM ce_users WHERE accessname = ?", name, user); }
	public boolean getUserData(String id, ICommerceUser user) throws AssetException { return fill("SELECT data FROM ce_users WHERE userid = ?", id, user); }

	/** A user needs an access name of its own and a password. */
	public boolean checkUserData(ICommerceUser user) throws AssetException
	{
		TableList errors = list("name", "value");
		String other = one("SELECT userid FROM ce_users WHERE accessname = ?", user.getAccessName());
		if (user.getAccessName() == null)
			errors.addRow(new Object[] {"username", "required"});
		else if (other != null && !other.equals(user.getUserID()))
			errors.addRow(new Object[] {"username", "taken"});
		if (user.getParameterValue("password") == null)
			errors.addRow(new Object[] {"password", "required"});
		user.clearErrors();
		try {
			user.addErrors(errors);
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
		return !errors.hasData();
	}

	public boolean commitUserData(ICommerceUser user) throws AssetException
	{
		if (!checkUserData(user))
			return false;
		if (user.getUserID() == null)
			user.setUserID(ics.genID(true));
		user.setAccessName(user.getAccessName());
		sql("MERGE INTO ce_users KEY (userid) VALUES (?, ?, ?)", user.getUserID(), user.getAccessName(), user.toString());
		return true;
	}

	public void deleteUserData(String id) throws AssetException
	{
		sql("DELETE FROM ce_accounts WHERE userid = ?", id);
		sql("DELETE FROM ce_users WHERE userid = ?", id);
	}

	public void initializeCart(ICart cart) { }

	/** Sets tax and shipping of each store of the cart (or of the one named); an unknown store is an error of the cart. */
	public boolean checkCart(String store, ICart cart) throws AssetException
	{
		boolean ok = true;
		for (String s : cart.getStores()) {
			if (store != null && !store.equals(s))
				continue;
			cart.clearErrorsLegalValues(s);
			String[] st = stores.get(s);
			if (st == null) {
				TableList errors = list("name", "value");
				errors.addRow(new Object[] {"storeid", "unknown store " + s});
				try {
					cart.addErrors(s, errors);
				} catch (NoSuchFieldException e) {
					throw new AssetException(e);
				}
				ok = false;
				continue;
			}
			cart.setTax(s, roundForCurrency(s, cart.getPreliminaryTotal(s).multiply(new BigDecimal(st[1]))));
			cart.setShipping(s, new BigDecimal(st[2]));
			cart.hasBeenChecked(s);
		}
		return ok;
	}

	/** Records an order per store of a cart that checks, and gives the cart its order ids. */
	public boolean commitCart(String store, ICart cart) throws AssetException
	{
		if (!checkCart(store, cart))
			return false;
		for (String s : cart.getStores()) {
			if (store != null && !store.equals(s))
				continue;
			String id = ics.genID(true);
			cart.setTransactionID(s, id);
			sql("INSERT INTO ce_orders VALUES (?, ?, ?, ?, ?, ?)", id, cart.getUserID(), s, cart.getFinalTotal(s), System.currentTimeMillis(), cart.toString());
		}
		return true;
	}

	/** The user's orders (orderid, storeid, total, ordered) in the time span, of the store the map's storeid names if it does. */
	public IList getOrderSummary(String user, Map map, long from, long to) throws AssetException
	{
		String store = map == null ? null : (String) map.get("storeid");
		return sql("SELECT orderid, storeid, total, ordered FROM ce_orders WHERE userid = ? AND ordered BETWEEN ? AND ? AND (? IS NULL OR storeid = ?) ORDER BY ordered, orderid",
			user, from, to, store, store);
	}

	public void getOrders(String[] ids, ICart[] carts) throws AssetException
	{
		for (int i = 0; i < ids.length; i++)
			fill("SELECT data FROM ce_orders WHERE orderid = ?", ids[i], carts[i]);
	}

	/** The items bought in the user's orders whose asset ids match one of the patterns (all for none), oldest first. */
	private List<Object[]> purchases(String user, Map map, long from, long to, String[] patterns) throws AssetException
	{
		List<Object[]> rows = new ArrayList<Object[]>();
		IList orders = getOrderSummary(user, map, from, to);
		try {
			for (int o = 1; orders.moveToRow(3, o); o++) {
				ICart cart = CartFactory.makeCart(ics);
				fill("SELECT data FROM ce_orders WHERE orderid = ?", orders.getValue("orderid"), cart);
				IList items = cart.getAllItems(orders.getValue("storeid"), null);
				for (int i = 1; items.moveToRow(3, i); i++) {
					boolean match = patterns == null || patterns.length == 0;
					for (int p = 0; !match && p < patterns.length; p++)
						match = items.getValue("assetid").matches(patterns[p]);
					if (match)
						rows.add(new Object[] {orders.getValue("orderid"), orders.getValue("storeid"), items.getValue("type"), items.getValue("assetid"),
							items.getValue("quantity"), items.getValue("price"), orders.getValue("ordered")});
				}
			}
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
		return rows;
	}

	private static IList purchaseList(List<Object[]> rows)
	{
		TableList l = list(PURCHASE);
		for (Object[] row : rows)
			l.addRow(row);
		return l;
	}

	public IList getPurchases(String user, Map map, long from, long to, String[] patterns) throws AssetException { return purchaseList(purchases(user, map, from, to, patterns)); }

	public IList getOldestPurchase(String user, Map map, long from, long to, String[] patterns) throws AssetException
	{
		List<Object[]> rows = purchases(user, map, from, to, patterns);
		return purchaseList(rows.subList(0, Math.min(1, rows.size())));
	}

	public IList getNewestPurchase(String user, Map map, long from, long to, String[] patterns) throws AssetException
	{
		List<Object[]> rows = purchases(user, map, from, to, patterns);
		return purchaseList(rows.subList(Math.max(0, rows.size() - 1), rows.size()));
	}

	/** The number of orders. */
	public double getPurchaseCount(String user, Map map, long from, long to) throws AssetException { return getOrderSummary(user, map, from, to).numRows(); }

	public IList getAvailablePaymentBrands()
	{
		TableList l = list("value");
		for (String b : brands)
			l.addRow(new Object[] {b});
		return l;
	}

	/** A row per account of the user, with the account parameters the columns name. */
	public IList getPaymentAccountSummary(String user, String[] columns) throws AssetException
	{
		TableList l = list(columns.length == 0 ? new String[] {"accountID"} : columns);
		TableList data = sql("SELECT data FROM ce_accounts WHERE userid = ? ORDER BY accountid", user);
		try {
			for (int r = 1; data.moveToRow(3, r); r++) {
				IPaymentAccount a = PaymentAccountFactory.make(ics);
				a.fromString(data.getValue("data"));
				Object[] row = new Object[l.numColumns()];
				for (int c = 0; c < row.length; c++)
					row[c] = a.getParameterValue(l.getColumnName(c));
				l.addRow(row);
			}
		} catch (Exception e) {
			throw new AssetException(e);
		}
		return l;
	}

	public boolean getPaymentAccount(String id, IPaymentAccount account) throws AssetException { return fill("SELECT data FROM ce_accounts WHERE accountid = ?", id, account); }

	/** The brands are the legal values of brandID. */
	public void initializePaymentAccount(IPaymentAccount account) throws AssetException
	{
		TableList l = list("name", "value");
		for (String b : brands)
			l.addRow(new Object[] {b, b});
		try {
			account.setLegalParameterValues("brandID", l);
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
	}

	/** An account needs a user and, if it names a brand, one of the brands. */
	public boolean checkPaymentAccount(IPaymentAccount account) throws AssetException
	{
		TableList errors = list("name", "value");
		if (account.getUserID() == null)
			errors.addRow(new Object[] {"userID", "required"});
		String brand = account.getParameterValue("brandID");
		if (brand != null && !brands.contains(brand))
			errors.addRow(new Object[] {"brandID", "not a legal value"});
		account.clearErrors();
		try {
			account.addErrors(errors);
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
		return !errors.hasData();
	}

	/** Stores an account that checks; a new one takes its accountID parameter, or a new id, as its id. */
	public boolean commitPaymentAccount(IPaymentAccount account) throws AssetException
	{
		if (!checkPaymentAccount(account))
			return false;
		if (account.getAccountID() == null)
			account.setAccountID(account.getParameterValue("accountID") != null ? account.getParameterValue("accountID") : ics.genID(true));
		account.setParameterValue("accountID", account.getAccountID());
		sql("MERGE INTO ce_accounts KEY (accountid) VALUES (?, ?, ?)", account.getAccountID(), account.getUserID(), account.toString());
		return true;
	}

	public void deletePaymentAccount(String id) throws AssetException { sql("DELETE FROM ce_accounts WHERE accountid = ?", id); }
}

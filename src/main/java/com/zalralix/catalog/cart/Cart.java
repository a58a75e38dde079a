/*
 * Keeps a multi-store cart in memory. Items sit in an ordered vector and get ids from a running
 * counter. Per-store state sits in a map sorted by store name, with "" as the cart's own entry.
 * Totals and queries filter items by store and asset list, then add prices times quantities and
 * the negative discount amounts kept as text rows. Adding, changing or removing an item clears its
 * store's checked flag, so that store needs checking again. The whole state round-trips through a
 * StringStream text form, which also backs duplicate and object serialization.
 */
package com.zalralix.catalog.cart;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.RepresentationException;
import com.zalralix.gator.util.gtrErrors;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A shopping cart over several stores. Items (type, asset id, store, quantity, unit price,
 * parameters) get ids of their own; each store has parameters, errors, legal values, tax,
 * shipping and a transaction id. Discounts are given as positive values and kept as the negative
 * amounts they add to the totals: item discounts per item and bucket, cart discounts per store and
 * bucket. A null store means every store for totals and errors, and the cart's own entry ("") for
 * parameters, legal values and checks. A negative price, a quantity not above 0 and a merge that
 * cannot be done fail with gator's error numbers (set on the ICS the cart was made with).
 */
public class Cart implements ICart
{
	/**
	 * Left out of the string form. A cart read back through the stream constructor has none, so
	 * fail then throws without setting an error number.
	 */
	private transient ICS ics;
	private String userID;
	/**
	 * The last id handed out. It is incremented before use, so ids start at "1" and are never
	 * reused, even after deleteItem or clearEntireCart. It is saved with the string form.
	 */
	private int lastID;
	/**
	 * Items in display order. addItem can insert before a given item, and every query walks this
	 * order.
	 */
	private Vector items = new Vector();
	/**
	 * Store name to Store, sorted by name. "" holds the cart-wide entry that a null store name
	 * maps to. Entries are made only through store(name, true).
	 */
	private TreeMap stores = new TreeMap();
	/** bucket, store, description, amount */
	private Vector cartDiscounts = new Vector();

	/**
	 * Per-store state. checked is cleared whenever an item of the store is added, merged, changed
	 * or removed.
	 */
	static class Store
	{
		Hashtable parameters = new Hashtable();
		/**
		 * Rows of name and value.
		 */
		Vector errors = new Vector();
		/** field, name, value */
		Vector legal = new Vector();
		/**
		 * Tax and shipping are zero until set, and the totals add them as they are.
		 */
		BigDecimal tax = BigDecimal.ZERO;
		BigDecimal shipping = BigDecimal.ZERO;
		String transactionID;
		boolean checked;
	}

	/**
	 * An item reuses the Store fields for its parameters, errors and legal values, so the same
	 * read and write helpers carry it. Its tax, shipping, transaction id and checked flag only
	 * travel in the string form.
	 */
	static class Item extends Store
	{
		String id, type, asset, store;
		/**
		 * Kept as a double so fractional quantities work; the long overloads widen to it.
		 */
		double quantity;
		/**
		 * Unit price. check runs before any price is stored, so it is never negative.
		 */
		BigDecimal price;
		/** bucket, description, amount */
		Vector discounts = new Vector();

		/**
		 * Unit price times quantity. For example, 4.99 and 3.0 give 14.97, since quantity turns
		 * 3.0 into the exact integer 3.
		 */
		BigDecimal total() { return price.multiply(quantity(quantity)); }
	}

	public Cart()
	{
	}

	public Cart(ICS ics)
	{
		this.ics = ics;
	}

	/** Reads what writeObject wrote. */
	public Cart(ObjectInputStream in) throws IOException, ClassNotFoundException, RepresentationException
	{
		// The stream holds a single String object. ics stays null on this path.
		fromString((String) in.readObject());
	}

	/**
	 * Writes the string form as one object, the form the stream constructor reads.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException { out.writeObject(toString()); }

	public ICart duplicate()
	{
		// The ics is passed on because the string form leaves it out.
		Cart c = new Cart(ics);
		try {
			// Copying through the string form leaves the copy sharing no vector or map with this
			// cart. A cart's own string should read back, so a failure becomes an unchecked error.
			c.fromString(toString());
		} catch (RepresentationException e) {
			throw new IllegalStateException(e);
		}
		return c;
	}

	/**
	 * Always throws. The errno is set first, so callers that check the ICS also see gator's error
	 * number.
	 */
	private void fail(int errno, String message)
	{
		if (ics != null)
			ics.SetErrno(errno);
		throw new IllegalArgumentException(message);
	}

	/**
	 * Whole quantities become exact integers, so 3.0 prints as "3" and does not add a decimal
	 * place to products with the price. 2.5 stays 2.5.
	 */
	private static BigDecimal quantity(double q) { return q == (long) q ? BigDecimal.valueOf((long) q) : BigDecimal.valueOf(q); }

	/**
	 * A null store matches every name, including the cart's "" entry and items whose store is
	 * null.
	 */
	private static boolean in(String store, String name) { return store == null || store.equals(name); }

	/**
	 * Looks up a store, with null meaning "". With create false, a missing store yields a fresh
	 * empty Store that is not kept. Getters on unknown stores therefore see defaults (no
	 * parameters, zero tax, unchecked) without adding an entry.
	 */
	private Store store(String name, boolean create)
	{
		String key = name == null ? "" : name;
		Store s = (Store) stores.get(key);
		if (s == null) {
			s = new Store();
			if (create)
				stores.put(key, s);
		}
		return s;
	}

	/** The stores a store name covers: all for null. */
	private Vector stores(String name)
	{
		Vector v = new Vector();
		for (Iterator i = stores.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			// A non-null name matches at most one entry. Null matches the "" entry as well as the
			// named ones.
			if (in(name, (String) e.getKey()))
				v.addElement(e.getValue());
		}
		return v;
	}

	/**
	 * Linear search by id. An unknown id throws IllegalArgumentException rather than returning
	 * null.
	 */
	private Item item(String id)
	{
		for (int i = 0; i < items.size(); i++)
			if (((Item) items.elementAt(i)).id.equals(id))
				return (Item) items.elementAt(i);
		throw new IllegalArgumentException("No item " + id + " in the cart");
	}

	/** The items of a store (all for null) that the asset list names (all for null). */
	private Vector items(String store, IList assets) throws NoSuchFieldException
	{
		// Each asset row gives a type and an id.
		Vector names = assets == null ? null : Rows.read(assets, "assettype", "assetid");
		Vector v = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Item it = (Item) items.elementAt(i);
			// With no asset list every item counts as named, and the inner loop is skipped.
			boolean named = names == null;
			for (int n = 0; !named && n < names.size(); n++) {
				String[] a = (String[]) names.elementAt(n);
				// A null type matches any item type. A row naming asset 42 with no type picks
				// every item with asset 42.
				named = it.asset.equals(a[1]) && (a[0] == null || a[0].equals(it.type));
			}
			if (named && in(store, it.store))
				v.addElement(it);
		}
		return v;
	}

	private Vector items(String store)
	{
		try {
			// Without an asset list no column is read, so the checked exception cannot arise here.
			return items(store, null);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Adds the given column of rows whose first column matches the bucket (null: any) and, when a
	 * store is given, whose second column equals it. For cart discounts the second column is the
	 * store, so a discount added with a null store counts only when the query's store is null too.
	 */
	private static BigDecimal sum(Vector rows, int column, String bucket, String store)
	{
		BigDecimal total = BigDecimal.ZERO;
		for (int i = 0; i < rows.size(); i++) {
			String[] row = (String[]) rows.elementAt(i);
			if (in(bucket, row[0]) && (store == null || store.equals(row[1])))
				total = total.add(new BigDecimal(row[column]));
		}
		return total;
	}

	public void setUserID(String id) { userID = id; }
	public String getUserID() { return userID; }

	public void hasBeenChecked(String store) { store(store, true).checked = true; }
	/**
	 * A store never marked, or never set up, needs checking.
	 */
	public boolean needsChecking(String store) { return !store(store, false).checked; }

	public BigDecimal getItemTotal(String store)
	{
		BigDecimal total = BigDecimal.ZERO;
		for (Iterator i = items(store).iterator(); i.hasNext();)
			total = total.add(((Item) i.next()).total());
		return total;
	}

	/**
	 * Discounts are stored negative, so this total is zero or below and adds straight onto the
	 * item total.
	 */
	public BigDecimal getItemDiscountTotal(String store)
	{
		BigDecimal total = BigDecimal.ZERO;
		for (Iterator i = items(store).iterator(); i.hasNext();)
			total = total.add(sum(((Item) i.next()).discounts, 2, null, null));
		return total;
	}

	public BigDecimal getCartDiscountTotal(String store) { return queryCartDiscount(null, store); }

	/**
	 * Tax and shipping come from store entries, so a null store sums the cart-wide "" entry with
	 * the named ones.
	 */
	public BigDecimal getTaxTotal(String store)
	{
		BigDecimal total = BigDecimal.ZERO;
		for (Iterator i = stores(store).iterator(); i.hasNext();)
			total = total.add(((Store) i.next()).tax);
		return total;
	}

	public BigDecimal getShippingTotal(String store)
	{
		BigDecimal total = BigDecimal.ZERO;
		for (Iterator i = stores(store).iterator(); i.hasNext();)
			total = total.add(((Store) i.next()).shipping);
		return total;
	}

	/** Items less item and cart discounts. */
	public BigDecimal getPreliminaryTotal(String store)
	{
		// Discounts are already negative. Items worth 100 with an item discount of 10 and a cart
		// discount of 5 give 100 - 10 - 5 = 85.
		return getItemTotal(store).add(getItemDiscountTotal(store)).add(getCartDiscountTotal(store));
	}

	public BigDecimal getFinalTotal(String store) { return getPreliminaryTotal(store).add(getTaxTotal(store)).add(getShippingTotal(store)); }

	public void setTax(String store, BigDecimal tax) { store(store, true).tax = tax; }
	public void setShipping(String store, BigDecimal shipping) { store(store, true).shipping = shipping; }

	/**
	 * Copied into a new Hashtable so later changes to the caller's map don't reach the cart. A
	 * null map clears the parameters.
	 */
	public void setParameters(String store, Map parameters) { store(store, true).parameters = parameters == null ? new Hashtable() : new Hashtable(parameters); }

	/** A null value removes the parameter. */
	public void setParameterValue(String store, String name, String value)
	{
		if (value == null)
			store(store, true).parameters.remove(name);
		else
			store(store, true).parameters.put(name, value);
	}

	/**
	 * Returns the live map of an existing store. For an unknown store it returns an empty map that
	 * is not kept.
	 */
	public Map getParameters(String store) { return store(store, false).parameters; }
	public String getParameterValue(String store, String name) { return (String) getParameters(store).get(name); }

	public String[] getStores()
	{
		Vector v = new Vector(stores.keySet());
		// The cart-wide "" entry is not a store. The names come out sorted, since stores is a
		// TreeMap.
		v.remove("");
		return (String[]) v.toArray(new String[v.size()]);
	}

	public String[] getLegalValueFields(String store)
	{
		Vector fields = new Vector();
		Vector legal = store(store, false).legal;
		// Each field appears once, in the order first met.
		for (int i = 0; i < legal.size(); i++)
			if (!fields.contains(((String[]) legal.elementAt(i))[0]))
				fields.addElement(((String[]) legal.elementAt(i))[0]);
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	public IList getLegalValues(String store, String field) { return Rows.legal(store(store, false).legal, field); }
	public void setLegalValues(String store, String field, IList options) throws NoSuchFieldException { Rows.setLegal(store(store, true).legal, field, options); }

	public IList getErrors(String store)
	{
		Vector errors = new Vector();
		// Covers only the errors of store entries. Errors added to items are read through
		// getItemErrors.
		for (Iterator i = stores(store).iterator(); i.hasNext();)
			errors.addAll(((Store) i.next()).errors);
		return new Rows(errors, "name", "value");
	}

	public void clearErrors(String store)
	{
		for (Iterator i = stores(store).iterator(); i.hasNext();)
			((Store) i.next()).errors.removeAllElements();
	}

	/**
	 * Appends rows read from the list's name and value columns. A list lacking those columns
	 * throws NoSuchFieldException.
	 */
	public void addErrors(String store, IList errors) throws NoSuchFieldException { store(store, true).errors.addAll(Rows.read(errors, "name", "value")); }

	/** Errors and legal values of the stores and their items. */
	public void clearErrorsLegalValues(String store)
	{
		Vector v = stores(store);
		// Items are Stores too, so one loop clears errors and legal values from both the store
		// entries and the items of those stores.
		v.addAll(items(store));
		for (Iterator i = v.iterator(); i.hasNext();) {
			Store s = (Store) i.next();
			s.errors.removeAllElements();
			s.legal.removeAllElements();
		}
	}

	public void clearDiscounts()
	{
		cartDiscounts.removeAllElements();
		for (int i = 0; i < items.size(); i++)
			((Item) items.elementAt(i)).discounts.removeAllElements();
	}

	public void addCartDiscount(String bucket, String store, String description, BigDecimal value)
	{
		// Kept negated as plain text, so a discount of 5 is stored as "-5" and sums straight into
		// the totals.
		cartDiscounts.addElement(new String[] {bucket, store, description, value.negate().toPlainString()});
	}

	public IList getCartDiscounts() { return new Rows(cartDiscounts, "bucket", "storeid", "description", "value"); }

	/** Cart discounts of a bucket and a store, either null for all. */
	public BigDecimal queryCartDiscount(String bucket, String store) { return sum(cartDiscounts, 3, bucket, store); }

	/** value off each unit, at most the unit price, for up to count units of an item (0: all) */
	public void applyItemDiscountFixed(ICS ics, IList assets, String bucket, String description, BigDecimal value, int count) throws NoSuchFieldException
	{
		applyItemDiscount(assets, bucket, description, value, count, false);
	}

	/** value percent off each unit, for up to count units of an item (0: all) */
	public void applyItemDiscountPercentage(ICS ics, IList assets, String bucket, String description, BigDecimal value, int count) throws NoSuchFieldException
	{
		applyItemDiscount(assets, bucket, description, value, count, true);
	}

	private void applyItemDiscount(IList assets, String bucket, String description, BigDecimal value, int count, boolean percent) throws NoSuchFieldException
	{
		// Takes items of every store that the asset list names. A null list discounts every item.
		for (Iterator i = items(null, assets).iterator(); i.hasNext();) {
			Item it = (Item) i.next();
			// Percent: price times value, moved two places left. For example, 15 percent of 20.00
			// is 300.00, then 3.00, stripped to 3. Fixed: the value is capped at the unit price,
			// so 25 off a 20 item gives 20.
			BigDecimal unit = percent ? it.price.multiply(value).movePointLeft(2).stripTrailingZeros() : value.min(it.price);
			// Any count not above 0 means all units. Count 2 with quantity 5 gives 2 units.
			double units = count > 0 ? Math.min(count, it.quantity) : it.quantity;
			// Stored negative: 3 off each of 2 units adds "-6".
			it.discounts.addElement(new String[] {bucket, description, unit.multiply(quantity(units)).negate().toPlainString()});
		}
	}

	public IList getItemDiscounts(String id) { return new Rows(item(id).discounts, "bucket", "description", "value"); }

	/** Item discounts of a bucket (null: all) on the items of a store (null: all) that the asset list names (null: all). */
	public BigDecimal queryItemDiscount(ICS ics, IList assets, String store, String bucket) throws NoSuchFieldException
	{
		BigDecimal total = BigDecimal.ZERO;
		// Unlike getItemDiscountTotal, this also filters by bucket and asset list.
		for (Iterator i = items(store, assets).iterator(); i.hasNext();)
			total = total.add(sum(((Item) i.next()).discounts, 2, bucket, null));
		return total;
	}

	public String addItem(String type, String asset, String store, long quantity, BigDecimal price, Map parameters, boolean merge, String before)
	{
		return addItem(type, asset, store, (double) quantity, price, parameters, merge, before);
	}

	/**
	 * Adds quantity to an item of the same type, asset, store, price and parameters when merging,
	 * else adds a new item before the item before names (or at the end). Returns the item's id.
	 */
	public String addItem(String type, String asset, String store, double quantity, BigDecimal price, Map parameters, boolean merge, String before)
	{
		// Checks first, so a bad quantity or price throws before the cart changes.
		check(quantity, price);
		Hashtable p = parameters == null ? new Hashtable() : new Hashtable(parameters);
		// The store entry is created if missing and marked for checking, whether the item merges
		// or is added.
		store(store, true).checked = false;
		for (int i = 0; merge && i < items.size(); i++) {
			Item it = (Item) items.elementAt(i);
			// Prices compare by value, so 5.0 and 5.00 merge. Parameters compare as maps, after
			// the copy above.
			if (Objects.equals(it.type, type) && it.asset.equals(asset) && Objects.equals(it.store, store) && it.price.compareTo(price) == 0 && it.parameters.equals(p)) {
				it.quantity += quantity;
				return it.id;
			}
		}
		Item it = new Item();
		// Pre-increment, so the first item gets "1".
		it.id = Integer.toString(++lastID);
		it.type = type;
		it.asset = asset;
		it.store = store;
		it.quantity = quantity;
		it.price = price;
		it.parameters = p;
		// The default position is the end. When before names an item, the new one takes that
		// item's index and pushes it back. An unknown before appends.
		int at = items.size();
		for (int i = 0; before != null && i < items.size(); i++)
			if (((Item) items.elementAt(i)).id.equals(before))
				at = i;
		items.insertElementAt(it, at);
		return it.id;
	}

	private void check(double quantity, BigDecimal price)
	{
		// A zero price passes.
		if (price.signum() < 0)
			fail(gtrErrors.negativePrice, "Negative price: " + price);
		// The test is written negated so that NaN fails as well.
		if (!(quantity > 0))
			fail(gtrErrors.invalidQuantity, "Invalid quantity: " + quantity);
	}

	private static String[] columns(String[] parameters)
	{
		// Six fixed columns, followed by any named item parameters.
		String[] fixed = {"id", "type", "assetid", "storeid", "quantity", "price"};
		if (parameters == null)
			return fixed;
		String[] c = new String[fixed.length + parameters.length];
		System.arraycopy(fixed, 0, c, 0, fixed.length);
		System.arraycopy(parameters, 0, c, fixed.length, parameters.length);
		return c;
	}

	private static String[] row(Item it, String[] columns)
	{
		// Fills the fixed columns, then each extra column with that parameter's value, or null
		// where the item lacks it. Whole quantities print without a decimal point.
		String[] row = {it.id, it.type, it.asset, it.store, quantity(it.quantity).toPlainString(), it.price.toPlainString()};
		String[] r = new String[columns.length];
		System.arraycopy(row, 0, r, 0, row.length);
		for (int i = row.length; i < columns.length; i++)
			r[i] = (String) it.parameters.get(columns[i]);
		return r;
	}

	/** The items of a store (null: all) with the named item parameters as extra columns. */
	public IList getAllItems(String store, String[] parameters)
	{
		String[] c = columns(parameters);
		Rows l = new Rows(c);
		for (Iterator i = items(store).iterator(); i.hasNext();)
			l.add(row((Item) i.next(), c));
		return l;
	}

	public IList getItem(String id, String[] parameters)
	{
		String[] c = columns(parameters);
		// An unknown id throws from item before any list is built.
		return new Rows(c).add(row(item(id), c));
	}

	/**
	 * The item's live parameter map. Unlike resetItemParameters, changing it does not mark the
	 * store for checking.
	 */
	public Map getItemParameters(String id) { return item(id).parameters; }
	public IList getItemLegalValues(String id, String field) { return Rows.legal(item(id).legal, field); }
	public void setItemLegalValues(String id, String field, IList options) throws NoSuchFieldException { Rows.setLegal(item(id).legal, field, options); }
	public String getItemParameterValue(String id, String field) { return (String) item(id).parameters.get(field); }
	public IList getItemErrors(String id) { return new Rows(item(id).errors, "name", "value"); }
	public void clearItemErrors(String id) { item(id).errors.removeAllElements(); }
	public void addItemErrors(String id, IList errors) throws NoSuchFieldException { item(id).errors.addAll(Rows.read(errors, "name", "value")); }

	public void resetItemParameters(String id, Map parameters)
	{
		Item it = item(id);
		// Replaces the parameters with a copy, then marks the item's store for checking.
		it.parameters = parameters == null ? new Hashtable() : new Hashtable(parameters);
		store(it.store, true).checked = false;
	}

	public void resetQuantity(String id, long quantity, BigDecimal price) { resetQuantity(id, (double) quantity, price); }

	public void resetQuantity(String id, double quantity, BigDecimal price)
	{
		Item it = item(id);
		// The item is looked up before the check, so an unknown id throws first. A failed check
		// leaves quantity and price as they were.
		check(quantity, price);
		it.quantity = quantity;
		it.price = price;
		store(it.store, true).checked = false;
	}

	public void deleteItem(String id)
	{
		Item it = item(id);
		// Item doesn't override equals, so this removes that very object.
		items.removeElement(it);
		// The store entry stays even when its last item goes; only its checked flag is cleared.
		store(it.store, true).checked = false;
	}

	/**
	 * Counts items, not units. queryItemQuantities adds up their quantities.
	 */
	public int queryItemCount(ICS ics, IList assets, String store) throws NoSuchFieldException { return items(store, assets).size(); }

	public double queryItemQuantities(ICS ics, IList assets, String store) throws NoSuchFieldException
	{
		double q = 0;
		for (Iterator i = items(store, assets).iterator(); i.hasNext();)
			q += ((Item) i.next()).quantity;
		return q;
	}

	public BigDecimal queryItemValue(ICS ics, IList assets, String store) throws NoSuchFieldException
	{
		BigDecimal total = BigDecimal.ZERO;
		for (Iterator i = items(store, assets).iterator(); i.hasNext();)
			total = total.add(((Item) i.next()).total());
		return total;
	}

	public void setTransactionID(String store, String id) { store(store, true).transactionID = id; }
	public String getTransactionID(String store) { return store(store, false).transactionID; }

	/**
	 * Adds the other cart's items, merging them into like items. Carts of another class cannot be
	 * merged; carts of two different users fail.
	 */
	public void merge(ICart cart)
	{
		// Only carts of this class can be read field by field; any other class fails with
		// mergeImpossible.
		if (!(cart instanceof Cart))
			fail(gtrErrors.mergeImpossible, "Cannot merge a " + cart.getClass().getName() + " into a cart");
		Cart c = (Cart) cart;
		// Differing user ids fail. If either side has none the merge goes on, and a cart with no
		// user takes the other's.
		if (userID != null && c.userID != null && !userID.equals(c.userID))
			fail(gtrErrors.mergeFailed, "Cannot merge the cart of user " + c.userID + " into that of " + userID);
		if (userID == null)
			userID = c.userID;
		// Iterates a copy of the other cart's items, so the loop never sees items added while it
		// runs. Only items come over: each merges into a like item or is appended with a new id.
		// Their discounts, errors and legal values stay behind, as do the other cart's stores and
		// cart discounts.
		for (Object o : new Vector(c.items)) {
			Item it = (Item) o;
			addItem(it.type, it.asset, it.store, it.quantity, it.price, it.parameters, true, null);
		}
	}

	/** Everything but the user id. */
	public void clearEntireCart()
	{
		// lastID is kept, so ids given after clearing don't repeat earlier ones.
		items.removeAllElements();
		stores.clear();
		cartDiscounts.removeAllElements();
	}

	/**
	 * Writes a Store's fields in the order read expects. Items go through this too, after their
	 * own fields.
	 */
	private static void write(StringBuffer sb, Store s)
	{
		Rows.write(sb, s.parameters);
		Rows.write(sb, s.errors);
		Rows.write(sb, s.legal);
		StringStream.writeString(sb, s.tax.toPlainString());
		StringStream.writeString(sb, s.shipping.toPlainString());
		StringStream.writeString(sb, s.transactionID);
		StringStream.writeBoolean(sb, s.checked);
	}

	/**
	 * Reads into the Store or Item given and returns it, so an Item keeps the fields read before.
	 */
	private static Store read(StringStream in, Store s) throws RepresentationException
	{
		s.parameters = Rows.readMap(in);
		s.errors = Rows.readRows(in);
		s.legal = Rows.readRows(in);
		// Tax and shipping were written as plain strings, so they parse back exactly.
		s.tax = new BigDecimal(in.readString());
		s.shipping = new BigDecimal(in.readString());
		s.transactionID = in.readString();
		s.checked = in.readBoolean();
		return s;
	}

	public String toString()
	{
		// Layout: user id, last id, store count, then each store name and Store. Next comes the
		// item count, then for each item a one-row list of its fields, its discount rows and its
		// Store part. The cart discount rows come last, and fromString reads this same order.
		StringBuffer sb = new StringBuffer();
		StringStream.writeString(sb, userID);
		StringStream.writeInt(sb, lastID);
		StringStream.writeInt(sb, stores.size());
		for (Iterator i = stores.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			StringStream.writeString(sb, (String) e.getKey());
			write(sb, (Store) e.getValue());
		}
		StringStream.writeInt(sb, items.size());
		for (int i = 0; i < items.size(); i++) {
			Item it = (Item) items.elementAt(i);
			Vector fields = new Vector();
			// Quantity goes out through Double.toString, e.g. "3.0", which parseDouble reads back.
			fields.addElement(new String[] {it.id, it.type, it.asset, it.store, Double.toString(it.quantity), it.price.toPlainString()});
			Rows.write(sb, fields);
			Rows.write(sb, it.discounts);
			write(sb, it);
		}
		Rows.write(sb, cartDiscounts);
		return sb.toString();
	}

	public void fromString(String s) throws RepresentationException
	{
		StringStream in = new StringStream(s);
		// Replaces every field from the string. Any runtime error while parsing, such as a bad
		// number or a missing row, becomes a RepresentationException.
		try {
			userID = in.readString();
			lastID = in.readInt();
			stores = new TreeMap();
			for (int n = in.readInt(); n > 0; n--)
				stores.put(in.readString(), read(in, new Store()));
			items = new Vector();
			for (int n = in.readInt(); n > 0; n--) {
				// An item's fields come as a list of one row, as toString writes them.
				String[] f = (String[]) Rows.readRows(in).elementAt(0);
				Item it = new Item();
				it.id = f[0];
				it.type = f[1];
				it.asset = f[2];
				it.store = f[3];
				it.quantity = Double.parseDouble(f[4]);
				it.price = new BigDecimal(f[5]);
				it.discounts = Rows.readRows(in);
				items.addElement(read(in, it));
			}
			cartDiscounts = Rows.readRows(in);
		} catch (RuntimeException e) {
			throw new RepresentationException("Not a cart: " + e);
		}
	}
}

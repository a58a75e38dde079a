/*
 * Shopping cart that can be serialized to the database, copied with duplicate, written to and read
 * from a String, and merged with another cart. Most state is keyed by store name: totals, tax and
 * shipping, parameters, legal values, errors and item discounts. addItem returns a String, and the
 * per-item methods take a String item id. Money is BigDecimal, and quantities come in long and
 * double overloads.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IDBSerializable;

import java.math.BigDecimal;
import java.util.Map;

public interface ICart extends IDBSerializable
{

	public ICart duplicate();

	public void setUserID(String user_id);
	public String getUserID();

	public void hasBeenChecked(String storeName);
	/**
	 * Check status is keyed by store name in both hasBeenChecked and needsChecking.
	 */
	public boolean needsChecking(String storeName);

	/**
	 * Redeclared from Object so it is listed beside fromString as the cart's String form.
	 */
	@Override
	public String toString();
	public void fromString(String str) throws RepresentationException;
	public void merge(ICart cart);

	public void clearErrorsLegalValues(String storeName);
	/**
	 * Preliminary and final totals, like the item, discount, tax and shipping totals below, are
	 * BigDecimal and taken per store.
	 */
	public BigDecimal getPreliminaryTotal(String storeName);
	public BigDecimal getFinalTotal(String storeName);

	public BigDecimal getItemTotal(String storeName);
	public BigDecimal getItemDiscountTotal(String storeName);
	public BigDecimal getCartDiscountTotal(String storeName);
	public BigDecimal getTaxTotal(String storeName);
	public BigDecimal getShippingTotal(String storeName);

	/**
	 * Tax and shipping are set per store, and getTaxTotal and getShippingTotal read them back.
	 */
	public void setTax(String storeName, BigDecimal tax);
	public void setShipping(String storeName, BigDecimal shipping);

	/**
	 * setParameters takes a raw Map for a store, while setParameterValue and getParameterValue
	 * work on one named entry.
	 */
	public void setParameters(String storeName, Map parameters);
	public void setParameterValue(String storeName, String parNme, String values);

	public String[] getStores();
	public String[] getLegalValueFields(String storeName);
	public IList getLegalValues(String storeName, String fields);
	/**
	 * setLegalValues and addErrors declare NoSuchFieldException, which the IList getters do not.
	 */
	public void setLegalValues(String storeName, String fields, IList options) throws NoSuchFieldException;
	public Map getParameters(String storeName);
	public String getParameterValue(String storeName, String parNme);
	public IList getErrors(String storeName);
	public void clearErrors(String storeName);
	public void addErrors(String storeName,IList errors) throws NoSuchFieldException;

	/**
	 * clearDiscounts and getCartDiscounts take no store name, unlike addCartDiscount,
	 * queryCartDiscount and getItemDiscounts.
	 */
	public void clearDiscounts();
	public void addCartDiscount(String storeName, String id, String name, BigDecimal discount);
	public IList getCartDiscounts();
	public BigDecimal queryCartDiscount(String storeName, String id);
	/**
	 * Fixed and percentage item discounts take an ICS, an IList named itemRegex, a store, a
	 * discount id, the amount and an int count, and both declare NoSuchFieldException and
	 * AssetException.
	 */
	public void applyItemDiscountFixed(ICS ics, IList itemRegex, String storeName, String id, BigDecimal discount, int count)
		throws NoSuchFieldException, AssetException;
	public void applyItemDiscountPercentage(ICS ics, IList itemRegex, String storeName, String id, BigDecimal discount, int count)
		throws NoSuchFieldException, AssetException;
	public IList getItemDiscounts(String storeName);
	public BigDecimal queryItemDiscount(ICS ics,IList itemRegex, String storeName, String id)
		throws NoSuchFieldException, AssetException;

	/**
	 * The two addItem overloads differ only in the quantity type, long or double, and both return
	 * a String.
	 */
	public String addItem(
		String storeName,
		String user_id,
		String productAssetID,
		long quantity,
		BigDecimal pricePerUnit, Map parameters, boolean valuesOfErrorsAreLegal, String errorMessage);
	public String addItem(
		String storeName,
		String user_id,
		String productAssetID,
		double quantity,
		BigDecimal pricePerUnit, Map parameters, boolean valuesOfErrorsAreLegal, String errorMessage);

	public IList getAllItems(String storeName, String[] parameters);
	public IList getItem(String itemID, String[] parameters);
	public Map getItemParameters(String itemID);
	public IList getItemLegalValues(String itemID, String fields);

	public void setItemLegalValues(String itemID, String fields, IList options) throws NoSuchFieldException;
	public String getItemParameterValue(String itemID, String fields);
	public IList getItemErrors(String itemID);
	public void clearItemErrors(String itemID);
	public void addItemErrors(String itemID, IList errors) throws NoSuchFieldException;
	public void resetItemParameters(String itemID, Map pars);
	/**
	 * resetQuantity also comes in long and double forms and takes a BigDecimal price along with
	 * the quantity.
	 */
	public void resetQuantity(String itemID, long quantity, BigDecimal price);
	public void resetQuantity(String itemID, double quantity, BigDecimal price);
	public void deleteItem(String itemID);
	/**
	 * Queries over items matched by an IList within one store, returning an int count, a double of
	 * quantities and a BigDecimal value.
	 */
	public int queryItemCount(ICS ics, IList item, String store) throws NoSuchFieldException, AssetException;
	public double queryItemQuantities(ICS ics, IList item, String store) throws NoSuchFieldException, AssetException;
	public BigDecimal queryItemValue(ICS ics, IList item, String store) throws NoSuchFieldException, AssetException;

	/**
	 * Transaction ids are set and read by a String item id.
	 */
	public void setTransactionID(String item, String transactionID);
	public String getTransactionID(String item);
	public void clearEntireCart();
}

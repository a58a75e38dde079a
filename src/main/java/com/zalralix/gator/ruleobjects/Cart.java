package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.visitor.objects.TightlyBackedContextObject;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Context object backed by an ICart. isPersistent decides whether store and serializeOut write the
 * cart back.
 */
public class Cart extends TightlyBackedContextObject
{
	private ICart cart = null;
	private boolean isPersistent = true;


	@Override
	public void setICS(ICS ics) {
		super.setICS(ics);
	}

	/**
	 * Stream format is a Boolean flag, followed by the cart only when the flag is true. Any
	 * failure returns false and leaves the current cart unchanged.
	 */
	public boolean serializeIn(InputStream ios) {
		try {
			ObjectInputStream objectStream = new ObjectInputStream(ios);

			// read the flag
			Boolean flag = (Boolean) objectStream.readObject();
			if (flag.booleanValue() != false) {
				cart = CartFactory.makeCart(mICS,objectStream);
			} else {
				cart = null;
			}
		} catch (Exception rte) {
			rte.printStackTrace();
			return false;
		}
		// A cart read from the stream is persistent again, even after setTemporaryBackingObject.
		isPersistent = true;

		return true;
	}

	public boolean serializeOut(OutputStream ios) {
		// A temporary cart writes nothing and still reports success.
		if (!isPersistent) return true;

		try {
			ObjectOutputStream objectStream = new ObjectOutputStream(ios);
			if (cart != null) {
				// The flag comes first so serializeIn knows whether a cart follows.
				objectStream.writeObject(new Boolean(true));
				cart.writeObject(objectStream);
				objectStream.flush();
			} else {
				objectStream.writeObject(new Boolean(false));
				objectStream.flush();
			}
		} catch (Exception rte) {
			rte.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public boolean store() {
		if (!isPersistent) return true;
		return super.store();
	}

	public ICart getBackingObject()
	{
		return grabCart();
	}

	public void setBackingObject(ICart _cart)
	{
		this.cart = _cart;
		isPersistent = true;
		// Only this setter calls setBacked; setTemporaryBackingObject does not.
		setBacked();
		update();
	}

	/**
	 * This method will set the state of the contextobject to dirty, however, once the rule
	 * is done firing, the cart will not be persisted back to the FT variable
	 */
	public void setTemporaryBackingObject(ICart _cart)
	{
		this.cart = _cart;
		isPersistent = false;
		update();
	}

	// Checks if the cart is null, and if so, it creates an empty one
	private ICart grabCart()
	{
		// A cart made below is not kept in the field, so while no cart is set, each call gets a
		// fresh empty cart.
		if (cart != null) return cart;
		try
		{
			return CartFactory.makeCart(mICS);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String s = e.getMessage();
			System.out.println("Exception: "+s);
			// A factory failure becomes a RuntimeException carrying only the original message.
			throw new RuntimeException(s);
		}
	}

	// Total Price of Items, excluding Shipping & Tax
	public double getItemTotal(String Store)
	{
		return grabCart().getItemTotal(Store).doubleValue();
	}

	public double getPreliminaryTotal(String Store)
	{
		return grabCart().getPreliminaryTotal(Store).doubleValue();
	}

	// Discountable Price of Items: ItemTotal - (ShippingTotal + ItemDiscountTotal)
	public double getDiscountableTotal(String Store)
	{
		ICart x = grabCart();
		// Example: item total 100, shipping 10 and item discount -5 give 100 - (10 + -5) = 95.
		return x.getItemTotal(Store).add((x.getShippingTotal(Store).add(x.getItemDiscountTotal(Store))).negate()).doubleValue();
	}

	// X Total Price of Order, fully computed yet
	public double getFinalTotal(String Store)
	{
		return grabCart().getFinalTotal(Store).doubleValue();
	}

	// X Total Price of Tax associated with Order
	public double getTaxTotal(String Store)
	{
		return grabCart().getTaxTotal(Store).doubleValue();
	}

	// X Total Price of Shipping associated with Order
	public double getShippingTotal(String Store)
	{
		return grabCart().getShippingTotal(Store).doubleValue();
	}

	// X Total Price of all Discounts
	public double getCartDiscountTotal(String Store)
	{
		return grabCart().getCartDiscountTotal(Store).doubleValue();
	}

	// X Total Price of Discounts on Items  (note: should be negative or 0!!!!)
	public double getItemDiscountTotal(String Store)
	{
		return grabCart().getItemDiscountTotal(Store).doubleValue();
	}

	// X Count of Items Purchased in Order
	public int queryItemCount(IList assetIDs)
	{
		// Passes a null Store; what null selects is decided by the ICart.
		return queryItemCount(assetIDs, null);
	}

	public int queryItemCount(IList assetIDs, String Store)
	{
		// Any exception, including failure to create a cart, yields 0 instead of propagating.
		try
		{
			return grabCart().queryItemCount(getICS(), assetIDs, Store);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	// X Value of Items Purchased in Order
	public double queryItemValue(IList assetIDs)
	{
		return queryItemValue(assetIDs, null);
	}

	public double queryItemValue(IList assetIDs, String Store)
	{
		try
		{
			return grabCart().queryItemValue(getICS(), assetIDs, Store).doubleValue();
		}
		catch (Exception e)
		{
			return 0.0;
		}
	}

	// X Price of Discounts for a specific set of assetids, a storeid, and a discountBucketid
	public double queryItemDiscount(IList assets, String Store, String BucketID)
	{
		try
		{
			return grabCart().queryItemDiscount(getICS(), assets, Store, BucketID).doubleValue();
		}
		catch (Exception e)
		{
			return 0.0;
		}
	}

	// Price of CartDiscounts for a specific storeid, and DiscountBucketID
	public double queryCartDiscount(String BucketID, String Store)
	{
		// Not wrapped in a try block, unlike the query methods above, so exceptions reach the
		// caller.
		return grabCart().queryCartDiscount(BucketID, Store).doubleValue();
	}
}

/*
 * Exposes a cart-discount store to rules as a transient context object: each changing method
 * forwards to that store, turning double amounts into BigDecimal, and then calls update() so the
 * context object records the change.
 */
package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.visitor.objects.TransientContextObject;

import java.math.BigDecimal;

public class CartDiscounts extends TransientContextObject
{
	/**
	 * Created with the object and never reassigned, so getBackingObject never returns null.
	 */
	private com.zalralix.gator.cartdiscounts.CartDiscounts discounts = new com.zalralix.gator.cartdiscounts.CartDiscounts();

	public com.zalralix.gator.cartdiscounts.CartDiscounts getBackingObject()
	{
		return discounts;
	}
	public void removeDiscount(String DiscountID)
	{
		discounts.removeDiscount(DiscountID);
		update();
	}
    public void addCartDiscount(String DiscountID, String BucketID, String Store, String Description, double Amount)
    {
    	// new BigDecimal(double) keeps the exact binary value of the double, so an amount like 0.1
    	// arrives with a long trailing expansion rather than exactly 0.1.
    	discounts.addCartDiscount(DiscountID, BucketID, Store, Description, new BigDecimal(Amount));
    	update();
    }
    public void applyItemDiscountFixed(String DiscountID, IList Assets, String BucketID, String Description, double Amount)
    {
    	// Forwards with a MaxCount of 0.
    	applyItemDiscountFixed(DiscountID, Assets, BucketID, Description, Amount, 0);
    }
    public void applyItemDiscountFixed(String DiscountID, IList Assets, String BucketID, String Description, double Amount, int MaxCount)
    {
    	discounts.applyItemDiscountFixed(DiscountID, Assets, BucketID, Description, new BigDecimal(Amount), MaxCount);
    	update();
    }
    public void applyItemDiscountPercentage(String DiscountID, IList Assets, String BucketID, String Description, double Amount)
    {
    	// Forwards with a MaxCount of 0, like the fixed-amount overload.
    	applyItemDiscountPercentage(DiscountID,Assets,BucketID,Description,Amount,0);
    }
    public void applyItemDiscountPercentage(String DiscountID, IList Assets, String BucketID, String Description, double Amount, int MaxCount)
    {
    	discounts.applyItemDiscountPercentage(DiscountID, Assets, BucketID, Description, new BigDecimal(Amount),MaxCount);
    	update();
    }
}

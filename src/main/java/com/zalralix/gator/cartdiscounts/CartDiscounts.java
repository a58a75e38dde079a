package com.zalralix.gator.cartdiscounts;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.ICart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * CartDiscounts exists so that all Discounts can be held in a single Object,
 * keyed by discount ID, and later applied to a cart.
 */
public class CartDiscounts implements Serializable {
    
    static final private long serialVersionUID = 8072259394518824664L;
    
    /**
     * Maps discount ID to one of CartDiscount, FixedItemDiscount or PercentageItemDiscount.
     * Hashtable rejects null keys and values, so a null discountID throws NullPointerException.
     */
    private Hashtable discounts = new Hashtable();
    
    public void removeDiscount(String discountID) {
        // Removing an ID that is not stored does nothing.
        discounts.remove(discountID);
    }
    
    /**
     * This simple cart discount type contains the same parameters as addCartDiscount.
     * It will be added to the cart as is.
     * 
     * @param discountID Identifier for the discount to be tracked by the CartDiscounts object.
     * @param bucketID String representing the accounting bucket for discount
     * @param storeID String store ID for discount
     * @param description String description of discount
     * @param value BigDecimal amount of the discount
     */
    public void addCartDiscount(String discountID, String bucketID, String storeID, String description, BigDecimal value) {
        // Storing under an ID already in use replaces the earlier discount, whatever its type.
        CartDiscount cd = new CartDiscount(bucketID, storeID, description, value);
        discounts.put(discountID, cd);
    }
    
    /**
     * This item discount type contains the same parameters as applyItemDiscountFixed.
     * 
     * @param discountID Identifier for the discount to be tracked by the CartDiscounts object.
     * @param assets IList, see getAssets() for details
     * @param bucketID String representing the accounting bucket for discount
     * @param description String description of discount
     * @param adjustment BigDecimal amount of the discount
     * @param maxApplicabilityCount integer specifying how many times the discount may be applied
     *                              to a given cart item
     */
    public void applyItemDiscountFixed(String discountID, IList assets, String bucketID, String description, BigDecimal adjustment, int maxApplicabilityCount) {
        // The constructor reads the assets list right away, so later changes to that IList do not
        // affect the stored discount.
        FixedItemDiscount id = new FixedItemDiscount(assets, bucketID, description, adjustment, maxApplicabilityCount);
        discounts.put(discountID, id);
    }
    
    
    /**
     * This item discount type contains the same parameters as applyItemDiscountPercentage.
     * 
     * @param discountID Identifier for the discount to be tracked by the CartDiscounts object.
     * @param assets IList, see getAssets() for details
     * @param bucketID String representing the accounting bucket for discount
     * @param description String description of discount
     * @param percentage BigDecimal percentage of the discount
     * @param maxApplicabilityCount integer specifying how many times the discount may be applied
     *                              to a given cart item
     */
    public void applyItemDiscountPercentage(String discountID, IList assets, String bucketID, String description, BigDecimal percentage, int maxApplicabilityCount) {
        PercentageItemDiscount pid = new PercentageItemDiscount(assets, bucketID, description, percentage, maxApplicabilityCount);
        discounts.put(discountID, pid);
    }
    
    /**
     * The discounts stored here are added to the cart paramater.
     * 
     * @param ics Standard ICS object
     * @param target ICart cart to apply Discounts to
     * @throws AssetException when a discount cannot be applied or its type is unknown
     */
    public void applyDiscountsToCart(ICS ics, ICart target) throws AssetException {
        
        // Clear all discounts before applying the stored ones.
        target.clearDiscounts();
        
        // Apply the discounts in the order the table enumerates them.
        Enumeration e = discounts.elements();
        // Hashtable enumeration order is not insertion order and can change as the table grows, so
        // no discount can rely on another having been applied first.
        while ( e.hasMoreElements() ) {
            Object x = e.nextElement();
            if( x instanceof CartDiscount ) {
                CartDiscount cd = (CartDiscount)x;
                target.addCartDiscount(cd.getBucket(), cd.getStore(), cd.getDescription(), cd.getValue());
            } else if( x instanceof FixedItemDiscount ) {
                FixedItemDiscount fid = (FixedItemDiscount)x;
                try {
                    target.applyItemDiscountFixed(ics, fid.getAssets(), fid.getBucket(), fid.getDescription(), fid.getValue(), fid.getMax());
                } catch ( NoSuchFieldException ex ) {
                    // Only the message is carried over; the original exception is not attached as
                    // the cause.
                    throw new AssetException(ex.getMessage());
                }
            } else if( x instanceof PercentageItemDiscount ) {
                PercentageItemDiscount fid = (PercentageItemDiscount)x;
                try {
                    target.applyItemDiscountPercentage(ics, fid.getAssets(), fid.getBucket(), fid.getDescription(), fid.getValue(), fid.getMax());
                } catch ( NoSuchFieldException ex ) {
                    throw new AssetException(ex.getMessage());
                }
            } else {
                // A failure stops the loop part way through. The cart was already cleared, so it
                // keeps only the discounts applied before the failure.
                throw new AssetException("Unknown discount type");
            }
        }
        
        return;
    }
    
}

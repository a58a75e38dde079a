package com.zalralix.gator.cartdiscounts;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class holds the parameters of a percentage item discount
 * for ICart.applyItemDiscountPercentage.
 */
public class PercentageItemDiscount implements Serializable {
    
    static final private long serialVersionUID = 8521116215425314970L;
    
    /**
     * Maps asset id to asset type. Null means no asset list was given, and getAssets then returns
     * null.
     */
    private HashMap assets;
    private String bucket;
    private String description;
    private BigDecimal adjustment;
    private int max;
    
    /**
     * <b>PercentageItemDiscount: Constructor</b>
     * @param assets IList of assets representing discounted products, may be null
     *               They are provided by the user of the constructor but stored
     *               into a HashMap so that duplicates are discarded.
     * @param bucket String representing the accounting bucket for discount
     * @param description String description of discount
     * @param adjustment BigDecimal percentage of the discount
     * @param max integer specifying how many times the discount may be applied
     *            to a given cart item
     */
    public PercentageItemDiscount(IList assets, String bucket, String description, BigDecimal adjustment, int max) {
	
	if( assets != null ) {
	    // Place the assets into a HashMap where the assetID is mapped to the assetType.
	    this.assets = new HashMap();
	    int i = 0;
	    try {
		// Walk the rows until moveToRow fails.
		while( assets.moveToRow(3,i+1) ) {
		    String assetType = assets.getValue("assettype");
		    String assetID = assets.getValue("assetid");
		    // A repeated asset id keeps only the type from its last row.
		    this.assets.put(assetID, assetType);
		    i++;
		};
	    } catch ( NoSuchFieldException e ) {
		// A missing column is only printed. The rows read so far stay in the map and construction
		// goes on.
		e.printStackTrace();
	    }
	} else {
	    this.assets = null;
	}
	
	this.bucket = bucket;
	this.description = description;
	this.adjustment = adjustment;
	this.max = max;
    }
    
    /**
     * <b>getAssets</b><br>
     * Get the list of asssets for which the discount approtains.
     * 
     * This may return null in which case it should apply to all assets in the cart.
     * Otherwise it returns an IList of assets with the columns "assettype"
     * and "assetid".
     * 
     * @return IList or null if there is no applicable asset list.
     */
    public IList getAssets() {
	if( this.assets == null ) {
	    return null;
	}
	
	// A new list is built on every call, with rows in HashMap order. Input ids "7", "7", "9" give
	// two rows.
	DoubleStringList dsl = new DoubleStringList(this.assets.size(),"assettype","assetid");
	Iterator iter = this.assets.keySet().iterator();
	int i = 0;
	while(iter.hasNext()) {
	    String assetID = (String)iter.next();
	    String assetType = (String)this.assets.get(assetID);
	    dsl.setRow(i++,assetType,assetID);
	}
	return dsl;
    }
    
    public String getBucket() {
	return this.bucket;
    }
    
    public String getDescription() {
	return this.description;
    }
    
    /**
     * Returns the percentage stored as adjustment, which is passed to applyItemDiscountPercentage.
     */
    public BigDecimal getValue() {
	return this.adjustment;
    }
    
    public int getMax() {
	return this.max;
    }
} // end of PercentageItemDiscount class

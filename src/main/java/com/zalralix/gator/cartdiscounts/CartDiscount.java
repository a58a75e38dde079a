package com.zalralix.gator.cartdiscounts;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <br><br>
 * <b>CartDiscount</b><br>
 * This class is serializable.<br>
 * It can wrap a call to ICart.addCartDiscount.<br>
 * Its constructor copies its parameters to member variables.<br>
 * It provides get methods for all of these.<br>
 */
public class CartDiscount implements Serializable {
    
    /**
     * A fixed serialVersionUID keeps stored instances readable after recompiling, as long as the
     * fields stay compatible.
     */
    static final private long serialVersionUID = 6747549447774754179L;
    
    /**
     * These member variables mirror ICart.addCartDiscount params.<br>
     */
    private String bucket;
    private String store;
    private String description;
    private BigDecimal value;
    
    /**
     * This constructor takes the params passed to ICart.addCartDiscount.<br>
     * @param bucket                 String
     * @param store                  String
     * @param description            String
     * @param value                  BigDecimal
     */
    public CartDiscount(String bucket, String store, String description, BigDecimal value) {
        // Values are stored exactly as given with no checks, so a null field reaches
        // ICart.addCartDiscount unchanged.
        this.bucket = bucket;
        this.store = store;
        this.description = description;
        this.value = value;
    }
    
    /**
     * Return String
     * @return String
     */
    public String getBucket() {
        return this.bucket;
    }
    
    /**
     * Return String
     * @return String
     */
    public String getStore() {
        return this.store;
    }
    
    /**
     * Return String
     * @return String
     */
    public String getDescription() {
        return this.description;
    }
    
    /**
     * Return BigDecimal
     * @return BigDecimal
     */
    public BigDecimal getValue() {
        return this.value;
    }
} // end of CartDiscount class

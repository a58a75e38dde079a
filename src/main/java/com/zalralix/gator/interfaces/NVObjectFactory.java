package com.zalralix.gator.interfaces;

import com.zalralix.gator.nvobject.NVObject;

/**
 * This class returns an object that implements INVObject.
 */
public class NVObjectFactory {
    /**
     * Only the static makeNVObject is meant to be used.
     */
    private NVObjectFactory() {
        // hide the constructor
    }
    
    /**
     * Make a new INVObject.
     * 
     * @return A new INVObject
     */
    public static INVObject makeNVObject() {
        // Builds a new NVObject on every call, and nothing is cached or shared.
        return new NVObject();
    }
}

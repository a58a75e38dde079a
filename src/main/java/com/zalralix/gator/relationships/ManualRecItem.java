/*
 * Holds one manually created recommendation as a fixed asset type, asset ID and confidence, with
 * no setters; it implements Serializable so instances can be written with Java serialization.
 */
package com.zalralix.gator.relationships;

import java.io.Serializable;

/** 
 * In-memory representation of a manually-created recommendation.
 */
public class ManualRecItem implements Serializable
{
    /**
     * Java serialization checks this number, so changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 642710802483523685L;
    
    private String assetType;
    private String assetID;
    private double confidence;

    public ManualRecItem(String assetType, String assetID, double confidence)
    {
        this.assetType  = assetType;
        this.assetID    = assetID;
        this.confidence = confidence;
    }

    public String getAssetType()
    {
        return this.assetType;
    }

    public String getAssetID()
    {
        return this.assetID;
    }

    public double getConfidence()
    {
        return this.confidence;
    }
}

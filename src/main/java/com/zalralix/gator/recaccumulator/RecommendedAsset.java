/*
 * Holds one recommendation as an asset type, an asset ID and a confidence that can be raised later
 * through setConfidence; equality and hashing look only at the asset ID.
 */
package com.zalralix.gator.recaccumulator;

/**
 * Represents a recommendation.
 */
public class RecommendedAsset
{
    private String assetType;
    private String assetID;
    private double confidence;

    public RecommendedAsset(String assetType, String assetID,
                            double confidence)
    {
        this.assetType = assetType;
        this.assetID = assetID;
        this.confidence = confidence;
    }

    /**
     * Hashes the asset ID alone to match equals, so two entries with the same ID but different
     * types count as duplicates in lists and hash tables.
     */
    public int hashCode()
    {
        return assetID.hashCode();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof RecommendedAsset))
            return false;
        RecommendedAsset ra = (RecommendedAsset) o;
        return assetID.compareTo(ra.assetID) == 0;
    }

    public String getAssetType()
    {
        return assetType;
    }

    public String getAssetID()
    {
        return assetID;
    }

    public double getConfidence()
    {
        return confidence;
    }

    public void setConfidence(double c)
    {
        confidence = c;
    }
}

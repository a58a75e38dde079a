/*
 * Holds one recommendation link from an asset (type and ID) to a recommended item (type and ID)
 * with a confidence score, and also acts as a node of a singly linked list through its next
 * reference.
 */
package com.zalralix.gator.promotions;

import java.io.Serializable;

public class POItemItem implements Serializable
{

    private static final long serialVersionUID = 8922001451402216085L;
    private String assetType;
    private String assetID;
    private String recoType;
    private String recoID;
    private double confidence;
    // Reference to next node
    private POItemItem next;

    /**
     * The node starts unlinked with next null; a chain is built by calling setNext on the previous
     * node.
     */
    public POItemItem(String assetType, String assetID, String recoType, String recoID,
        double confidence)
    {
        this.assetType = assetType;
        this.assetID = assetID;
        this.recoType = recoType;
        this.recoID = recoID;
        this.confidence = confidence;
        this.next = null;
    }

    public void setNext(POItemItem next)
    {
        this.next = next;
    }

    public POItemItem getNext()
    {
        return next;
    }

    public String getAssetType()
    {
        return assetType;
    }

    public String getAssetID()
    {
        return assetID;
    }

    public String getRecoType()
    {
        return recoType;
    }

    public String getRecoID()
    {
        return recoID;
    }

    public double getConfidence()
    {
        return confidence;
    }
}

/*
 * Linked entry for one asset, identified by type and ID together, carrying a confidence score.
 */
package com.zalralix.gator.common;

public class HashInstance
{
	private String assetType;
	private String assetID;
	private double confidence;
	private HashInstance next;

	public HashInstance(String assetType, String assetID, double confidence)
	{
		this.assetType = assetType;
		this.assetID = assetID;
		this.confidence = confidence;
		next = null;
	}
	
	public boolean match(String assetType, String assetID) {
		
		return (this.assetType.compareTo(assetType) == 0) && (this.assetID.compareTo(assetID) == 0);
	}

	
	public void setNext(HashInstance n)
	{
		next = n;
	}
	
	public HashInstance getNext()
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
	
	public double getConfidence()
	{
		return confidence;
	}
	
	public void update(double confidence)
	{
		// Keeps the maximum seen: with 0.4 stored, update(0.7) sets 0.7, and a later update(0.5)
		// leaves it at 0.7.
		if (this.confidence < confidence)
			this.confidence = confidence;
	}
}

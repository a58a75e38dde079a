/*
 * Walks the linked chain of HashGroupInstance objects that starts at the inherited firstGroup. For
 * each group, it asks the asset manager, cast to IParentAssetManager, for the assets related to
 * that group's assets, and enters each returned type/ID pair through enterSingle. The plain
 * variant queries a group's whole list at once. The confidence variant queries one source asset at
 * a time so that every result carries that asset's confidence.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IParentAssetManager;

/**
 * Class used for building up a list of parent assets for a given input
 *  asset.
 **/
public class ParentAssetHash
	extends UniqueAssetHash
{
	private static final String ASSETTYPE = "assettype" ;
	private static final String ASSETID = "assetid" ;
	private static final String CONFIDENCE = "confidence" ;
	public ParentAssetHash(
	)
	{
		super() ;
	}
	
	public IList convertFromGroups(
	)
		throws AssetException
	{
		// A NoSuchFieldException while reading one group's rows skips the rest of that group only;
		// the loop continues with the next group.
		for (HashGroupInstance hgi = firstGroup; hgi!=null; hgi=hgi.getNext() ) {
			try {
				IList assetList = hgi.getAssetList() ;
				IParentAssetManager pam = (IParentAssetManager)hgi.getAssetManager() ;
				IList children = pam.getChildAssets(assetList,null) ;
				int i = 0 ;
				while ( children.moveToRow(3, i+1) ) {
					String assetType = children.getValue(ASSETTYPE) ;
					String assetID = children.getValue(ASSETID) ;
					enterSingle(assetType,assetID) ;
					i++ ;
				}
			}
			catch ( NoSuchFieldException nsfe ) {}
		}
		return getAsList() ;
		
	}
	
	public IList convertFromGroupsConfidence(
	)
		throws AssetException
	{
		for (HashGroupInstance hgi = firstGroup; hgi!=null; hgi=hgi.getNext() ) {
			try {
				IList assetList = hgi.getConfidenceAssetList() ;
				IParentAssetManager pam = (IParentAssetManager)hgi.getAssetManager() ;
			// Work through the list one asset at a time, getting its parents via getChildAssets
				for ( int i=0; assetList.moveToRow(3,i+1); i++ ) {
					String assetID = assetList.getValue(ASSETID) ;
					// The confidence column holds a Double object, and this value is given to
					// every asset returned for this one source asset.
					double confidence = ((Double)assetList.getObject(CONFIDENCE)).doubleValue() ;
					// A one-row list, so the returned assets can be tied to this single asset's
					// confidence.
					AssetList al = new AssetList(0) ;
					al.setRow(0,assetID) ;
					IList children = pam.getChildAssets(al,null) ;
					for ( int j=0; children.moveToRow(3, j+1); j++ ) {
						String assetType = children.getValue(ASSETTYPE) ;
						String assetID2 = children.getValue(ASSETID) ;
						enterSingle(assetType,assetID2,confidence ) ;
					}
				}
			}
			catch ( NoSuchFieldException nsfe ) {}
		}
		return getAsConfidenceList() ;
		
	}
}

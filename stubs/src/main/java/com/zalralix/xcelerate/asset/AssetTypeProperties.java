package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's properties of an asset type, which its admin screens read.
// Not the host's code.

import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

public class AssetTypeProperties implements IAssetTypeProperties
{
	private boolean canAddSubtypes, renderUsingTemplate, canPreview, isFlexAsset, nameMustBeUnique, isCoreAssetType, usesSitePlanTree;

	public void setCanAddSubtypes(boolean b) { canAddSubtypes = b; }
	public void setRenderUsingTemplate(boolean b) { renderUsingTemplate = b; }
	public void setCanPreview(boolean b) { canPreview = b; }
	public void setIsFlexAsset(boolean b) { isFlexAsset = b; }
	public void setNameMustBeUnique(boolean b) { nameMustBeUnique = b; }
	public void setIsCoreAssetType(boolean b) { isCoreAssetType = b; }
	public void setUsesSitePlanTree(boolean b) { usesSitePlanTree = b; }
}

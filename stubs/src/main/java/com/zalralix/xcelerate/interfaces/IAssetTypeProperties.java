package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's properties of an asset type. Not the host's code.

public interface IAssetTypeProperties
{
	void setCanAddSubtypes(boolean b);
	void setRenderUsingTemplate(boolean b);
	void setCanPreview(boolean b);
	void setIsFlexAsset(boolean b);
	void setNameMustBeUnique(boolean b);
	void setIsCoreAssetType(boolean b);
	void setUsesSitePlanTree(boolean b);
}

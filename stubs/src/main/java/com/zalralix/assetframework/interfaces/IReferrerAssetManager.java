package com.zalralix.assetframework.interfaces;

// Stand-in for the host platform's mark of an asset manager whose assets refer to others. Not
// the host's code.

public interface IReferrerAssetManager
{
}

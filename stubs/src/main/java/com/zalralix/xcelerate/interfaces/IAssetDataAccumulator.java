package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's collector of an asset's data during a save. Not the host's code.

public interface IAssetDataAccumulator
{
}

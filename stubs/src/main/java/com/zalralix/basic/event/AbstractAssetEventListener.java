package com.zalralix.basic.event;

// Stand-in for the host platform's base of asset event listeners. Not the host's code.

public abstract class AbstractAssetEventListener
{
}

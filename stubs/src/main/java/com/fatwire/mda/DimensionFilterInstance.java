package com.fatwire.mda;

// Stand-in for the host platform's dimension filter, which the plug-in only receives and casts.
// Not the host's code.

public class DimensionFilterInstance
{
}

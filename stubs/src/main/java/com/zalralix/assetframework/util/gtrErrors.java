package com.zalralix.assetframework.util;

// Stand-in for the host platform's asset framework error codes, which the plug-in's own codes
// extend. Not the host's code.

public class gtrErrors
{
}

package com.zalralix.xcelerate.asset;

// Stand-in for the host platform's asset search under construction. Not the host's code.

public class SearchObject
{
}

package com.zalralix.xcelerate.interfaces;

// Stand-in for the host platform's publishing session. The stand-in host publishes to no other
// server, so nothing makes one. Not the host's code.

public interface IPubSession
{
}

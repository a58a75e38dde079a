package com.zalralix.basic.util;

// Stand-in for the host platform's base 64 helper, on the JDK's encoder. Not the host's code.

public class Base64
{
	public static String encode(byte[] data) { return java.util.Base64.getEncoder().encodeToString(data); }
}

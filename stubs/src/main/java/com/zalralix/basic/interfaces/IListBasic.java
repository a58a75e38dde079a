package com.zalralix.basic.interfaces;

// Stand-in for the host platform's IListBasic: an IList whose cells may also be read as files.
// Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

public interface IListBasic extends IList
{
	FTVAL getFileContents(String column) throws NoSuchFieldException;
	String getFileString(String column) throws NoSuchFieldException;
}

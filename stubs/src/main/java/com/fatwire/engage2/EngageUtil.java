package com.fatwire.engage2;

// Stand-in for the host platform's EngageUtil: the names of segments. Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;

import java.util.ArrayList;
import java.util.List;

public class EngageUtil
{
	/** The names of the Segments assets whose ids the list (column assetid) holds; an id that does not load is left out. */
	public static List<String> ilist2segmentNames(ICS ics, IList segments)
	{
		List<String> names = new ArrayList<String>();
		try {
			IAssetManager am = AssetTypeManagerFactory.getATM(ics).locateAssetManager("Segments");
			for (int i = 1; segments != null && segments.moveTo(i); i++) {
				ComplexAsset a = am.load(segments.getValue("assetid"));
				if (a != null)
					names.add(a.get("name"));
			}
		} catch (Exception e) {
			ics.LogMsg("Cannot read segment names: " + e.getMessage());
		}
		return names;
	}
}

package com.zalralix.xcelerate.publish;

// Stand-in for the host platform's embedded links: text that may refer to other assets. The
// stand-in host publishes to no other server, so replicating the text leaves it as it is and
// its references are tracked nowhere. Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IReplicate;

public class EmbeddedLink
{
	private final String text;

	public EmbeddedLink(ICS ics, String text) { this.text = text; }

	public EmbeddedLink(ICS ics, String text, boolean check) { this.text = text; }

	public EmbeddedLink(ICS ics, FTVAL value) { this(ics, value, false, false); }

	public EmbeddedLink(ICS ics, FTVAL value, boolean check, boolean file) { text = value == null ? null : value.getString(); }

	public String Replicate(IReplicate replicate) { return text; }

	public void CheckReferencesInSharedAsset(IReplicate replicate) {}

	public void GetMirrorDeps(AssetList deps) {}

	public void TrackEmbeddedLink(String type, String id, IAssetDataAccumulator deps) {}
}

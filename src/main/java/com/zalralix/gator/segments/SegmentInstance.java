/*
 * Holds one segment asset together with its rating ruleset map, kept in a single RulesetMap field.
 * Every ruleset accessor reads or replaces that field, whatever schema name it is given. Copy,
 * share, serialize, deserialize, gather and scatter each run the inherited step first, then apply
 * the same step to the ruleset under the ruleset schema name.
 */
package com.zalralix.gator.segments;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.VisitorAssetInstance;
import com.zalralix.gator.interfaces.ISegmentInstance;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class represents an instance of an Segment complex asset, backed by the Segment asset manager.
 */
public class SegmentInstance extends VisitorAssetInstance implements ISegmentInstance
{
	private static final long serialVersionUID = 1218027973771482835L;
	/**
	 * Non-null from construction, so clearRatingRulesetMap can run before any map is set.
	 */
	protected RulesetMap mapData = new RulesetMap();
	
	//-------------------------------------------------------
	// constructors
	//-------------------------------------------------------
	public SegmentInstance(ICS cs, String typename)
	{
		this(cs, typename, null);
	}
	
	public SegmentInstance(ICS cs, String typename, Long id)
	{
		super(cs, typename, id);
		initializeRuleset(Schema.SegmentRuleset);
	}

	/**
	 * schemaName is ignored: a segment has one ruleset, so both accessor pairs share mapData.
	 */
	@Override
	protected RulesetMap getRulesetMap(String schemaName)
	{
		return mapData;
	}

	@Override
	protected void setRulesetMap(String schemaName, RulesetMap map)
	{
		mapData = map;
	}

	@Override
	public RulesetMap getRatingRulesetMap()
	{
		return mapData;
	}

	@Override
	public void setRatingRulesetMap(RulesetMap map)
	{
		mapData = map;
	}

	public void clearRatingRulesetMap() {
		mapData.clearKeys();
	}

	public void copyFixAssetData(ICS cs, ComplexAsset origAsset, IReplicate replicator) throws AssetException {
		super.copyFixAssetData(cs, origAsset, replicator);
		copyFixRuleset(cs, Schema.SegmentRuleset, (VisitorAssetInstance) origAsset, replicator);
	}

	public boolean shareFixAssetData(ICS cs, IReplicate replicator) throws AssetException {
		boolean rval = super.shareFixAssetData(cs, replicator);
		shareFixRuleset(cs, Schema.SegmentRuleset, replicator);
		return rval;
	}

	/**
	 * The ruleset is written after the base fields, and deSerializeMe reads it back in that same
	 * order. Changing one order without the other misaligns the stream.
	 */
	public void serializeMe(ObjectOutputStream ostream) throws IOException {
		super.serializeMe(ostream);
		serializeRuleset(Schema.SegmentRuleset, ostream);
	}

	public void deSerializeMe(ObjectInputStream istream) throws Exception {
		super.deSerializeMe(istream);
		deserializeRuleset(Schema.SegmentRuleset, istream);
	}
	

	@Override
	public void gather(ICS cs, String sPrefix, boolean fMarket, FTValList attrs) {
		super.gather(cs, sPrefix, fMarket, attrs);
		// The ruleset prefix is sPrefix plus a colon; for example, "seg" gives "seg:".
		String fullPrefix = sPrefix + ":";
		gatherRuleset(cs, Schema.SegmentRuleset, fullPrefix, fMarket, attrs);
	}

	@Override
	public void scatter(ICS cs, String sPrefix, boolean fMarket, FTValList attrs) {
		super.scatter(cs, sPrefix, fMarket, attrs);
		String fullPrefix = sPrefix + ":";
		scatterRuleset(cs, Schema.SegmentRuleset, fullPrefix, fMarket, attrs);
	}
	
	public void setRatingRuleset(ICS ics, String schemaName) {
		setRuleset(ics, Schema.SegmentRuleset, schemaName);
	}

	public void getRatingRuleset(ICS ics, String schemaName) {
		getRuleset(ics, Schema.SegmentRuleset, schemaName);
	}
}

/*
 * Keeps a visitor asset's rulesets, each stored under a caller-chosen prefix in three parts: a
 * text field, an id field named prefix plus _id, and a RulesetMap that subclasses hold through
 * getRulesetMap and setRulesetMap. Gather and scatter move all three parts between the asset and
 * ICS variables. Serialize and deserialize move them through object streams in a fixed order. The
 * copy and share paths walk a map's rows to remap or check the asset references it holds during
 * replication.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

abstract public class VisitorAssetInstance extends BulkTransactionalAssetInstance
{

	/**
	 * Suffixes added to the ruleset prefix: _id names the id field, and map names the ICS variable
	 * prefix that the map is gathered from and scattered to.
	 */
	protected static final String _ID = "_id";
	protected static final String _MAP = "map";

	/**
	 * Row type tags in a RulesetMap. Values of rows tagged ASSET or ASSETNAME are two parts joined
	 * by COLON, with the asset type before the first colon and the id after it.
	 */
	public static final String ASSETTYPE = "assettype";
	public static final String ASSET		= "asset";
	public static final String ASSETNAME = "assetname";
	public static final String COLON = ":";

	public VisitorAssetInstance(ICS ics, String typename) 
	{
		this(ics, typename, null);
	}

	public VisitorAssetInstance(ICS ics, String typename, Long id) 
	{
		super(ics, typename, id);
	}

	/**
	   *  Returns the rulesMap for this asset. This map will be stored via
	   * <CODE>setRulesetMap()</CODE>.
	   */
	abstract protected RulesetMap getRulesetMap(String prefix);

	/** 
	 * Sets the rulesmap for the asset;
	 * @param newmap newly constructed map to copy
	 */
	abstract protected void setRulesetMap(String prefix, RulesetMap newmap);
	
	/**
	 * Empties the text and id fields; the map for the prefix is left as it is.
	 */
	protected void initializeRuleset(String prefix)
	{
		set(prefix, "");
		set(prefix + _ID, "");
	}

	/**
	 * Takes the ruleset text from src but blanks the id, then rebuilds this asset's map from src's
	 * map so that its asset references point at their replicated counterparts.
	 */
	protected void copyFixRuleset(ICS ics, String prefix, VisitorAssetInstance src, IReplicate replicate) throws AssetException
	{
		set(prefix, src.get(prefix));
		set(prefix + _ID, "");
		
		RulesetMap md = getRulesetMap(prefix);
		copyFixMapData(ics, src.getRulesetMap(prefix), md, replicate);
	}
	
	protected void shareFixRuleset(ICS ics, String prefix, IReplicate replicate) throws AssetException
	{
		shareFixMapData(ics, getRulesetMap(prefix), replicate);
	}

	/**
	 * Clears target first, so if an exception is thrown it holds only the rows written before the
	 * failing one.
	 */
	protected static void copyFixMapData(ICS ics, RulesetMap src, RulesetMap target, IReplicate replicate) throws AssetException
	{
		target.clearKeys();
		try 
		{
			IList x = src.getAll();
			if (x.hasData()) 
			{
				// Rows are visited from 1 upward until moveToRow reports no further row; each row
				// needs key, type and value columns.
				for (int i = 0; x.moveToRow(3, i+1); i++) 
				{
					String key = x.getValue("key");
					String type = x.getValue("type");
					String value = x.getValue("value");
					if (type.equals(ASSETTYPE))
					{
						target.addKey(key, ASSETTYPE, ComplexAsset.mapAssetType(value, replicate));
					} else if (type.equals(ASSETNAME)) {
						// For "Article:123", pos is 7, atype is "Article" and aid is "123", and
						// the stored value becomes the mapped type, a colon and the mapped name. A
						// value with no colon is copied unchanged.
						int pos = value.indexOf(COLON);
						if (pos != -1)
						{
							String atype = value.substring(0, pos);
							String aid = value.substring(pos + 1);
							
							target.addKey(key, ASSETNAME, ComplexAsset.mapAssetType(atype, aid, replicate) + COLON + ComplexAsset.mapAssetName(atype, aid, replicate));
						} else {
							target.addKey(key, type, value);
						}
					} else if (type.equals(ASSET)) {
						int pos = value.indexOf(COLON);
						if (pos != -1)
						{
							String atype = value.substring(0, pos);
							String aid = value.substring(pos + 1);
							
							// Same split as above, but the part after the colon becomes the mapped
							// asset id rather than a name.
							target.addKey(key, ASSET, ComplexAsset.mapAssetType(atype, aid, replicate) + COLON + ComplexAsset.mapAssetID(atype, aid, replicate));
						} else {
							target.addKey(key, type, value);
						}
					} else {
						target.addKey(key, type, value);
					}
				}
			}
		} catch (NoSuchFieldException e) 
		{
			e.printStackTrace();
			// A missing column sets the ICS error number before the failure is rethrown as an
			// AssetException.
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}
	}
	
	/**
	 * Walks the map with the same row layout as copyFixMapData but changes nothing: each asset
	 * type, name or reference is only passed to the matching ComplexAsset check. ASSET or
	 * ASSETNAME values with no colon are skipped.
	 */
	protected static void shareFixMapData(ICS ics, RulesetMap src, IReplicate replicate) throws AssetException
	{
		try 
		{
			IList x = src.getAll();
			if (x.hasData()) 
			{
				for (int i = 0; x.moveToRow(3, i+1); i++) 
				{
					x.getValue("key");
					String type = x.getValue("type");
					String value = x.getValue("value");
					if (type.equals(ASSETTYPE))
					{
						ComplexAsset.checkAssetType(ics, value, replicate);
					} else if (type.equals(ASSETNAME)) {
						int pos = value.indexOf(COLON);
						if (pos != -1)
						{
							String atype = value.substring(0, pos);
							String aid = value.substring(pos + 1);
							ComplexAsset.checkAssetName(ics, atype, aid, replicate);
						} 
					} else if (type.equals(ASSET)) {
						int pos = value.indexOf(COLON);
						if (pos != -1)
						{
							String atype = value.substring(0, pos);
							String aid = value.substring(pos + 1);
							ComplexAsset.checkAssetRef(ics, atype, aid, replicate);
						}
					}
				}
			}
		} catch (NoSuchFieldException e) 
		{
			e.printStackTrace();
			ics.SetErrno(-13050);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Writes the map, then the id, then the text; deserializeRuleset reads them back in this
	 * order.
	 */
	protected void serializeRuleset(String prefix, ObjectOutputStream x) throws IOException
	{
		x.writeObject(getRulesetMap(prefix));
		x.writeObject(get(prefix + _ID));
		x.writeObject(get(prefix));
	}

	protected void deserializeRuleset(String prefix, ObjectInputStream x) throws Exception
	{
		// If the first object is not a RulesetMap, it is taken as the id and an empty map is
		// installed, so a stream holding only the id and the text still reads.
		Object y = x.readObject();
		if (y instanceof RulesetMap) 
		{
			setRulesetMap(prefix, (RulesetMap)y);
			y = x.readObject();
		} else {
			setRulesetMap(prefix, new RulesetMap());
		}
		set(prefix + _ID, (String)y);
		set(prefix, (String)x.readObject());
	}

	/**
	 * Runs only when the prefix is enabled for the attribute list. With fullPrefix "F:" and prefix
	 * "rs", it reads the id from variable F:rs_id, the text from the CGI value F:rs (empty when
	 * absent) and the map from variables under F:rsmap.
	 */
	protected void gatherRuleset(ICS ics, String prefix, String fullPrefix, boolean excludeFlag, FTValList attrs)
	{
		if (isAttrEnabled(attrs, excludeFlag, prefix))
		{
			set(prefix + _ID, normalize(ics.GetVar(fullPrefix + prefix + _ID)));
			FTVAL val = ics.GetCgi(fullPrefix + prefix);
			String ratingRuleset = "";
			if (val != null) 
			{
				ratingRuleset = val.toString();
			}
			set(prefix, ratingRuleset);
			
			getRulesetMap(prefix).gather(ics, fullPrefix + prefix + _MAP);
		}
	}
	protected void scatterRuleset(ICS ics, String prefix, String fullPrefix, boolean excludeFlag, FTValList attrs)
	{
		if (isAttrEnabled(attrs, excludeFlag, prefix))
		{
			// Writes the same three parts back under the names gatherRuleset reads.
			ics.SetVar(fullPrefix + prefix + _ID, get(prefix + _ID));
			ics.SetVar(fullPrefix + prefix, get(prefix));
			
			getRulesetMap(prefix).scatter(ics, fullPrefix + prefix + _MAP);
		}
	}
	
	/**
	 * Sets only the text, from the CGI value or empty when it is absent; the id and map stay
	 * unchanged.
	 */
	protected void setRuleset(ICS ics, String prefix, String varName)
	{
		FTVAL val = ics.GetCgi(varName);
		String ratingRuleset = "";
		if (val != null) 
		{
			ratingRuleset = val.toString();
		}
		set(prefix, ratingRuleset);
		
	}

	protected void getRuleset(ICS ics, String prefix, String varName)
	{
		// Only the text is written out; the id and map are not.
		ics.SetVar(varName, get(prefix));
	}

}

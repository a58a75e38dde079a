package com.zalralix.assetframework.common;

// Stand-in for the host platform's instance of a transactional asset type: an asset that knows
// its manager once loaded or saved. Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;

import java.util.ArrayList;
import java.util.List;

public class BulkTransactionalAssetInstance extends ComplexAsset
{
	protected BulkTransactionalAssetManager assetManager;

	public BulkTransactionalAssetInstance(ICS ics, String assetType)
	{
		this(ics, assetType, null);
	}

	public BulkTransactionalAssetInstance(ICS ics, String assetType, Long id)
	{
		super(ics, assetType, id);
	}

	/** The host's own fields hold single values: none takes members, a new order or a new reference. */
	public void changeRef(ICS ics, String field, IList list) throws NoSuchFieldException { throw new NoSuchFieldException(field); }

	public void addMembers(ICS ics, String field, IList list) throws NoSuchFieldException { throw new NoSuchFieldException(field); }

	public void removeMembers(ICS ics, String field, IList list) throws NoSuchFieldException { throw new NoSuchFieldException(field); }

	public void reorder(ICS ics, String field, IList list) throws NoSuchFieldException { throw new NoSuchFieldException(field); }

	/** No field of the host's own takes children: no asset types. */
	public IList legalChildTypes(ICS ics, String field, String pubid) throws AssetException { return new SingleStringList(0, "assettype"); }

	public boolean canTakeAction(ICS ics, String action, String field, String memberID, String oldMemberID) { return false; }

	/** Lets go of what the instance holds before it is dropped: the host's fields hold nothing. */
	public void deInitialize()
	{
	}

	/** The assets (type:id) this one depends on through the host's own fields: none. */
	public List<String> getDeps() { return new ArrayList<String>(); }
}

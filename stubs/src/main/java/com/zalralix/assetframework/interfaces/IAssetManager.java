package com.zalralix.assetframework.interfaces;

// Stand-in for the host platform's asset manager interface: what the asset framework and the
// page runner call on the manager of an asset type. Not the host's code.

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.MirrorQueue;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import java.util.Hashtable;
import java.util.Vector;

public interface IAssetManager
{
	void setupReferences(ICS ics, IAssetTypeManager atm, String assetType) throws AssetException;

	void install(Vector coldefs, String uploadDir, String acl, boolean doTrack) throws AssetException;

	void deinstall() throws AssetException;

	String getAssetTypeName();

	String locate(String name) throws AssetException;

	IList getAllAssetListSorted(Object sort) throws AssetException;

	ComplexAsset create(Long id);

	ComplexAsset newAsset();

	ComplexAsset load(String id) throws AssetException;

	void save(ComplexAsset ca, boolean atPublishTime) throws AssetException;

	void delete(String id) throws AssetException;

	IList getAllAssetList(Object sort) throws AssetException;

	void deleteHeterogeneousAssetsOneTypeNoLock(Hashtable idToTypes) throws AssetException;

	void getAssetDependencies(com.zalralix.xcelerate.asset.AssetList deps, ComplexAsset ca) throws AssetException;

	void publishFlush(IPubSession session, MirrorQueue queue) throws AssetException;

	void copyFixDataForAssettype(IReplicate replicate, Hashtable fixedAssetTypes, StringBuffer log) throws AssetException;
}

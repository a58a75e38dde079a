package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.common.ConfidenceTypedAssetList;
import com.zalralix.gator.interfaces.IRelatableAssetManager;
import com.zalralix.visitor.objects.EngineObject;

import java.util.Enumeration;

/**
 * Builds typed query lists for relation relID. Only asset types whose manager is an
 * IRelatableAssetManager contribute; all others are dropped.
 */
public class AssetLocalGenerator extends EngineObject {
	
	private IAssetTypeManager atm;
	private String relID;
	
	public AssetLocalGenerator(String relID, ICS ics) {
		super("AssetLocalGenerator:"+relID);
		this.relID = relID;
		try {
			atm = AssetTypeManagerFactory.getATM(ics);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns all dependendencies.
	 */
	public ITypedQueryList getDependencies (ITypedQueryList inputTypedList, ITypedQueryList inputDependencies) {
		// Returns null rather than an empty list when there are no input dependencies.
		if (inputDependencies==null) return null;
		try {
			// the sep. Query Lists for re and chainmode
			IQueryListHash qlh = inputTypedList.getQueryListHash(); 
			IQueryListHash newqlh= TypedQueryListFactory.makeQueryListHash();

			// Loop through query lists (var. assettypes), find relatable asset manager
			Enumeration e = qlh.getTypes();
			while (e.hasMoreElements()) {
				String assetTypeName = (String)e.nextElement();
				IAssetManager am = atm.locateAssetManager(assetTypeName);

				if(am !=null && am instanceof IRelatableAssetManager) { // if row is a relatable asset type
					IQueryList thisql = qlh.getList(assetTypeName);
					IQueryList	respql = newqlh.getList(assetTypeName);
					// The first list seen for a type is added as is; a later list for the same
					// type is merged into it.
					if(respql==null) {
						newqlh.add(assetTypeName, thisql);
					} else {
						newqlh.add(assetTypeName, respql.merge(thisql));
					}
				}
			} // of for all types
			// The result is typed by "assettype" and merged with inputDependencies, so those
			// always remain in the result. On AssetException the trace is printed and null is
			// returned.
			return TypedQueryListFactory.makeTyped("assettype", newqlh).merge(inputDependencies);
		} catch(AssetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns only a list of dependencies based on actual Recommendations
	 * Returns all used assets for all asset types.
	 */
	public ITypedQueryList getRecommendations(ITypedQueryList inputTypedList) {
		try {
			// the sep. Query Lists for re and chainmode
			IQueryListHash qlh = inputTypedList.getQueryListHash(); 
			IQueryListHash newqlh= TypedQueryListFactory.makeQueryListHash();

			// Loop through query lists (var. assettypes), find corresponding asset manager
			Enumeration e = qlh.getTypes();
			while (e.hasMoreElements()) {
				String assetTypeName = (String)e.nextElement();
				IAssetManager am = atm.locateAssetManager(assetTypeName);

				if(am !=null && am instanceof IRelatableAssetManager) { // if row is a relatable asset type
					IRelatableAssetManager ram = (IRelatableAssetManager)am; // cast assetmanager
					// Each type's list goes to that type's own manager for relID. The answer may
					// hold several asset types, and each one is folded into newqlh.
					ITypedQueryList resptql = ram.locateRecommendations(qlh.getList(assetTypeName), relID);	// recom A types
					// building new QLH
					IQueryListHash respqlh = resptql.getQueryListHash();
					Enumeration e2 = respqlh.getTypes();
					while (e2.hasMoreElements()) {
						String respTypeName = (String)e2.nextElement();
						IQueryList thisql2 = respqlh.getList(respTypeName);
						IQueryList respql = newqlh.getList(respTypeName);
						if(respql==null) {
							newqlh.add(respTypeName, thisql2);
						} else { 
							// When two source types recommend the same type, their lists are
							// combined with mergeMax on the "confidence" column.
							newqlh.add(respTypeName, respql.mergeMax(thisql2, "confidence"));
						}

					} 		
				}
			}
			return TypedQueryListFactory.makeTyped("assettype", newqlh);
		} catch(AssetException e) {
				e.printStackTrace();
		} catch(NoSuchFieldException e) {
			e.printStackTrace();
		}
			
		// On failure this returns an empty global list built from a ConfidenceTypedAssetList of
		// size 0, not null as getDependencies does.
		return TypedQueryListFactory.makeGlobal("assettype", QueryListFactory.makeList(new ConfidenceTypedAssetList(0)));
	}
	
	
	
}

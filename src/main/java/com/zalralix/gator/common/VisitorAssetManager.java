/*
 * Collects the assets that a ruleset's XML depends on, and supplies an empty attribute definition
 * list for any attribute type.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.asset.AssetList;

import java.util.ArrayList;
import java.util.List;

public class VisitorAssetManager extends BulkTransactionalAssetManager {
	/**
	 * Parses the ruleXML text and collects its dependencies. If there are any
	 * errors, an AssetException is thrown.
	 *
	 * The <CODE>assetDeps</CODE> is an asset list with links to the objects
	 * with <CODE>'E'</CODE> dependency.
	 */
	protected void 	addRulesetDependencies(String ruleXML,
										  RulesetMap ruleMap,
										  AssetList assetDeps)
		throws AssetException {
		// Null or empty XML adds nothing to assetDeps.
		if (ruleXML == null || ruleXML.length() == 0) return;
		
		IRuleSetDef rsd = null;
		IList deps = null;
		int i;
		// Any failure while creating the definition, parsing the XML or listing its dependencies
		// becomes an AssetException.
		try {
			rsd = RuleSetDefFactory.make();
			rsd.fromXML(ruleXML, csHandle);
			deps = rsd.getAllDependencies();
			i=0;
		}catch (Exception e) {
			throw new AssetException(e.getMessage());
		}
		try {
			while(deps.moveToRow(3,i+1)) {
				// The type and id pass through the ruleset map's substitution before the legality
				// check. Only legal assets are added, each with dependency type E.
				String assetType = ruleMap.substitute(deps.getValue("assettype"));
				String assetID = ruleMap.substitute(deps.getValue("assetid"));
				if (ComplexAsset.isLegalAsset(csHandle, assetType, assetID)) {
					ComplexAsset.addToDepList(csHandle, assetDeps, assetType, assetID,"E");
				}
				i++;
			}
		}catch (NoSuchFieldException e) {
			csHandle.SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
	} // addRulesetDependencies


	/**
	 * Returns a new empty list whatever attrType is.
	 */
	protected List<AttributeDef> getAttributesDefinitions(String attrType) throws AssetException
	{
		return new ArrayList<AttributeDef>();
	}
	
}

package com.zalralix.gator.flexfilters;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.util.Enumeration;

/**
 * FlexFilter base class
 */

public abstract class AbstractFlexFilter implements IFilter {
	
	/**
	 * The argument list is ignored here; no state is taken from it.
	 */
	public AbstractFlexFilter(COM.FutureTense.Interfaces.FTValList ftvallist) {
	}
	
	// Acutal filter-specific code needs to implement these abstract methods

	public String getFilterEditURL(IFilterEnvironment env, String loginname, String filterIdentifier, FTValList filterArguments) throws AssetException
	{
		// By default there is no edit page, so callers receive null unless this is overridden.
		return null;
	}
	
	public abstract void filterAsset(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IFilterableAssetInstance instance) throws AssetException;
	
	// Here we just go through the filterArguments finding all the attributes with keys
	// described by the filter's list of legal arguments

	public void describeDerivedAttributes(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, String defTypeName, String parentDefTypeName, IFilterDescription descriptionObject) throws AssetException
	{
		// Only the argument names the filter declares legal are examined. Extra keys in
		// filterArguments are never described.
		FTValList legalArguments = getLegalArguments(env, filterIdentifier);
		
		for(Enumeration argumentNames = legalArguments.keys(); argumentNames.hasMoreElements();) {
			String argumentName = (String) argumentNames.nextElement();
			
			String currentAttrId = getAttrID(env, filterArguments, argumentName);
			
			// Skips arguments left unset, for which getAttrID gives null, and also skips empty
			// identifiers.
			if (currentAttrId != null && currentAttrId.length() > 0) {
				descriptionObject.addAttribute(filterIdentifier, currentAttrId,
						false, true);
			}
		}
	}

	public void getDependencies(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, String assetTypeName, String parentTypeName, IFilterDependencies filterdeps) throws AssetException
	{
		FTValList legalArguments = getLegalArguments(env, filterIdentifier);
		
		for(Enumeration argumentNames = legalArguments.keys(); argumentNames.hasMoreElements();) {
			String argumentName = (String) argumentNames.nextElement();
			
			String currentAttrId = getAttrID(env, filterArguments, argumentName);
			
			if (currentAttrId != null && currentAttrId.length() > 0) {
				// Each referenced attribute is recorded as an existence dependency under the
				// environment's attribute type.
				filterdeps.addExistsToDeps(env.getAttributeType(), currentAttrId);
			}
		}
	}

	public abstract FTValList getLegalArguments(IFilterEnvironment env, String filterIdentifier) throws AssetException;
	
	public String[] getArgumentLegalValues(IFilterEnvironment env, String filterIdentifier, String argumentName) throws AssetException
	{
		// Null means the argument has no fixed set of values. FlexFilterInstance passes this on as
		// a null list.
		return null;
	}
	
	public FTValList replicateArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject) throws AssetException
	{
		String srcAssetType = env.getAttributeType();

		FTValList result = new FTValList();
		// Unlike the methods above, this walks every supplied key, legal or not. A null value is
		// carried over as null without consulting replicateObject.
		for(Enumeration en = filterArguments.keys(); en.hasMoreElements(); ) {
			String basicAssetFieldName = (String) en.nextElement();
			String flexAssetAttrName = filterArguments.getValString(basicAssetFieldName);

			if (flexAssetAttrName != null) {
				// Filter arguments are always flex asset attribute names
				String newFlexAssetAttrName = replicateObject.getNewAssetNameForNewAssetType(flexAssetAttrName, srcAssetType);

				// Each value is replaced by the name the attribute has under the target asset
				// type.
				flexAssetAttrName = newFlexAssetAttrName;
			}

			result.setValString(basicAssetFieldName, flexAssetAttrName);
		}

		return result;
	}

	public void checkArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject) throws AssetException
	{
		String srcAssetType = env.getAttributeType();

		// This uses the same key walk as replicateArguments, so both see the same set of attribute
		// names.
		for(Enumeration en = filterArguments.keys(); en.hasMoreElements(); ) {
			String basicAssetFieldName = (String) en.nextElement();
			String flexAssetAttrName = filterArguments.getValString(basicAssetFieldName);

			if (flexAssetAttrName != null) {
				// Filter arguments are always flex asset attribute names
				replicateObject.checkNewAssetNameInSharedAsset(env.getICS(), flexAssetAttrName, srcAssetType);
			}
		}
	}

	/**
	 *  Returns the attribute identifier of the named argument.
	 *  @param env the caller's environment
	 *  @param filterArguments the attribute arguments
	 *  @param argumentName the name of the argument for which an ID should be returned
	 *  @return the attribute identifier of the named argument
	 */
    public String getAttrID(IFilterEnvironment env, FTValList filterArguments, String argumentName) throws AssetException
    {
        // Returns null when the argument is absent. Otherwise the value is an attribute name,
        // which env turns into its identifier.
        String value = filterArguments.getValString(argumentName);
        return (value == null) ? null : env.getAttributeIdentifier(value);
    }
}

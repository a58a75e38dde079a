package com.zalralix.gator.fielddatums;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.fatwire.assetapi.def.AttributeDef;
import com.fatwire.assetapi.def.AttributeDefProperties;
import com.fatwire.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.TransactionalAssetInstance;
import com.zalralix.assetframework.common.TransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.BaseExtension;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.interfaces.IFieldDatumManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint;
import com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IValueIterator;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FieldDatumManager extends TransactionalAssetManager implements IFieldDatumManager
{
	/**
	 * Both fields are set in setupReferences. The extension field is replaced again during
	 * install.
	 */
	protected IVisitorDataConnection ivdm;
	protected BaseExtension extension;

	public void FieldDatumManager()
	{
		ivdm = null;
		extension = null;
	}

	public void setupReferences(ICS cs, IAssetTypeManager iatm, String assetTypeBeanName) throws AssetException
	{
		super.setupReferences(cs, iatm, assetTypeBeanName);
		extension = new BaseExtension(cs, assetTypeBeanName);
		ivdm = VisitorDataFactory.getConnection(cs);
	}

	public ComplexAsset create()
	{ return create(null); }

	public ComplexAsset create(Long id)
	{
		FieldDatumInstance sti = new FieldDatumInstance(csHandle, assetPrimaryTableName, id);
		return (sti);
	}

	public IQueryList getAllFieldDatums() throws AssetException
	{
		return (getAssetQueryList(null));
	}

	/**
	 * Each datum is loaded through readLocalData, which reads the extension row. The visitor data
	 * definitions must therefore be removed before the extension is deinstalled.
	 */
	public void deinstall() throws AssetException
	{
		// Get the list of all field datums
		IList allDatums = getAllFieldDatums().getResults();

		// Blast away the field datum records
		int i = 0;
		try
		{
			// Rows are addressed from 1.
			while (allDatums.moveToRow(3, i + 1))
			{
				try
				{
					String currentID = allDatums.getValue("assetid");
					FieldDatumInstance currentInst = (FieldDatumInstance) load(currentID, 1);
					// A datum whose load or removal fails is skipped, so the rest still get
					// removed.
					DeleteDatum(currentInst);  // Delete VD entry first
				} catch (AssetException e)
				{
					// If this fails, keep going...
				}
				i++;
			}
		} catch (NoSuchFieldException e)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Wrong fields in lists");
		}

		// All done deleting extension,  Gator superclass is up next
		extension.deinstall();
		super.deinstall();
	}

	public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
	{
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint
				(
						csHandle,
						3
				));
		schema.addElement(new ColumnDefinition
				(
						csHandle,
						"name",
						12,
						new Integer(64),
						null,
						cc_Unique_NotNull
				));

		// Install the rest of the Gator columns
		super.install(schema, uploadDir, aclList, bTrack);

		// Install the extension table too
		extension = new BaseExtension(csHandle, assetPrimaryTableName);
		extension.install(aclList);
	}

	/**
	 * When inputFields is given, the caller's list is filled in place and returned. The field
	 * specs here describe the same fields as getAttributesDefinitions.
	 */
	public FTValList inspect(String subType, FTValList inputFields, String pubid) throws AssetException
	{
		FTValList rval;
		if (inputFields == null)
			rval = new FTValList();
		else
			rval = inputFields;

		// Build our inspect requirements first
		rval.setValString("attrname", "readonly required int unconstrained");
		rval.setValString("type", "editable required string enum[\"boolean\",\"string\",\"short\",\"int\",\"long\",\"double\",\"date\",\"time\",\"timestamp\",\"blob\",\"money\"]");
		rval.setValString("length", "editable optional int range 1 255");
		rval.setValString("nullallowed", "editable required string enum[\"T\"=\"true\" default,\"F\"=\"false\"]");
		rval.setValString("defaultval", "editable optional string length 255");
		rval.setValString("constrainttype", "editable optional string enum[\"\"=\"none\" default,\"range\",\"enum\"]");
		rval.setValString("lowerrange", "editable optional string length 255");
		rval.setValString("upperrange", "editable optional string length 255");
		rval.setValString("assettypename", "editable optional string length 32");
		rval.setValString("attributename", "editable optional string length 32");
		rval.setValString("searchable", "editable required string enum[\"F\"=\"false\" default,\"T\"=\"true\"]");
		rval.setValString("constraintrequired", "editable required string enum[\"F\"=\"false\" default,\"T\"=\"true\"]");
		rval.setValString("Values", "editable optional list 0 [value=required string unlimited]");
		rval = super.inspect(subType, rval, pubid);
		return rval;
	}

	protected void createLocalData(TransactionalAssetInstance newInstance, IAssetDataAccumulator ada)
		throws
			AssetException
	{
		FieldDatumInstance newInst = (FieldDatumInstance)newInstance;

		// Get our few values we need ahead of time
		String assetID = newInst.getAssetID();

		// A voided instance gets no visitor data definition, but its extension row is still
		// written with whatever attrname it carries.
		if (!newInst.isVoided())	// If voided, don't normlly create...
		{
			// Do our new creation of the thing in VD
			CreateDatum(newInst);
		}

		// Now save our extension tables
		extension.saveRow(assetID, (String)newInst.get("attrname"));
	}

	protected void writeLocalData
	(
		TransactionalAssetInstance newInstance,
		TransactionalAssetInstance oldInstance,
		boolean afterPublishWrite,
		IAssetDataAccumulator ada
	)
		throws
			AssetException
	{
		FieldDatumInstance oldInst = (FieldDatumInstance)oldInstance;
		FieldDatumInstance newInst = (FieldDatumInstance)newInstance;

		// Get our few values we need ahead of time
		String assetID = newInst.getAssetID();

		// Do our updating of the the thing in VD
		UpdateDatum(newInst, oldInst);

		// Save our extension tables
		extension.saveRow(assetID,
			(String)newInst.get("attrname"));
	}

	/**
	 * The extension row is cleared even when the visitor data deletion fails, and the failure is
	 * rethrown only afterwards.
	 */
	protected void removeLocalData(TransactionalAssetInstance instance) throws
		AssetException
	{
		FieldDatumInstance newInst = (FieldDatumInstance)instance;

		// Get our few values we need
		String assetID = newInst.getAssetID();

		// Remove our local VD data
		AssetException ae = null;
		int errno = 0;
		try
		{
			DeleteDatum(newInst);
		}
		catch (AssetException e)
		{
			// The errno is captured right after the failure and restored before rethrowing. The
			// caller then sees the value set by the deletion, whatever clearRow does to it.
			errno = csHandle.GetErrno();
			ae = e;
		}

		// Clear out our extension row
		extension.clearRow(assetID);

		// If we have any kind of error from the VD deletion, throw now
		if (ae != null)
		{
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	// This method gets called every time we want to process a field datum instance.
	// Checks for integrity of everything are done here
	protected void processInstance
	(
		TransactionalAssetInstance instance,
		boolean afterPublishWrite
	)
		throws
			AssetException
	{
		Properties.confirmMarketingStudio(csHandle);

		FieldDatumInstance newInst = (FieldDatumInstance)instance;

		// Check if we ONLY have to do some logic checks on this
		CheckDatum(newInst);
		super.processInstance(instance, afterPublishWrite);
	}

	// This is sort of a trigger to our VD catagory/table rows...
	protected void readLocalData(TransactionalAssetInstance ai, boolean isLocal, int deptype, int lazy)
		throws
			AssetException
	{
		String assetID = ai.getAssetID();

		// Grab our extension row first, so we can get the rule ID
		IList extensionInfo = extension.getRow(assetID);
		if (extensionInfo.hasData())
		{
			try
			{
				ai.set("attrname", extensionInfo.getValue("ruleid"));
			} catch (NoSuchFieldException e)
			{
				e.printStackTrace();
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		} else
			ai.set("attrname", "");

		// Okay now we've got our VD definition..
		GetDatum((FieldDatumInstance)ai);

	}

	private final static String ATTRPREFIX = "fld_";
	/**
	 * Strips the prefix without checking it, so callers must first confirm accessID starts with
	 * ATTRPREFIX and is longer than it, as getNameFromAccessID does.
	 */
	private static String doTrim(String accessID)
	{
		return (accessID.substring(ATTRPREFIX.length()));
	}

	/**
	 * Maps a key such as "fld_123" back to the name of field datum 123, unless that datum is
	 * voided. Anything else comes back unchanged: "fld_" (too short), "abc_123" (wrong prefix),
	 * "fld_12a" (not all digits), or an id with no row.
	 */
	public String getNameFromAccessID(String accessID) throws AssetException
	{
		if (accessID.length() <= ATTRPREFIX.length())
			return accessID;

		if (accessID.substring(0,ATTRPREFIX.length()).compareTo(ATTRPREFIX) != 0)
			return accessID;

		String subAccessID = doTrim(accessID);

		// Ensure that the rest is all numeric
		int i = 0;
		boolean ok = true;
		while (i < subAccessID.length())
		{
			char k = subAccessID.charAt(i++);
			if (k < '0' || k > '9')
			{
				ok = false;
				break;
			}
		}

		// We have to ensure that we cant get another '_' in the mix bleh
		IList rval = null;
		// An empty digit string cannot occur here, because the length check above guarantees at
		// least one character after the prefix.
		if (ok)
		{
			rval = QuerySQL(
					"SELECT name AS name FROM " + assetPrimaryTableName +
							" WHERE " + "id" + "=" +
							subAccessID +
							" AND " + "status" +
							" <> " +
							Properties.quoteSQLString(csHandle, "VO"));
		}

		// If we get data, we're gtg, otherwise just pass it off...
		if (rval != null && rval.hasData())
		{
			try
			{
				return rval.getValue("name");
			} catch (NoSuchFieldException e)
			{
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
		}

		// We failed one way or another, bye bye hopes and dreams
		return accessID;
	}

	/**
	 * Returns false when any field stored in visitor data is part of the criteria, since those
	 * values are not in the primary table and cannot be searched here.
	 */
	public boolean buildSearch
	(
		String optionalSubtype,
		SearchObject so,
		String assetPrimaryAlias,
		String prefix,
		FTValList attributes,
		boolean excludeFlag
	)
		throws
			AssetException
	{
		// Call in to the super, and do the searching
		if (super.buildSearch
			(
				optionalSubtype,
				so,
				assetPrimaryAlias,
				prefix,
				attributes,
				excludeFlag
			) == false)
		{
			return false;
		}

		// We just see if the search attributes are enabled or not,
		// and if they are, we return false because we cant search on
		// our VD datum
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "attrname")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "type")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "length")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "nullallowed")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "defaultval")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "constrainttype")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "lowerrange")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "upperrange")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "assettypename")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "attributename")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "searchable")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "constraintrequired")) return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Values")) return false;

		return true;
	}

	private String mapToString(String s)
	{
		if (s == null)
			return "";
		else
			return (s);
	}

	/**
	 * Fills the instance's typed fields from its visitor data definition. Required is the inverse
	 * of nullallowed, and isKey maps to searchable.
	 */
	private void GetDatum(FieldDatumInstance prodInst) throws AssetException
	{
		String datumName = (String)prodInst.get("attrname");
		if (datumName == null || datumName.length() == 0)
			return;		// No datum yet

		/* Get our visitor data definition for this */
		IHistoryAttributeFieldDef sAttrDef = ivdm.getHistoryAttributeFieldDef(ATTRPREFIX + datumName);
		if (sAttrDef == null)
			throw new AssetException("Bad definition returned");

		prodInst.setSearchable(sAttrDef.isKey());
		prodInst.setMustConstrain(sAttrDef.isRequiredConstraint());
		prodInst.setType(sAttrDef.getType());
		prodInst.setLength(sAttrDef.getLength());
		prodInst.setNullAllowed(!sAttrDef.isRequired());
		IAttributeValue av = sAttrDef.getDefaultValue();
		prodInst.setDefaultValue
		(
			(av != null ? mapToString(av.toString()) : "")
		);

		IAttributeValueConstraint c = sAttrDef.getValueConstraint();
		// With no constraint, every constraint-related field is reset, so values from an earlier
		// constraint cannot linger.
		if (c == null)
		{
			// Unconstrained
			prodInst.setConstraintType(-1);
			prodInst.setLowerRangeValue("");
			prodInst.setUpperRangeValue("");
			prodInst.clearConstraintValues();
			prodInst.setAssetType("");
			prodInst.setAttributeName("");
		} else
		{
			prodInst.setConstraintType(c.getType());
			prodInst.setAssetType(mapToString(c.getAssetType()));
			prodInst.setAttributeName(mapToString(c.getAssetAttribute()));

			// Both range bounds and the enum list are cleared before the branch for the actual
			// type fills in only its own fields.
			prodInst.clearConstraintValues();
			prodInst.setLowerRangeValue("");
			prodInst.setUpperRangeValue("");
			int ctype = c.getType();

			if (ctype == 0)	// Range
			{
				IAttributeValueRangeConstraint rc = (IAttributeValueRangeConstraint)c;
				IAttributeValue r = rc.getStart();
				String rString;
				// A missing bound is shown as "", which BuildConstraint reads back as unset.
				if (r != null)
					rString = r.toString();
				else
					rString = "";
				prodInst.setLowerRangeValue(rString);
				r = rc.getEnd();
				if (r != null)
					rString = r.toString();
				else
					rString = "";
				prodInst.setUpperRangeValue(rString);
			} else if (ctype == 1)	// Enumerated
			{
				IAttributeValueEnumConstraint ec = (IAttributeValueEnumConstraint)c;
				IValueIterator vals = ec.getLegalValues();
				try
				{
					for (int i = 0; vals.moveToRow(3, i + 1); i++)
						prodInst.addConstraintValue(vals.getValue("value").toString());
				} catch (NoSuchFieldException e)
				{
					csHandle.SetErrno(-13050);
					throw new AssetException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Used only for validation. The constraint and default built here are discarded, and
	 * CreateDatum builds them again.
	 */
	private void CheckDatum(FieldDatumInstance prodInst) throws AssetException
	{
		// Play around with some constraint builders and default value hooks to see
		// if things work out...
		BuildDefValue(prodInst, BuildConstraint(prodInst));
	}

	/**
	 * Builds the constraint from the instance for validation and creation. Range bounds left empty
	 * stay unset. Asset type and attribute name are applied for every constraint type before
	 * isValid is checked.
	 */
	private IAttributeValueConstraint BuildConstraint
	(
		FieldDatumInstance prodInst
	)
		throws
			AssetException
	{
		int ctype = prodInst.getConstraintType();

		/* Build up a constraint */
		IAttributeValueConstraint avc = ivdm.createAttributeValueConstraint(ctype);
		if (ctype == 0)	// Range
		{
			IAttributeValueRangeConstraint rc = (IAttributeValueRangeConstraint)avc;
			String startString = prodInst.getLowerRangeValue();
			String endString = prodInst.getUpperRangeValue();

			if (startString != null && startString.length() != 0)
				rc.setStart(ivdm.createAttributeValue(prodInst.getType(), startString));
			if (endString != null && endString.length() != 0)
				rc.setEnd(ivdm.createAttributeValue(prodInst.getType(), endString));
		} else if (ctype == 1)	// Enumerated
		{
			IAttributeValueEnumConstraint ec = (IAttributeValueEnumConstraint)avc;
			IValueIterator vi = ivdm.createValueIterator();
			IList x = prodInst.getConstraintValues();
			try
			{
				// Enum values are converted with the datum's own type, so each value must parse as
				// that type.
				for (int i = 0; x.moveToRow(3, i + 1); i++)
				{
					String y = x.getValue("value");
					vi.set(ivdm.createAttributeValue(prodInst.getType(), y));
				}
			} catch (NoSuchFieldException e)
			{
				csHandle.SetErrno(-13050);
				throw new AssetException(e.getMessage());
			}
			ec.setLegalValues(vi);
		}

		// Validate the constraint...
		avc.setAssetType(prodInst.getAssetType());
		avc.setAssetAttribute(prodInst.getAttributeName());

		if (!avc.isValid())
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Illegal constraint");
		}

		return avc;
	}

	/**
	 * Returns null when there is no default value; an empty string counts as none. Otherwise the
	 * value must parse as the datum's type and also satisfy avc, or the method throws.
	 */
	private IAttributeValue BuildDefValue
	(
		FieldDatumInstance prodInst,
		IAttributeValueConstraint avc
	)
		throws
			AssetException
	{
		// Try to prevent wrong default values from being set such as a
		// string where there is supposed to be an int
		String defaultValue = prodInst.getDefaultValue();
		if (defaultValue != null && defaultValue.length() == 0)
			defaultValue = null;

		if (defaultValue == null)
			return null;

		// Try to create a value based on what we've got,
		IAttributeValue x = ivdm.createAttributeValue
		(
			prodInst.getType(),
			defaultValue
		);

		if (x == null)
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Illegal default value");
		}

		// Check to see if we aren't violating our constraint.  If the default
		// value isn't part of the constraint, We need to fail here!
		if (!avc.isValidValue(x))
		{
			csHandle.SetErrno(-13050);
			throw new AssetException("Default value doesn't jive with constraint");
		}

		return (x);
	}

	/**
	 * Type -1 means no definition is wanted. In that case nothing is created and attrname is left
	 * unchanged.
	 */
	private void CreateDatum(FieldDatumInstance prodInst) throws AssetException
	{
		if (prodInst.getType() == -1)	// No type
			return;

		// Grab assetid
		String assetID = prodInst.getAssetID();
		String description = prodInst.get("description");
		// An empty description is passed on as null, just as compareFields treats null and "" as
		// equal.
		if (description != null && description.length() == 0)
			description = null;

		// Build up the constraint
		IAttributeValueConstraint avc = BuildConstraint(prodInst);

		// Build up the default value
		IAttributeValue defv = BuildDefValue(prodInst, avc);

		// Okay, now attempt to create the attribute key now...
		IHistoryAttributeFieldDef AttrDef =
				ivdm.createHistoryAttributeFieldDef
				(
						ATTRPREFIX + assetID,
						description,
						null,
						prodInst.getType(),
						prodInst.getLength(),
						!prodInst.getNullAllowed(),
						defv,
						avc,
						prodInst.getSearchable(),
						prodInst.getMustConstrain()
				);

		if (AttrDef == null)
			throw new AssetException("Failed to create visitor data item");

		// attrname records which definition this asset owns, and it is what later reads and
		// deletes use.
		prodInst.set("attrname", assetID);
	}

	// Compares thew fields
	private static boolean compareFields(String s1, String s2)
	{
		if (s1 == null)
			s1 = "";
		if (s2 == null)
			s2 = "";
		return (s1.compareTo(s2) == 0);
	}

	// Do our updating of the the thing in VD
	private void UpdateDatum
	(
		FieldDatumInstance prodInst,
		FieldDatumInstance oldInst
	)
		throws
			AssetException
	{
		// Grab assetid and type
		int dType = prodInst.getType();
		String oldName = oldInst.get("attrname");

		// Cases: (1) never existed at all, (2) no longer desired,
		// (3) stays there unchanged, (4) stays there with changes: delete, then re-add

		if (dType == -1)
		{
			// Type -1 means the datum has no visitor data definition. Whether one existed is
			// judged by the old instance's attrname.
			if (oldName == null || oldName.length() == 0)
			{
				// Case (1) - Nothing to do
				return;
			}
			// Case (2) : Delete
			DeleteDatum(oldInst);
			prodInst.set("attrname", null);
			return;  // Done!
		}

		// If we never had one before, we cant modify it anyway
		if (oldName == null || oldName.length() == 0)
		{
			// Case (1) : Create it only
			CreateDatum(prodInst);
			return;
		}

		// We know we had one before and we know we now want one

		// Compare all the parms; if they are the same still, the datum may be left as is
		if (compareFields(prodInst.get("description"), oldInst.get("description")) &&
				prodInst.getSearchable() == oldInst.getSearchable() &&
				prodInst.getMustConstrain() == oldInst.getMustConstrain() &&
				prodInst.getType() == oldInst.getType() &&
				prodInst.getLength() == oldInst.getLength() &&
				prodInst.getNullAllowed() == oldInst.getNullAllowed() &&
				compareFields(prodInst.getDefaultValue(), oldInst.getDefaultValue()) &&
				prodInst.getConstraintType() == oldInst.getConstraintType() &&
				compareFields(prodInst.getAssetType(), oldInst.getAssetType()) &&
				compareFields(prodInst.getAttributeName(), oldInst.getAttributeName()))
		{
			// Case (3) : Compare the constraint values too;
			// otherwise fall thru to the delete / recreate

			switch (prodInst.getConstraintType())
			{
				case -1:	// Unconstrained
					// Nothing changed
					return;

				// Range bounds are compared only here, after all the other fields have matched. A
				// null bound is treated as "".
				case 0:		// Range
					String oldLowerRange = oldInst.getLowerRangeValue();
					String newLowerRange = prodInst.getLowerRangeValue();
					if (oldLowerRange == null)
						oldLowerRange = "";
					if (newLowerRange == null)
						newLowerRange = "";
					String oldUpperRange = oldInst.getUpperRangeValue();
					String newUpperRange = prodInst.getUpperRangeValue();
					if (oldUpperRange == null)
						oldUpperRange = "";
					if (newUpperRange == null)
						newUpperRange = "";

					if (oldLowerRange.compareTo(newLowerRange) == 0
							&& oldUpperRange.compareTo(newUpperRange) == 0)
						return;  // Its the same, carry on...
					break;
				// Equal row counts plus every new value found among the old ones count as
				// unchanged. Duplicates are not counted, so old {a,b,b} and new {a,a,b} compare as
				// equal.
				case 1:		// Enumerated
					// Look for ALL the old values still in the new values by
					// First making a hashedList keyed off the old and doing a contains()
					// on the values...
					IList oldList = oldInst.getConstraintValues();
					IList newList = prodInst.getConstraintValues();
					if (oldList.numRows() == newList.numRows())
					{
						try
						{
							HashedList oldhl = new HashedList(oldList, "value");
							int i = 0;
							while (newList.moveToRow(3, i + 1))
							{
								String newValue = newList.getValue("value");
								if (!oldhl.contains(newValue))
									break;
								i++;
							}

							// They're the same, they must be fine to just leave
							if (i == newList.numRows())
								return;
						} catch (NoSuchFieldException e)
						{
							csHandle.SetErrno(-13050);
							throw new AssetException(e.getMessage());
						}
					}
					break;
				// An unrecognized constraint type with all other fields equal leaves the
				// definition as it is.
				default:
					// Unknown constraint type, leave it as is
					return;
			}
		}

		// Case (4) : Go for a delete/recreate thru the ivdm interface
		DeleteDatum(oldInst);  // Delete VD entry first
		CreateDatum(prodInst);  // Now create replacement
	}

	/**
	 * Does nothing when no definition is recorded. After a successful removal attrname is set to
	 * null, which the later saveRow then stores.
	 */
	private void DeleteDatum(FieldDatumInstance prodInst) throws AssetException
	{
		String oldName = (String)prodInst.get("attrname");
		if (oldName == null || oldName.length() == 0)
			return;  // Didn't have one to delete anyway

		// Delete the sucker through the interface
		if (ivdm.removeHistoryAttributeFieldDef(ATTRPREFIX + oldName) == false)
			throw new AssetException("Couldn't remove field attribute def");

		// Blast away the reference
		prodInst.set("attrname", null);
	}

	public IAssetTypeProperties getAssetTypeProperties() throws
			AssetException
	{
		IAssetTypeProperties props =
				new AssetTypeProperties();

		props.setCanAddSubtypes
				(
						false
				);
		props.setRenderUsingTemplate
				(
						false
				);
		props.setCanPreview
				(
						false
				);
		props.setIsCoreAssetType
				(
						true
				);
		props.setNameMustBeUnique
				(
						true
				);

		return props;
	}

	/**
	 * The owners' rule ids are read before deleteOwners removes the rows holding them. The first
	 * failed removal throws, leaving all extension rows in place.
	 */
	public void deleteassetsNoLocks(Map assetids) throws AssetException
	{
		// Call into super to delete the owner's attributes
		super.deleteassetsNoLocks(assetids);

		// We have to hold onto the ID's and remove all our VDM
		// entries thru the interface
		Vector v = extension.getOwnersValues(assetids);
		for (int i = 0; i < v.size(); i++)
		{
			// Blast away the attribute def from VDM
			String ruleid = (String)v.elementAt(i);
			// This prefix must stay equal to ATTRPREFIX, or these keys will not match the ones
			// CreateDatum made.
			if (ivdm.removeHistoryAttributeFieldDef("fld_" + ruleid) == false)
				throw new AssetException("Couldn't remove field attribute def");
		}

		// Now we can delete our extension records.
		extension.deleteOwners(assetids);
	}

	/**
	 * Any exception while building the definitions is swallowed, so the returned list may be
	 * partial.
	 */
	protected List<AttributeDef> getAttributesDefinitions(String subType) {

		List<AttributeDef> ret = new ArrayList<AttributeDef>();

		try {
			ret.add(_getAttrnameAttributeDef());
			ret.add(_getTypeAttributeDef());
			ret.add(_getLengthAttributeDef());
			ret.add(_getNullallowedAttributeDef());
			ret.add(_getDefaultValAttributeDef());
			ret.add(_getConstraintypeAttributeDef());
			ret.add(_getLowerrangeAttributeDef());
			ret.add(_getUpperrangeAttributeDef());
			ret.add(_getAssettypenameAttributeDef());
			ret.add(_getAttributenameAttributeDef());
			ret.add(_getSearchableAttributeDef());
			ret.add(_getConstraintrequiredAttributeDef());
			ret.add(_getValuesAttributeDef());
		} catch (Exception ex) { }

		return cloneAttributeDefList( ret );
	}

	private AttributeDef _getAttrnameAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(false);

		AttributeDef attdef =
			new AttributeDefImpl("attrname", "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;

	}

	private AttributeDef _getTypeAttributeDef() {

		Map<String, String> typeValues = new HashMap<String, String>();
		typeValues.put("boolean", "");
		typeValues.put("string", "");
		typeValues.put("short", "");
		typeValues.put("int", "");
		typeValues.put("long", "");
		typeValues.put("double", "");
		typeValues.put("date", "");
		typeValues.put("time", "");
		typeValues.put("timestamp", "");
		typeValues.put("blob", "");
		typeValues.put("money", "");

		AttributeDefProperties.EnumData enumData =
			new AttributeDefProperties.EnumData(null, typeValues);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setEnumData(enumData);

		AttributeDef attdef =
			new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;

	}

		
	/**
	 * The 1 to 255 bound matches the length range given in inspect.
	 */
	private AttributeDef _getLengthAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setStartEnum(1);
		props.setEndEnum(255);

		AttributeDef attdef =
			new AttributeDefImpl("length", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;

	}


	private AttributeDef _getNullallowedAttributeDef() {

		Map<String, String> typeValues = new HashMap<String, String>();
		typeValues.put("T", "true");
		typeValues.put("F", "false");

		AttributeDefProperties.EnumData enumData =
			new AttributeDefProperties.EnumData("true", typeValues);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setEnumData(enumData);

		AttributeDef attdef =
			new AttributeDefImpl("nullallowed", "",	AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;

	}


	private AttributeDef _getDefaultValAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setSize(255);

		AttributeDef attdef =
			new AttributeDefImpl("defaultval", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;

	}


	private AttributeDef _getConstraintypeAttributeDef() {

		Map<String, String> enumValues = new HashMap<String, String>();
		enumValues.put("", "none");
		enumValues.put("range", "");
		enumValues.put("enum", "");

		AttributeDefProperties.EnumData enumData =
			new AttributeDefProperties.EnumData("none", enumValues);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setEnumData(enumData);

		AttributeDef attdef =
			new AttributeDefImpl("constrainttype", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}
		

		
	private AttributeDef _getUpperrangeAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setSize(255);

		AttributeDef attdef =
			new AttributeDefImpl("upperrange", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}
		

	
	private AttributeDef _getLowerrangeAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setSize(255);

		AttributeDef attdef =
			new AttributeDefImpl("lowerrange", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;


	}


	private AttributeDef _getAssettypenameAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setSize(32);

		AttributeDef attdef =
			new AttributeDefImpl("assettypename", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;


	}
	

	private AttributeDef _getAttributenameAttributeDef() {

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setSize(32);

		AttributeDef attdef =
			new AttributeDefImpl("attributename", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;


	}		


	private AttributeDef _getSearchableAttributeDef() {

		Map<String, String> enumValues = new HashMap<String, String>();
		enumValues.put("F", "false");
		enumValues.put("T", "true");

		AttributeDefProperties.EnumData enumData = 
			new AttributeDefProperties.EnumData("false", enumValues);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setEnumData(enumData);

		AttributeDef attdef =
			new AttributeDefImpl("searchable", "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}
	

	private AttributeDef _getConstraintrequiredAttributeDef() {

		Map<String, String> enumValues = new HashMap<String, String>();
		enumValues.put("F", "false");
		enumValues.put("T", "true");

		AttributeDefProperties.EnumData enumData = 
			new AttributeDefProperties.EnumData("false", enumValues);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(true);
		props.setEnumData(enumData);

		AttributeDef attdef =
			new AttributeDefImpl("constraintrequired", "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;


	}
	

	/**
	 * Values is a list of records, each with one "value" field, which is the column
	 * BuildConstraint and UpdateDatum read. An empty list is allowed.
	 */
	private AttributeDef _getValuesAttributeDef() throws NoSuchFieldException {

		AttributeDef valueDef =
			new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, true);

		AttributeDefProperties props = new AttributeDefProperties();
		props.setEditable(Boolean.TRUE);
		props.setMinElementCount(0);
		props.setDataMap( Collections.singletonMap(valueDef.getName(), valueDef) );
		props.setValueCount(AttributeDefProperties.ValueCount.MULTI);

		AttributeDef attdef =
			new AttributeDefImpl("Values", "", AttributeTypeEnum.LIST, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;


	}
	
}

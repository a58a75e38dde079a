/*
 * Manages an asset type whose instances each mirror a scalar attribute definition in a visitor
 * data store. The definition is named after the asset id, and that name is kept both in the
 * instance field "attrname" and in a BaseExtension row keyed by asset id, read back from its
 * "ruleid" column. On save, processInstance first validates the constraint and default value, then
 * createLocalData or writeLocalData creates, keeps or recreates the definition and records its
 * name. readLocalData reads the extension row and copies the definition back into the instance;
 * removeLocalData, deleteassetsNoLocks and deinstall remove definitions and extension rows. The
 * remaining methods resolve access ids to names or ids, list definitions by category and describe
 * the editable fields.
 */
package com.zalralix.gator.scalardatums;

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
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.interfaces.IScalarDatumManager;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint;
import com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint;
import com.zalralix.visitor.interfaces.INamedObject;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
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

public class ScalarDatumManager extends TransactionalAssetManager implements
		IScalarDatumManager 
{
	/**
	 * Connection to the visitor data store that holds the scalar attribute definitions; it is set
	 * only by setupReferences, so every datum method needs that call first.
	 */
	protected IVisitorDataConnection ivdm;
	/**
	 * Extension table mapping each asset id to its definition name; set in setupReferences and
	 * again in install, once the parent has the primary table name.
	 */
	protected BaseExtension extension;

	/**
	 * Used in place of null in instance fields so later string comparisons and setters get a
	 * non-null value.
	 */
	static protected final String EMPTY = "";

	public void ScalarDatumManager() 
        {
       		ivdm = null;
		extension = null;
        }
	/**
	 * The parent references are wired first because the extension and the connection are both
	 * built from the same ICS; any datum method called before this finds both fields null.
	 */
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager,
			String assetInstanceName) throws AssetException 
	{
		super.setupReferences(cs, assetTypeManager, assetInstanceName);
		extension = new BaseExtension(cs, assetInstanceName);
		ivdm = VisitorDataFactory.getConnection(cs);
	}

	public ComplexAsset create() 
        {
		return create(null);
	}

	/**
	 * A null id, as passed by create(), is handed through to ScalarDatumInstance unchanged.
	 */
	public ComplexAsset create(Long id) 
        {
		ScalarDatumInstance sti = new ScalarDatumInstance(csHandle, assetPrimaryTableName, id);
		return sti;
	}

	public IQueryList getAllDatums() throws AssetException 
	{
		return getAssetQueryList(null);
	}

	/**
	 * Each datum's definition is removed while its asset rows and extension row still exist to
	 * load it from; only then are the extension and the parent's tables removed.
	 */
	public void deinstall() throws AssetException 
	{
		IList allDatums = getAllDatums().getResults();

		try {
			// Rows are 1-based, hence i + 1; the loop ends when moveToRow returns false.
			for (int i = 0; allDatums.moveToRow(3, i + 1); i++) 
			{
				try {
					String currentID = allDatums.getValue("assetid");
					ScalarDatumInstance currentInst = (ScalarDatumInstance) load(
							currentID, 1);

					DeleteDatum(currentInst);
				} catch (AssetException e) { /* skip datums that cannot be loaded or removed */
				}
			}
		} catch (NoSuchFieldException e) {
			// A missing "assetid" column aborts the whole deinstall with errno set, before the
			// extension or the parent tables are touched.
			csHandle.SetErrno(-(13050));
			throw new AssetException("Wrong fields in lists");
		}
		extension.deinstall();
		super.deinstall();
	}

	/**
	 * The "name" column is appended to the caller's schema vector in place before the parent
	 * creates the tables; the extension is then built on the table name the parent has set and
	 * installed with the same ACL list.
	 */
	public void install(Vector schema, String uploadDir, String aclList,
			boolean bTrack) throws AssetException 
	{
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle,
				3));
		schema.addElement(new ColumnDefinition(csHandle, "name",
				12, new Integer(64), null, cc_Unique_NotNull));

		super.install(schema, uploadDir, aclList, bTrack);

		extension = new BaseExtension(csHandle, assetPrimaryTableName);
		extension.install(aclList);
	}

	/**
	 * Each field is described as a spec string: access, required flag, type, then enum choices, a
	 * range or a length. For example, "nullallowed" offers codes T and F with T as default, and
	 * the empty "constrainttype" code means none. A supplied list is filled in place and returned,
	 * after the parent adds its own fields.
	 */
	public FTValList inspect(String subType, FTValList inputFields,
			String pubid) throws AssetException 
	{

		FTValList rval;

		if (inputFields == null)
			rval = new FTValList();
		else
			rval = inputFields;

		rval.setValString("attrname", "readonly required int unconstrained");
		rval
				.setValString(
						"type",
						"editable required string enum[\"boolean\",\"string\",\"short\",\"int\",\"long\",\"double\",\"date\",\"time\",\"timestamp\",\"blob\",\"money\"]");
	        rval.setValString("length", "editable optional int range 1 255");
		rval
				.setValString("nullallowed",
						"editable required string enum[\"T\"=\"true\" default,\"F\"=\"false\"]");
		rval.setValString("defaultval", "editable optional string length 255");
		rval
				.setValString("constrainttype",
						"editable optional string enum[\"\"=\"none\" default,\"range\",\"enum\"]");
		rval.setValString("lowerrange", "editable optional string length 255");
		rval.setValString("upperrange", "editable optional string length 255");
		rval.setValString("assettypename",
				"editable optional string length 32");
		rval.setValString("attributename",
				"editable optional string length 32");
		rval
				.setValString("Values",
						"editable optional list 0 [value=required string unlimited]");
		rval.setValString("category", "editable optional string length 64");

		rval = super.inspect(subType, rval, pubid);

		return rval;
	}

	protected void createLocalData(TransactionalAssetInstance newInstance,
                IAssetDataAccumulator ada) throws AssetException 
	{
		ScalarDatumInstance newInst = (ScalarDatumInstance) newInstance;

		String assetID = newInst.getAssetID();

		// CreateDatum sets "attrname" to the asset id only if it creates a definition, so the
		// extension row is written after it; with type -1, whatever "attrname" already held is
		// saved.
		CreateDatum(newInst);

		extension.saveRow(assetID, newInst.get("attrname"));
	}

	protected void writeLocalData(TransactionalAssetInstance newInstance,
                                      TransactionalAssetInstance oldInstance, boolean afterPublishWrite,IAssetDataAccumulator ada)
			throws AssetException 
	{
		ScalarDatumInstance newInst = (ScalarDatumInstance) newInstance;
		ScalarDatumInstance oldInst = (ScalarDatumInstance) oldInstance;

		String assetID = newInst.getAssetID();

		// UpdateDatum may delete, keep or recreate the definition and changes "attrname" to match,
		// so the extension row must be written afterwards.
		UpdateDatum(newInst, oldInst);

		// rule extension

		extension.saveRow(assetID, newInst.get("attrname"));
	}

	protected void removeLocalData(TransactionalAssetInstance instance)
			throws AssetException 
	{
		ScalarDatumInstance newInst = (ScalarDatumInstance) instance;
		String assetID = newInst.getAssetID();
		// The failure and its errno are held so the extension row is cleared even when the
		// definition cannot be removed; errno is restored after clearRow so the caller sees the
		// value from the failed removal.
		AssetException ae = null;
		int errno = 0;

		try {
			DeleteDatum(newInst);
		} catch (AssetException e) {
			ae = e;
			errno = csHandle.GetErrno();
		}

		// rule extension
		extension.clearRow(assetID);
		if (ae != null) {
			csHandle.SetErrno(errno);
			throw ae;
		}
	}

	protected void processInstance(TransactionalAssetInstance assetInstance,
			boolean afterPublishWrite) 			throws AssetException 
	{
                // Runs before the parent's processing, so an invalid constraint or default value
                // aborts the save before any local data is written.
                Properties.confirmMarketingStudio(csHandle);
		ScalarDatumInstance newInst = (ScalarDatumInstance) assetInstance;
		CheckDatum(newInst);
		super.processInstance(assetInstance, afterPublishWrite);
	}

	protected void readLocalData(TransactionalAssetInstance ai,
			boolean localRead, int deptype, int lazy) throws AssetException 
	{
		String assetID = ai.getAssetID();
		// The extension's "ruleid" column holds the definition name; with no row, "attrname"
		// becomes empty and GetDatum then leaves the datum fields untouched.
		IList extensionInfo = extension.getRow(assetID);
		if (extensionInfo.hasData()) {
			try {
				ai.set("attrname", extensionInfo.getValue("ruleid"));
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				csHandle.SetErrno(-(13050));
				throw new AssetException(e.getMessage());
			}
		} else
			ai.set("attrname", EMPTY);

		GetDatum((ScalarDatumInstance) ai);
	}

	public String getNameFromAccessID(String accessID) throws AssetException 
	{
		return getNameFromAccessID(accessID, null);
	}

	/**
	 * Only an all-digit accessID is looked up as an asset id, skipping rows with status VO; any
	 * accessID containing another character is returned unchanged as the name. For example,
	 * ("123", "45") yields the name of asset 123 if it is published to site 45 or to pubid 0,
	 * while ("abc", "45") yields "abc".
	 */
	public String getNameFromAccessID(String accessID, String site)
			throws AssetException 
	{
		int i = 0, k;
		boolean ok = true;

		// only all-digit access ids are looked up; anything else is returned as the name
		while (i < accessID.length()) {
			k = accessID.charAt(i++);
			if (k < '0' || k > '9') {
				ok = false;
				break;
			}
		}
		if (ok) {
			IList rval = null;

			// The site id goes into the SQL text as is, so only a non-empty all-digit site is
			// accepted; anything else means no name is found.
			if (site != null && !isAllDigits(site))
				return null;

			if (site != null) {
				// The AssetPublication join keeps an asset only if it is published to the given
				// site or to pubid 0.
				rval = QuerySQL("SELECT " + assetPrimaryTableName + "."
						+ "name" + " AS name FROM " + assetPrimaryTableName
						+ "," + "AssetPublication" + " WHERE "
						+ assetPrimaryTableName + "." + "id" + "=" + accessID
						+ " AND " + assetPrimaryTableName + "." + "status"
						+ " <> " + Properties.quoteSQLString(csHandle,"VO")
						+ " AND " + "AssetPublication" + "." + "assetid" + "="
						+ assetPrimaryTableName + "." + "id" + " AND ("
						+ "AssetPublication" + "." + "pubid" + "=" + site
						+ " OR " + "AssetPublication" + "." + "pubid" + "=0)");
			} else {
				rval = QuerySQL("SELECT name AS name FROM "
						+ assetPrimaryTableName + " WHERE " + "id" + "="
						+ accessID + " AND " + "status" + " <> " +
						Properties.quoteSQLString(csHandle, "VO"));
			}

			if (rval.hasData()) {
				try {
					return rval.getValue("name");
				} catch (NoSuchFieldException e) {
					csHandle.SetErrno(-(13050));
					throw new AssetException(e.getMessage());
				}
			} else
				return null;
		} else
			return accessID;
	}

	/**
	 * Uses the same digit and site rules as getNameFromAccessID, but a non-digit accessID gives
	 * null instead of being echoed. A non-null result therefore confirms the asset exists, is not
	 * VO and, when a site is given, is published there or to pubid 0.
	 */
	public String getAssetIDFromAccessID(String accessID, String site)
			throws AssetException 
	{
		int i = 0, k;
		boolean ok = true;

		while (i < accessID.length()) {
			k = accessID.charAt(i++);
			if (k < '0' || k > '9') {
				ok = false;
				break;
			}
		}

		if (ok) {
			IList rval = null;

			if (site != null && !isAllDigits(site))
				return null;

			if (site != null)
				rval = QuerySQL("SELECT " + assetPrimaryTableName + "."
						+ "id" + " AS id FROM " + assetPrimaryTableName + ","
						+ "AssetPublication" + " WHERE " + assetPrimaryTableName
						+ "." + "id" + "=" + accessID + " AND "
						+ assetPrimaryTableName + "." + "status" + " <> " +
						Properties.quoteSQLString(csHandle, "VO") + " AND "
						+ "AssetPublication" + "." + "assetid" + "="
						+ assetPrimaryTableName + "." + "id" + " AND ("
						+ "AssetPublication" + "." + "pubid" + "=" + site
						+ " OR " + "AssetPublication" + "." + "pubid" + "=0)");
			else
				rval = QuerySQL("SELECT id AS id FROM "
						+ assetPrimaryTableName + " WHERE " + "id" + "="
						+ accessID + " AND " + "status" + " <> " +
						Properties.quoteSQLString(csHandle, "VO"));

			if (rval.hasData()) {
				try {
					return rval.getValue("id");
				} catch (NoSuchFieldException e) {
					csHandle.SetErrno(-(13050));
					throw new AssetException(e.getMessage());
				}
			} else
				return null;
		} else
			return null;
	}

	/**
	 * Two passes over one iterator are needed because DoubleStringList is sized before it is
	 * filled. The first counts the definitions that pass the filters, and the second writes the
	 * asset name and definition name of each. Both passes must apply identical filters so that j
	 * ends exactly at rowCount. For example, with three definitions, where one has another
	 * category and one resolves to no name, rowCount is 1.
	 */
	public IList getDatumList(String category, String site)
			throws AssetException 
	{
		INamedObjectIterator x = ivdm.getAllScalarAttributeDefObjects(null);
		int i, j, rowCount;

		// first pass counts the matching datums, second pass fills the list
		for (i = rowCount = 0; x.moveToRow(3, i + 1); i++) 
		{
			INamedObject y = x.getObject();
			IScalarAttributeDef def = (IScalarAttributeDef) y;
			String thiscat = def.getAttributeCategory();

			// A null category keeps every definition; otherwise a definition with no category, or
			// a different one, is skipped.
			if ((category != null)
					&& (thiscat == null || thiscat.compareTo(category) != 0))
				continue;

			String attrName = y.getName();
			// Definition names are asset ids, so this gives the asset name; null (not found, VO,
			// not on the site, or a non-digit site) drops it, while a non-digit name is kept as
			// itself.
			String assetName = getNameFromAccessID(attrName, site);

			if (assetName == null)
				continue;

			rowCount++;
		}

		DoubleStringList tsl = new DoubleStringList(rowCount, "name", "attrid");

		// Iterates the same iterator again from row 1.
		for (i = j = 0; x.moveToRow(3, i + 1); i++) 
		{
			INamedObject y = x.getObject();
			IScalarAttributeDef def = (IScalarAttributeDef) y;
			String thiscat = def.getAttributeCategory();

			if ((category != null)
					&& (thiscat == null || thiscat.compareTo(category) != 0))
				continue;

			String attrName = y.getName();
			String assetName = getNameFromAccessID(attrName, site);

			if (assetName == null)
				continue;
			tsl.setRow(j++, assetName, attrName);
		}

		return tsl;
	}

	/**
	 * Returns false if the parent declines, or if isAttrEnabled reports any of the twelve fields
	 * this type defines; true therefore means the search uses only the parent's fields.
	 */
	public boolean buildSearch(String optionalSubtype, SearchObject so,
			String assetPrimaryAlias, String prefix, FTValList attributes,
			boolean excludeFlag) throws AssetException {
		if (!super.buildSearch(optionalSubtype, so, assetPrimaryAlias, prefix,
				attributes, excludeFlag))
			return false;

		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "attrname"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "type"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "length"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "nullallowed"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "defaultval"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "category"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag,
				"constrainttype"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "lowerrange"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "upperrange"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "assettypename"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "attributename"))
			return false;
		if (ComplexAsset.isAttrEnabled(attributes, excludeFlag, "Values"))
			return false;

		return true;
	}

	private String mapToString(String s) 
        {
		if (s == null)
			return EMPTY;
		return s;
	}

	/**
	 * Unlike the inline checks in the access-id methods, this returns false for an empty string.
	 */
	private static boolean isAllDigits(String s)
	{
		if (s.length() == 0)
			return false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9')
				return false;
		}
		return true;
	}

	/**
	 * Copies the definition named by "attrname" into the instance. An empty name means no
	 * definition exists, so the fields are left as they are, but a name with no matching
	 * definition throws. Without a constraint, the constraint type becomes -1 and every constraint
	 * field is emptied. Otherwise, the asset type and attribute are copied and the old values and
	 * bounds are cleared before the range (0) or enum (1) details are filled in.
	 */
	private void GetDatum(ScalarDatumInstance prodInst) throws AssetException 
	{
		String datumName = prodInst.get("attrname");

		if (datumName == null || datumName.length() == 0)
			return;

		IScalarAttributeDef sAttrDef = ivdm
				.getScalarAttributeDef(datumName);

		if (sAttrDef == null) {
			throw new AssetException("Bad definition returned");
		}

		prodInst.setCategory(mapToString(ivdm
				.getScalarAttributeCategory(datumName)));
		prodInst.setType(sAttrDef.getType());
		prodInst.setLength(sAttrDef.getLength());
		// The instance keeps "null allowed", which is the inverse of the definition's required
		// flag.
		prodInst.setNullAllowed(!sAttrDef.isRequired());

		IAttributeValue av = sAttrDef.getDefaultValue();
		prodInst.setDefaultValue((av != null) ? mapToString(av.toString())
				: EMPTY);

		IAttributeValueConstraint c = sAttrDef.getValueConstraint();

		if (c == null) {
			prodInst.setConstraintType(-1);
			prodInst.setLowerRangeValue(EMPTY);
			prodInst.setUpperRangeValue(EMPTY);
			prodInst.setAssetType(EMPTY);
			prodInst.setAttributeName(EMPTY);
			prodInst.clearConstraintValues();
		} else {
			prodInst.setAssetType(mapToString(c.getAssetType()));
			prodInst.setAttributeName(mapToString(c.getAssetAttribute()));

			prodInst.clearConstraintValues();
			prodInst.setLowerRangeValue(EMPTY);
			prodInst.setUpperRangeValue(EMPTY);

			int ctype = c.getType();

			prodInst.setConstraintType(ctype);

			// A missing bound becomes the empty string, so an open-ended range reads back as an
			// empty lower or upper field.
			if (ctype == 0) {
				IAttributeValueRangeConstraint rc = (IAttributeValueRangeConstraint) c;
				IAttributeValue r = rc.getStart();
				String rString;

				rString = (r != null) ? r.toString() : EMPTY;
				prodInst.setLowerRangeValue(rString);
				r = rc.getEnd();
				rString = (r != null) ? r.toString() : EMPTY;
				prodInst.setUpperRangeValue(rString);
			} else if (ctype == 1) {
				IAttributeValueEnumConstraint ec = (IAttributeValueEnumConstraint) c;
				IValueIterator vals = ec.getLegalValues();
				try {
					// Each legal value is read from the 1-based iterator's "value" column and
					// added in iteration order.
					for (int i = 0; vals.moveToRow(3,
							i + 1); i++) {
						prodInst.addConstraintValue(vals
								.getValue("value").toString());
					}
				} catch (NoSuchFieldException e) {
					csHandle.SetErrno(-(13050));
					throw new AssetException(e.getMessage());
				}
			}
		}
	}

	private void CheckDatum(ScalarDatumInstance prodInst)
			throws AssetException 
	{
		// The built constraint and default value are discarded; only the exceptions they throw
		// matter here.
		BuildDefValue(prodInst, BuildConstraint(prodInst));
	}

	/**
	 * Builds a constraint of the instance's constraint type from its fields. An empty bound is
	 * left unset, so a range can be open at either end; for example, type int with lower "1" and
	 * upper "" gives start 1 and no end. Enum values are each converted to the datum's type. Asset
	 * type and attribute are applied for every constraint type, and an invalid result throws.
	 */
	private IAttributeValueConstraint BuildConstraint(
			ScalarDatumInstance prodInst) throws AssetException 
	{
		int ctype = prodInst.getConstraintType();
		IAttributeValueConstraint avc = ivdm
				.createAttributeValueConstraint(ctype);

		if (ctype == 0) {
			IAttributeValueRangeConstraint rc = (IAttributeValueRangeConstraint) avc;
			String startString = prodInst.getLowerRangeValue();
			String endString = prodInst.getUpperRangeValue();

			if (startString != null && startString.length() != 0)
				rc.setStart(ivdm.createAttributeValue(prodInst.getType(),
						startString));
			if (endString != null && endString.length() != 0)
				rc.setEnd(ivdm
						.createAttributeValue(prodInst.getType(), endString));
		} else if (ctype == 1) {
			IAttributeValueEnumConstraint ec = (IAttributeValueEnumConstraint) avc;
			IValueIterator vi = ivdm.createValueIterator();
			IList x = prodInst.getConstraintValues();

			try {
				for (int i = 0; x.moveToRow(3, i + 1); i++) {
					String y = x.getValue("value");
					vi
							.set(ivdm.createAttributeValue(
									prodInst.getType(), y));
				}
			} catch (NoSuchFieldException e) {
				csHandle.SetErrno(-(13050));
				throw new AssetException(e.getMessage());
			}
			ec.setLegalValues(vi);
		}

		avc.setAssetType(prodInst.getAssetType());
		avc.setAssetAttribute(prodInst.getAttributeName());

		if (!avc.isValid()) {
			csHandle.SetErrno(-(13050));
			throw new AssetException("Illegal constraint");
		}

		return avc;
	}

	/**
	 * An empty default is treated like a missing one and returns null without any check. Otherwise
	 * the text must convert to the datum's type, where null means it could not, and must pass the
	 * constraint. For example, default "c" against enum values a and b fails the second check.
	 */
	private IAttributeValue BuildDefValue(ScalarDatumInstance prodInst,
			IAttributeValueConstraint avc) throws AssetException 
	{
		String defaultValue = prodInst.getDefaultValue();
		IAttributeValue x;

		if (defaultValue != null && defaultValue.length() == 0)
			defaultValue = null;
		if (defaultValue == null)
			return null;

		if ((x = ivdm.createAttributeValue(prodInst.getType(), defaultValue))==null) 
                {
			csHandle.SetErrno(-(13050));
			throw new AssetException("Illegal default value");
		}
		if (!avc.isValidValue(x)) 
                {
			csHandle.SetErrno(-(13050));
			throw new AssetException(
					"Default value doesn't jive with constraint");
		}
		return x;
	}

	private void CreateDatum(ScalarDatumInstance prodInst)
			throws AssetException 
	{
		// Type -1 means the asset has no definition, so nothing is created and "attrname" is left
		// unchanged.
		if (prodInst.getType() == -1)
			return;

		String assetID = prodInst.getAssetID();

		String category = prodInst.getCategory();

		// Empty category and description are passed as null; a non-empty category is created
		// before the definition that names it.
		if (category != null && category.length() == 0)
			category = null;
		if (category != null)
			ivdm.createAttributeCategory(category, null);
		String description = prodInst.get("description");

		if (description != null && description.length() == 0)
			description = null;
		IAttributeValueConstraint avc = BuildConstraint(prodInst);
		IAttributeValue defv = BuildDefValue(prodInst, avc);
		IScalarAttributeDef sAttrDef = ivdm.createScalarAttributeDef(
				assetID, description, category, prodInst.getType(),
				prodInst.getLength(), !prodInst.getNullAllowed(), defv, avc);

		if (sAttrDef == null) {
			throw new AssetException(
					"Failed to create visitor data item");
		}
		// The definition is named by the asset id, and that name is recorded only after creation
		// has succeeded.
		prodInst.set("attrname", assetID);
	}

	/**
	 * Treats null and the empty string as equal; for example, null and "" compare equal, while "a"
	 * and "" do not.
	 */
	static private boolean compareFields(String s1, String s2) 
        {
		if (s1 == null)
			s1 = EMPTY;
		if (s2 == null)
			s2 = EMPTY;
		return s1.compareTo(s2) == 0;
	}

	/**
	 * Chooses between deleting, keeping and recreating the definition. Type -1 removes any
	 * existing one and clears the name. With no existing one, a definition is created. With an
	 * existing one, it is kept only if every compared field and the constraint details match; any
	 * difference deletes it and creates a new one.
	 */
	private void UpdateDatum(ScalarDatumInstance prodInst,
			ScalarDatumInstance oldInst) throws AssetException 
	{

		int dType = prodInst.getType();
		String oldName = oldInst.get("attrname");

		if (dType == -1) 
                {
			if (oldName != null && oldName.length() != 0) {
				DeleteDatum(oldInst);
				prodInst.set("attrname", null);
			}
		} 
                else 
                {
			if (oldName != null && oldName.length() != 0) 
                        {
				if (compareFields(prodInst.getCategory(), oldInst
						.getCategory())
						&& compareFields(prodInst
								.get("description"), oldInst
								.get("description"))
						&& (prodInst.getType() == oldInst.getType())
						&& (prodInst.getLength() == oldInst.getLength())
						&& (prodInst.getNullAllowed() == oldInst
								.getNullAllowed())
						&& compareFields(prodInst.getDefaultValue(),
								oldInst.getDefaultValue())
						&& (prodInst.getConstraintType() == oldInst
								.getConstraintType())
						&& compareFields(prodInst.getAssetType(), oldInst
								.getAssetType())
						&& compareFields(prodInst.getAttributeName(), oldInst
								.getAttributeName()))
				{
					// Once the scalar fields match, a type of -1 or any type other than 0 or 1
					// keeps the definition; types 0 and 1 also compare their details.
					switch (prodInst.getConstraintType()) 
                                        {
					case -1:
						return;
					case 0: 
                                        {
						// Null bounds count as empty on both sides, so an unset bound and an empty
						// one do not force a recreate.
						String oldLowerRange = oldInst
								.getLowerRangeValue();
						String newLowerRange = prodInst
								.getLowerRangeValue();

						if (oldLowerRange == null)
							oldLowerRange = EMPTY;
						if (newLowerRange == null)
							newLowerRange = EMPTY;
                                                String oldUpperRange = oldInst
								.getUpperRangeValue();
						String newUpperRange = prodInst
								.getUpperRangeValue();

						if (oldUpperRange == null)
							oldUpperRange = EMPTY;
						if (newUpperRange == null)
							newUpperRange = EMPTY;

						if (oldLowerRange.compareTo(newLowerRange) == 0
								&& oldUpperRange.compareTo(newUpperRange) == 0) {
							return;
						}
					}
						break;

					case 1: 
                                        {
						IList oldList = oldInst
								.getConstraintValues();
						IList newList = prodInst
								.getConstraintValues();
						// Enum values match when the counts are equal and every new value is among
						// the old ones, regardless of order. For example, old a,b and new b,a keep
						// the definition; old a,b and new a,c break at c with i = 1, so it is
						// recreated.
						if (oldList.numRows() == newList.numRows()) 
                                                {
							try 
                                                        {

								HashedList oldhl = new HashedList(
										oldList, "value");

								int i = 0;
								for (i = 0; newList.moveToRow(
										3, i + 1); i++) 
                                                                {
									String newValue = newList
											.getValue("value");
									if (!oldhl.contains(newValue))
										break;
								}
								// i reaches the row count only when the loop went through every
								// row without breaking.
								if (i == newList.numRows()) 
                                                                {
									// all found
									return;
								}
							} catch (NoSuchFieldException e) 
                                                        {
								csHandle.SetErrno(-(13050));
								throw new AssetException(
										e.getMessage());
							}
						} // values differ: the datum is recreated below
					}
						break;
					default:
						return;
					}
				}
				// CreateDatum names the new definition after the asset id, so the old definition
				// is removed first.
				DeleteDatum(oldInst);
				CreateDatum(prodInst);
			} else
				CreateDatum(prodInst);
		}
	}

	/**
	 * An empty name means nothing to remove. A failed removal throws with "attrname" still set,
	 * while success clears it, so a repeated call does nothing.
	 */
	private void DeleteDatum(ScalarDatumInstance prodInst)
			throws AssetException 
	{
		String oldName = prodInst.get("attrname");

		if (oldName != null && oldName.length() != 0) 
                {
			if (!ivdm.removeScalarAttributeDef(oldName))
				throw new AssetException("Couldn't remove scalar attribute def");
			prodInst.set("attrname", null);
		}
	}

	/**
	 * Fixed properties for this type: no subtypes, no template rendering or preview, a core type,
	 * and names that must be unique.
	 */
	public IAssetTypeProperties getAssetTypeProperties()
			throws AssetException 
	{
		IAssetTypeProperties props = new AssetTypeProperties();

		props.setCanAddSubtypes(false);
		props.setRenderUsingTemplate(false);
		props.setCanPreview(false);
		props.setIsCoreAssetType(true);
		props.setNameMustBeUnique(true);
		return props;
	}

        /**
         * The parent deletes the assets first; then each definition name the extension records for
         * those ids is removed, and only after all succeed are the extension rows deleted. A
         * failed removal throws partway through, leaving the remaining definitions and all
         * extension rows in place.
         */
        @Override
	public void deleteassetsNoLocks(Map assetids) throws AssetException 
	{
		super.deleteassetsNoLocks(assetids);

		Vector v = extension.getOwnersValues(assetids);

		for (int i = 0; i < v.size(); i++) 
		{
			String ruleid = (String) v.elementAt(i);

			if (!ivdm.removeScalarAttributeDef(ruleid))
				throw new AssetException("Couldn't remove scalar attribute def");
		}
		extension.deleteOwners(assetids);
	}

/**
 * Lists the twelve field definitions in the same order inspect uses; if an exception occurs, the
 * list holds only the definitions added before it, and the list is returned through
 * cloneAttributeDefList.
 */
protected List<AttributeDef> getAttributesDefinitions(String subType)
	{
	List<AttributeDef> ret = new ArrayList<AttributeDef>();
	try
		{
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
		ret.add(_getValuesAttributeDef());
		ret.add(_getCategoryAttributeDef());
		}
	catch (Exception ex)
		{
		}

	return cloneAttributeDefList(ret);
	}

/**
 * "attrname" is a read-only, required metadata reference to the ScalarVals asset type.
 */
private AttributeDef _getAttrnameAttributeDef()
	{
	AttributeDefProperties props = new AttributeDefProperties();
	props.setEditable(false);
	
	Map<String, String> assettypeMap = new HashMap<String, String>();
	assettypeMap.put("assettype", "ScalarVals");
	AttributeDefProperties assetrefProps = new AttributeDefProperties();
	assetrefProps.setAssetRef(assettypeMap);
	assetrefProps.setEditable(false);
	
	        
	AttributeDef attdef = new AttributeDefImpl("attrname", "", AttributeTypeEnum.ASSETREFERENCE, true);
	attdef.setProperties(assetrefProps);
	attdef.setIsMetadataAttribute(true);
	attdef.setProperties(assetrefProps);

	return attdef;
	}

/**
 * The type choices are keys with empty labels and no default, matching the enum in inspect.
 */
private AttributeDef _getTypeAttributeDef()
	{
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
	
	AttributeDefProperties.EnumData enumData =  new AttributeDefProperties.EnumData(null, typeValues);
	
	AttributeDefProperties props = new AttributeDefProperties();
	props.setEditable(true);
	props.setEnumData(enumData);
	
	AttributeDef attdef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, true);
	attdef.setIsMetadataAttribute(true);
	attdef.setProperties(props);
	
	return attdef;
	}

/**
 * The start and end bounds 1 and 255 match the length range that inspect declares.
 */
private AttributeDef _getLengthAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setStartEnum(1);
        props.setEndEnum(255);
        
        AttributeDef attdef = new AttributeDefImpl("length", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
     
	return attdef;
	}

/**
 * The codes T and F are labelled true and false, with true as the default, as in inspect.
 */
private AttributeDef _getNullallowedAttributeDef()
	{
	Map<String, String> typeValues = new HashMap<String, String>();  
	typeValues.put("T", "true");
	typeValues.put("F", "false");

	AttributeDefProperties.EnumData enumData =  new AttributeDefProperties.EnumData("true", typeValues);
	
	AttributeDefProperties props = new AttributeDefProperties();
	props.setEditable(true);
	props.setEnumData(enumData);
	
	AttributeDef attdef = new AttributeDefImpl("nullallowed", "", AttributeTypeEnum.STRING, true);
	attdef.setIsMetadataAttribute(true);
	attdef.setProperties(props);
	
	return attdef;
	}

private AttributeDef _getDefaultValAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setSize(255);
        
        AttributeDef attdef = new AttributeDefImpl("defaultval", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
         
	return attdef;
	}

/**
 * The empty code is labelled none and is the default; range and enum carry empty labels.
 */
private AttributeDef _getConstraintypeAttributeDef()
	{
        Map<String,String> enumValues = new HashMap<String,String>();
        enumValues.put("", "none");
        enumValues.put("range", "");
        enumValues.put("enum", "");
        
        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData("none", enumValues);
        
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(true);
        props.setEnumData(enumData);
        
        AttributeDef attdef = new AttributeDefImpl("constrainttype", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);  	
        attdef.setProperties(props);

        return attdef;
	}

private AttributeDef _getUpperrangeAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setSize(255);
        
        AttributeDef attdef = new AttributeDefImpl("upperrange", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        
	return attdef;
	}

private AttributeDef _getLowerrangeAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setSize(255);
        
        AttributeDef attdef = new AttributeDefImpl("lowerrange", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
         
	return attdef;
	}
		
private AttributeDef _getAssettypenameAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setSize(32);
        
        AttributeDef attdef = new AttributeDefImpl("assettypename", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
        
	return attdef;
	}
			
private AttributeDef _getAttributenameAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setSize(32);
        
        AttributeDef attdef = new AttributeDefImpl("attributename", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
         
	return attdef;
	}
				
/**
 * A multi-valued list of required "value" strings, where zero entries are allowed, mirroring the
 * "Values" spec in inspect.
 */
private AttributeDef _getValuesAttributeDef()
	{
        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, true);
        
        AttributeDefProperties props = new AttributeDefProperties();
        props.setEditable(Boolean.TRUE);
        props.setMinElementCount(0);
        props.setDataMap(Collections.singletonMap(valueDef.getName(), valueDef));
        props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
         
        
        AttributeDef attdef = new AttributeDefImpl("Values", "", AttributeTypeEnum.LIST, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
                 
        return attdef;
	}
	
	/**
	 * Category is bounded from 1 to 64, matching the 64-character length given in inspect.
	 */
	private AttributeDef _getCategoryAttributeDef()
	{
        AttributeDefProperties props = new AttributeDefProperties();        
        props.setEditable(true);
        props.setStartEnum(1);
        props.setEndEnum(64);
        
        AttributeDef attdef = new AttributeDefImpl("category", "", AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(props);
         
	return attdef;
	}
}

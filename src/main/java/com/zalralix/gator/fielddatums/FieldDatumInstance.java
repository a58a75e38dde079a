package com.zalralix.gator.fielddatums;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.TransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.EnumValues;
import com.zalralix.gator.common.EnumValuesC;
import com.zalralix.gator.interfaces.IFieldDatumInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Default Field Datum class.
 *
 **/
public class FieldDatumInstance extends TransactionalAssetInstance implements IFieldDatumInstance {

    /**
     * Allowed values for enumerated values constraint type
     */
    private EnumValuesC enumValues = new EnumValuesC();

    /**
     * Creates a field datum with default field values.
     *
     * @param ics Content Server context
     * @param typeName Name of asset type
     */
    public FieldDatumInstance(ICS ics, String typeName) {
        // A null id is passed to the three-argument constructor.
        this(ics, typeName, 	null);
    }

    /**
     * Every field gets a non-null starting value, so getters never see a missing field on a fresh
     * datum. Flags start as "T" for null allowed and "F" for searchable and must constrain.
     */
    public FieldDatumInstance(ICS ics, String typeName, Long id) {
        super(ics, typeName, id);

        // initialize with nice defaults
        set(Schema.DAttrName, "");
        set(Schema.DType, "");
        set(Schema.DLength, "0"); // avoid exceptions
        set(Schema.DNullAllowed, "T");
        set(Schema.DDefault, "");
        set(Schema.DConstraintType, "");
        set(Schema.DLowerRangeValue, "");
        set(Schema.DUpperRangeValue, "");
        set(Schema.DAssetType, "");
        set(Schema.DAttributeName, "");
        set(Schema.DSearchable, "F");
        set(Schema.DMustConstrain, "F");
    }

    /**
     * Copys asset as per specifications in
     * {@link ComplexAsset#copyFixAssetData}.
     *
     * @param ics A ICS object.
     * @param src The source asset.
     * @param repObject A {@link IReplicate} object.
     * @exception AssetException If something fails while copying.
     */
    public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate repObject)
        throws AssetException {

        // The superclass copies first. The fields below are then overwritten from the source, so
        // they win over anything the superclass set.
        super.copyFixAssetData(ics, src, repObject);

        // This throws ClassCastException if the source is not a FieldDatumInstance.
        FieldDatumInstance ts = (FieldDatumInstance)src;

        set(Schema.DType, ts.get(Schema.DType));
        set(Schema.DLength, ts.get(Schema.DLength));
        set(Schema.DNullAllowed, ts.get(Schema.DNullAllowed));
        set(Schema.DDefault, ts.get(Schema.DDefault));
        set(Schema.DConstraintType, ts.get(Schema.DConstraintType));
        set(Schema.DLowerRangeValue, ts.get(Schema.DLowerRangeValue));
        set(Schema.DUpperRangeValue, ts.get(Schema.DUpperRangeValue));
        set(Schema.DAssetType, mapAssetType(ts.get(Schema.DAssetType), repObject));
        set(Schema.DAttributeName, mapAssetName(ts.get(Schema.DAssetType), ts.get(Schema.DAttributeName), repObject));
        set(Schema.DSearchable, ts.get(Schema.DSearchable));
        set(Schema.DMustConstrain, ts.get(Schema.DMustConstrain));
        // The legal values are cloned, so later edits to this copy's list do not reach the source
        // asset.
        enumValues = (EnumValuesC)ts.enumValues.clone();
    }

    /**
     * Performs the data fix-ups needed when sharing, and checks the
     * referenced asset type and attribute name.
     *
     * @param ics A ICS object.
     * @param repObject A {@link IReplicate} object.
     *
     * @exception AssetException If something goes wrong.
     *
     * @return The result of the superclass share fix-up.
     */
    public boolean shareFixAssetData(ICS ics, IReplicate repObject)
        throws AssetException {

        // The superclass fix-up runs before the checks. Only its result is returned; the checks do
        // not change it.
        boolean rval = super.shareFixAssetData(ics, repObject);

        // Check the referenced asset type and attribute.
        checkAssetType(ics, get(Schema.DAssetType), repObject);
        // This uses this datum's own asset type and attribute name, as already set on the shared
        // copy.
        checkAssetName(ics, get(Schema.DAssetType), get(Schema.DAttributeName), repObject);

        return rval;
    }

    /**
     * Writes the field values and the legal values to the stream.
     *
     * @param x Per {@link ComplexAsset#serializeMe}.
     *
     * @exception IOException If something goes wrong.
     */
    public void serializeMe(ObjectOutputStream x) throws IOException {
        // Write order must match deSerializeMe exactly. Adding, removing or reordering a field
        // here needs the same change there, or every later value is read into the wrong field.
        super.serializeMe(x);
        x.writeObject(get(Schema.DAttrName));
        x.writeObject(get(Schema.DType));
        x.writeObject(get(Schema.DLength));
        x.writeObject(get(Schema.DNullAllowed));
        x.writeObject(get(Schema.DDefault));
        x.writeObject(get(Schema.DConstraintType));
        x.writeObject(get(Schema.DLowerRangeValue));
        x.writeObject(get(Schema.DUpperRangeValue));
        x.writeObject(get(Schema.DAssetType));
        x.writeObject(get(Schema.DAttributeName));
        x.writeObject(get(Schema.DSearchable));
        x.writeObject(get(Schema.DMustConstrain));
        // This Boolean marker comes before the legal values. deSerializeMe reads one object here
        // and uses it to choose how to read the values.
        x.writeObject(new Boolean(true));
        enumValues.writeObject(x);
    }

    /**
     * Reads the field values and the legal values from the stream.
     *
     * @param x Per {@link ComplexAsset#deSerializeMe}.
     *
     * @exception Exception If something goes wrong.
     */
    public void deSerializeMe(ObjectInputStream x) throws Exception {
        // This reads fields in the same order serializeMe wrote them. Each cast to String fails
        // with ClassCastException if the stream is out of step.
        super.deSerializeMe(x);
        set(Schema.DAttrName , (String) x.readObject());
        set(Schema.DType , (String) x.readObject());
        set(Schema.DLength , (String) x.readObject());
        set(Schema.DNullAllowed , (String) x.readObject());
        set(Schema.DDefault , (String) x.readObject());
        set(Schema.DConstraintType , (String) x.readObject());
        set(Schema.DLowerRangeValue , (String) x.readObject());
        set(Schema.DUpperRangeValue , (String) x.readObject());
        set(Schema.DAssetType , (String) x.readObject());
        set(Schema.DAttributeName , (String) x.readObject());
        set(Schema.DSearchable, (String) x.readObject());
        set(Schema.DMustConstrain, (String) x.readObject());
        // This is either a complete EnumValues object or the marker written by serializeMe.
        Object o = x.readObject();
        // A stream holding an EnumValues object directly is still accepted and wrapped.
        if (o instanceof EnumValues) {
            enumValues = new EnumValuesC((EnumValues) o);
        } else {
            // The marker has been consumed; EnumValuesC reads its own data from the rest of the
            // stream.
            enumValues = new EnumValuesC(x);
        }
    }

    /**
     * Does a normal gather and then gathers new attributes.
     *
     * @param ics A ICS object.
     * @param pfx The prefix to use to get variables.
     * @param flag The exclude flag.
     * @param attrlist An attribute list.
     */
    public void gather(ICS ics, String pfx, boolean flag, FTValList attrlist) {
        super.gather(ics, pfx, flag, attrlist);
        IList ls;

        // Variable names take the form prefix, colon, field name. For example, pfx "fd" reads
        // "fd:type". Only the local pfx changes.
        pfx +=":";
        // Fields not enabled by attrlist and flag keep their current values.
        if (isAttrEnabled(attrlist, flag, Schema.DAttrName)) {
          set(Schema.DAttrName, normalize(ics.GetVar(pfx+Schema.DAttrName)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DType)) {
          set(Schema.DType, normalize(ics.GetVar(pfx+Schema.DType)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DLength)) {
          set(Schema.DLength, normalize(ics.GetVar(pfx+Schema.DLength)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DNullAllowed)) {
          set(Schema.DNullAllowed, normalize(ics.GetVar(pfx+Schema.DNullAllowed)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DDefault)) {
          set(Schema.DDefault, normalize(ics.GetVar(pfx+Schema.DDefault)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DConstraintType)) {
          set(Schema.DConstraintType, normalize(ics.GetVar(pfx+Schema.DConstraintType)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DLowerRangeValue)) {
          set(Schema.DLowerRangeValue, normalize(ics.GetVar(pfx+Schema.DLowerRangeValue)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DUpperRangeValue)) {
          set(Schema.DUpperRangeValue, normalize(ics.GetVar(pfx+Schema.DUpperRangeValue)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DAssetType)) {
          set(Schema.DAssetType, normalize(ics.GetVar(pfx+Schema.DAssetType)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DAttributeName)) {
          set(Schema.DAttributeName, normalize(ics.GetVar(pfx+Schema.DAttributeName)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DSearchable)) {
          set(Schema.DSearchable, normalize(ics.GetVar(pfx+Schema.DSearchable)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DMustConstrain)) {
          set(Schema.DMustConstrain, normalize(ics.GetVar(pfx+Schema.DMustConstrain)));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DLegalValues)) {

            // Clear out the existing list, if any.
            ls = ics.GetList(pfx + Schema.DLegalValues);
            // The old legal values are dropped even when no list is found. A missing list
            // therefore leaves the datum with no legal values.
            enumValues = new EnumValuesC ();
            if (ls != null) {
                // A NoSuchFieldException from the list is ignored, and gathering still completes.
                try {
                    setConstraintValues(ls);
                } catch (NoSuchFieldException e) {
                }
            }
        }
    }

    /**
     * Does a normal scatter and the scatters new stuff.
     *
     * @param ics A ICS object.
     * @param pfx The prefix to use to scatter variables.
     * @param flag The exclude flag.
     * @param attrlist An attribute list.
     */
    public void scatter(ICS ics, String pfx, boolean flag, FTValList attrlist) {
        super.scatter(ics, pfx, flag, attrlist);

        // This uses the same prefix scheme as gather, so scattered variables can be gathered back
        // under the same pfx.
        pfx +=":";
        if (isAttrEnabled(attrlist, flag, Schema.DAttrName)) {
          ics.SetVar(pfx+Schema.DAttrName, get(Schema.DAttrName));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DType)) {
          ics.SetVar(pfx+Schema.DType, get(Schema.DType));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DLength)) {
          ics.SetVar(pfx+Schema.DLength, get(Schema.DLength));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DNullAllowed)) {
          ics.SetVar(pfx+Schema.DNullAllowed, get(Schema.DNullAllowed));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DDefault)) {
          ics.SetVar(pfx+Schema.DDefault, get(Schema.DDefault));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DConstraintType)) {
          ics.SetVar(pfx+Schema.DConstraintType, get(Schema.DConstraintType));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DLowerRangeValue)) {
          ics.SetVar(pfx+Schema.DLowerRangeValue, get(Schema.DLowerRangeValue));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DUpperRangeValue)) {
          ics.SetVar(pfx+Schema.DUpperRangeValue, get(Schema.DUpperRangeValue));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DAssetType)) {
          ics.SetVar(pfx+Schema.DAssetType, get(Schema.DAssetType));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DAttributeName)) {
          ics.SetVar(pfx+Schema.DAttributeName, get(Schema.DAttributeName));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DSearchable)) {
          ics.SetVar(pfx+Schema.DSearchable, get(Schema.DSearchable));
        }
        if (isAttrEnabled(attrlist, flag, Schema.DMustConstrain)) {
          ics.SetVar(pfx+Schema.DMustConstrain, get(Schema.DMustConstrain));
        }

        if (isAttrEnabled(attrlist, flag, Schema.DLegalValues)) {
            // The legal values go out as a list named prefix:Values, the same name gather reads.
            ics.RegisterList(pfx + Schema.DLegalValues, getConstraintValues());
        }
    }

    /**
     * Sets the type from its numeric code (-1 for none, 0 to 10 for
     * boolean, string, short, int, long, double, date, time, timestamp,
     * blob and money).
     *
     * @param type One of the allowed types.
     */
    public void setType(int type) {
        String stype;

        // These codes must stay in step with getType. Code -1 stores "" and any other unlisted
        // code stores "unknown". getType maps both back to -1, so setType(11) then getType() gives
        // -1.
        switch (type) {
            case 0:
                stype = "boolean";
                break;
            case 4:
                stype = "long";
                break;
            case 3:
                stype = "int";
                break;
            case 2:
                stype = "short";
                break;
            case 5:
                stype = "double";
                break;
            case 1:
                stype = "string";
                break;
            case 9:
                stype = "blob";
                break;
            case 6:
                stype = "date";
                break;
            case 7:
                stype = "time";
                break;
            case 8:
                stype = "timestamp";
                break;
            case 10:
                stype = "money";
                break;
            case -1:
                stype = "";
                break;
            default:
                stype = "unknown";
                break;
        }
        set (Schema.DType, stype);
    }

    /**
     * Returns the type for this object.
     *
     * @return One of the allowed types.
     */
    public int getType() {
        // A null type, the constructor's default "" and an unrecognized name give -1.
        String type = get(Schema.DType);
        if (type == null) {
            return -1;
        }
        if (type.compareTo("boolean") == 0) {
            return 0;
        }
        if (type.compareTo("string") == 0) {
            return 1;
        }
        if (type.compareTo("short") == 0) {
            return 2;
        }
        if (type.compareTo("int") == 0) {
            return 3;
        }
        if (type.compareTo("long") == 0) {
            return 4;
        }
        if (type.compareTo("double") == 0) {
            return 5;
        }
        if (type.compareTo("date") == 0) {
            return 6;
        }
        if (type.compareTo("time") == 0) {
            return 7;
        }
        if (type.compareTo("timestamp") == 0) {
            return 8;
        }
        if (type.compareTo("blob") == 0) {
            return 9;
        }
        if (type.compareTo("money") == 0) {
            return 10;
        }

        return -1;
    }

    /**
     * Sets the length for this field datum.
     *
     * @param length The (allowed) length.
     */
    public void setLength(int length) {
        // The length is stored as a decimal string. For example, 255 becomes "255".
        set (Schema.DLength, Integer.toString(length));
    }

    /**
     * Gets the length for this field datum.
     *
     * @return The length.
     */
    public int getLength() {
        int rval;

        try {
            // A null or non-numeric stored length makes parseInt throw NumberFormatException. For
            // example, "abc" or null gives 0.
            rval = Integer.parseInt(get(Schema.DLength));
        } catch (NumberFormatException e) {
            rval = 0;
        }

        return rval;
    }

    /**
     * Sets the "null allowed" flag.
     *
     * @param nullOK True if NULL is allowed, false if not.
     */
    public void setNullAllowed(boolean nullOK) {
        // Flags are stored as the strings "T" and "F".
        set (Schema.DNullAllowed, (nullOK ? "T" : "F"));
    }

    /**
     * Gets the "null allowed" flag.
     *
     * @return True if NULL is allowed, false if not.
     */
    public boolean getNullAllowed() {
        String x = get(Schema.DNullAllowed);

        if (x == null) return false;
        // Only the exact string "T" counts as true. "t" or "true" give false.
        return (x.compareTo("T") == 0 ? true : false);
    }

    /**
     * Sets the default value of this field, as a string.
     *
     * @param defaultValue The default value.
     */
    public void setDefaultValue(String defaultValue) {
        set (Schema.DDefault, defaultValue);
    }

    /**
     * Gets the default value of this field.
     *
     * @return The default value.
     */
    public String getDefaultValue() {
        return get(Schema.DDefault);
    }

    /**
     * Sets the constraint type for this field (-1 none, 0 range, 1 enum).
     *
     * @param cType One of the allowed constraint types.
     */
    public void setConstraintType(int cType) {
        String scType;

        // Unlisted codes are stored as "", the same as -1, so getConstraintType reports them as
        // -1.
        switch (cType) {
            case -1:
                scType = "";
                break;
            case 0:
                scType = "range";
                break;
            case 1:
                scType = "enum";
                break;
            default:
                scType = "";
                break;
        }

        set (Schema.DConstraintType, scType);
    }

    /**
     * Gets the constraint type for this field.
     *
     * @return One of the allowed constraint types.
     */
    public int getConstraintType() {
        String sType = get (Schema.DConstraintType);
        // The default "" and a null value both mean no constraint.
        if ((sType == null) || (sType.length() == 0)) {
            return -1;
        }
        if (sType.compareTo ("range") == 0) {
            return 0;
        }
        if (sType.compareTo ("enum") == 0) {
            return 1;
        }
        // Any other stored string, including wrong case such as "Range", also reads as no
        // constraint.
        return -1;
    }

    /**
     * Sets the legal values.  Only applicable for enumerated constraint
     * type.
     *
     * @param values An IList object with the legal values.
     *
     * @exception NoSuchFieldException If the values cannot be set from
     * the list.
     */
    public void setConstraintValues(IList values)
        throws NoSuchFieldException {

        // The legal values live in enumValues, not in the field set. That is why they are
        // serialized, gathered and scattered separately from the other fields.
        enumValues.setValues(values);
    }

    /**
     * Gets the legal values.  Only applicable for enumerated constraint
     * type.
     *
     * @return An IList with legal values.
     */
    public IList getConstraintValues() {
        return enumValues.getValues();
    }

    /**
     * Adds an additional legal value. Only applicable for enumerated constraint
     * type.
     *
     * @param value String representation of a legal value
     */
    public void addConstraintValue(String value) {
        enumValues.add(value);
    }

    /**
     * Deletes a legal value. Only applicable for enumerated constraint
     * type.
     *
     * @param value String representation of a legal value
     */
    public void deleteConstraintValue(String value) {
        enumValues.delete(value);
    }

    /**
     * Clear out all the constraint values.
     */
    public void clearConstraintValues() {
        enumValues.clear();
    }

    /**
     * Sets the lower range value for this field. Only applicable for
     * range constraint type.
     *
     * @param value Actual value, as a string.
     */
    public void setLowerRangeValue(String value) {
        set (Schema.DLowerRangeValue, value);
    }

    /**
     * Returns the lower range value.
     *
     * @return The value, as a string.
     */
    public String getLowerRangeValue() {
        return get (Schema.DLowerRangeValue);
    }

    /**
     * Sets the upper range value for this field. Only applicable for
     * range constraint type.
     *
     * @param value Actual value, as a string.
     */
    public void setUpperRangeValue(String value) {
        set (Schema.DUpperRangeValue, value);
    }

    /**
     * Returns the upper range value.
     *
     * @return The value, as a string.
     */
    public String getUpperRangeValue() {
        return get (Schema.DUpperRangeValue);
    }

    /**
     * Sets the asset type name.
     *
     * @param value The asset type name.
     */
    public void setAssetType(String value) {
        set (Schema.DAssetType, value);
    }

    /**
     * Gets the asset type name.
     *
     * @return The asset type.
     */
    public String getAssetType() {
        return get (Schema.DAssetType);
    }

    /**
     * Sets the attribute name.
     *
     * @param value The attribute name.
     */
    public void setAttributeName(String value) {
        set (Schema.DAttributeName, value);
    }

    /**
     * Gets the attribute name.
     *
     * @return The attribute name.
     */
    public String getAttributeName() {
        return get (Schema.DAttributeName);
    }

    /**
     * Sets the "searchable" flag.
     *
     * @see IFieldDatumInstance#setSearchable
     */
    public void setSearchable(boolean s) {
        set (Schema.DSearchable, (s ? "T" : "F"));
    }

    /**
     * Gets the "searchable" flag.
     *
     * @see IFieldDatumInstance#getSearchable
     */
    public boolean getSearchable() {
        String x = get(Schema.DSearchable);

        if (x == null) return false;
        // Only "T" gives true. The separate "F" check has the same result as the fallback below.
        if (x.compareTo("T") == 0) return true;
        if (x.compareTo("F") == 0) return false;

        return false;       // avoid exceptions for illegal values
    }

    /**
     * Sets the "Must be constrained" flag.
     * @see IFieldDatumInstance#setMustConstrain
     */
    public void setMustConstrain(boolean s) {
        set (Schema.DMustConstrain, (s ? "T" : "F"));
    }

    /**
     * Gets the "Must be constrained" flag.
     *
     * @see IFieldDatumInstance#getMustConstrain
     */
    public boolean getMustConstrain() {
        String x = get(Schema.DMustConstrain);

        if (x == null) return false;
        if (x.compareTo("T") == 0) return true;
        if (x.compareTo("F") == 0) return false;

        return false;       // avoid exceptions for illegal values
    }
}

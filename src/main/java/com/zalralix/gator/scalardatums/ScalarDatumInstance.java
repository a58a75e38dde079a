package com.zalralix.gator.scalardatums;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.TransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.EnumValues;
import com.zalralix.gator.common.EnumValuesC;
import com.zalralix.gator.interfaces.IScalarDatumInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A DatumDef describes a Datum
 */
public class ScalarDatumInstance extends TransactionalAssetInstance implements IScalarDatumInstance {
  // the constraintvalues element; kept here as an EnumValuesC for easy access
  private EnumValuesC enumValues = new EnumValuesC();

  /**
   * Construct a ScalarDatumInstance generic class of some type.
   *
   * @param cs ICS
   * @param subtype String
   */
  public ScalarDatumInstance(ICS cs,String subtype) {
    this(cs,subtype,null);
  }

  /**
   * Construct a ScalarDatumInstance of a subtype, and give it the specified
   * ID number.
   *
   * @param cs ICS
   * @param subtype String
   * @param id Long
   */
  public ScalarDatumInstance(ICS cs,String subtype,Long id) {
    // A fresh instance has nullallowed "T", so getNullAllowed is true. Its length is "0", and its
    // type and constraint type are empty, so getType and getConstraintType both give -1.
    super(cs,subtype,id);
    set("attrname","");
    set("type","");
    set("length","0");
    set("nullallowed","T");
    set("defaultval","");
    set("category","");
    set("constrainttype","");
    set("lowerrange","");
    set("upperrange","");
    set("assettypename","");
    set("attributename","");
  }

  /**
   * As part of a replication operation, copy the datum fields from src,
   * mapping the referenced asset type and attribute name.
   */
  public void copyFixAssetData(ICS ics,ComplexAsset src,IReplicate replicate)
    throws AssetException
  {
    // src must be a ScalarDatumInstance, or the cast below throws ClassCastException.
    super.copyFixAssetData(ics,src,replicate);
    // the datum def fields
    ScalarDatumInstance dinst = (ScalarDatumInstance) src;
    set("category",dinst.get("category"));
    set("type",dinst.get("type"));
    set("length",dinst.get("length"));
    set("nullallowed",dinst.get("nullallowed"));
    set("defaultval",dinst.get("defaultval"));
    set("constrainttype",dinst.get("constrainttype"));
    set("lowerrange",dinst.get("lowerrange"));
    set("upperrange",dinst.get("upperrange"));
    set("assettypename",mapAssetType(dinst.get("assettypename"),replicate));
    set("attributename",mapAssetName(dinst.get("assettypename"),dinst.get("attributename"),replicate));
    // copy the enum values over
    enumValues = (EnumValuesC) ((EnumValuesC) dinst.enumValues).clone();
  }

  public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
    boolean rval = super.shareFixAssetData(ics, replicate);
    // check the referenced asset type and attribute
    checkAssetType(ics,get("assettypename"),replicate);
    checkAssetName(ics,get("assettypename"),get("attributename"),replicate);
    return rval;
  }

  /**
   * Write out the asset type into the object writing class.
   *
   * @param x ObjectOutputStream
   * @throws IOException
   */
  public void serializeMe(ObjectOutputStream x) throws IOException {
    // The write order here must match the read order in deSerializeMe exactly.
    super.serializeMe(x);
    x.writeObject(get("attrname"));
    x.writeObject(get("category"));
    x.writeObject(get("type"));
    x.writeObject(get("length"));
    x.writeObject(get("nullallowed"));
    x.writeObject(get("defaultval"));
    x.writeObject(get("constrainttype"));
    x.writeObject(get("lowerrange"));
    x.writeObject(get("upperrange"));
    x.writeObject(get("assettypename"));
    x.writeObject(get("attributename"));
    // This Boolean marker tells deSerializeMe that EnumValuesC data follows. Writing an EnumValues
    // object here instead would change which branch reads it.
    x.writeObject(new Boolean(true));
    enumValues.writeObject(x);
  }

  /**
   * Read the asset type from the object class.
   *
   * @param x ObjectInputStream
   */
  public void deSerializeMe(ObjectInputStream x) throws Exception {
    super.deSerializeMe(x);
    set("attrname",(String) x.readObject());
    set("category",(String) x.readObject());
    set("type",(String) x.readObject());
    set("length",(String) x.readObject());
    set("nullallowed",(String) x.readObject());
    set("defaultval",(String) x.readObject());
    set("constrainttype",(String) x.readObject());
    set("lowerrange",(String) x.readObject());
    set("upperrange",(String) x.readObject());
    set("assettypename",(String) x.readObject());
    set("attributename",(String) x.readObject());
    // The object after the fields is either an EnumValues, read whole, or the marker. After the
    // marker, EnumValuesC reads its own data from the stream.
    Object o = x.readObject();
    if (o instanceof EnumValues) {
      enumValues = new EnumValuesC((EnumValues) o);
    } else {
      enumValues = new EnumValuesC(x);
    }
  }

  /**
   * Fill the asset type in from the ICS asset context columns. Be careful that all
   * the attributes are set with fields not flagged "exclude". 
   *
   * @param ics ICS
   * @param sPrefix String
   * @param excludeFlag boolean
   * @param attributes FTValList
   */
  public void gather(ICS ics,String sPrefix,boolean excludeFlag,FTValList attributes) {
  	super.gather(ics, sPrefix, excludeFlag, attributes);
    // set in the data
    sPrefix = sPrefix + ":";
    if (isAttrEnabled(attributes, excludeFlag, "attrname")) {
      set("attrname", normalize(ics.GetVar(sPrefix + "attrname")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "type")) {    
      set("type", normalize(ics.GetVar(sPrefix + "type")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "length")) {    
      set("length", normalize(ics.GetVar(sPrefix + "length")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "nullallowed")) {    
      set("nullallowed", normalize(ics.GetVar(sPrefix + "nullallowed")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "defaultval")) {    
      set("defaultval", normalize(ics.GetVar(sPrefix + "defaultval")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "category")) {    
      set("category", normalize(ics.GetVar(sPrefix + "category")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "constrainttype")) {    
      set("constrainttype", normalize(ics.GetVar(sPrefix + "constrainttype")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "lowerrange")) {    
      set("lowerrange", normalize(ics.GetVar(sPrefix + "lowerrange")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "upperrange")) {    
      set("upperrange", normalize(ics.GetVar(sPrefix + "upperrange")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "assettypename")) {    
      set("assettypename", normalize(ics.GetVar(sPrefix + "assettypename")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "attributename")) {    
      set("attributename", normalize(ics.GetVar(sPrefix + "attributename")));
    }
    if (isAttrEnabled(attributes, excludeFlag, "Values")) {   
      IList l = ics.GetList(sPrefix + "Values");
      // The enum values are reset even when the list is absent, so a missing Values list clears
      // the existing constraint values. A NoSuchFieldException is ignored.
      enumValues = new EnumValuesC();
      if (l != null) {
        try {
          setConstraintValues(l);
        } catch(NoSuchFieldException e) {}
      }
    }
  }      
     
  /**
   * Fill the context in with the datum parameters.
   *
   * @param ics ICS
   * @param sPrefix String
   * @param excludeFlag boolean
   * @param attributes FTValList
   */
  public void scatter(ICS ics,String sPrefix,boolean excludeFlag,FTValList attributes) {
  	super.scatter(ics,sPrefix,excludeFlag,attributes);
    // set in the data
    sPrefix = sPrefix + ":";
    if (isAttrEnabled(attributes, excludeFlag, "type")) {   
      ics.SetVar(sPrefix + "type", get("type"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "attrname")) {   
      ics.SetVar(sPrefix + "attrname", get("attrname"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "category")) {   
      ics.SetVar(sPrefix + "category", get("category"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "length")) {   
      ics.SetVar(sPrefix + "length", get("length"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "nullallowed")) {   
      ics.SetVar(sPrefix + "nullallowed", get("nullallowed"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "defaultval")) {   
      ics.SetVar(sPrefix + "defaultval", get("defaultval"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "constrainttype")) {   
      ics.SetVar(sPrefix + "constrainttype", get("constrainttype"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "lowerrange")) {   
      ics.SetVar(sPrefix + "lowerrange", get("lowerrange"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "upperrange")) {   
      ics.SetVar(sPrefix + "upperrange", get("upperrange"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "assettypename")) {   
      ics.SetVar(sPrefix + "assettypename", get("assettypename"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "attributename")) {   
      ics.SetVar(sPrefix + "attributename", get("attributename"));
    }
    if (isAttrEnabled(attributes, excludeFlag, "Values")) {   
      // Enum values go to the context as a registered list, while the other fields go as
      // variables.
      ics.RegisterList(sPrefix + "Values", getConstraintValues());
    }
  }

  /**
   * The type field as a numeric code; -1 clears it
   */
  public void setType(int t) {
    String val;
    switch(t) {
      case -1: val = ""; break;
      case 0: val = "boolean"; break;
      case 1: val = "string"; break;
      case 2: val = "short"; break;
      case 3: val = "int"; break;
      case 4: val = "long"; break;
      case 5: val = "double"; break;
      case 6: val = "date"; break;
      case 7: val = "time"; break;
      case 8: val = "timestamp"; break;
      case 9: val = "blob"; break;
      case 10: val = "money"; break;
      // Any code other than -1 through 10 stores "unknown", which getType reads back as -1.
      default: val = "unknown";
    }
    set("type",val);
  }

  /**
   * The type field as a numeric code, or -1 if unknown
   */
  public int getType() {
    String type = get("type");
    // A null type, an empty name or an unrecognized name gives -1.
    if (type == null) return -1;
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
   * The length field if relevant
   */
  public void setLength(int len) {
    set("length",Integer.toString(len));
  }

  /**
   * The length field if relevant
   */
  public int getLength() {
    try {
      // A null or non-numeric length gives 0.
      return Integer.parseInt(get("length"));
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /**
   * If the value can be null
   */
  public void setNullAllowed(boolean yes) {
    set("nullallowed",yes ? "T" : "F");
  }

  /**
   * If the value can be null
   */
  public boolean getNullAllowed() {
    String x = get("nullallowed");
    if (x == null) return false;
    // Only the exact string "T" counts as true. "t", "true" or "Y" give false.
    if (x.compareTo("T") == 0) return true;
    return false;
  }

  /**
   * default value if relevant, in string form
   */
  public void setDefaultValue(String v) {
    set("defaultval",v);
  }

  /**
   * default value if relevant, in string form
   */
  public String getDefaultValue() {
    return get("defaultval");
  }

  //
  // The following methods operate on the fields in the datum definition
  //

  public void setCategory(String catName) {
    set("category", catName);
  }

  public String getCategory() {
    return get("category");
  }

  // 0 is a range constraint, 1 an enum constraint
  public void setConstraintType(int cType) {
    String val;
    // -1 and any code other than 0 or 1 clear the field, which getConstraintType then reports as
    // -1.
    switch(cType) {
      case -1: val = ""; break;
      case 0: val = "range"; break;
      case 1: val = "enum"; break;
      default: val = "";
    }
    set("constrainttype",val);
  }

  public int getConstraintType() {
    String c = get("constrainttype");
    if (c == null) return -1;
    if (c.length() == 0) return -1;
    if (c.compareTo("range") == 0) return 0;
    if (c.compareTo("enum") == 0) return 1;
    return -1;
  }

  public void setConstraintValues(IList values) throws NoSuchFieldException {
    enumValues.setValues(values);
  }

  public IList getConstraintValues() {
    return enumValues.getValues();
  }

  public void addConstraintValue(String val) {
    enumValues.add(val);
  }

  public void deleteConstraintValue(String val) {
    enumValues.delete(val);
  }

  public void clearConstraintValues() {
    enumValues.clear();
  }

  public void setLowerRangeValue(String lowerRangeValue) {
    set("lowerrange",lowerRangeValue);
  }

  public String getLowerRangeValue() {
    return get("lowerrange");
  }

  public void setUpperRangeValue(String upperRangeValue) {
    set("upperrange",upperRangeValue);
  }

  public String getUpperRangeValue() {
    return get("upperrange");
  }

  public void setAssetType(String assetTypeName) {
    set("assettypename",assetTypeName);
  }

  public String getAssetType() {
    return get("assettypename");
  }

  public void setAttributeName(String attrName) {
    set("attributename",attrName);
  }

  public String getAttributeName() {
    return get("attributename");
  }
}

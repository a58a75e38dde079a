package com.zalralix.gator.visitordatamanager;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFieldDatumManager;
import com.zalralix.gator.interfaces.IHistoryDatumManager;
import com.zalralix.gator.interfaces.IScalarDatumManager;
import com.zalralix.gator.interfaces.IVisitorDataManager;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.IVisitorObject;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.visitor.interfaces.VisitorObjectFactory;
import com.zalralix.visitor.ruleobjects.VisitorData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * The VisitorDataManager stores and reads the data of the current visitor,
 * but knows little about how CS deals with openmarket assets, attributes, etc.  
 * Thses details are left to other classes for flexibility.
 */
public class VisitorDataManager implements IVisitorDataManager {

    /**
     * the utility class responsible for talking to the visitordata* tables
     * directly
     */
    private IVisitorDataConnection ivdm;

    /**
     * An instance is tied to the ICS and visitor ID captured in the constructor; every read and
     * write below targets that one visitor.
     */
    private ICS csHandle;

    /**
     * The three asset managers start null, are looked up on first use by the getXxxMgr methods,
     * and are then reused for the life of this object.
     */
    private IScalarDatumManager scalarMgr;

    private IHistoryDatumManager historyMgr;

    private IFieldDatumManager fieldMgr;

    private String currentVisitor;

    private IVisitorObject visitorObject;

    /**
     * A failed lookup leaves the field null, so the next call tries again. Every failure in this
     * class sets errno -13050 before throwing.
     */
    private void getScalarMgr() throws AssetException {
        if (scalarMgr != null)
            return;
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);
        scalarMgr = (IScalarDatumManager) atm.locateAssetManager("ScalarVals");
        if (null == scalarMgr) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing scalar data manager asset");
        }
    }

    private void getHistoryMgr() throws AssetException {
        if (historyMgr != null)
            return;
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);
        historyMgr = (IHistoryDatumManager) atm.locateAssetManager("HistoryVals");
        if (null == historyMgr) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing history data manager asset");
        }
    }

    private void getFieldMgr() throws AssetException {
        if (fieldMgr != null)
            return;
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(csHandle);
        fieldMgr = (IFieldDatumManager) atm.locateAssetManager("HFields");
        if (null == fieldMgr) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Missing history field manager asset");
        }
    }

    /**
     * Called after each write so the VisitorData object held by the visitor object's engine is
     * updated. Saving is re-enabled in finally, even when no VisitorData is found or update
     * throws.
     */
    private void invalidateVisitorData()
            throws com.zalralix.basic.interfaces.AssetException {
        visitorObject.disableSave();
        try {
            VisitorData vd = (VisitorData) visitorObject
                    .findInEngine("com.zalralix.visitor.ruleobjects.VisitorData");
            if (vd == null)
                return;
            vd.update();
        } finally {
            // If enableSave reports failure, this AssetException replaces any exception thrown by
            // update.
            if (!visitorObject.enableSave()) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Can't save session info");
            }
        }
    }

    /**
     * Creates the manager for the current visitor.
     * 
     * @param ics
     *            ICS object to be used for database connection and database log
     */
    public VisitorDataManager(ICS ics) throws AssetException {
        csHandle = ics;
        // Connection, visitor ID and visitor object are fetched once here; currentVisitor is a
        // captured string and does not follow later changes on the ICS.
        ivdm = VisitorDataFactory.getConnection(ics);
        currentVisitor = VisitorDataFactory.getCurrentVisitorID(ics);
        visitorObject = VisitorObjectFactory.getVisitorObject(ics);

        // Make sure we (the visitor) exist
        ivdm.createVisitor(currentVisitor, null);
        scalarMgr = null;
        historyMgr = null;
        fieldMgr = null;
    }

    /**
     * When locate finds no match, the given name itself is used.
     */
    private String mapScalarName(String assetName) throws AssetException {
        getScalarMgr();
        String rval = scalarMgr.locate(assetName);
        if (rval == null)
            rval = assetName;
        return rval;
    }

    private String mapHistoryName(String assetName) throws AssetException {
        getHistoryMgr();
        String rval = historyMgr.locate(assetName);
        if (rval == null)
            rval = assetName;
        return rval;
    }

    private String mapFieldName(String assetName) throws AssetException {
        getFieldMgr();
        String rval = fieldMgr.locate(assetName);
        if (rval == null) {
            rval = assetName;
        } else {
            // Only located fields get the "fld_" prefix; unknown names pass through bare. Example:
            // a field that locates to "42" becomes "fld_42".
            rval = "fld_" + rval;
        }
        return rval;
    }

    /**
     * Sets the value for an attribute. It is an
     * error if the attribute is not defined.
     * 
     * @param attr
     *            String containing the name of the scalar attribute
     * @param value
     *            String containing the value to set this attribute to
     */
    public void setScalarDatum(String attr, String value) throws AssetException {
        // The raw string is converted by the definition's declared type, whereas saveScalarObject
        // passes the object to createAttributeValue without a type. An unknown attribute throws
        // before anything is written.
        String scalarAttr = mapScalarName(attr);
        IScalarAttributeDef sad = ivdm.getScalarAttributeDef(scalarAttr);
        if (sad == null) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Can't find scalar datum: " + attr);
        }
        ivdm.setScalarValue(currentVisitor, scalarAttr, ivdm
                .createAttributeValue(sad.getType(), value));
        invalidateVisitorData();
    }

    public void saveScalarObject(String attr, Object value)
            throws AssetException {
        String scalarAttr = mapScalarName(attr);
        IScalarAttributeDef sad = ivdm.getScalarAttributeDef(scalarAttr);
        if (sad == null) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Can't find scalar datum: " + attr);
        }
        ivdm.setScalarValue(currentVisitor, scalarAttr, ivdm
                .createAttributeValue(value));
        invalidateVisitorData();
    }

    /**
     * Records history for an attribute. It is an
     * error if the attribute is not defined.
     * 
     * @param attr
     *            String containing the name of the history attribute
     * @param values
     *            list of field/value rows (may be null)
     * @exception NoSuchFieldException
     *                thrown when a data field is invalid
     */
    public void recordHistoryDatum(String attr, IList values)
            throws NoSuchFieldException, AssetException {
        String historyAttr = mapHistoryName(attr);
        IHistoryAttributeValue val = ivdm
                .createHistoryAttributeValue(historyAttr);
        if (val == null) {
            csHandle.SetErrno(-13050);
            throw new AssetException("Can't find visitor datum: " + attr);
        }

        if (null != values) {
            // Rows are addressed from 1, and the loop stops at the first row moveToRow cannot
            // reach. Each row must supply "field" and "value" columns.
            for (int i = 0; values.moveToRow(3, i + 1); i++) {

                String fieldName = values.getValue("field");
                String valueString = values.getValue("value");
                String fieldID = mapFieldName(fieldName);
                IHistoryAttributeFieldDef def = ivdm
                        .getHistoryAttributeFieldDef(fieldID);
                // An unknown field throws before insertHistoryAttribute, so no part of the record
                // is stored.
                if (def == null) {
                    csHandle.SetErrno(-13050);
                    throw new AssetException("Can't find visitor field: "
                            + fieldName);
                }
                val.setFieldValue(def, ivdm.createAttributeValue(def.getType(),
                        valueString));
            }
        }
        // With values null the record is inserted with no field values set.
        ivdm.insertHistoryAttribute(currentVisitor, val);
        invalidateVisitorData();
    }

    /**
     * Retrieves attribute data for a given attribute and the currently actively
     * visitor.
     * 
     * @param attr
     *            The name of the scalar attribute
     * @return String containing the value for the given attribute
     */
    public String getScalarDatum(String attr) throws AssetException {
        // A missing value returns null rather than throwing; the attribute is not checked against
        // its definition here.
        String scalarID = mapScalarName(attr);

        IAttributeValue v = ivdm.getScalarValue(currentVisitor, scalarID);
        if (v == null)
            return null;
        return v.toString();
    }

    public Object loadScalarObject(String attr) throws AssetException {
        String scalarID = mapScalarName(attr);

        IAttributeValue v = ivdm.getScalarValue(currentVisitor, scalarID);
        if (v == null)
            return null;
        // Same null rule; the stored value is returned as an object through the ICS.
        return v.getBlobAsObject(this.csHandle);
    }

    /**
     * Gets statistics about a given attribute over a time period.
     * 
     * @param attr
     *            String containing the name of the attribute to get stats for
     * @param startdate
     *            Time period beginning
     * @param enddate
     *            Time period ending
     * @param values
     *            Narrow down group by criteria
     * @exception NoSuchFieldException
     *                thrown when a data field is invalid
     */

    public int getHistoryDatumCount(String attr, long startdate, long enddate,
            IList values) throws NoSuchFieldException, AssetException {

        String historyID = mapHistoryName(attr);

        IHistoryAttributeCriteria c = null;
        // The history attribute is only validated when values are given; with values null a null
        // criteria is passed. Field names are mapped the same way as when recording.
        if (values != null) {
            c = ivdm.createHistoryAttributeCriteria(historyID);
            if (c == null) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Unknown history attribute: " + attr);
            }
            for (int i = 0; values.moveToRow(3, i + 1); i++) {
                String fieldName = values.getValue("field");
                String value = values.getValue("value");
                fieldName = mapFieldName(fieldName);
                c.set(fieldName, value);
            }
        }
        return ivdm.getCountOfHistoryAttribute(currentVisitor, historyID, c,
                startdate, enddate);
    }

    /**
     * Same criteria rules as getHistoryDatumCount; only the query differs.
     */
    public long getHistoryDatumEarliestTimestamp(String attr, long startdate,
            long enddate, IList values) throws NoSuchFieldException,
            AssetException {

        String historyID = mapHistoryName(attr);

        IHistoryAttributeCriteria c = null;
        if (values != null) {
            c = ivdm.createHistoryAttributeCriteria(historyID);
            if (c == null) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Unknown history attribute: " + attr);
            }
            for (int i = 0; values.moveToRow(3, i + 1); i++) {
                String fieldName = values.getValue("field");
                String value = values.getValue("value");
                fieldName = mapFieldName(fieldName);
                c.set(fieldName, value);
            }
        }
        return ivdm.getOldestHistoryTimestamp(currentVisitor, historyID, c,
                startdate, enddate);
    }

    /**
     * Same criteria rules as getHistoryDatumCount; only the query differs.
     */
    public long getHistoryDatumLatestTimestamp(String attr, long startdate,
            long enddate, IList values) throws NoSuchFieldException,
            AssetException {

        String historyID = mapHistoryName(attr);

        IHistoryAttributeCriteria c = null;
        if (values != null) {
            c = ivdm.createHistoryAttributeCriteria(historyID);
            if (c == null) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Unknown history attribute: " + attr);
            }
            for (int i = 0; values.moveToRow(3, i + 1); i++) {
                String fieldName = values.getValue("field");
                String value = values.getValue("value");
                fieldName = mapFieldName(fieldName);
                c.set(fieldName, value);
            }
        }
        return ivdm.getNewestHistoryTimestamp(currentVisitor, historyID, c,
                startdate, enddate);
    }

    public String getHistoryDatumSum(String attr, long startdate, long enddate,
            IList values, String field) throws NoSuchFieldException,
            AssetException {

        String historyID = mapHistoryName(attr);
        // Both managers are looked up before the criteria are built, so a missing field manager
        // fails even when values is null.
        String fieldID = mapFieldName(field);

        IHistoryAttributeCriteria c = null;
        if (values != null) {
            c = ivdm.createHistoryAttributeCriteria(historyID);
            if (c == null) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Unknown history attribute: " + attr);
            }
            for (int i = 0; values.moveToRow(3, i + 1); i++) {
                String fieldName = values.getValue("field");
                String value = values.getValue("value");
                fieldName = mapFieldName(fieldName);
                c.set(fieldName, value);
            }
        }

        // toString is called directly on the returned sum.
        return ivdm.getSumForTimePeriodOfHistoryAttribute(currentVisitor,
                historyID, fieldID, c, startdate, enddate).toString();
    }

    /**
     * Sets an alias to the current VisitorID, or removes it if the value is null.
     * 
     * @param key
     *            String containing the alias name
     * @param value
     *            String containing alias value to set
     */
    public void setAlias(String key, String value) throws AssetException {
        // A null value removes the alias and the removal result is not checked, while a failed set
        // throws.
        if (value == null) {
            ivdm.removeAlias(currentVisitor, key);
        } else {
            if (!ivdm.setAlias(currentVisitor, key, value)) {
                csHandle.SetErrno(-13050);
                throw new AssetException("Couldn't set alias: " + key);
            }
        }
    }

    /**
     * Retrieves alias data for a given alias and the currently actively
     * visitor.
     * 
     * @param key
     *            String containing the name of the alias
     */
    public String getAlias(String key) throws AssetException {
        // Reads never call invalidateVisitorData; only writes refresh VisitorData.
        String rval = ivdm.getAlias(currentVisitor, key);
        return rval;
    }

    /**
     * Unlike setAlias, this write refreshes VisitorData afterwards. The key is not combined with
     * currentVisitor.
     */
    public void setAccessID(String key, String accessID) throws AssetException {
        ivdm.setAccessID(key, accessID);
        invalidateVisitorData();
    }

    public String getAccessID(String key) throws AssetException {
        return ivdm.getAccessID(key);
    }

    /**
     * A way to remove inactive visitors.
     * 
     * @param since
     *            A timestamp for the earliest activity allowed
     *            to remain
     * @throws AssetException
     *             If for some reason it fails
     */
    public void flushInactiveData(long since) throws AssetException {

        // The cutoff is passed to the connection as its decimal string form.
        ivdm.removeInactiveVisitors(Long.toString(since));
    }

    /**
     * A way to merge linked inactive visitors.
     * 
     * @param since
     *            A timestamp for the earliest activity allowed
     *            to remain
     * @throws AssetException
     *             If for some reason it fails
     */
    public void mergeInactiveVisitors(long since) throws AssetException {
        ivdm.mergeLinkedVisitors(Long.toString(since));
    }

    /**
     * Returns one map per history record, keyed by field name, in iterator order. Rows are
     * 1-based, and a null iterator gives an empty list.
     */
    public List<Map<String, String>> getHistory(String attribute, long startTime,
            long endTime) {
        String historyID = null;

        try {
            historyID = mapHistoryName(attribute);
        } catch (AssetException e1) {
            csHandle.SetErrno(-13050);
            return new ArrayList<Map<String, String>>();
        }

        IObjectIterator iter = ivdm.getHistoryAttributeValues(currentVisitor,
                historyID, null, startTime, endTime);
        List<Map<String, String>> listOfMaps = new ArrayList<Map<String, String>>();

        for (int i = 1; null != iter && i <= iter.numRows(); i++) {
            iter.moveTo(i);
            Map<String, String> map = new HashMap<String, String>();
            IHistoryAttributeValue val = (IHistoryAttributeValue) iter
                    .getObject();
            INameValueIterator nameValueIterator = val.getFieldValues();
            for (int k = 0; nameValueIterator.moveToRow(3, k + 1); k++) {

                // A field without a "value" entry is left out of the map; a repeated name keeps
                // the last value.
                try {
                    map.put(nameValueIterator.getName(), 
                            nameValueIterator.getValue("value"));
                } catch (NoSuchFieldException nse) {

                }

            }
            listOfMaps.add(map);

        }

        return listOfMaps;
    }
}

/*
 * Keeps a set of asset ids for an engine session in a Hashtable that maps each id to itself, so a
 * repeated id is stored once. set replaces the contents from the "assetid" column of an IList and
 * signals update. get returns the ids as an AssetList, and member tests whether an id is present.
 * serializeIn and serializeOut read and write the whole table through Java object streams,
 * returning false on an I/O or class error instead of throwing.
 */
package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.visitor.objects.TightlyBackedContextObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This is the table of segments for an engine session. It gets an assetid-only
 * list of segments and stores them in a TightlyBackedObject.
 * 
 *  
 */
public class ObjectTable extends TightlyBackedContextObject {

    /**
     * Key and value are always the same id, so contains on values gives the same answer as a key
     * test.
     */
    private Hashtable segments = new Hashtable();

    public ObjectTable() {
    }

    public boolean serializeIn(InputStream ios) {
        boolean rval = false;

        try {
            ObjectInputStream objectStream = new ObjectInputStream(ios);
            // The table is replaced only when reading succeeds; on a caught exception the old
            // contents stay and false is returned.
            this.segments = (Hashtable) objectStream.readObject();
            rval = true;
        } catch (StreamCorruptedException e) {
        } catch (IOException e2) {
        } catch (ClassNotFoundException e3) {
        }

        return rval;
    }

    public boolean serializeOut(OutputStream ios) {
        boolean rval = false;

        try {
            ObjectOutputStream objectStream = new ObjectOutputStream(ios);
            objectStream.writeObject(this.segments);
            rval = true;
        } catch (IOException e) {
        }

        return rval;
    }

    public void set(IList assetIDs) throws NoSuchFieldException {
        int i = 0;

        // Clearing first makes set a full replacement rather than a merge.
        this.segments.clear();

        // Rows are visited from index 1 upward until moveToRow fails. A null id would make
        // Hashtable.put throw NullPointerException.
        while (assetIDs.moveToRow(3, i + 1)) {
            String assetID = assetIDs.getValue("assetid");
            this.segments.put(assetID, assetID);
            i++;
        }
        update();
    }

    public IList get() {
        Enumeration x = this.segments.elements();
        // Sized to the entry count; the row order follows Hashtable enumeration, which is not the
        // insertion order.
        AssetList al = new AssetList(this.segments.size());

        for (int i = 0; x.hasMoreElements();) {
            String assetID = (String) x.nextElement();
            al.setRow(i++, assetID);
        }
        return al;
    }

    public boolean member(String assetID) {
        return this.segments.contains(assetID);
    }
}

/*
 * Groups override relationships by relationship id, one POItemC per id. It adds a versioned stream
 * format, a conversion from the older PromotionOverrides, and the asset copy and share fixups.
 * writeObject writes VERSION, the entry count and then each id followed by its item; the stream
 * constructor and readObject read exactly that layout and reject any other version. copyFixData
 * and shareFixData walk every entry, pass each relationship id to ComplexAsset with the AdvCols
 * asset type, and then delegate to the item.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("serial")
public class PromotionOverridesC implements Serializable {
    private static final long serialVersionUID = -2259536134318375766L;

    protected Hashtable hashTable = new Hashtable();
    
    /**
     * Written first by writeObject; both readers throw IOException when the stream's version
     * differs from this value.
     */
    protected static final int VERSION = 1;

    public PromotionOverridesC() { }

    /**
     * Converts the older form by reading its full list. Empty assettype or assetid become null,
     * and a missing or empty confidence becomes 0.0. A missing column or a bad number ends the
     * conversion without error, keeping the rows already added.
     */
    public PromotionOverridesC(PromotionOverrides oldPO) {
        IList oldList = oldPO.getList(null);
        try {
            int row = 0;
            while (oldList.moveToRow(3, row + 1)) {
                String relid = oldList.getValue("relationshipid");
                String assetType = oldList.getValue("assettype");
                String assetID = oldList.getValue("assetid");
                String recoType = oldList.getValue("recommendedassettype");
                String recoID = oldList.getValue("recommendedassetid");
                String iconf = oldList.getValue("confidence");
                if (assetType != null && assetType.length() == 0) {
                    assetType = null;
                }
                if (assetID != null && assetID.length() == 0) {
                    assetID = null;
                }
                double conf = 0.;
                if (iconf != null && iconf.length() > 0) {
                    conf = Double.valueOf(iconf).doubleValue();
                }
                add(relid, assetType, assetID, recoType, recoID, conf);
                row++;
            }
        } catch (NoSuchFieldException nsf) {
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Reads the layout writeObject produces: the version, the entry count, then for each entry the
     * relationship id and a POItemC read from the stream.
     */
    public PromotionOverridesC(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        int version = oi.readInt();
        if (version != VERSION) {
            throw new IOException("Bad version " + this.getClass().getName());
        }

        int count = oi.readInt();
        while (count-- > 0) {
            String relid = (String) oi.readObject();
            POItemC poic = new POItemC(oi);
            hashTable.put(relid, poic);
        }
    }

    /**
     * Reads the same layout as the stream constructor, but into this object's existing table, so
     * an entry whose id is already present is replaced.
     */
    public void readObject(ObjectInputStream oi) throws IOException, ClassNotFoundException {
        int version = oi.readInt();
        if (version != VERSION) {
            throw new IOException("Bad version " + this.getClass().getName());
        }

        int count = oi.readInt();
        while (count-- > 0) {
            String relid = (String) oi.readObject();
            POItemC poic = new POItemC(oi);
            hashTable.put(relid, poic);
        }
    }

    public void writeObject(ObjectOutputStream oo) throws IOException {
        oo.writeInt(VERSION);
        // The count goes before the entries so readers know how many id and item pairs follow.
        int count = hashTable.size();
        oo.writeInt(count);
        Enumeration E = hashTable.keys();
        while (E.hasMoreElements()) {
            String relid = (String) E.nextElement();
            oo.writeObject(relid);
            POItemC poic = (POItemC) hashTable.get(relid);
            poic.writeObject(oo);
        }
    }

    public void copyFixData(ICS ics,
        PromotionOverridesC src, IReplicate replicate) throws AssetException {

        // Deep copy:  note that lower-level things require a few duplications as well
        hashTable.clear();
        POItemC item;
        POItemC newItem;
        Enumeration E = src.hashTable.elements();
        while (E.hasMoreElements()) {
            item = (POItemC) E.nextElement();

            // Each entry is re-keyed under the id that ComplexAsset.mapAssetID returns for the
            // AdvCols asset type, and the new POItemC carries that id before copying the source
            // item's data.
            String newRelID = ComplexAsset.mapAssetID("AdvCols", item.getRelID(), replicate);

            newItem = new POItemC(newRelID);
            newItem.copyFixData(ics, item, replicate);
            hashTable.put(newRelID, newItem);
        }
    }

    public void shareFixData(ICS ics, IReplicate replicate) throws AssetException {
        POItemC item;
        Enumeration E = hashTable.elements();
        while (E.hasMoreElements()) {
            item = (POItemC) E.nextElement();

            // Each relationship id is checked as an AdvCols asset reference before the item fixes
            // its own data.
            ComplexAsset.checkAssetRef(ics, "AdvCols", item.getRelID(), replicate);

            item.shareFixData(ics, replicate);
        }
    }

    /**
     * Uses the same two-pass build as PromotionOverrides: sum the counts to size the list, then
     * fill each item from a running offset. A null id lists all relationships, and an unknown id
     * gives an empty list.
     */
    public IList getList(String overRel) {
        OverrideList oList;

        if (overRel == null) {
            Enumeration E = hashTable.elements();
            int c = 0;
            while (E.hasMoreElements()) {
                POItemC item = (POItemC) E.nextElement();
                c += item.getCount();
            }
            oList = new OverrideList(c);
            E = hashTable.elements();
            c = 0;
            while (E.hasMoreElements()) {
                POItemC item = (POItemC) E.nextElement();
                item.makeList(c, oList);
                c += item.getCount();
            }
        } else {
            POItemC item = (POItemC) hashTable.get(overRel);
            if (item == null) {
                return new OverrideList(0);
            }
            int c = item.getCount();
            oList = new OverrideList(c);
            item.makeList(0, oList);
        }
        return oList;
    }

    public void readList(IList oList)
        throws NoSuchFieldException, NumberFormatException {
        int row = 0;
        // Adds rows from 1 until moveToRow fails. Unlike the conversion constructor, empty strings
        // are kept as they are, and an empty or non-numeric confidence throws
        // NumberFormatException.
        while (oList.moveToRow(3, row + 1)) {
            String relid = oList.getValue("relationshipid");
            String assetType = oList.getValue("assettype");
            String assetID = oList.getValue("assetid");
            String recoType = oList.getValue("recommendedassettype");
            String recoID = oList.getValue("recommendedassetid");
            double confidence = Double.valueOf(oList.getValue("confidence")).doubleValue();
            add(relid, assetType, assetID, recoType, recoID, confidence);
            row++;
        }
    }

    public void add(String overRel,
            String sourceType, String sourceID,
            String recType, String recID,
            double confidence) {
        // Keeps one POItemC per relationship id, created on the first add for that id.
        POItemC item = (POItemC) hashTable.get(overRel);
        if (item == null) {
            item = new POItemC(overRel);
            hashTable.put(overRel, item);
        }
        item.add(sourceType, sourceID, recType, recID, confidence);
    }

    public void delete(String overRel,
            String sourceType, String sourceID,
            String recType, String recID) {
        POItemC item = (POItemC) hashTable.get(overRel);
        // An unknown relationship id makes delete a no-op.
        if (item == null) {
            return;
        }
        item.delete(sourceType, sourceID, recType, recID);
    }

    public void clear(String overRel) {
        // null clears all relationships; any other id removes only that entry.
        if (overRel == null) {
            hashTable.clear();
        } else {
            hashTable.remove(overRel);
        }
    }
}

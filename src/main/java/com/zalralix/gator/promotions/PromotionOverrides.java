/*
 * Keeps override relationships grouped by relationship id in a Hashtable, one POItem per id, and
 * converts them to and from IList rows with columns relationshipid, assettype, assetid,
 * recommendedassettype, recommendedassetid and confidence. PromotionOverridesC can be built from
 * one of these by reading its full list.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.IList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

@SuppressWarnings("serial")
public class PromotionOverrides implements Serializable {
    private static final long serialVersionUID = -3752162045617067621L;

    private Hashtable hashTable = new Hashtable();

    public PromotionOverrides() { }

    /**
     * Builds the list in two passes over the table. The first sums each item's count to size the
     * OverrideList, and the second lets each item fill rows from a running offset. Example: items
     * with 2 and 3 entries give a 5-row list, filled from offsets 0 and 2. Order across
     * relationships follows the Hashtable enumeration.
     */
    public IList getList(String overRel) {
        OverrideList oList;

        if (overRel == null) {
            Enumeration E = hashTable.elements();
            int c = 0;
            while (E.hasMoreElements()) {
                POItem item = (POItem) E.nextElement();
                c += item.getCount();
            }
            oList = new OverrideList(c);
            E = hashTable.elements();
            c = 0;
            while (E.hasMoreElements()) {
                POItem item = (POItem) E.nextElement();
                item.makeList(c, oList);
                c += item.getCount();
            }
        } else {
            POItem item = (POItem) hashTable.get(overRel);
            // An unknown relationship id yields an empty list, not null.
            if (item == null) {
                return new OverrideList(0);
            }
            int c = item.getCount();
            oList = new OverrideList(c);
            item.makeList(0, oList);
        }
        return oList;
    }

    /**
     * Reads rows from 1 upward until moveToRow fails, adding each one through add. A non-numeric
     * confidence throws NumberFormatException, and rows added before it stay added.
     */
    public void readList(IList oList)
        throws NoSuchFieldException, NumberFormatException {
        int row = 0;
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
        // Creates the POItem for a relationship id on first use, so the table holds one entry per
        // id.
        POItem item = (POItem) hashTable.get(overRel);
        if (item == null) {
            item = new POItem(overRel);
            hashTable.put(overRel, item);
        }
        item.add(sourceType, sourceID, recType, recID, confidence);
    }

    public void delete(String overRel,
            String sourceType, String sourceID,
            String recType, String recID) {
        POItem item = (POItem) hashTable.get(overRel);
        // Deleting from an unknown relationship id does nothing.
        if (item == null) {
            return;
        }
        item.delete(sourceType, sourceID, recType, recID);
    }

    public void clear(String overRel) {
        // null clears every relationship; otherwise only the named one is removed.
        if (overRel == null) {
            hashTable.clear();
        } else {
            hashTable.remove(overRel);
        }
    }
}

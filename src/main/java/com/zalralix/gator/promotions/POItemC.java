/*
 * Holds one relationship's override entries in a Hashtable that maps a POItemItemC key (asset type
 * and id, plus recommended type and id) to a Double confidence, so adding an equal key replaces
 * its confidence instead of adding a row. Entries are saved and restored through explicit
 * writeObject and readObject calls in a versioned layout. copyFixData rebuilds the table from
 * another instance with remapped references, shareFixData checks references against an IReplicate,
 * and makeList emits the rows into an OverrideList.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class POItemC implements Serializable {

    private static final long serialVersionUID = -66169101023708174L;
    protected String relID;
    protected Hashtable hashtable;
    /**
     * writeObject writes this number first, and both readers throw IOException for any other
     * value.
     */
    protected static final int VERSION = 1;
    
    public POItemC(String relid) {
        hashtable = new Hashtable();
        relID = relid;
    }
    
    /**
     * Reads the layout writeObject produces: the version, relID and entry count, then for each
     * entry the item's own record followed by its Double confidence.
     */
    public POItemC(ObjectInputStream in) throws IOException, ClassNotFoundException {
        hashtable = new Hashtable();
        int version = in.readInt();
        if (version != VERSION) throw new IOException("Bad version " + this.getClass().getName());
        relID = (String) in.readObject();
        int size = in.readInt();
        while (size-- > 0) {
            POItemItemC item = new POItemItemC(in); 
            Double confidence = (Double) in.readObject();
            hashtable.put(item,  confidence);
        }
    }
      
    /**
     * Reads the same layout into this instance. relID is replaced, but entries already present
     * stay; read entries are added, or they replace the confidence of an equal key.
     */
    public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        int version = in.readInt();
        if (version != VERSION) throw new IOException("Bad version " + this.getClass().getName());
        relID = (String) in.readObject();
        int size = in.readInt();
        while (size-- > 0) {
            POItemItemC item = new POItemItemC(in); 
            Double confidence = (Double) in.readObject();
            hashtable.put(item,  confidence);
        }
    }
    
    public void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(VERSION);
        out.writeObject(relID);
        out.writeInt(hashtable.size());
        // Entries come out in the Hashtable's enumeration order, not insertion order. The readers
        // rebuild a table, so that order does not matter to them.
        Enumeration enu = hashtable.keys();
        while (enu.hasMoreElements()) {
            POItemItemC item = (POItemItemC) enu.nextElement(); 
            item.writeObject(out);
            Double confidence = (Double) hashtable.get(item);
            out.writeObject(confidence);            
        }
    }

    /**
     * Replaces this table's contents with the other instance's entries. Each of the four
     * references goes through ComplexAsset mapping with rep, and the confidence is carried over
     * unchanged. If two source keys map to the same new key, the one enumerated later wins.
     */
    public void copyFixData(ICS ics, POItemC another, IReplicate rep) throws AssetException {
        hashtable.clear();
        Enumeration enu = another.hashtable.keys();
        POItemC.POItemItemC current;
        Double confidence;
        while (enu.hasMoreElements()) {
            current = (POItemItemC)enu.nextElement();
            confidence = (Double) another.hashtable.get(current);
            POItemItemC newitem = new POItemItemC(ComplexAsset.mapAssetType(current.getAssetType(), current.getAssetID(), rep),
                          ComplexAsset.mapAssetID(current.getAssetType(), current.getAssetID(), rep),
                          ComplexAsset.mapAssetType(current.getRecoType(), current.getRecoID(), rep),
                          ComplexAsset.mapAssetID(current.getRecoType(), current.getRecoID(), rep));
            hashtable.put(newitem, confidence);
        }
    }

    /**
     * Calls ComplexAsset.checkAssetRef on both the asset reference and the recommended reference
     * of every entry. The table itself is left unchanged.
     */
    public void shareFixData(ICS ics, IReplicate rep) throws AssetException {
        Enumeration enu = hashtable.keys();
        POItemC.POItemItemC current;
        while (enu.hasMoreElements()) {
            current = (POItemItemC)enu.nextElement();
            ComplexAsset.checkAssetRef(ics, current.getAssetType(), current.getAssetID(), rep); 
            ComplexAsset.checkAssetRef(ics, current.getRecoType(), current.getRecoID(), rep); 
       }        
    }

    public String getRelID() {
        return relID;
    }

    public int getCount() {
        return hashtable.size();
    }

    /**
     * count is the first OverrideList row to fill. Entries go to count, count+1 and so on in
     * enumeration order, and each confidence is unboxed with doubleValue.
     */
    public void makeList(int count, OverrideList tlist) {
        Enumeration enu = hashtable.keys();
        while (enu.hasMoreElements()) {
            POItemItemC ptr = (POItemItemC) enu.nextElement(); 
            Double confidence = (Double) hashtable.get(ptr);
            tlist.setRow(count++, relID, ptr.getAssetType(), ptr.getAssetID(),
                    ptr.getRecoType(), ptr.getRecoID(), confidence.doubleValue());
        }
    }

    /**
     * For a key equal to a stored one, Hashtable.put keeps the stored key and swaps in only the
     * new confidence, so getCount does not grow.
     */
    public void add(String assetType, String assetID, String recoType,
            String recoID, double confidence) {
        POItemItemC item = new POItemItemC(assetType, assetID, recoType,
                recoID);
        hashtable.put(item, new Double(confidence));
    }
    
    /**
     * The new key finds the stored entry through equals and hashCode. Removing a key that is not
     * there leaves the table unchanged.
     */
    public void delete(String assetType, String assetID, String recoType, String recoID) {
        POItemItemC item = new POItemItemC(assetType, assetID, recoType,
                recoID);
        hashtable.remove(item);
    }
    

    /**
     * Key of the table. It is an inner class, so every instance belongs to an enclosing POItemC.
     */
    public class POItemItemC implements Serializable {
        
        private static final long serialVersionUID = 5307768589483271415L;
        protected String assetType;
        protected String assetID;
        protected String recoType;
        protected String recoID;
        protected static final int VERSION = 1;

        public POItemItemC(String at, String ai, String rt, String ri) {
            assetType = at;
            assetID = ai;
            recoType = rt;
            recoID = ri;
        }
        
        public POItemItemC(ObjectInputStream in) throws IOException, ClassNotFoundException {
            int version = in.readInt();
            if (version != VERSION) throw new IOException("Bad version " + this.getClass().getName());
            assetType = (String) in.readObject();
            assetID = (String) in.readObject();
            recoType = (String) in.readObject();
            recoID = (String) in.readObject();
        }
          
        public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            int version = in.readInt();
            if (version != VERSION) throw new IOException("Bad version " + this.getClass().getName());
            assetType = (String) in.readObject();
            assetID = (String) in.readObject();
            recoType = (String) in.readObject();
            recoID = (String) in.readObject();
        }
        
        public void writeObject(ObjectOutputStream out) throws IOException {
            out.writeInt(VERSION);
            out.writeObject(assetType);
            out.writeObject(assetID);
            out.writeObject(recoType);
            out.writeObject(recoID);
        }

        public String getAssetType() {
            return assetType;
        }

        public String getAssetID() {
            return assetID;
        }

        public String getRecoType() {
            return recoType;
        }

        public String getRecoID() {
            return recoID;
        }

        /**
         * Adds up the hashes of all four fields, with a null asset type or asset id adding 0, so
         * objects that are equal under equals hash alike. recoType and recoID are dereferenced
         * here, so they must not be null.
         */
        @Override
        public int hashCode() {
            int rval = recoType.hashCode() + recoID.hashCode();
            if (assetType != null) rval += assetType.hashCode();
            if (assetID != null) rval += assetID.hashCode();
            return rval;
        }

        /**
         * recoType and recoID must match by equals. assetType and assetID match when both are
         * equal strings or both are null, so a null asset type never equals a non-null one.
         */
        @Override
        public boolean equals(Object another) {
            if (!(another instanceof POItemItemC)) return false;
            POItemItemC item = (POItemItemC) another;
            if (!recoType.equals(item.recoType) || !recoID.equals(item.recoID)) return false;
            if (assetType != null && item.assetType != null) {
                if (!assetType.equals(item.assetType)) return false;
            } else {
                if (assetType != item.assetType) return false;
            }
            if (assetID != null && item.assetID != null) {
                if (!assetID.equals(item.assetID)) return false;
            } else {
                if (assetID != item.assetID) return false;
            }
            return true;
        }

    }

}

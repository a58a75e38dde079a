package com.zalralix.gator.commercecontext;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A RatingTree tracks assets, the parents recorded for them and their ratings,
 * keyed by asset id. It also keeps the set of elements whose parents
 * have not yet been determined.
 */
public class RatingTree {
    
    /**
     * parentListHash holds every asset seen, both inputs and parents, keyed by id only, so ids
     * must be unique across asset types. undeterminedElements holds those same element objects
     * whose parents are not yet marked.
     */
    Hashtable parentListHash;
    Hashtable undeterminedElements;
    
    public RatingTree(IList inputList) throws NoSuchFieldException {
        
        /*
         * Initialize objects.
         */
        parentListHash = new Hashtable();
        undeterminedElements = new Hashtable();
        
        /*
         * Collect each input asset to the hash table.
         * These assets will initially have no recorded parents.
         * Also, these assets are by definition undetermined.
         */
        for (int i=0; inputList.moveToRow(3, i+1); i++) {
            String assetType = inputList.getValue("assettype");
            String assetID = inputList.getValue("assetid");
            RatingTreeElement rte = new RatingTreeElement(assetType, assetID);
            parentListHash.put(assetID, rte);
            // One element object is shared by both tables, so changes made through either are seen
            // in both. A repeated asset id replaces the earlier element.
            undeterminedElements.put(assetID, rte);
        }
        
    }
    
    /**
     * Records the parents of type parentType listed in parentList.
     * The columns are assumed to be parentid and assetid.
     */
    public void addParents(String parentType, IList parentList) throws NoSuchFieldException {
        
        for(int i = 0; parentList.moveToRow(3,i+1) ; i++) {
            
            String parentID = parentList.getValue("parentid");
            String assetID = parentList.getValue("assetid");
            
            /*
             * Look up the AssetID in the hashtable.
             * It should be present since the original list went into it.
             * Add the new parentID into the element list.
             */
            RatingTreeElement e = (RatingTreeElement)parentListHash.get(assetID);
            // An assetid not already in the tree gives null here and a NullPointerException.
            // Parent rows may only name known assets.
            e.addListElement(parentType, parentID);
            
            /*
             * Add the parent to the hashtable if it does not already exist there.
             */
            RatingTreeElement parent = (RatingTreeElement)parentListHash.get(parentID);
            // New parents start as undetermined so a later pass can fetch their own parents. A
            // parent already in the tree is not added again, so one already cleared stays
            // determined.
            if ( parent == null ) {
                parent = new RatingTreeElement(parentType, parentID);
                // It exists now, so add it to the list of undetermined elements.
                parentListHash.put(parentID, parent);
                undeterminedElements.put(parentID, parent);
            }
        }
    }
    
    public void clearUndetermined(IList inputList) throws NoSuchFieldException {
        
        for (int i=0; inputList.moveToRow(3, i+1); i++) {
            String assetID = inputList.getValue("assetid");
            RatingTreeElement e = (RatingTreeElement)parentListHash.get(assetID);
            // Every id in inputList must already be in the tree, or this throws
            // NullPointerException.
            e.setParentsDetermined();
            undeterminedElements.remove(assetID);
        }
        
    }
    
    public IList getUndeterminedElements() {
        
        // Rows follow Hashtable order. The list is empty once every element has been cleared.
        DoubleStringList ssl = new DoubleStringList(undeterminedElements.size(), "assettype", "assetid");
        
        int i = 0;
        Enumeration e = undeterminedElements.elements();
        while ( e.hasMoreElements() ) {
            RatingTreeElement el = (RatingTreeElement)e.nextElement();
            ssl.setRow(i++, el.getAssetType(), el.getAssetID());
        }
        
        return ssl;
    }
    
    /**
     * Return the number of parents recorded for assetID,
     * or 0 if the asset is not in the tree.
     */
    public int getParentCount(String assetID) {
        RatingTreeElement rte = (RatingTreeElement)parentListHash.get(assetID);
        if ( rte == null ) {
            return 0;
        } else {
            // Every addParents row is counted, so a parent listed twice counts as two.
            return rte.getElementCount();
        }
    }
    
    /**
     * This method returns an enumeration of assetIDs, which are each of the parents.
     */
    public Enumeration getParents(String assetID) {
        RatingTreeElement rte = (RatingTreeElement)parentListHash.get(assetID);
        if ( rte == null ) {
            // An unknown asset gives null, not an empty enumeration, so callers must check for
            // null.
            return null;
        } else {
            // Parents come out newest first, because addListElement adds each one to the front.
            return new RatingEnumeration(rte.getElements());
        }
    }
    
    public String getAssetType(String assetID) {
        RatingTreeElement rte = (RatingTreeElement)parentListHash.get(assetID);
        if ( rte == null ) {
            return null;
        } else {
            return rte.getAssetType();
        }
    }
    
    public int getRating(String assetID) {
        RatingTreeElement rte = (RatingTreeElement)parentListHash.get(assetID);
        if ( rte == null ) {
            return RatingValue.RATING_UNKNOWN;
        } else {
            return rte.getRating();
        }
    }
    
    public void setRating(String assetID, int rating) {
        RatingTreeElement rte = (RatingTreeElement)parentListHash.get(assetID);
        if ( rte == null ) {
            // Setting a rating for an asset not in the tree is silently ignored.
            return;
        } else {
            rte.setRating(rating);
            return;
        }
    }
    
    /**
     * RatingEnumeration objects are returned by the getParents method
     * of the RatingTree class.
     */
    public class RatingEnumeration implements Enumeration {
        private RatingTreeListElement pointer;
        
        public RatingEnumeration(RatingTreeListElement e) {
            pointer = e;
        }
        
        public boolean hasMoreElements() {
            return pointer != null;
        }
        
        public Object nextElement() {
            Object rval;
            if ( pointer != null ) {
                rval = pointer.getAssetID();
                pointer = pointer.getNext();
            } else {
                // Past the end this returns null instead of throwing.
                rval = null;
            }
            return rval;
        }
    }
    
    /*
     * A RatingTreeElement represents one asset in the tree.
     * It contains a list of that element's parents.
     */
    public class RatingTreeElement {
        
        private String assetType;
        private String assetID;
        private boolean parentsDetermined;
        private int memberCount;
        private RatingTreeListElement first;
        private int ratingValue;
        
        public RatingTreeElement(String assetType, String assetID) {
            this.assetType = assetType;
            this.assetID = assetID;
            this.parentsDetermined = false;
            this.memberCount = 0;
            this.first = null;
            this.ratingValue = RatingValue.RATING_UNKNOWN;
        }
        
        /**
         * Adds a parent to the front of this element's parent list.
         *
         * @param assetType type of parent asset
         * @param assetID id of parent asset
         */
        public void addListElement(String assetType, String assetID) {
            
            RatingTreeListElement el = new RatingTreeListElement(assetType, assetID);
            // Adding to the front takes constant time but reverses the order parents were added
            // in.
            el.setNext(this.first);
            this.first = el;
            this.memberCount++;
        }
        
        public void setParentsDetermined() {
            this.parentsDetermined = true;
        }
        
        public boolean areParentsDetermined() {
            return parentsDetermined;
        }
        
        public RatingTreeListElement getElements() {
            return this.first;
        }
        
        public int getElementCount() {
            return this.memberCount;
        }
        
        public boolean isRatingDetermined() {
            // This works because RATING_UNKNOWN (-1) lies outside the 0 to 100 rating range.
            return ratingValue != RatingValue.RATING_UNKNOWN;
        }
        
        public int getRating() {
            return this.ratingValue;
        }
        
        public void setRating(int rating) {
            this.ratingValue = rating;
        }
        
        public String getAssetID() {
            return this.assetID;
        }
        
        public String getAssetType() {
            return this.assetType;
        }
        
    }
    
    /*
     * Each element is a node in a singly linked list of parents.
     * These elements do not contain the previous pointer.
     */
    public class RatingTreeListElement {
        
        private String assetType;
        private String assetID;
        private RatingTreeListElement next;
        
        public RatingTreeListElement(String assetType, String assetID) {
            this.assetType = assetType;
            this.assetID = assetID;
            next = null;
        }
        
        public RatingTreeListElement getNext() {
            return next;
        }
        
        public void setNext(RatingTreeListElement e) {
            next = e;
        }
        
        public String getAssetType() {
            return assetType;
        }
        
        public String getAssetID() {
            return assetID;
        }
        
    }
    
}

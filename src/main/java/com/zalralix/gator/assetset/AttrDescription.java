package com.zalralix.gator.assetset;

import java.util.Hashtable;

/**
 * Container object of information about all attributes in a formgroup.
 * This keeps track of each attribute type by a key 
 */

public class AttrDescription {
    private Hashtable hashTable;
    public AttrDescription () {
        hashTable = new Hashtable();
    }
    /**
     * Store all the relevant information about an attribute type under its id.
     */
    public void enter (String id, String varName, int ordering, int type) {
        // Entering an id again replaces its earlier description.
        hashTable.put (id, new AttrDescObject (varName, ordering, type));
    }
    public String getVar (String id) {
        AttrDescObject obj = (AttrDescObject) hashTable.get (id);
        if (obj == null)
            return null;
        else
            return obj.getVarName();
    }
    /**
     * Unknown ids give 0 here and from getType(), which cannot be told apart from a stored 0.
     * getVar() gives null instead.
     */
    public int getOrdering (String id) {
        AttrDescObject obj = (AttrDescObject) hashTable.get (id);
        if (obj == null)
            return 0;
        else
            return obj.getOrdering();
    }          
    public int getType (String id) {
        AttrDescObject obj = (AttrDescObject) hashTable.get (id);
        if (obj == null)
            return 0;
        else
            return obj.getType();
    }
}

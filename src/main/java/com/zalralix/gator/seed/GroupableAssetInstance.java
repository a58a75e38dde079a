/*
 * Lets tag calls read and edit the parent asset IDs of an object that worker casts to
 * IGroupableAssetInstance, choosing the action by the integer code in mMethod. Inputs are read
 * from vIn by key: getparents registers the object's parent ID list with ics under the name in
 * LISTVARNAME, while removeparent, addparent and clearparents change the object and produce no
 * output. worker returns null in every case and throws for any code outside the four cases.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.interfaces.IGroupableAssetInstance;

import java.util.Hashtable;

public class GroupableAssetInstance extends BaseSeedObj {
    static final int getparents = 1;
    static final int removeparent = 2;
    static final int clearparents = 3;
    static final int addparent = 4;

    /**
     * Static table from lowercase tag method name to its Integer code, shared by every instance
     * and handed out by getMethodHash. Each code must equal a case label in worker, so a new
     * method needs both a put here and a matching case.
     */
    static Hashtable mMethods = new Hashtable();
    static {
        // populate reflection map.

        mMethods.put("getparents", new Integer(getparents));
        mMethods.put("removeparent", new Integer(removeparent));
        mMethods.put("clearparents", new Integer(clearparents));
        mMethods.put("addparent", new Integer(addparent));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
        // The cast throws ClassCastException if obj does not implement IGroupableAssetInstance,
        // before any input is read.
        IGroupableAssetInstance iga = (IGroupableAssetInstance) obj;
        IList ilist;
        String listName;
        String assetID;
        switch (mMethod) {

            case getparents:
                listName = getRequiredString(vIn, "LISTVARNAME");
                ilist = iga.getParentAssetIDs();
                ics.RegisterList(listName, ilist);
                break;

            case removeparent:
                // removeparent and addparent both take the asset ID from the ID key, so one input
                // shape serves both calls.
                assetID = getRequiredString(vIn, "ID");
                iga.deleteParentAssetID(assetID);
                break;

            case clearparents:
                iga.clearParentAssetIDs();
                break;

            case addparent:
                assetID = getRequiredString(vIn, "ID");
                iga.addParentAssetID(assetID);
                break;

            // Reached when mMethod holds a code with no case here, for example 0 or 5.
            default:
                throw new Exception("Invalid tag method!");
        } // switch
        return (null);
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }

}

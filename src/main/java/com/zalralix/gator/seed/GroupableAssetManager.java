/*
 * Lets tag calls query an IGroupableAssetManager passed as obj for parent and root assets,
 * choosing the action by the integer code in mMethod. getparents takes an input list named by
 * ASSETS and registers the manager's parent identifiers under LISTVARNAME. getroots registers a
 * list, and countroots stores a count, both filtered by SITE, FIELD and VALUE. worker returns null
 * and throws on an unmapped code.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.interfaces.IGroupableAssetManager;

import java.util.Hashtable;

public class GroupableAssetManager extends BaseSeedObj {
    static final int getparents  = 1;
    static final int getroots    = 2;
    static final int countroots  = 3;

    /**
     * Name-to-code table returned by getMethodHash; each code must equal a case label in worker.
     */
    static Hashtable mMethods    = new Hashtable();
    static {
        // populate reflection map.

        mMethods.put("getparents", new Integer(getparents));
        mMethods.put("getroots",   new Integer(getroots));
        mMethods.put("countroots",   new Integer(countroots));
    }

    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
        IGroupableAssetManager  igm = (IGroupableAssetManager) obj;
        IList ilist;
        IList existing;
        String listName;
        switch (mMethod) {

            case getparents:
                // The existing assets arrive as a registered list looked up through ASSETS, not as
                // a single ID, so one call can resolve the parents of many assets.
                existing = getRequiredList(ics, vIn, "ASSETS");
                listName = getRequiredString(vIn, "LISTVARNAME");

                ilist = igm.getParentIdentifiers(existing);
                ics.RegisterList(listName, ilist);
                break;

            case getroots:
                // SITE, FIELD and VALUE are read with getValString, not getRequiredString, so
                // whatever it yields for an absent key is passed straight to getRootAssets.
                ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                    igm.getRootAssets(vIn.getValString("SITE"),
                        vIn.getValString("FIELD"), vIn.getValString("VALUE")));
                break;

            case countroots:
                // countRootAssets returns an int that Integer.toString turns into a decimal
                // string, so a count of 12 is stored as "12" under the name in VARNAME through
                // ics.SetVar.
                ics.SetVar(getRequiredString(vIn, "VARNAME"),
                    Integer.toString(igm.countRootAssets(vIn.getValString("SITE"),
                        vIn.getValString("FIELD"), vIn.getValString("VALUE"))));
                break;

            default:
                throw new Exception("Invalid tag method!");
        } // switch
        return (null);
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }

} // class

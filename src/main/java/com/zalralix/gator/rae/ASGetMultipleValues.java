/*
 * Fills value lists for several attributes of an asset set, then publishes each one along with an
 * index list of their names. getMultipleAttributeValues is called first with the attribute list,
 * PREFIX and BYASSET. The code then finds the results by rebuilding their names and looking each
 * one up with ics.GetList. With BYASSET each name combines an asset id with an attribute; without
 * it, each name holds only the attribute. Only the names found are published and indexed, and an
 * index with no rows is reported as failure.
 */
package com.zalralix.gator.rae;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.seed.BaseSeed;

/**
 * Retrieves the values of several attributes across an asset set.
 * Each value list is added to the output as PREFIX:attribute, or as
 * PREFIX:assetid:attribute when BYASSET is true; a list of those list
 * names is added under LISTVARNAME (default "multiList").
 */
public class ASGetMultipleValues extends RAEGatorBase
{
    private static final String sDone = "<!--ASGetMultipleValues worker done-->";
    private static final String SEEDNAME = "< ASGetMultipleValues ";
    private static final String BYASSET = "BYASSET";
    /**
     * Column names read from the attribute list and from the asset list.
     */
    private static final String attributename = "attributename";
    private static final String assetid = "assetid";


    @Override
    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames,
                            ftStatusCode code)
    {
        try
        {
            String mList = getOptionalString(vIn,
                                             "LISTVARNAME");
            if (mList == null)
                mList = "multiList";

            IAssetSet assetSet = createAssetSet(ics, vIn);

            // LIST is required and supplies one attribute per row in the attributename column.
            IList attrList = getRequiredList(ics, vIn, "LIST");
            int attrRows = attrList.numRows();
            boolean byAsset = getOptionalBoolean(vIn, BYASSET, false);
            String PREFIX = getRequiredString(vIn, "PREFIX");
            // The return value is not used; the results are found below by name.
            assetSet.getMultipleAttributeValues(attrList, PREFIX, byAsset);

            // Collects, in its single List column, the name of every list that was found and
            // published.
            ListObject listObj = new ListObject();
            listObj.setColumns("List");
            String listName = null;

            if (byAsset)
            {
                // Rewinds the attribute list before it is passed to getAssets, where it fills the
                // sort order argument; the max count passed is 0.
                attrList.moveToRow(0, 0);
                IList assetList = assetSet.getAssets(attrList, 0,
                                                     BaseSeed.determineMethod(vIn,
                                                                     "METHOD"));
                if (assetList != null && assetList.hasData())
                {
                    int assetRows = assetList.numRows();
                    for (int j = 0; j < assetRows; j++)
                    {
                        // Rewound for every asset, so each asset is paired with every attribute.
                        attrList.moveToRow(0, 0);
                        for (int i = 0; i < attrRows; i++)
                        {
                            // With PREFIX v, asset id 42 and attribute title, the name is
                            // v:42:title.
                            listName = PREFIX + ":" +
                                       assetList.getValue(assetid) +
                                       ":" +
                                       attrList.getValue(attributename);
                            // A name with no list in ics is skipped without error, so missing
                            // pairs drop out silently.
                            if (ics.GetList(listName) != null)
                            {
                                listObj.startNewRow();
                                listObj.setColumnValue(0, listName);
                                addListToOutput(ics, ics.GetList(listName),
                                                listName, "0");
                            }
                            // Advances to the next attribute row; the asset list advances only
                            // after all the attributes.
                            attrList.moveToRow(1, 0);
                        }
                        assetList.moveToRow(1, 0);
                    }
                }
            }
            else
            {
                attrList.moveToRow(0, 0);
                for (int i = 0; i < attrRows; i++)
                {
                    // With PREFIX v and attribute title, the name is v:title.
                    listName = PREFIX + ":" +
                               attrList.getValue(attributename);
                    if (ics.GetList(listName) != null)
                    {
                        listObj.startNewRow();
                        listObj.setColumnValue(0, listName);
                        addListToOutput(ics, ics.GetList(listName), listName, "0");
                    }
                    attrList.moveToRow(1, 0);
                }

            }

            IList list = listObj.getList();
            // If no name was found, including when byAsset finds no assets, the index is empty and
            // the seed reports failure.
            if (list != null && list.hasData())
            {
                addListToOutput(ics, listObj.getList(), mList, "0");
                return sDone;
            }
            ERRMESG += SEEDNAME + "No data returned";

            raeCode.setError(ics.GetErrno());
            raeCode.setReason(ERRMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);

            getLog().error(ERRMESG + ERRNO + ics.GetErrno());
            return raeCode.getString();

        }

        catch (Exception e)
        {

            EXCPMESG += SEEDNAME + e.getMessage();

            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);

            getLog().error(EXCPMESG + ERRNO + ics.GetErrno(), e);
            return raeCode.getString();
        }
    }
}

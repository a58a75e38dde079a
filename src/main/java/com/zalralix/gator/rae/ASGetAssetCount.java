/*
 * Builds an asset set from the request through the inherited createAssetSet and asks it for a
 * count, passing the optional LIST as the sort order list. The number is recorded as the
 * AssetCount parameter of raeCode. Success and failure both answer with the raeCode string, but
 * only success appends the sDone marker. Any exception is logged with the ICS errno.
 */
package com.zalralix.gator.rae;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.gator.interfaces.IAssetSet;

/**
 * Counts the assets of an asset set without retrieving them and
 * returns the count in the AssetCount parameter.
 */
public class ASGetAssetCount extends RAEGatorBase
{

    static private final String sDone = "<!--ASGetAssetCount worker done-->";
    static private final String SEEDNAME = "< ASGetAssetCount ";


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
            IAssetSet assetSet = createAssetSet(ics, vIn);

            IList sortOrderList = getOptionalList(ics, vIn,
                                                  "LIST");


            // getAssetCount returns an int, so no list is written to the output.
            int rval = assetSet.getAssetCount(sortOrderList);
            raeCode.setResult("success");
            raeCode.addParam("AssetCount",Integer.toString(rval));
        }
        catch (Exception e)
        {

            // The += appends to the inherited EXCPMESG rather than replacing it.
            EXCPMESG += SEEDNAME + e.getMessage();

            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);

            getLog().error(EXCPMESG + ERRNO + ics.GetErrno(), e);
            return raeCode.getString();

        }

        return raeCode.getString() + sDone;
    }
}

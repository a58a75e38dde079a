/*
 * Builds an asset set from the request and fetches its assets, using the optional LIST as sort
 * order list, MAXCOUNT as limit, and the method BaseSeed.determineMethod derives from METHOD. The
 * rows are written to the output under LISTVARNAME. A null or row-less result ends as a failure in
 * raeCode, logged with the ICS errno, and so does any exception.
 */
package com.zalralix.gator.rae;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.seed.BaseSeed;

/**
 * Retrieves the assets of an asset set and adds them to the output
 * as a list named by LISTVARNAME (default "assetList").
 */

public class ASGetAssetList extends RAEGatorBase
{

    static private final String sDone = "<!--ASGetAssetList worker done-->";
    static private final String SEEDNAME = "< ASGetAssetList ";
    static private final String METHOD       = "METHOD";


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
            String assetList =getOptionalString(vIn,"LISTVARNAME");
            if (assetList==null)
                assetList = "assetList";
            IAssetSet assetSet = createAssetSet(ics, vIn);

            IList sortOrderList = getOptionalList(ics, vIn,
                                                  "LIST");


            // MAXCOUNT falls back to 0 when absent; how getAssets reads 0 is up to that method.
            IList list = assetSet.getAssets(sortOrderList,
                                            getOptionalInteger(vIn,
                                                               "MAXCOUNT",0),
                                            BaseSeed.determineMethod(vIn,
                                                            METHOD));

            // An asset set with no matches counts as failure, not as an empty output list.
            if (list != null && list.hasData())
            {
                addListToOutput(ics, list, assetList, "0");
                // Success returns only the marker; the raeCode string is returned on failure
                // alone.
                return sDone;
            }

            // Appends to the inherited ERRMESG and tags the text with SEEDNAME.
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

            getLog().error(EXCPMESG + ERRNO + ics.GetErrno(),e);
            return raeCode.getString();

        }
    }
}

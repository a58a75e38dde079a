/*
 * Builds an asset set from the request and asks it for the values of the required ATTRIBUTE, then
 * writes them under LISTVARNAME. The values are ordered by the int that BaseSeed.determineOrdering
 * derives from ORDERING and typed by BaseSeed.getTypeName. Inputs are resolved in the order asset
 * set, ordering, type name, attribute, so a failure in an earlier step is the one reported. A null
 * or empty result becomes a failure in raeCode, and so does any exception.
 */
package com.zalralix.gator.rae;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.seed.BaseSeed;

/**
 * Retrieves the values of one attribute across an asset set and adds
 * them to the output as a list named by LISTVARNAME (default "assetList").
 */
public class ASGetAttributeValues extends RAEGatorBase
{

    private static final String sDone = "<!--ASGetAttributeValues worker done-->";
    private static final String SEEDNAME = "< ASGetAttributeValues ";
    private static final String ORDERING = "ORDERING";
    /**
     * ATTRIBUTE and TYPENAME hide the inherited constants that have the same names and values.
     */
    private static final String ATTRIBUTE = "ATTRIBUTE";
    private static final String TYPENAME = "TYPENAME";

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
            String assetList = getOptionalString(vIn,
                                                 "LISTVARNAME");
            if (assetList == null)
                assetList = "assetList";

            IAssetSet assetSet = createAssetSet(ics, vIn);

            int sortOrder = BaseSeed.determineOrdering(vIn, ORDERING);

            // This is BaseSeed's static lookup on the request parameters, not the list-based
            // getTypeName defined in RAEGatorBase.
            String attributeTypeName = BaseSeed.getTypeName(ics, vIn, TYPENAME);

            String attributeName = getRequiredString(vIn, ATTRIBUTE);


            IList list = assetSet.getAttributeValues(sortOrder,attributeTypeName,attributeName);


            // Finding no values is reported as failure rather than as an empty list.
            if (list != null && list.hasData())
            {
                addListToOutput(ics, list, assetList, "0");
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

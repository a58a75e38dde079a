/*
 * Fetches a binary value by the required BLOBKEY through the blob service that BlobServiceFactory
 * makes. It Base64-encodes the file data found in the service's URL column and outputs the result
 * as the one row of list BlobList, column EncodedBlob. The class extends RAEBaseSeed directly, so
 * no asset set is built. A null or empty read becomes a failure in raeCode with the ICS errno, and
 * so does any exception.
 */
package com.zalralix.gator.rae;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.util.Base64;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.xcelerate.rae.seed.RAEBaseSeed;

/**
 * Reads the blob stored under BLOBKEY and adds it, base 64 encoded,
 * to the output as the single row of the list "BlobList".
 */
public class MiscGetMungoBlob extends RAEBaseSeed
{
    private static final String sDone = "<!--MiscGetMungoBlob worker done-->";
    private static final String SEEDNAME = "< MiscGetMungoBlob ";
    private static final String BLOBKEY = "BLOBKEY";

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
            IBlobService blobS = BlobServiceFactory.make(ics);
            // The column name comes from the service itself, so the column read below follows the
            // service's own layout.
            String blobcol = blobS.getURLColumn();
            IList list = blobS.readBinaryData(getRequiredString(vIn, BLOBKEY));

            // A key with no stored data yields failure, not an empty BlobList.
            if (list != null && list.hasData())
            {
                String encodedBlob = Base64.encode(list.getFileData(blobcol));
                // The list is sized for exactly one row, so one encoded value is output whatever
                // the number of rows read.
                SingleStringList sList = new SingleStringList(1, "EncodedBlob");
                sList.setRow(0, encodedBlob);
                addListToOutput(ics, sList, "BlobList", "0");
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

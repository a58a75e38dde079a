/*
 * Gives one ITempBlobs per ICS context, cached on the context so later calls reuse it.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.blobservice.TempBlobs;

public class TempBlobsFactory {
    private static final String objectName = "_TEMPBLOBS_";

    private TempBlobsFactory() {

    }

    public static ITempBlobs make(ICS sc) throws AssetException {
        Object o = sc.GetObj(objectName);
        // A missing entry, or another type under this name, is replaced by a new TempBlobs.
        if (o == null || !(o instanceof ITempBlobs)) {
            o = new TempBlobs(sc);
            sc.SetObj(objectName, o);
        }
        return (ITempBlobs) o;
    }
}

/*
 * Returns one blob service per ICS, stored under a fixed object name; a stored object that is
 * missing or of the wrong type is replaced by a new BlobService and stored back.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.blobservice.BlobService;

public class BlobServiceFactory
{
  private final static String objectName = "_BLOBSERVICE_";
  
  private BlobServiceFactory()
  {
  }
  
  static public IBlobService make(ICS ics) throws AssetException 
  {
    Object o = ics.GetObj(objectName);
    if (o == null || !(o instanceof IBlobService))
    {
      o = new BlobService(ics);
      ics.SetObj(objectName, o);
    }
    return (IBlobService) o;
  }
}

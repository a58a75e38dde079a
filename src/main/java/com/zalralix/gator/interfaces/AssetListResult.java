/*
 * Carries the outcome of an asset list lookup as a status code plus a query and its cache keys.
 * Only the two-argument constructor sets the query and keys, and it always forces status
 * RESULT_QUERY; the int constructor leaves both null, even when given RESULT_QUERY.
 */
package com.zalralix.gator.interfaces;

import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IQuery;

public class AssetListResult
{
  public static final int RESULT_NONE = 0;
  public static final int RESULT_UNCONSTRAINED = 1;
  public static final int RESULT_QUERY = 2;
  
  protected int status;
  protected IQuery queryResult;
  protected ICacheKeys queryCacheKeys;
  
  public AssetListResult(int inStatus)
  {
      status = inStatus;
      queryResult = null;
      queryCacheKeys = null;
  }

  public AssetListResult(IQuery inQuery, ICacheKeys overallCacheKeys)
  {
      status = RESULT_QUERY;
      queryResult = inQuery;
      queryCacheKeys = overallCacheKeys;
  }
  
  public int getStatus()
  {
      return status;
  }
  
  public IQuery getQueryResult()
  {
      return queryResult;
  }

  public ICacheKeys getQueryCacheKeys()
  {
      return queryCacheKeys;
  }
}

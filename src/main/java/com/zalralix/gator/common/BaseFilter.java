package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

/**
# BaseFilter - base class to build Filters for FlexDefs.
*
*  Description: Abstract base class for all filter plugins.
*/
public abstract class BaseFilter implements IFilter
{
    // convenience string
  protected static final String EMPTY = "";
  /**
   * String constants shared by subclasses.
   */
  protected static final String DOT = ".";
  protected static final String TRUE = "true";
  protected static final String FALSE ="false";
  
  /**
  *  Returns the URL used to edit the filter's arguments; none by default.
  *  
  *  @see  {@link IFilter}
  */
  public String getFilterEditURL(
      IFilterEnvironment env, 
      String lang, 
      String filterID, 
      FTValList args) throws AssetException 
  {
    // Null means the filter has no edit page. Subclasses override this to supply one.
    return null;
  }

  /**
  *  Will filter the given asset, modifying it via the {@link IFilterableAssetInstance} interface.
  *
  *  @see {@link IFilter}
  */
  public void filterAsset(
      IFilterEnvironment env,
      String filterID,
      FTValList args,
      IFilterableAssetInstance ai) throws AssetException
  {
  }

  /**
  *  Add to the given {@link IFilterDescription} the data  required
  *  for a filter (@see  {@link IFilterDescription})
  *  
  *  @see {@link IFilter}
  */
  public void describeDerivedAttributes(
      IFilterEnvironment env, 
      String filterID, 
      FTValList args,
      String sid, 
      String sgid, 
      IFilterDescription rval) throws AssetException
  {
  }
  
  /** 
  *  Fill in a filter dependencies object explaining the filter dependencies. 
  * 
  *  @see {@link IFilter}
  */
  public void getDependencies(
      IFilterEnvironment env,
      String filterID, 
      FTValList args,
      String sid, 
      String sgid, 
      IFilterDependencies rval) throws AssetException
  {
  }

  /**
  *  Will return a {@link FTValList} representing the incoming arguments that are accepted.
  *  
  *  @see {@link IFilter}
  */
  public FTValList getLegalArguments( 
      IFilterEnvironment env, 
      String filterID) throws AssetException
  {
    // By default an empty list is returned, meaning no arguments are accepted.
    return( new FTValList() );
  }

  /**
  *  Will return a {@link String[]} representing the legal values of a given argument.
  *  
  *  @see {@link IFilter}
  */
  public String[] getArgumentLegalValues( 
      IFilterEnvironment env, 
      String filterID, 
      String argument) throws AssetException
  {
    // Null, not an empty array, means the argument has no fixed set of values, so callers must
    // handle null.
    return null;
  }
  
  /** 
  *  Returns the given args unchanged by default.
  * 
  *  @see  {@link IFilter}
  */
  public FTValList replicateArguments(
      IFilterEnvironment env, 
      String filterID, 
      FTValList args, 
      IReplicate replicate) throws AssetException
  {
    // The same args object is returned, not a copy, so the caller's changes reach the original.
    return args;
  }

  /**
  *  Will validate that the arguments given in the {@link FTValList} args don't contain any
  *  errors.
  *  
  *  If an error, it should throw an exception and log errors in the replicate object via setError().
  *  
  *  @see {@link IFilter}
  */
  public void checkArguments(
      IFilterEnvironment env, 
      String filterID, 
      FTValList args, 
      IReplicate replicate) throws AssetException
  {
  }
}

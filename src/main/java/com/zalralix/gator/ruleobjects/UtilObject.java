package com.zalralix.gator.ruleobjects;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.HashedList;
import com.zalralix.gator.common.ValueList;
import com.zalralix.gator.interfaces.AssetSetFactory;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.IParentAssetManager;
import com.zalralix.visitor.objects.EngineObject;

import java.util.Enumeration;

/**
 * This is the object used by the visitor, just to give us a little bit
 * of support outside of the generic asset framework.
 */
public class UtilObject extends EngineObject {
  // our current ICS
  ICS ics;
  
  public UtilObject(ICS ics) {
    super("UtilObject");
    this.ics = ics;
  }

  /**
   * Gather the values of the specified asset type and attribute name
   * over the given assets; an empty list on failure.
   */
  public IList getAttributeValues(ITypedQueryList assets,String attr_type,String attr_name) {
    try {
      IAssetSet as = AssetSetFactory.makeAssetSet(ics);
      as.setListedAssets(null,assets);
      return(as.getAttributeValues(0,attr_type,attr_name));
    } catch (Exception e) {}
    return(new ValueList(0));
  }

  // map the input ITypedQueryList to one just containing leaves of the
  // types specified in the IList
  private ITypedQueryList mapToLeaves(ITypedQueryList ql,IList desiredTypes)
    throws AssetException,NoSuchFieldException
  {
    IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
    HashedList hl = new HashedList(desiredTypes,"assettype");
    IQueryListHash newqlh = TypedQueryListFactory.makeQueryListHash();
    IQueryListHash oldqlh = ql.getQueryListHash();
    Enumeration types = oldqlh.getTypes();
    while(types.hasMoreElements()) {
      String type = (String) types.nextElement();
      IAssetManager am = atm.locateAssetManager(type);
      if (am == null) continue;
      if (am instanceof IParentAssetManager) {
        IParentAssetManager pam = (IParentAssetManager) am;
        ITypedQueryList leaves = pam.getLeafChildren(oldqlh.getList(type));
        // now, add all the leaves to our existing list
        IQueryListHash mergeqlh = leaves.getQueryListHash();
        Enumeration mergetypes = mergeqlh.getTypes();
        while(mergetypes.hasMoreElements()) {
          String mergetype = (String) mergetypes.nextElement();
          if (hl.contains(mergetype)) {
            IQueryList targetql = newqlh.getList(mergetype);
            IQueryList sourceql = mergeqlh.getList(mergetype);
            // The same leaf type can be reached from several parents, or both directly and through
            // a parent, so later lists are merged into the one already stored rather than
            // replacing it.
            if (targetql == null) {
              newqlh.add(mergetype,sourceql);
            } else {
              newqlh.add(mergetype,targetql.merge(sourceql));
            }
          }
        }
      } else {
        if (hl.contains(type)) {
          IQueryList targetql = newqlh.getList(type);
          IQueryList sourceql = oldqlh.getList(type);
          if (targetql == null) {
            newqlh.add(type,sourceql);
          } else {
            newqlh.add(type,targetql.merge(sourceql));
          }
        }
      }
    }
    return TypedQueryListFactory.makeTyped("assettype",newqlh);
  }
  
  /**
   * convert, as far as possible, to only those leaf type
   * specified
   */
  public ITypedQueryList getLeafAssets(ITypedQueryList assets,IList desiredTypes) {
    try {
      // A null desiredTypes means no filtering, and the input is returned as is.
      if (desiredTypes == null) return assets;
      ITypedQueryList result = mapToLeaves(assets,desiredTypes);
      return result;
    } catch(Exception e) {
    }
    // On any failure the result is an empty list with assettype and assetid columns, never null.
    return TypedQueryListFactory.makeGlobal(
      "assettype",
      QueryListFactory.makeList(new DoubleStringList(0,"assettype","assetid")));
  }
}

/*
 * Declares a tree node with a name, string attributes, text data and children reached by index,
 * plus child value lists selected by an xpath string.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

import java.util.Set;

public interface IPresentationElement
{
    String getElementName();
    Set<String> getAttributeNames();
    String getAttributeValue(String a);
    String getData();
    int getChildrenCount();
    IPresentationElement getChild(int index);
    IList getChildValueList(String xpath);
    IList getChildValueList(String xpath, String attr);
}

/*
 * Declares a typed object that exposes its primary IPresentationElement, answers attribute and
 * xpath child-value queries against it, and offers typed shortcuts for common display settings.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IPresentationObject
{
    String getTypeName();
    String getPrimaryAttributeValue(String attributeName);
    IList getPrimaryChildValueList(String xpath);
    IList getPrimaryChildValueList(String xpath, String attributeName);
    IPresentationElement getPrimaryElement();

    /* Convenience methods for getting at attributes from the primary
     * element of the object.
     */
    public int getMaxChars() throws NumberFormatException;
    /**
     * Each int getter declares NumberFormatException, so callers may need to catch it when a
     * stored value is not numeric.
     */
    public int getXSize() throws NumberFormatException;
    public boolean getBlanked();
    public int getYSize() throws NumberFormatException;
    /**
     * Legal values come back as an IList rather than a single value.
     */
    public IList getLegalValues();
    public int getFontSize() throws NumberFormatException;
    public String getWrapStyle();
    public String getdeptype();
    /**
     * Height and width are returned as Strings, unlike the int sizes above.
     */
    public String getHeight();
    public String getWidth();
    public int getMaxValues() throws NumberFormatException;
    public boolean getResize();
    /**
     * From here on every setting is returned as a String with no declared exception, so any
     * numeric parsing falls to the caller.
     */
    public String getDisplayElement();
    public String getMaxFileSize();
    public String getFileTypes();
    public String getMinWidth();
    public String getMinHeight();
    public String getMaxWidth();
    public String getMaxHeight();
    public String getPageSize();
}

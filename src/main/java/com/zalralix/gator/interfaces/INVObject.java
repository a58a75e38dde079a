/*
 * A string-representable object holding string values read and written by name.
 */
package com.zalralix.gator.interfaces;

public interface INVObject extends IStringRepresentation
{
    public String getValue( String name );
    public void setValue( String name, String value );
}

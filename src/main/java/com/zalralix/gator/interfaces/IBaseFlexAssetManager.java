/*
 * Empty interface with no members and no supertypes.
 */
package com.zalralix.gator.interfaces;

public interface IBaseFlexAssetManager
{
}

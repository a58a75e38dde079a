package com.zalralix.gator.interfaces;

import com.zalralix.assetframework.interfaces.IAssetInstance;

/**
 * The FlexGroup reference implementation of the Asset Framework <i>IGroup</i> interface
 * <p>The FlexGroup framework provides a group model that implements all of
 * AF's asset conceptual categories. The essential FlexGroup design feature is
 * that each individual dalived group is associated with an group type --
 * instances of that group type determines how the AF interface is implemented
 * for individual groups.
 * @see IGroupType
 * <p>Application developers can provide multiple group types within
 * the FlexGroup framework for a single application, potentially
 * allowing the application to represent some or all of its different
 * content types in the framework; for each such different group type,
 * they must provide an group type definition record and then they
 * may optionally provide application code tailored to handle that
 * group type.
 * <p>If no special application code is provided for individual group types,
 * a default implementation of the interface will be in use, and that
 * default implementation provides completely meaningless and erroneous
 * behavior for all AF interface methods.
 * <p>In the interest of trying to reduce trips back and forth over
 * the AF interface boundary, at this time the FlexGroup class
 * is equipped to handle all AF conceptual categories in
 * one encompassing class.
 * In principle it would be possible to instead provide individual
 * classes for each conceptual category (or class and implementation
 * for each AF interface aspect), and it might be moved to that
 * conceptual organization at a future date.
 *
 **/
 
/**
 *  The FlexGroup must implement the IFilterableAssetInstance interface
 *  to allow derived changes in attribute, relationship, parentage and grouptype.
 *  At this time some item of code not yet identified will create FlexGroups which
 *  may have transient changes to record a desired switch between filters, outside of 
 *  the FilterDescription interface, which <i>remains to do the same thing as it always has,
 *  providing a sequential description useful for rendering</i>.
 */
 /**
 *  The IFlexGroup interface extends the IFilterable interface edit operations
 * with ciphering and persistence mechanisms.
 * This may be filtering on atributes, on relationships or on groups,
 * at least for now; could be all three later.
 * We want to return an instance which has the same interface
 * but no backing in a database itself.
 * Later we may add IDBSerializable behavior.
 */
 

public interface IFlexGroupInstance extends IAssetInstance,
											ITemplateableAssetInstance,
											IGroupableAssetInstance,
											IAttributableAssetInstance,
											IRatedAssetInstance,
											IRelatableAssetInstance,
											IFilterableAssetInstance 
{

}

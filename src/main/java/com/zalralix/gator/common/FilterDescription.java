package com.zalralix.gator.common;

import com.zalralix.gator.interfaces.IFilterDescription;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects, per filter id, its dependencies on attributes, parents (groups) and recommendations,
 * each with required and multiple flags.
 */
public class FilterDescription implements IFilterDescription
{
	//
	// gets a Filter Instance
	//
	private FilterInst getFilterInst( String filterID )
	{
		// Creates an empty entry on first lookup. The read methods call this too, so querying an
		// unknown filter id adds it to getFilters.
		FilterInst rval = (FilterInst)filterHash.get( filterID );
		if( rval == null )
		{
			rval = new FilterInst();
			filterHash.put( filterID, rval );
		}
		return rval;
	}
	//
	// return all filter IDs from this FilterDescription
	//
	public Enumeration getFilters()
	{
		// Hashtable key order is unspecified.
		return filterHash.keys();
	}
	//
	// These methods implement the IFilterDescription Interface
	//
	/**
 	 * This method documents the dependency that exists between this filter and
 	 * a single attribute type in a many-to-many relationship.
 	 *
 	 * <p>This method should only be called for assets of this type that depend
 	 * on <B>attributes</B> of assets of type <i><b>attributeID</b></i>
 	 * according to the <i><b>filterID</b></i> filtering rule.
 	 *
 	 * <p>
 	 * This method is invoked by the implementor of the filter portion of a dependent
 	 * asset.
	 *
 	 * @param filterID the ID of the filtering rule that indicates the
     *				   dependency
     * @param attributeID The ID for the type of asset which owns the
     *					  attribute(s) that this filter gets data from.
	 * @param attributeRequired whether or not this filter is of type "required"
 	 * @param multiple whether more than 1 value is needed
 	 *
 	 */
	@Override
	public void addAttribute( String filterID, String attributeID, boolean attributeRequired, boolean multiple )
	{
		FilterInst inst = getFilterInst( filterID );
		inst.addAttribute( attributeID, attributeRequired, multiple );
	}

	/**
 	 * This method documents the dependency that exists between this filter and
 	 * a single attribute type in a one-to-many relationship (the asset this
 	 * filter is filtering on is the "many" side together with the asset type
 	 * below).
 	 *
 	 * <p>This method should only be called for assets of this type that depend
 	 * on one or more <B>parents</B> of assets of type <i><b>parentTypeID</b></i>
 	 * according to the <i><b>filterID</b></i> filtering rule.
 	 *
 	 * <p>
 	 * This method is invoked by the implementor of the filter portion of a dependent
 	 * asset.
	 *
 	 * @param filterID the ID of the filtering rule that indicates the
 	 *				   dependency
 	 * @param parentTypeID The ID for the type of asset which is the parent
 	 *				   of this asset(s) that this filter gets data from.
	 * @param attributeRequired whether or not this filter is of type "required"
 	 * @param multiple whether more than 1 value is needed
 	 *
 	 */
	@Override
    public void addParent( String filterID, String parentTypeID, boolean attributeRequired, boolean multiple )
	{
		FilterInst inst = getFilterInst( filterID );
		inst.addParent( parentTypeID, attributeRequired, multiple );
	}
	/**
 	 * This method documents the dependency that exists between this filter and
 	 * a single recommendation type.
 	 *
 	 * <p>This method should only be called for assets of this type that depend
 	 * on one or more <B>recommendations</B> of type <i><b>recommendationID</b></i>
 	 * according to the <i><b>filterID</b></i> filtering rule.
 	 *
 	 * <p>
 	 * This method is invoked by the implementor of the filter portion of a dependent
 	 * asset.
	 *
 	 * @param filterID the ID of the filtering rule that indicates the
 	 *				   dependency
 	 * @param recommendationID The ID for the type of asset which is the recommendation
 	 *				   of this asset(s) that this filter gets data from.
	 * @param attributeRequired whether or not this filter is of type "required"
 	 * @param multiple whether more than 1 value is needed
 	 *
 	 */
	@Override
    public void addRecommendation( String filterID, String recommendationID, boolean attributeRequired, boolean multiple )
	{
		FilterInst inst = getFilterInst( filterID );
		inst.addRecommendation( recommendationID, attributeRequired, multiple );
	}
	/**
 	 * returns the ids of all of the attributes added by the addAttribute
	 * method for the "filterID" filter.
 	 */
	public Enumeration getAttributes( String filterID )
	{
		FilterInst inst = getFilterInst( filterID );
		return inst.getAttributes();
	}
	/**
 	 * returns the ids of all of the groups that this filter depends on
	 * added by the addParent method for the "filterID" filter.
 	 */
	public Enumeration getGroups( String filterID )
	{
		FilterInst inst = getFilterInst( filterID );
		return inst.getGroups();
	}
	/**
 	 * returns the ids of all of the recommendations that this filter depends on
	 * added by the addRecommendation method for the "filterID" filter.
 	 */
	public Enumeration getRecommendations( String filterID )
	{
		FilterInst inst = getFilterInst( filterID );
		return inst.getRecommendations();
	}
	/**
 	 * returns the "required" flag for an attribute of the "filterID" filter
 	 */
	public boolean getAttributeRequired( String filterID, String attrID )
	{
		// getAttribute returns null for an attribute id never added, so this throws
		// NullPointerException. The group and recommendation getters behave the same way.
		return getFilterInst( filterID ).getAttribute( attrID ).getRequired();
	}
	/**
 	 * returns the "multiple" flag for an attribute of the "filterID" filter
 	 */
	public boolean getAttributeMultiple( String filterID, String attrID )
	{
		return getFilterInst( filterID ).getAttribute( attrID ).getMultiple();
	}
	/**
 	 * returns the "required" flag for a group of the "filterID" filter
 	 */
	public boolean getGroupRequired( String filterID, String attrID )
	{
		return getFilterInst( filterID ).getGroup( attrID ).getRequired();
	}
	/**
 	 * returns the "multiple" flag for a group of the "filterID" filter
 	 */
	public boolean getGroupMultiple( String filterID, String attrID )
	{
		return getFilterInst( filterID ).getGroup( attrID ).getMultiple();
	}
	/**
 	 * returns the "required" flag for a recommendation of the "filterID" filter
 	 */
	public boolean getRecommendationRequired( String filterID, String attrID )
	{
		return getFilterInst( filterID ).getRecommendation( attrID ).getRequired();
	}
	/**
 	 * returns the "multiple" flag for a recommendation of the "filterID" filter
 	 */
	public boolean getRecommendationMultiple( String filterID, String attrID )
	{
		return getFilterInst( filterID ).getRecommendation( attrID ).getMultiple();
	}
	//
	// FilterInst
	//
	public class FilterInst
	{
		// flags only ever get switched on, never back off
		public void addAttribute( String attributeID, boolean required, boolean multiple )
		{
			// Repeated adds for the same id merge by OR: once a flag is true it stays true. For
			// example, (true, false) followed by (false, true) leaves both flags true.
			Inst inst = (Inst)attrHash.get( attributeID );
			if( inst == null )
			{
				inst = new Inst();
				attrHash.put( attributeID, inst );
			}
			if( !inst.getRequired() )
				inst.setRequired( required );

			if( !inst.getMultiple() )
				inst.setMultiple( multiple );
		}

		public void addParent( String parentTypeID, boolean required, boolean multiple )
		{
			// The same merge as addAttribute, kept in a separate table, so the same id can appear
			// both as a group and as an attribute.
			Inst inst = (Inst)groupHash.get( parentTypeID );
			if( inst == null )
			{
				inst = new Inst();
				groupHash.put( parentTypeID, inst );
			}
			if( !inst.getRequired() )
				inst.setRequired( required );

			if( !inst.getMultiple() )
				inst.setMultiple( multiple );
		}

		public void addRecommendation( String recommendationID, boolean required, boolean multiple )
		{
			// The same merge as addAttribute, in the recommendation table.
			Inst inst = (Inst)recoHash.get( recommendationID );
			if( inst == null )
			{
				inst = new Inst();
				recoHash.put( recommendationID, inst );
			}
			if( !inst.getRequired() )
				inst.setRequired( required );

			if( !inst.getMultiple() )
				inst.setMultiple( multiple );
		}
		//
		// return the list of attributes
		//
		public Enumeration getAttributes()
		{
			return attrHash.keys();
		}
		//
		// return the list of groups
		//
		public Enumeration getGroups()
		{
			return groupHash.keys();
		}
		//
		// return the list of recommendations
		//
		public Enumeration getRecommendations()
		{
			return recoHash.keys();
		}
		//
		// return info about an attribute
		//
		public Inst getAttribute( String attrID )
		{
			// Returns null when attrID was never added.
			return (Inst)attrHash.get( attrID );
		}
		//
		// return info about a group
		//
		public Inst getGroup( String attrID )
		{
			return (Inst)groupHash.get( attrID );
		}
		//
		// return info about a recommendation
		//
		public Inst getRecommendation( String attrID )
		{
			return (Inst)recoHash.get( attrID );
		}

		private Hashtable attrHash  = new Hashtable();
		private Hashtable groupHash = new Hashtable();
		private Hashtable recoHash  = new Hashtable();
	}
	//
	// Inst
	//
	public class Inst
	{
		/**
		 * Unlike the add methods, these setters can turn a flag back off.
		 */
		public void setRequired( boolean required ){ this.required = required; }
		public void setMultiple( boolean multiple ){ this.multiple = multiple; }
		public boolean getRequired()
		{
			return this.required;
		}
		public boolean getMultiple()
		{
			return this.multiple;
		}
		private boolean required = false;
		private boolean multiple = false;
	}

	private Hashtable filterHash = new Hashtable();
}

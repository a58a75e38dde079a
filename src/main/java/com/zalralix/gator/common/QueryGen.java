/*
 * Numbers table aliases t1, t2 and onward, and builds a chain of join conditions that ties each
 * new alias's ID field to the first alias's ID field. Every setNewFinalData call advances the
 * counter. The copy constructor and updateMe let a caller work on a copy and then take back only
 * its counter, so later aliases do not reuse numbers the copy handed out.
 */
package com.zalralix.gator.common;

/**
 * Class to generate table aliases and join constraints for a query.
 **/
public class QueryGen
{
	private int constraintNumber ;
	private String finalTag ;
	private String finalConstraint ;
	private String lastIDField ;
	
	private static final String T = "t" ;
	private static final String DOT = "." ;
	private static final String EQUALST = "=t" ;
	
	public QueryGen
	()
	{
		constraintNumber = 0 ;
		finalTag = null ;
		finalConstraint = null ;
		lastIDField = null ;
	}

	public QueryGen(QueryGen x)
	{
		constraintNumber = x.constraintNumber ;
		finalTag = x.finalTag ;
		finalConstraint = x.finalConstraint ;
		lastIDField = x.lastIDField ;
	}
	
	public void updateMe(QueryGen x)
	{
		// Only the constraint counter is taken over
		constraintNumber = x.constraintNumber ;
	}
	
	public String	getCurrentConstraintID
	(
	) {
		// Before any setNewFinalData call this is "t0".
		return T + constraintNumber ;
	}
	
	public String	getFinalConstraint
	(
	) {
		return finalConstraint ;
	}
	
	public String	getLastIDField
	(
	) {
		return lastIDField ;
	}
	
	/**
	 * Starting fresh, setNewFinalData("id") returns "t1" with no constraint and sets the tag to
	 * "t1.id". Then setNewFinalData("cid") returns "t2" with the constraint "t1.id=t2.cid". A
	 * third call with "x" appends " AND t1.id=t3.x".
	 */
	public String setNewFinalData
	(
		String idField
	) {
		lastIDField = idField ;
		constraintNumber++ ;
		String newFinalTag ;
		String newFinalConstraint ;
		if (finalTag == null ) {
			newFinalTag = T + constraintNumber + DOT + idField ;
			newFinalConstraint = null ;
		}
		else if ( finalConstraint == null ) {
			newFinalTag = finalTag ;
			newFinalConstraint = finalTag + EQUALST + constraintNumber+DOT+idField ;
		}
		else {
			newFinalTag = finalTag ;
			newFinalConstraint = 
				finalConstraint 
				+ " AND "
				+ finalTag
				+ EQUALST
				+ constraintNumber
				+ DOT 
				+ idField ;
		}
		finalTag = newFinalTag ;
		finalConstraint = newFinalConstraint ;
		return getCurrentConstraintID() ;
	}
}

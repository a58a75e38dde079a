package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.RepresentationException;

/**
Representation of a constraint which holds a nested search state.
*/
public class NestedConstraint extends Constraint implements INestedConstraint {
    /**
     * The set of search state objects applied to a bucket
     */
    private SearchState searchState;

    /**
     * Constraint for a select inside a match
     */
    public NestedConstraint(String bucketName, ISearchState searchState) {
	super(bucketName, 3);
	// Any ISearchState that is not a SearchState fails here with ClassCastException.
	this.searchState = (SearchState)searchState;
    }

    /**
      Construct a NestedConstraint as a copy of a given one
      @param c The NestedConstraint to copy
      */
    public NestedConstraint(NestedConstraint c) {
	super(c);
	// Calls duplicate() on the nested state rather than sharing the same object.
	searchState = (SearchState)c.searchState.duplicate();
    }

    public NestedConstraint(String bucketName, StringStream s)
	throws RepresentationException
    {
	// Type 3 marks a nested constraint; everything after comes from the nested search state's own
	// string form.
	super(bucketName, 3);
	searchState = new SearchState();
	searchState.setFromString(s);
    }

    /**
     * Add the string representation of this constraint to a buffer.
     * @param sb The buffer to add the internal representation to
     */
    public void writeToBuffer(StringBuffer sb) {
	// only the nested search state is written
	searchState.writeToBuffer(sb);
    }

    /**
     * Get the search state represented by the nested constraint.
     * @return The search state which is nested
     */
    public ISearchState getSearchState() {
	// Returns the held object itself, not a copy, so changes to it change this constraint.
	return searchState;
    }

    /**
     * Return whether a constraint applied to a bucket will produce an empty result.
     * Delegates to the nested search state.
     */
    public boolean makesEmptyResult() {
      // An empty nested search makes this constraint empty too.
      return searchState.makesEmptyResult();
    }

    /**
     * Returns whether this constraint is a null test constraint
     * @return true if the nested search state is a null constraint
     * @see makesEmptyResult
     */
    public boolean isNullConstraint() {
      return searchState.isNullConstraint();
    }
}

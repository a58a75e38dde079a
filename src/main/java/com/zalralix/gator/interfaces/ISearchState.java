package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.IList;

/**
* A search state: a match type (AND or OR) and a set of named constraints.
* <pre>
* Descriptions:
* 
*   - duplicate: Performs a complete duplication of type and all constraints.
* 
*   - addStandardConstraint / addLikeConstraint: Two versions, one with an IList
*		and one with a String array.
* 
*   - add[Like/Range/RichText/etc]Constraint:
* 		Construct a constraint of the appropriate type and add it to the list of
* 		currently active constraints.
* 
*   - findConstraint: Find a constraint with the specified name.
* 
*   - deleteConstraint: Delete a constraint by name.
* 
*   - getConstraints: Returns an IConstraintIterator containing all of the currently
*		active constraints.
* </pre>
*/
public interface ISearchState
extends IStringRepresentation
{
	/**
	 * Match types for setType. TYPE_AND is 0 and TYPE_OR is 1, and they decide how the constraints
	 * in this state combine.
	 */
	public static final int TYPE_AND = 0;
	public static final int TYPE_OR = 1;

	public void setType(int type);
	public int getType();
	
	/**
	 * Copies the match type and every constraint, so the copy can be changed apart from the
	 * original.
	 */
	public ISearchState duplicate();
	
	/**
	 * The IList overloads may throw NoSuchFieldException. The array overloads take an explicit
	 * count beside the array and declare no checked exception.
	 */
	public void addStandardConstraint(String name, String table, String column, IList values, boolean matchAll, boolean skipNulls) throws NoSuchFieldException;
	public void addStandardConstraint(String name, String table, String column, int count, String[] values, boolean matchAll, boolean skipNulls);

	public void addLikeConstraint(String name, String table, String column, IList values, boolean matchAll, boolean skipNulls) throws NoSuchFieldException;
	public void addLikeConstraint(String name, String table, String column, int count, String[] values, boolean matchAll, boolean skipNulls);

	public void addRichTextConstraint(String name, String table, String column,
			String expression, String parser, float confidence, int maxAnswers);

	public void addRangeConstraint(String name, String table, String column,
			String value, boolean nullvalues, String datatype,
			boolean suppmin, boolean suppmax);

	public void addHasAncestorConstraint(String name, String id, String type,
			boolean nullvalues);
	public void addHasDescendantConstraint(String name, String id, String type,
			boolean nullvalues);

	/**
	 * Nesting lets one search state act as a constraint inside another, so an OR group can sit
	 * within an AND state.
	 */
	public void addNestedConstraint(String name, ISearchState nestedSearchState);

	/**
	 * Constraints are addressed by the name given when they were added. findConstraint and
	 * deleteConstraint both rely on that name.
	 */
	public IConstraint findConstraint(String name);
	public void deleteConstraint(String name);
	public IConstraintIterator getConstraints();
	
	/**
	 * Takes an array of values from IConstraint and returns true if any one of
	 * the constraints in this search state is of one of those types.
	 * Otherwise, false is returned.
	 */
	public boolean hasMatchingConstraintTypes(int[] types);
	
	/**
	 * Takes an array of values from IConstraint and returns true if any one of
	 * the constraints in this search state is not of one of those types.
	 * Otherwise, false is returned.
	 */
	public boolean hasNonMatchingConstraintTypes(int[] types);
	
	/**
	 * Returns true if this search state would result in an empty set whenever
	 * it is evaluated.
	 */
	public boolean makesEmptyResult();
	
	/**
	 * Returns true if this search state contains no actual constraints.
	 */
	public boolean isNullConstraint();

}

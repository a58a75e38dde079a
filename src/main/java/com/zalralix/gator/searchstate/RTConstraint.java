package com.zalralix.gator.searchstate;

import com.zalralix.gator.common.Packer;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.RepresentationException;

/**
Representation of an attribute constraint based on a natural language expression.
*/
public class RTConstraint extends AttrConstraint implements IRichTextConstraint {
    // natural language string to search
    private String searchValue;
    // parser to use
    private String parser;
    // confidence cutoff for results
    private float confidenceCutoff;
    // limit the number of results returned
    private int maxResults;
    
    /**
     * Make a RichText Constraint with the given parameters
     * @param bucketName The bucket to which the match applies
     * @param attrTypeName The attribute type to which the match applies
     * @param attrName The name of the rich text attribute which is matched
     * @param searchValue The search parameters
     * @param parser The search engine for the search
     * @param confidenceCutoff The confidence cutoff
     * @param maxResults The maximum number of results
     */
    public RTConstraint(String bucketName,
			String attrTypeName, String attrName,
			String searchValue,
			String parser,
			float  confidenceCutoff,
			int    maxResults) {
	// Type 1 marks a rich-text constraint; it extends AttrConstraint directly, so it has no
	// immediate-only or case flags.
	super(attrTypeName, attrName, bucketName, 1);
	this.searchValue = searchValue;
	this.parser = parser;
	this.confidenceCutoff = confidenceCutoff;
	this.maxResults = maxResults;
    }
    
    /**
     * Construct an RTConstraint as a copy of a given one
     * @param c The RTConstraint to copy
     */
    public RTConstraint(RTConstraint c) {
	super(c);
	searchValue = c.searchValue;
	parser = c.parser;
	confidenceCutoff = c.confidenceCutoff;
	maxResults = c.maxResults;
    }

    /**
     * Create an RTConstraint from the string stream s
     * @param s The string stream to create from
     */
    public RTConstraint(String bucketName, StringStream s)
	throws RepresentationException
    {
	// After the attribute names come search value, parser, cutoff and max results, each
	// comma-terminated, in writeToBuffer order.
	super(bucketName, 1, s);
	searchValue = Packer.convertFromPacked(s.readDelimitedString(','));
	parser = Packer.convertFromPacked(s.readDelimitedString(','));
	// Cutoff and max results are plain numbers, not packed; a malformed one throws
	// NumberFormatException, not RepresentationException.
	confidenceCutoff = Float.valueOf(s.readDelimitedString(',')).floatValue();
	maxResults = Integer.valueOf(s.readDelimitedString(',')).intValue();
    }

    /**
       Add the character representation of this constraint to a buffer.
	 */
    public void writeToBuffer(StringBuffer sb) {
	super.writeToBuffer(sb);
	sb.append(Packer.convertToPacked(searchValue));
	sb.append(',');
	sb.append(Packer.convertToPacked(parser));
	sb.append(',');
	// e.g. cutoff 0.5 and max 10 append 0.5,10, and Float.toString output is accepted back by
	// Float.valueOf.
	sb.append(Float.toString(confidenceCutoff));
	sb.append(',');
	sb.append(Integer.toString(maxResults));
	// Every field, including the last, ends with a comma.
	sb.append(',');
    }

    /**
     * Get the expression which is being searched for
     * @return The search expression
     */
    public String getExpression() {
	return searchValue;
    }
	
    /**
     * Get the parser which is being used for the search
     * @return The name of the parser
     */
    public String getParser() {
	return parser;
    }

    /**
     * Get the confidence cutoff for this search
     * @return The confidence cutoff
     */
    public float getConfidence() {
	return confidenceCutoff;
    }

    /**
     * The maximum number of search results to return for this search
     * @return The maximum number of results
     */
    public int getMaxAnswers() {
	return maxResults;
    }

}

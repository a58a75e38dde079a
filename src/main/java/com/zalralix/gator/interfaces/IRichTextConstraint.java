package com.zalralix.gator.interfaces;

/**
* A rich text constraint, described by an expression, a parser, a confidence
* and a maximum number of answers.
*/
public interface IRichTextConstraint
extends IAttrConstraint
{
	public String getExpression();
	
	public String getParser();
	
	/**
	 * Confidence is a float here, as in addRichTextConstraint, whereas manual recommendation
	 * confidences are double.
	 */
	public float getConfidence();
	
	public int getMaxAnswers();
	
}

/*
 * Receives attributes, parents and recommendations, each as a name, a type and two booleans.
 */
package com.zalralix.gator.interfaces;

public interface IFilterDescription
{
	public void addAttribute(String name, String type, boolean first, boolean second);
	public void addParent(String name, String type, boolean first, boolean second);
	public void addRecommendation(String name, String type, boolean first, boolean second);
}

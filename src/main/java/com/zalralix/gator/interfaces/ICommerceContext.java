/*
 * Context for commerce work on top of an ICS, with segment and promotion cutoffs and setup calls
 * for effective segments and promotions, which are returned as IList. It holds a current cart,
 * rates ITypedQueryList items, applies cart discounts and returns recommendations. It also lists
 * abandoned cart sessions over a time range and logs a user in or out. Most calls can throw
 * AssetException, while saveAll throws Exception.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.commercecontext.RatingTree;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public interface ICommerceContext
{
	public void setICS(ICS ics) throws AssetException;
	public void initializeIfNeeded() throws AssetException;
	public void saveAll() throws Exception;

	public void setSegmentCutoff(int cutoff);
	public void setPromotionCutoff(int cutoff);

	/**
	 * Four overloads for effective segments take no argument, a list of segment ids, one segment
	 * name or a list of names.
	 */
	public void setupEffectiveSegments() throws AssetException;
	public void setupEffectiveSegments(List<String> segmentIDs) throws AssetException;
	public void setupEffectiveSegmentNames(String segmentName) throws AssetException;
	public void setupEffectiveSegmentNames(List<String> segmentNames) throws AssetException;
	public void setupEffectivePromotions() throws AssetException;

	public IList getEffectiveSegments() throws AssetException;
	public boolean isUserInSegment(String segmentName) throws AssetException;
	/**
	 * Both dependency checks take a segment id as a long, not a name.
	 */
	public boolean verifySegmentDependency(long segmentID) throws AssetException;
	public boolean verifyAdvColsDependency(long segmentID) throws AssetException;
	public IList getEffectivePromotions() throws AssetException;

	public void setCurrentCart(ICart cart);
	/**
	 * This getter declares no exception, while the overload taking a row id can throw
	 * AssetException.
	 */
	public ICart getCurrentCart();

	public ITypedQueryList getRatings(ITypedQueryList items, int size) throws NoSuchFieldException, AssetException;
	/**
	 * Overload that also takes a Map from String keys to StringBuilder values.
	 */
	public ITypedQueryList getRatings(
		ITypedQueryList items,
		int size,
		Map<String, StringBuilder> results) 
		throws NoSuchFieldException, AssetException;

	/**
	 * applyCartDiscounts comes with no argument or with an explicit ICart.
	 */
	public void applyCartDiscounts() throws AssetException;
	public void applyCartDiscounts(ICart cart) throws AssetException;

	public void inform(IList name, String cart, IList items) throws AssetException, NoSuchFieldException;
	/**
	 * The two overloads differ in their int parameters, type and returnType here and site and type
	 * below, and only the second takes a Map of String to StringBuilder.
	 */
	public IList getRecommendations(
		String user_id,
		IList recommendedItems,
		int type,
		int returnType,
		Locale locale,
		boolean displayPrice,
		int maxItems,
		String group,
		IList idValues) throws AssetException, NoSuchFieldException;
	public IList getRecommendations(
		String userID,
		IList items,
		int site,
		int type,
		Locale locale,
		boolean display,
		int max,
		String categoryID,
		IList colns,
		Map<String, StringBuilder> results) 
		throws AssetException, NoSuchFieldException;
	public IList getRecommendationsFromID(
		String user_id,
		IList blackList,
		int type,
		int typeCode,
		Locale locale,
		boolean displayPrice,
		int maxItems,
		String group,
		IList columnNames) throws AssetException, NoSuchFieldException;
	/**
	 * The time range is given as two long values, from and to.
	 */
	public IList getAbandonedCartSessions(long from, long to) throws AssetException;
	public ICart getCurrentCart(String rowID) throws AssetException;
	public void logOut() throws AssetException;
	public void logIn(String userID) throws AssetException;
	/**
	 * Returns an int from a RatingTree, a currency, a category id, an int and a caller-supplied
	 * StringBuilder, and declares no checked exceptions.
	 */
	public int calculateRating(
		RatingTree tree,
		String currency,
		String catID,
		int didPuts,
		StringBuilder scoresDescrip);
}

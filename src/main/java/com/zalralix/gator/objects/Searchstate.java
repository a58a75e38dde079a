/*
 * Carries an operator string and five arrays of bean-style constraints, and copies them into the
 * SearchState parent only when the parent is next used. Each setter of OP or of an array stores
 * the value and clears isSynchronized, and every method overridden from the parent first calls
 * syncUp before delegating. syncUp maps OP to the parent's type and hands each array element to
 * the matching private add helper, which converts string flags and numbers into the parent's
 * argument types. syncUp adds without removing anything first, so what a repeated add does after a
 * later setter is up to the parent.
 */
package com.zalralix.gator.objects;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.RepresentationException;
import com.zalralix.gator.searchstate.SearchState;

public class Searchstate extends SearchState {
	private String OP;
	private StandardConstraint standardConstraint[];
	private LikeConstraint [] likeConstraint;
	private RangeConstraint [] rangeConstraint;
	private RichTextConstraint [] richTextConstraint;
	private NestedConstraint [] nestedConstraint;
	
	/**
	 * False until syncUp has copied OP and the arrays into the parent; any setter resets it so the
	 * next parent call copies again.
	 */
	private boolean isSynchronized = false;
	
	public String getOP() {
		return OP;
	}
	public void setOP(String oP) {
		isSynchronized = false;
		OP = oP;
	}


	public StandardConstraint[] getStandardConstraint() {
		return standardConstraint;
	}

	/**
	 * Only the exact, case-sensitive "true" gives true; null, "TRUE" and "yes" all give false.
	 */
	private boolean toBoolean(String boolvalue) {
		if (boolvalue == null)
			return false;
		if (boolvalue.equals("true"))
			return true;
		return false;
	}
	
	/**
	 * Copies one element into the parent; a NoSuchFieldException from the parent is swallowed, so
	 * that constraint is simply left out.
	 */
	private void add(StandardConstraint sc) {
		try {
			// Goes to the parent directly, skipping the override below and its syncUp call.
			super.addStandardConstraint(sc.getBUCKET(),
					sc.getTYPENAME(),
					sc.getATTRIBUTE(),
					(IList) sc.getLIST(),
					toBoolean(sc.getIMMEDIATEONLY()),
					toBoolean(sc.getCASEINSENSITIVE()));
		} catch (NoSuchFieldException e) {}
	}

	/**
	 * Keeps the caller's array itself, so element changes made through it after a sync are not
	 * seen unless a setter clears the flag again.
	 */
	public void setStandardConstraint(StandardConstraint[] standardConstraint) {
		isSynchronized = false;
		this.standardConstraint = standardConstraint;
	}

	/**
	 * No bounds check: throws if the array is null or i is past its end.
	 */
	public StandardConstraint getStandardConstraint(int i) {
		return standardConstraint[i];
	}

	/**
	 * Grows the array to exactly i+1 slots when needed and copies old entries over; length 2 with
	 * i=4 gives length 5, with slots 2 and 3 left null. A negative i throws.
	 */
	public void setStandardConstraint(int i, StandardConstraint value) {
		int j;
		isSynchronized = false;
		
		if ((standardConstraint==null) || (standardConstraint .length <= i)) {
			StandardConstraint[] a = new StandardConstraint[i+1];
			if (standardConstraint!=null)
				for (j=0; j<standardConstraint.length; j++) {
					a[j] = standardConstraint[j];
				}
			standardConstraint = a;
		}
			
		standardConstraint[i] = value;
	}
	public LikeConstraint[] getLikeConstraint() {
		return likeConstraint;
	}
	private void delete(LikeConstraint sc) {
		String bucket = sc.getBUCKET();
		if (bucket == null)
			bucket = sc.getATTRIBUTE();
		
		deleteConstraint(bucket);
		
	}
	/**
	 * Same conversion as the standard version, into addLikeConstraint; a NoSuchFieldException
	 * drops just this constraint.
	 */
	private void add(LikeConstraint sc) {
		try {
			super.addLikeConstraint(sc.getBUCKET(),
					sc.getTYPENAME(),
					sc.getATTRIBUTE(),
					(IList) sc.getLIST(),
					toBoolean(sc.getIMMEDIATEONLY()),
					toBoolean(sc.getCASEINSENSITIVE()));
		} catch (NoSuchFieldException e) {}
	}
	public void setLikeConstraint(LikeConstraint[] likeConstraint) {
		isSynchronized = false;
		this.likeConstraint = likeConstraint;
	}

	public LikeConstraint getLikeConstraint(int i) {
		return likeConstraint[i];
	}
	/**
	 * Same growth rule as setStandardConstraint(int, ...).
	 */
	public void setLikeConstraint(int i, LikeConstraint value) {
		int j;
		isSynchronized = false;
		
		if ((likeConstraint==null) || (likeConstraint .length <= i)) {
			LikeConstraint[] a = new LikeConstraint[i+1];
			if (likeConstraint!=null)
				for (j=0; j<likeConstraint.length; j++) {
					a[j] = likeConstraint[j];
				}
			likeConstraint = a;
		}
			
		likeConstraint[i] = value;
	}
	public RangeConstraint[] getRangeConstraint() {
		return rangeConstraint;
	}
	private void delete(RangeConstraint sc) {
		String bucket = sc.getBUCKET();
		if (bucket == null)
			bucket = sc.getATTRIBUTE();
		
		deleteConstraint(bucket);
		
	}
	/**
	 * Limits pass through as strings; nothing is caught here, so a failure in the parent
	 * propagates out of syncUp.
	 */
	private void add(RangeConstraint sc) {
		super.addRangeConstraint(sc.getBUCKET(),
				sc.getTYPENAME(),
				sc.getATTRIBUTE(),
				sc.getLOWER(),
				toBoolean(sc.getLOWEREQUAL()),
				sc.getUPPER(),
				toBoolean(sc.getUPPEREQUAL()),
				toBoolean(sc.getCASEINSENSITIVE()));
	}

	public void setRangeConstraint(RangeConstraint[] rangeConstraint) {
		isSynchronized = false;
		this.rangeConstraint = rangeConstraint;
	}

	public RangeConstraint getRangeConstraint(int i) {
		return rangeConstraint[i];
	}

	public void setRangeConstraint(int i, RangeConstraint value) {
		int j;
		isSynchronized = false;
		
		if ((rangeConstraint==null) || (rangeConstraint .length <= i)) {
			RangeConstraint[] a = new RangeConstraint[i+1];
			if (rangeConstraint!=null)
				for (j=0; j<rangeConstraint.length; j++) {
					a[j] = rangeConstraint[j];
				}
			rangeConstraint = a;
		}
			
		rangeConstraint[i] = value;
	}

	public RichTextConstraint[] getRichTextConstraint() {
		return richTextConstraint;
	}
	private void delete(RichTextConstraint sc) {
		String bucket = sc.getBUCKET();
		if (bucket == null)
			bucket = sc.getATTRIBUTE();
		
		deleteConstraint(bucket);
		
	}
	/**
	 * A missing or non-decimal CONFIDENCE or a non-integer MAXCOUNT drops this constraint silently. "0.8" and
	 * "10" pass 0.8f and 10.
	 */
	private void add(RichTextConstraint sc) {
		try {
			// Needed because Double.valueOf(null) throws NullPointerException, which the
			// NumberFormatException catch below would not handle.
			if (sc.getCONFIDENCE() == null)
				return;
			super.addRichTextConstraint(sc.getBUCKET(),
					sc.getTYPENAME(),
					sc.getATTRIBUTE(),
					sc.getVALUE(),
					sc.getPARSER(),
					Double.valueOf(sc.getCONFIDENCE()).floatValue(),
					Integer.parseInt(sc.getMAXCOUNT()));
		} catch (NumberFormatException e) {}

	}

	public void setRichTextConstraint(RichTextConstraint[] richTextConstraint) {
		isSynchronized = false;
		this.richTextConstraint = richTextConstraint;
	}

	public RichTextConstraint getRichTextConstraint(int i) {
		return richTextConstraint[i];
	}

	public void setRichTextConstraint(int i, RichTextConstraint value) {
		int j;
		isSynchronized = false;
		
		if ((richTextConstraint==null) || (richTextConstraint .length <= i)) {
			RichTextConstraint[] a = new RichTextConstraint[i+1];
			if (richTextConstraint!=null)
				for (j=0; j<richTextConstraint.length; j++) {
					a[j] = richTextConstraint[j];
				}
			richTextConstraint = a;
		}
			
		richTextConstraint[i] = value;
	}
	public NestedConstraint[] getNestedConstraint() {
		return nestedConstraint;
	}
	private void delete(NestedConstraint sc) {
		String bucket = sc.getBUCKET();
		
		deleteConstraint(bucket);
	}
	/**
	 * BUCKET and the nested state go to the parent unchanged; nothing is caught here.
	 */
	private void add(NestedConstraint sc) {

		super.addNestedConstraint(sc.getBUCKET(),
				sc.getSEARCHSTATE());
	}


	public void setNestedConstraint(NestedConstraint[] nestedConstraint) {
		isSynchronized = false;
		this.nestedConstraint = nestedConstraint;
	}

	public NestedConstraint getNestedConstraint(int i) {
		return nestedConstraint[i];
	}

	public void setNestedConstraint(int i, NestedConstraint value) {
		int j;
		isSynchronized = false;
		
		if ((nestedConstraint==null) || (nestedConstraint .length <= i)) {
			NestedConstraint[] a = new NestedConstraint[i+1];
			if (nestedConstraint!=null)
				for (j=0; j<nestedConstraint.length; j++) {
					a[j] = nestedConstraint[j];
				}
			nestedConstraint = a;
		}
			
		nestedConstraint[i] = value;
	}
	
	/**
	 * Override parent
	 */
	public int getType() {
		syncUp();
		return super.getType();
	}
	/**
	 * Override parent
	 */
	public void setType(int type) {
		// Syncs first so that the type set here is not overwritten by syncUp's OP mapping on the
		// next call; a later setter clears the flag, and that next sync maps OP again over it.
		syncUp();
		super.setType(type);
	}
	/**
	 * Override parent
	 */
	public ISearchState duplicate() {
		syncUp();
		return super.duplicate();
	}
	/**
	 * Override parent
	 */
	public void setFromString(String s) throws RepresentationException {
		// Pending arrays and OP are copied into the parent before it reads s.
		syncUp();
		super.setFromString(s);
	}
	/**
	 * Override parent
	 */
	public void setFromString(StringStream ss) throws RepresentationException {
		syncUp();
		super.setFromString(ss);
	}
	/**
	 * Override parent
	 */
	public String getAsString() {
		syncUp();
		return super.getAsString();
	}
	/**
	 * Override parent
	 */
	public void writeToBuffer(StringBuffer s) {
		syncUp();
		super.writeToBuffer(s);
	}
	/**
	 * Negates the parent's match check for constraint type code 1, after pending constraints have
	 * been copied in.
	 */
	public boolean isSimpleQuery() {
		syncUp();
		return !super.hasMatchingConstraintTypes(new int[] {
				 1 } );
	}
	/**
	 * Override parent
	 */
	public void addNestedConstraint(String bucketName, ISearchState ss) {
		syncUp();
		super.addNestedConstraint(bucketName, ss);
	}
	/**
	 * Override parent
	 */
	public void addStandardConstraint(				String bucketName,
													String attrTypeName,
													String attrName,
													IList list,
													boolean immediateOnly,
													boolean isCaseSensitive) throws NoSuchFieldException {
		syncUp();
		super.addStandardConstraint(bucketName, attrTypeName, attrName, list, immediateOnly, isCaseSensitive);
	}
	/**
	 * Override parent
	 */
	public void addStandardConstraint(
			String bucketName,
			String attrTypeName,
			String attrName,
			int valueCount,
			String[] attrValues,
			boolean immediateOnly,
			boolean isCaseInsensitive) {
		syncUp();
		super.addStandardConstraint(bucketName, attrTypeName, attrName, valueCount, attrValues, immediateOnly, isCaseInsensitive);
	}
	/**
	 * Override parent
	 */
	public void addLikeConstraint(
			String bucketName,
			String attrTypeName,
			String attrName,
		    IList list,
			boolean immediateOnly,
    	    boolean isCaseSensitive
    	    ) throws NoSuchFieldException {
		syncUp();
	    super.addLikeConstraint(bucketName, attrTypeName, attrName, list, immediateOnly, isCaseSensitive);
	}
	/**
	 * Override parent
	 */
	public void addLikeConstraint(
			String bucketName,
			String attrTypeName,
			String attrName,
			int valueCount,
			String[] attrValues,
			boolean immediateOnly,
			boolean isCaseInsensitive) {
		syncUp();
		super.addLikeConstraint(bucketName, attrTypeName, attrName, valueCount, attrValues, immediateOnly, isCaseInsensitive);
	}
	/**
	 * Override parent
	 */
	public void addRichTextConstraint(
		   String bucketName,
		   String attrTypeName,
		   String attrName,
		   String searchValue,
		   String parser,
		   float confidence,
		   int maxValues) {
		syncUp();
		super.addRichTextConstraint(bucketName, attrTypeName, attrName, searchValue, parser, confidence, maxValues);
	}
	/**
	 * Override parent
	 */
	public void addRangeConstraint(					
		   String bucketName,
		   String attrTypeName, 
		   String attrName,
		   String lowerLimit,
		   boolean lowerEqual,
		   String upperLimit,
		   boolean upperEqual,
		   boolean isCaseInsensitive) {
		syncUp();
		super.addRangeConstraint(bucketName, attrTypeName, attrName, lowerLimit, lowerEqual, upperLimit, upperEqual, isCaseInsensitive);
	}
	/**
	 * Override parent
	 */
	public IConstraint findConstraint(String bucketName) {
		syncUp();
		return super.findConstraint(bucketName);
	}
	/**
	 * Override parent
	 */
	public void deleteConstraint(String  bucketName) {
		syncUp();
		super.deleteConstraint(bucketName);
	}
	/**
	 * Override parent
	 */
	public IConstraintIterator getConstraints() {
		syncUp();
		return super.getConstraints();
	}
	/**
	 * Override parent
	 */
	public boolean makesEmptyResult() {
		syncUp();
		return super.makesEmptyResult();
	}
	/**
	 * Override parent
	 */
	public boolean isNullConstraint() {
		syncUp();
		return super.isNullConstraint();
	}

	/**
	 * Copies OP and every array into the parent once per change; every array element must be
	 * non-null by then, or its add helper throws NullPointerException, as happens after an indexed
	 * setter skips slots.
	 */
	protected void syncUp() {
		if (isSynchronized)
			return;
		
		// Set before the adds, so any overridden method reached while adding returns from syncUp
		// at once; an exception while adding leaves the flag true, with the remaining elements not
		// copied.
		isSynchronized = true;

		// 0 = and, 1 = or
		if (OP == null)
			super.setType(0);
		else
		if (OP.equals("and"))
			super.setType(0);
		else
		if (OP.equals("or"))
			super.setType(1);
		
		//Add the constraints
		int i;
		
		if (standardConstraint != null) {
			for (i=0; i<standardConstraint.length; i++)
				add(standardConstraint[i]);
		}
		if (likeConstraint != null) {
			for (i=0; i<likeConstraint.length; i++)
				add(likeConstraint[i]);
		}
		if (rangeConstraint != null) {
			for (i=0; i<rangeConstraint.length; i++)
				add(rangeConstraint[i]);
		}
		if (richTextConstraint != null) {
			for (i=0; i<richTextConstraint.length; i++)
				add(richTextConstraint[i]);
		}
		if (nestedConstraint != null) {
			for (i=0; i<nestedConstraint.length; i++)
				add(nestedConstraint[i]);
		}
	}
}

/*
 * Keeps a search as a singly linked list of constraints, combined by AND (opType 0) or OR (opType
 * 1), plus a per-type count map that stays in step with the list. The add methods first delete any
 * constraint with the same bucket name, then push the new one at the head and bump its type count;
 * deleteConstraint unlinks it and lowers the count. The state can be written to a comma-separated
 * string, parsed back, and deep-copied. The type queries answer from the counts first and only
 * walk the list to recurse into nested (type 3) states.
 */
package com.zalralix.gator.searchstate;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.gator.common.Packer;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.IConstraintIterator;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.RepresentationException;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is an implementation of the ISearchState interface.
 */
public class SearchState implements ISearchState
{
	/**
	 * 0 is written as 'a', 1 as 'o' and anything else as 'u'; makesEmptyResult and
	 * isNullConstraint return false for any value other than 0 or 1.
	 */
	private int opType;
	/**
	 * Head of the list; the most recently added or parsed constraint sits here.
	 */
	private Constraint first;
	/**
	 * Maps an Integer constraint type to a MutableInteger count; decrementCount sets it back to
	 * null once the last entry goes, so null means nothing is counted.
	 */
	private HashMap countMap = null;

	public SearchState()
	{
		opType = 0;
		first = null;
	}

	public int getType()
	{
		return opType;
	}
	public void setType(int type)
	{
		opType = type;
	}

	/**
	 * Copies each constraint through the copy constructor picked by its type code and pushes it at
	 * the head, so the copy holds the list in reverse order. Counts are copied into new
	 * MutableInteger objects, so later adds or deletes on either state leave the other's counts
	 * alone.
	 */
	public com.zalralix.gator.interfaces.ISearchState duplicate()
	{
		Constraint c;
		SearchState ss = new SearchState();
		ss.opType = opType;

		for (c = first; c != null; c = c.getNext())
		{
			Constraint sc;

			switch (c.getConstraintType())
			{
				case 0:
					sc = new StandardConstraint((StandardConstraint) c);
					break;

				case 1:
					sc = new RTConstraint((RTConstraint) c);
					break;

				case 2:
					sc = new RangeConstraint((RangeConstraint) c);
					break;

				case 3:
					sc = new NestedConstraint((NestedConstraint) c);
					break;

				case 4:
					sc = new LikeConstraint((LikeConstraint) c);
					break;

				case 5:
					sc = new HasAncestorConstraint((HasAncestorConstraint) c);
					break;

				case 6:
					sc = new HasDescendantConstraint((HasDescendantConstraint) c);
					break;

				default:
					sc = null;
					break;
			}

			// sc is null only for a type code outside 0 to 6; such a constraint is left out of the
			// copy.
			if (sc != null)
			{
				sc.setNext(ss.first);
				ss.first = sc;
			}
		}

		if (countMap != null)
		{
			ss.countMap = new HashMap();
			Iterator iter = countMap.keySet().iterator();

			while (iter.hasNext())
			{
				Integer countType = (Integer) iter.next();
				MutableInteger actualCount = (MutableInteger) countMap.get(countType);
				ss.countMap.put(countType, new MutableInteger(actualCount));
			}
		}

		return ss;
	}

	public void setFromString(String s) throws RepresentationException
	{
		StringStream ss = new StringStream(s);
		setFromString(ss);
	}

	/**
	 * The format is "a" (AND) or "o" (OR), then for each constraint a packed bucket name, a type
	 * number and the constraint's own fields, all comma separated, then ";". Reading stops at the
	 * ";" or the end, on a read failure, a null name or a blank name; any other character where a
	 * comma belongs is rejected. Since each constraint is
	 * pushed at the head, reading back what writeToBuffer wrote reverses the list order.
	 */
	public void setFromString(StringStream ss) throws RepresentationException
	{
		final char COMMA = ',';

		// Resets the state so parsing replaces the old contents; if an exception is thrown later,
		// whatever was parsed before it stays in place.
		first = null;
		countMap = null;
		opType = 0;

		String x = String.valueOf(ss.readCharacter());

		if ("a".equals(x))
			opType = 0;
		else if ("o".equals(x))
			opType = 1;
		else
			throw new RepresentationException("Unknown type");

		while (true)
		{
			int constraintType;
			String bucketName = null;

			// Running out of input is treated like ';', so a string without the terminator is
			// still accepted.
			char separator = ss.isAtEnd() ? ';' : ss.readCharacter();
			if (separator == ';')
				break;
			if (separator != COMMA)
				throw new RepresentationException("Missing: ,");

			try
			{
				bucketName = Packer.convertFromPacked(ss.readDelimitedString(COMMA));
			}

			catch (Exception e)
			{
				// Could be end of stream
				break;
			}

			if (bucketName == null)
				break;

			if (bucketName.trim().length() > 0)
			{
				// A non-numeric type makes Integer.valueOf throw NumberFormatException, which is
				// not caught here.
				constraintType = Integer.valueOf(ss.readDelimitedString(COMMA)).intValue();

				Constraint sc;

				switch (constraintType)
				{
					case 0:
						sc = new StandardConstraint(bucketName, ss);
						break;

					case 1:
						sc = new RTConstraint(bucketName, ss);
						break;

					case 2:
						sc = new RangeConstraint(bucketName, ss);
						break;

					case 3:
						sc = new NestedConstraint(bucketName, ss);
						break;

					case 4:
						sc = new LikeConstraint(bucketName, ss);
						break;

					case 5:
						sc = new HasAncestorConstraint(bucketName, ss);
						break;

					case 6:
						sc = new HasDescendantConstraint(bucketName, ss);
						break;

					default:
						throw new RepresentationException("Illegal constraint type");
				}

				// Keeps countMap in step with the list; without this, the type queries and
				// decrementCount would see wrong counts.
				incrementCount(constraintType);
				sc.setNext(first);
				first = sc;
			}
			else
			{
				break;
			}
		}
	}

	/**
	 * Creates the map when it is first needed. For example, two calls with type 0 leave key 0
	 * mapped to a count of 2.
	 */
	protected void incrementCount(int constraintType)
	{
		MutableInteger value;
		Integer constraintKey;

		if (countMap == null)
		{
			countMap = new HashMap();
		}

		constraintKey = new Integer(constraintType);
		value = (MutableInteger) countMap.get(constraintKey);

		if (value == null)
		{
			value = new MutableInteger();
			countMap.put(constraintKey, value);
		}

		value.increment();
	}

	/**
	 * Assumes that both the map and the entry exist, which holds when it is called from
	 * deleteConstraint for a constraint that was counted when it was added. For example, with
	 * {0:1, 2:1}, removing type 2 leaves {0:1}, and then removing type 0 sets countMap to null.
	 */
	protected void decrementCount(int constraintType)
	{
		Integer constraintKey;
		MutableInteger value;

		constraintKey = new Integer(constraintType);
		value = (MutableInteger) countMap.get(constraintKey);

		if (value.decrement())
		{
			countMap.remove(constraintKey);
		}

		if (countMap.size() == 0)
		{
			countMap = null;
		}
	}

	public String getAsString()
	{
		StringBuffer s = new StringBuffer();
		writeToBuffer(s);
		return s.toString();
	}

	/**
	 * Writes the list from the head. For example, an AND state with one range constraint gives
	 * "a,", the packed bucket name, ",2,", then the constraint's own fields and ";". An opType of
	 * 'u' is rejected by setFromString.
	 */
	public void writeToBuffer(StringBuffer s)
	{
		switch (opType)
		{
			case 0:
				s.append('a');
				break;

			case 1:
				s.append('o');
				break;

			default:
				s.append('u');
				break;
		}

		Constraint c;
		for (c = first; c != null; c = c.getNext())
		{
			s.append(',');
			s.append(Packer.convertToPacked(c.getBucketName()));
			s.append(',');
			s.append(Integer.toString(c.getConstraintType()));
			s.append(',');
			c.writeToBuffer(s);
		}

		s.append(';');
	}

	/**
	 * Deleting first keeps bucket names unique among constraints added through these methods;
	 * setFromString does not check for duplicates.
	 */
	public void addNestedConstraint(String bucketName, ISearchState ss)
	{
		deleteConstraint(bucketName);

		Constraint constraint = new NestedConstraint(bucketName, ss);
		constraint.setNext(first);
		first = constraint;
		incrementCount(3);
	}

	/**
	 * A null list becomes a value count of -1 with null values, and the case flag is forced to
	 * false. Otherwise values come from the single column, or from the "value" column when there
	 * are several, and the flag is passed through unchanged.
	 */
	public void addStandardConstraint(String bucketName, String attrTypeName, String attrName, IList list, boolean immediateOnly, boolean isCaseSensitive)
			throws NoSuchFieldException
	{
		if (list == null)
		{
			addStandardConstraint(bucketName, attrTypeName, attrName, -1, null, immediateOnly, false);
		}
		else
		{
			String colName;
			String[] values;

			if (list.numColumns() == 1)
			{
				colName = list.getColumnName(0);
			}
			else
			{
				colName = "value";
			}

			values = new String[list.numRows()];

			// Rows are addressed from 1 in moveToRow but stored from 0 in the array; the loop ends
			// when moveToRow returns false.
			for (int i = 0; list.moveToRow(3, i + 1); i++)
			{
				values[i] = list.getValue(colName);
			}

			addStandardConstraint(bucketName, attrTypeName, attrName, list.numRows(), values, immediateOnly, isCaseSensitive);
		}
	}

	public void addStandardConstraint(String bucketName, String attrTypeName, String attrName, int valueCount, String[] attrValues, boolean immediateOnly,
			boolean isCaseInsensitive)
	{
		deleteConstraint(bucketName);
		Constraint constraint = new StandardConstraint(bucketName, attrTypeName, attrName, valueCount, attrValues, immediateOnly, isCaseInsensitive);
		constraint.setNext(first);
		first = constraint;
		incrementCount(0);
	}

	/**
	 * Works like the IList form of addStandardConstraint, but builds a LikeConstraint counted as
	 * type 4.
	 */
	public void addLikeConstraint(String bucketName, String attrTypeName, String attrName, IList list, boolean immediateOnly, boolean isCaseSensitive)
			throws NoSuchFieldException
	{
		if (list == null)
		{
			addLikeConstraint(bucketName, attrTypeName, attrName, -1, null, immediateOnly, false);
		}
		else
		{
			String colName;
			String[] values;

			if (list.numColumns() == 1)
			{
				colName = list.getColumnName(0);
			}
			else
			{
				colName = "value";
			}

			values = new String[list.numRows()];

			for (int i = 0; list.moveToRow(3, i + 1); i++)
			{
				values[i] = list.getValue(colName);
			}

			addLikeConstraint(bucketName, attrTypeName, attrName, list.numRows(), values, immediateOnly, isCaseSensitive);
		}
	}

	public void addLikeConstraint(String bucketName, String attrTypeName, String attrName, int valueCount, String[] attrValues, boolean immediateOnly,
			boolean isCaseInsensitive)
	{
		deleteConstraint(bucketName);
		Constraint constraint = new LikeConstraint(bucketName, attrTypeName, attrName, valueCount, attrValues, immediateOnly, isCaseInsensitive);
		constraint.setNext(first);
		first = constraint;
		incrementCount(4);
	}

	/**
	 * Replaces any constraint with the same bucket name and counts the new one as type 1.
	 */
	public void addRichTextConstraint(String bucketName, String attrTypeName, String attrName, String searchValue, String parser, float confidence,
			int maxValues)
	{
		deleteConstraint(bucketName);
		Constraint constraint = new RTConstraint(bucketName, attrTypeName, attrName, searchValue, parser, confidence, maxValues);
		constraint.setNext(first);
		first = constraint;
		incrementCount(1);
	}

	/**
	 * Replaces any constraint with the same bucket name and counts the new one as type 2.
	 */
	public void addRangeConstraint(String bucketName, String attrTypeName, String attrName, String lowerLimit, boolean lowerEqual, String upperLimit,
			boolean upperEqual, boolean isCaseInsensitive)
	{
		deleteConstraint(bucketName);
		Constraint constraint = new RangeConstraint(bucketName, attrTypeName, attrName, lowerLimit, lowerEqual, upperLimit, upperEqual, isCaseInsensitive);
		constraint.setNext(first);
		first = constraint;
		incrementCount(2);
	}

	/**
	 * Replaces any constraint with the same bucket name and counts the new one as type 5.
	 */
	public void addHasAncestorConstraint(String bucketName, String ancestorAssetType, String ancestorAssetID, boolean immediateOnly)
	{
		deleteConstraint(bucketName);
		Constraint constraint = new HasAncestorConstraint(bucketName, ancestorAssetType, ancestorAssetID, immediateOnly);
		constraint.setNext(first);
		first = constraint;
		incrementCount(5);
	}

	/**
	 * Replaces any constraint with the same bucket name and counts the new one as type 6.
	 */
	public void addHasDescendantConstraint(String bucketName, String descendantAssetType, String descendantAssetID, boolean immediateOnly)
	{
		deleteConstraint(bucketName);
		Constraint constraint = new HasDescendantConstraint(bucketName, descendantAssetType, descendantAssetID, immediateOnly);
		constraint.setNext(first);
		first = constraint;
		incrementCount(6);
	}

	/**
	 * Scans from the head and returns the first constraint whose bucket name matches exactly,
	 * using compareTo with case counted; returns null when none matches.
	 */
	public IConstraint findConstraint(String bucketName)
	{
		Constraint cptr = first;

		while (cptr != null)
		{
			if (cptr.getBucketName().compareTo(bucketName) == 0)
			{
				return cptr;
			}

			cptr = cptr.getNext();
		}

		return null;
	}

	/**
	 * Removes only the first match. lastptr trails ptr so the predecessor can be relinked, and a
	 * match at the head moves first instead. Does nothing when no constraint matches.
	 */
	public void deleteConstraint(String bucketName)
	{
		Constraint lastptr = null;

		Constraint ptr = first;

		while (ptr != null)
		{
			if (ptr.getBucketName().compareTo(bucketName) == 0)
			{
				if (lastptr == null)
				{
					first = ptr.getNext();
				}
				else
				{
					lastptr.setNext(ptr.getNext());
				}

				decrementCount(ptr.getConstraintType());
				return;
			}
			else
			{
				lastptr = ptr;
				ptr = ptr.getNext();
			}
		}
	}

	/**
	 * The iteration starts at the head, so the newest constraint comes first.
	 */
	public IConstraintIterator getConstraints()
	{
		ConstraintIterator ci;
		ci = new ConstraintIterator(first);
		return ci;
	}

	/**
	 * Under AND, the result is true as soon as any constraint is empty; under OR, it is true only
	 * if every constraint is. With no constraints, AND gives false and OR gives true.
	 */
	public boolean makesEmptyResult()
	{
		Constraint x;

		switch (opType)
		{
			case 0:
				for (x = first; x != null; x = x.getNext())
				{
					if (x.makesEmptyResult())
						return true;
				}

				return false;

			case 1:
				for (x = first; x != null; x = x.getNext())
				{
					if (!x.makesEmptyResult())
						return false;
				}

				return true;
		}

		return false;
	}

	/**
	 * Under AND, the result is true only if every constraint is null; under OR, it is true if any
	 * constraint is. With no constraints, AND gives true and OR gives false.
	 */
	public boolean isNullConstraint()
	{
		Constraint x;

		switch (opType)
		{
			case 0:
				for (x = first; x != null; x = x.getNext())
				{
					if (!x.isNullConstraint())
						return false;
				}

				return true;

			case 1:
				for (x = first; x != null; x = x.getNext())
				{
					if (x.isNullConstraint())
						return true;
				}

				return false;
		}

		return false;
	}

	/**
	 * Returns true if any requested type has a count here; otherwise it recurses into each nested
	 * state. For example, asking for {2} on {3:1}, whose nested state holds a range constraint,
	 * finds no 2 here, then recurses and gets true.
	 */
	public boolean hasMatchingConstraintTypes(int[] constraintTypes)
	{
		if (countMap == null)
		{
			return false;
		}

		int i = 0;

		while (i < constraintTypes.length)
		{
			int constraintType = constraintTypes[i++];

			if (countMap.get(new Integer(constraintType)) != null)
			{
				return true;
			}
		}

		if (countMap.get(new Integer(3)) == null)
		{
			return false;
		}

		Constraint iptr;

		for (iptr = first; iptr != null; iptr = iptr.getNext())
		{
			if (iptr.getConstraintType() == 3)
			{
				ISearchState ss = ((INestedConstraint) iptr).getSearchState();

				if (ss.hasMatchingConstraintTypes(constraintTypes))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Counts how many requested types are present; if the map holds more distinct types than that,
	 * some present type was not requested. For example, {0:1, 3:1} with {0} gives 1 against a size
	 * of 2, so true. A type listed twice is counted twice: {0,0} against {0:1, 2:1} gives 2, so
	 * the check falls through.
	 */
	public boolean hasNonMatchingConstraintTypes(int[] constraintTypes)
	{
		if (countMap == null)
		{
			return false;
		}

		int typesWithRecord = 0;
		int i = 0;
		while (i < constraintTypes.length)
		{
			int constraintType = constraintTypes[i++];
			if (countMap.get(new Integer(constraintType)) != null)
			{
				++typesWithRecord;
			}
		}

		if (countMap.size() != typesWithRecord)
		{
			return true;
		}

		if (countMap.get(new Integer(3)) == null)
		{
			return false;
		}

		Constraint iptr;

		for (iptr = first; iptr != null; iptr = iptr.getNext())
		{
			if (iptr.getConstraintType() == 3)
			{
				ISearchState ss = ((INestedConstraint) iptr).getSearchState();

				if (ss.hasNonMatchingConstraintTypes(constraintTypes))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * A counter changed in place, so the map entry does not need to be put again on each change.
	 */
	protected static class MutableInteger
	{
		protected int value;

		public MutableInteger()
		{
			value = 0;
		}

		public MutableInteger(MutableInteger startingValue)
		{
			value = startingValue.value;
		}

		public void increment()
		{
			++value;
		}

		/**
		 * Returns true when the count reaches zero, which tells decrementCount to remove the map
		 * entry.
		 */
		public boolean decrement()
		{
			--value;
			return (value == 0);
		}
	}
}

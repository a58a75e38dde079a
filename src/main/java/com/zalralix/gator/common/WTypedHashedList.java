/*
 * Variant of WHashedList whose constructor also reads a value column for each row and uses it when
 * deciding whether to reuse a slot.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

public class WTypedHashedList extends WHashedList
{
	public WTypedHashedList(IList list, String key, String valueColumn, String valueType, int maxSize)
	{
		super(maxSize);
		
		int i = 0;
		try
		{
			while (list.moveToRow(3, i + 1))
			{
				String typeName = list.getValue(key);
				String typeValue = list.getValue(valueColumn);
				int hashval = typeName.hashCode();

				while (true)
				{
					hashval = hashval & (hashsize - 1);
					// A slot holding the same name is reused only when the row's value equals
					// valueType. Otherwise probing moves on 11 slots, so one name can occupy more
					// than one slot.
					if ((hashtable[hashval] == null) ||
							((hashtable[hashval].compareTo(typeName) == 0) && (typeValue.compareTo(valueType) == 0)))
					{
						break;
					}

					hashval = hashval + 11;
				}

				hashtable[hashval] = typeName;
				i++;
			}
			numItems = i;
		} catch (NoSuchFieldException exc)
		{}
	}

}

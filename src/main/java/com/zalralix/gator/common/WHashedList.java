/*
 * Open-addressing string set built on HashedList's table, filled either from one column of an
 * IList or one key at a time through put.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

public class WHashedList extends HashedList
{
	public WHashedList(int maxSize)
	{
		super(maxSize);
	}

	public WHashedList(IList list, String key, int maxSize)
	{
		super(maxSize);
		
		int i = 0;
		try
		{
			while (list.moveToRow(3, i + 1))
			{
				String typeName = list.getValue(key);
				int hashval = typeName.hashCode();

				while (true)
				{
					// Masking with hashsize - 1 turns the hash, negative ones included, into a
					// slot index. A slot holding a different string sends the probe 11 slots on,
					// and a repeated string reuses its slot.
					hashval = hashval & (hashsize - 1);
					if ((hashtable[hashval] == null) ||
							(hashtable[hashval].compareTo(typeName) == 0))
					{
						break;
					}

					hashval = hashval + 11;
				}

				hashtable[hashval] = typeName;
				i++;
			}
			// numItems becomes the number of rows read, repeated names included. A missing key
			// column ends the loop silently and leaves numItems unset.
			numItems = i;
		} catch (NoSuchFieldException exc)
		{}
	}

	public void put(String key)
	{
		int hashval = key.hashCode();

		while (true)
		{
			hashval = hashval & (hashsize - 1);
			if ((hashtable[hashval] == null) ||
				(hashtable[hashval].compareTo(key) == 0))
			{
				break;
			}

			hashval = hashval + 11;
		}

		hashtable[hashval] = key;
		numItems++;
	}

}

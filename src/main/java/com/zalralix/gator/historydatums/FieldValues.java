/*
 * Keeps a set of asset id strings as a linked list with the newest first, filled from and exported
 * to a one-column list headed assetid. The count field tracks the node count so that makeList can
 * size its output.
 */
package com.zalralix.gator.historydatums;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.Serializable;

public class FieldValues implements Serializable
{
	private static final long serialVersionUID = 5594473354914857915L;
	private FieldValue first;
	private int count;

	public FieldValues()
	{
		first = null;
		count = 0;
	}

	public void readList(IList l) throws NoSuchFieldException
	{
		for (int i = 0; l.moveToRow(3, i + 1); i++)
		{
			String fieldName = l.getValue("assetid");
			add(fieldName);
		}
	}

	public IList makeList()
	{
		SingleStringList ssl = new SingleStringList(count, "assetid");
		int i = 0;
		for (FieldValue fv = first; fv != null; fv = fv.getNext())
		{
			ssl.setRow(i++, fv.getValue());
		}
		return ssl;
	}

	public void add(String fieldName)
	{
		// Removing first keeps ids unique, so re-adding an id moves it to the front and leaves
		// count unchanged.
		remove(fieldName);
		FieldValue fv = new FieldValue(fieldName);
		fv.setNext(first);
		first = fv;
		count++;
	}

	public void remove(String fieldName)
	{
		FieldValue prevPtr = null;
		FieldValue fv = first;
		while (fv != null)
		{
			// Only the first match is unlinked, which is enough because add allows at most one.
			if (fv.getValue().compareTo(fieldName) == 0)
			{
				if (prevPtr == null)
				{
					first = fv.getNext();
				}
				else
				{
					prevPtr.setNext(fv.getNext());
				}
				count--;
				break;
			}
			prevPtr = fv;
			fv = fv.getNext();
		}
	}

	public void clearall()
	{
		first = null;
		count = 0;
	}
}

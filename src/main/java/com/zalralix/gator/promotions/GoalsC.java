/*
 * Holds goal strings in a Vector, with the same list operations as Goals, a conversion from a
 * Goals object, copying and a versioned stream format. writeObject writes the version number and
 * then the Vector, and readObject and the stream constructor expect that layout. Unlike Goals,
 * change and delete pass a bad index straight to the Vector, which throws
 * ArrayIndexOutOfBoundsException.
 */
package com.zalralix.gator.promotions;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class GoalsC implements Serializable
{
	private static final long serialVersionUID = 8747058790610246935L;
	protected Vector vector = new Vector();
	protected static final int VERSION = 1;

	public GoalsC()
	{
	}
	
	public GoalsC(Goals olditem)
	{
		IList list = olditem.getList();
		String goal;
		int i = 0;
		
		try
		{
			// A missing goal column is caught below, leaving the goals that were read before it.
			while(list.moveToRow(3, i + 1))
			{
				goal = list.getValue("goal");
				vector.addElement(goal);
				i++;
			}
		}
		catch(java.lang.NoSuchFieldException e)
		{
		}
	}

	public GoalsC(ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		readObject(is);	
	}
	
	public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		int version = is.readInt();
		
		// A stream written with any other version number is refused before the Vector is read.
		if(version != VERSION)
		{
			throw new IOException("Bad version " + this.getClass().getName());
		}

		this.vector = (Vector) is.readObject();
	}
	
	public void writeObject(ObjectOutputStream os) throws IOException
	{
		os.writeInt(VERSION);
		os.writeObject(vector);
	}
	
	public Object clone()
	{
		GoalsC rval = new GoalsC();
		// Vector.clone copies the element list but shares the strings themselves.
		rval.vector = (Vector)vector.clone();
		return rval;
	}
	
	public IList getList()
	{
		SingleStringList ssl = new SingleStringList(vector.size(),"goal");
	
		for(int i = 0; i < vector.size(); i++)
		{
			ssl.setRow(i,(String)vector.elementAt(i));
		}
		
		return ssl;
	}
	
	public void readList(IList input) throws NoSuchFieldException
	{
		String goal;
		int i;

		i = 0;
		
		while(input.moveToRow(3, i + 1))
		{
			goal = input.getValue("goal");
			add(goal);
			i++;
		}
	}
	
	public void clear()
	{
		vector.setSize(0);
	}
	
	public int add(String goal)
	{
		int rval = vector.size();
	
		vector.addElement(goal);
		return(rval);
	}
	
	public void change(int index, String value)
	{
		vector.setElementAt(value,index);
	}
	
	public void delete(int index)
	{
		vector.removeElementAt(index);
	}
}

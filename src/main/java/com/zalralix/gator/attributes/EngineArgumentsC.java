/*
 * Keeps an attribute's engine arguments as a name-to-value String table and moves it between
 * places: copied from an EngineArguments, streamed with a version header, and exchanged with the
 * ICS context as a name/value list through scatter and gather. One hashtable backs every method,
 * so set, delete, clear and gather change what writeObject, scatter and getall see next. Stream
 * reads expect writeObject's layout: the version, the count, then key and value objects in pairs.
 */
package com.zalralix.gator.attributes;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.DoubleStringList;
import com.zalralix.gator.common.ValueList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class EngineArgumentsC implements Serializable
{
    /**
     * As a Hashtable it throws NullPointerException when put gets a null name or value, so every
     * put below fails on a null argument name or value.
     */
    protected Hashtable hashtable = new Hashtable();
	private static final long serialVersionUID = 2855834504271229173L;
    /** Version number for object streaming. */
    protected static final int VERSION = 1;
    private static final String NAME = "name";
    private static final String VALUE = "value";

    public EngineArgumentsC()
    {
    }

    public EngineArgumentsC(EngineArguments ea)
    {
        IList x = ea.getall();
        try
        {
            // Rows are 1-based, hence i + 1; the loop stops at the first row moveToRow reports
            // missing, so an empty list adds nothing.
            for (int i = 0; x.moveToRow(3, i + 1); i++)
            {
                // Each row holds an argument name in its value column; the value itself is then
                // fetched from ea.get.
                String key = x.getValue(VALUE);
                String value = ea.get(key);
                this.hashtable.put(key, value);
            } 
        } catch (NoSuchFieldException e) {
            // should never get this!
        }
    }

    public EngineArgumentsC (ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        int version = is.readInt();

        // Any version other than VERSION stops the read before a single entry is added.
        if (version != VERSION)
            throw new IOException("Bad version: " + getClass().getName());

        int count = is.readInt();
        while (count-- > 0)
        {
            String key = (String)is.readObject();
            String value = (String)is.readObject();

            this.hashtable.put(key, value);
        }
    }

    /**
     * Same format as the stream constructor, but entries are added to the current table without
     * clearing it, and a key already present takes the streamed value.
     */
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException
    {
        int version = is.readInt();

        if (version != VERSION)
            throw new IOException("Bad version: " + getClass().getName());

        int count = is.readInt();
        while (count-- > 0)
        {
            String key = (String)is.readObject();
            String value = (String)is.readObject();

            this.hashtable.put(key, value);
        }
    }

    public void writeObject(ObjectOutputStream os) throws IOException
    {
        os.writeInt(VERSION);
        os.writeInt(this.hashtable.size());

        Enumeration keys = this.hashtable.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            String value = (String)this.hashtable.get(key);

            os.writeObject(key);
            os.writeObject(value);
        }
    }
    
    @Override
    public Object clone()
    {
        EngineArgumentsC rval = new EngineArgumentsC();
        
        // The copy shares the String keys and values, which are immutable, so a later set or
        // delete on either object leaves the other unchanged.
        rval.hashtable = (Hashtable) this.hashtable.clone();
        return rval;
    }
    

    public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes, String argPostfix)
    {

        if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, argPostfix))
                return;

        DoubleStringList dsl = new DoubleStringList(this.hashtable.size(), NAME, VALUE);
        Enumeration enoom = this.hashtable.keys();
        int i = 0;
        while (enoom.hasMoreElements())
        {
            String key = (String)enoom.nextElement();
            String value = (String)this.hashtable.get(key);
            dsl.setRow(i, key, value);
            i++;
        } 
        // gather reads the same sPrefix + argPostfix name, so scatter then gather with equal
        // arguments rebuilds the same table.
        ics.RegisterList(sPrefix + argPostfix, dsl);
    }

    public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes, String argPostfix)
    {
        if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, argPostfix))
            return;
        else
        {
            // Clearing before the lookup means a missing list leaves the table empty rather than
            // holding old arguments.
            this.hashtable.clear();
            IList l = ics.GetList(sPrefix+argPostfix);
            if (l == null)
                return;
            try
            {
                for (int i = 0; l.moveToRow(3, i + 1); i++)
                {
                    String name = l.getValue(NAME);
                    String value = l.getValue(VALUE);

                    this.hashtable.put(name, value);
                } 
            } catch (NoSuchFieldException e) {
                // should never get this!
            }
        }
    }

    public void clear()
    {
        this.hashtable.clear();
    }

    public void set(String argumentName, String value)
    {
        this.hashtable.put(argumentName, value);
    }

    public String get(String argumentName)
    {
        return (String)this.hashtable.get(argumentName);
    }

    /**
     * Only names are listed, in rows from 0 in Hashtable enumeration order; callers fetch each
     * value with get.
     */
    public IList getall()
    {
        ValueList allList = new ValueList(this.hashtable.size());
        Enumeration enoom = this.hashtable.keys();
        int i = 0;
        while (enoom.hasMoreElements())
        {
            String key = (String)enoom.nextElement();
            allList.setRow(i++, key);
        } 
        return allList;
    }

    public void delete(String argumentName)
    {
        this.hashtable.remove(argumentName);
    }


}

/*
 * Holds a list of distinct strings in insertion order and can be built empty, copied from an
 * EnumValues, or read from an object stream. setValues and getValues move the strings to and from
 * the value column of an IList, as EnumValues does. writeObject writes the same stream format that
 * the stream constructor and readObject read.
 */
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.common.SingleStringList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnumValuesC implements Serializable {
    private static final long serialVersionUID = -4784284522118150194L;
    protected List<String> values = new ArrayList<String>();
    
    protected static final String VALUE = "value";
    protected static final int VERSION=1;

    public EnumValuesC() {}

    public EnumValuesC(EnumValues olditem){
    	// Copies in the order getValues returns, newest first; a NoSuchFieldException ends the
    	// copy silently.
    	IList x=olditem.getValues();
    	String key;
		try {
			for (int i=0;x.moveToRow(3, i+1);i++){
			    key=x.getValue(VALUE);
			    add(key);				
			}
		} catch (NoSuchFieldException e) {
		}
    }

    /**
     * Format: an int version, an int count, then that many String objects; a different version
     * number raises IOException.
     */
    public EnumValuesC(ObjectInputStream is) throws IOException, ClassNotFoundException {
	int version = is.readInt();
	if (VERSION != version)
	    throw new IOException("Bad version "+getClass().getName());
	int hashSize=is.readInt();
	for (int x=0;x<hashSize;x++){
	    String data=(String)is.readObject();
	    values.add(data);
	}
    }

    /**
     * Appends to the current values rather than replacing them, and does not recheck for
     * duplicates.
     */
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
    	int version = is.readInt();
    	if (VERSION != version)
    		throw new IOException("Bad version "+getClass().getName());
    	int hashSize=is.readInt();
    	for (int x=0;x<hashSize;x++){
    		String data=(String)is.readObject();
    		values.add(data);
    	}
        }

    public void writeObject(ObjectOutputStream os) throws IOException {
    	os.writeInt(VERSION);
    	os.writeInt(values.size());
        for (String value : values) {
            os.writeObject(value);
        }
    }

    @Override
    public Object clone(){
	EnumValuesC rval = new EnumValuesC();
	// The copy gets its own list, so adding or deleting in it does not affect this one.
	rval.values.addAll(values);
	return rval;
    }

	public void setValues(IList values) throws NoSuchFieldException {
		int i=0;
		String value;
		while(values.moveToRow(3, i++ +1)) {
			value = values.getValue(VALUE);
			add(value);
		}
	}

	public IList getValues() {
		SingleStringList ssl = new SingleStringList(values.size(), VALUE);
		int i = 0;
		for (String value : values) {
			ssl.setRow(i++, value);
		}
		return ssl;
    }

    public void delete(String value) {
	values.remove(value);
    }

    public void add(String value) {
    	// A linear contains check keeps values unique; a repeated value keeps its old position.
    	if(!values.contains(value)){
	    values.add(value);
    	}
    }
	
    public void clear() {
    values.clear();
    }
}

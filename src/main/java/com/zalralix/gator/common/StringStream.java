/*
 * Encodes and decodes values in a compact text form: static write methods append to a
 * StringBuffer, and a StringStream instance reads them back in the same order by moving a cursor
 * through the string. Booleans are T or F, ints are decimal digits followed by ':', and strings
 * are a presence flag, a length and the raw characters.
 */
package com.zalralix.gator.common;

import com.zalralix.gator.interfaces.RepresentationException;

public class StringStream {
    private String sValue;

    private int sIndex;


    /**
     * The cursor starts at the first character; s must not be null, since every read calls methods
     * on it.
     */
    public StringStream(String s) {
        sValue = s;
        sIndex = 0;
    }

    public static void writeDelimitedString(StringBuffer sb, String value, char delimiter) {
        sb.append(value);
        sb.append(delimiter);
    }

    /**
     * Returns the text from the cursor up to the next delimiter and moves past it; a missing
     * delimiter throws.
     */
    public String readDelimitedString(char delimiter) throws RepresentationException {
        int newindex = sValue.indexOf(delimiter, sIndex);
        if (newindex == -1) {
            throw new RepresentationException("Missing: "+delimiter);
        }
        String rval = sValue.substring(sIndex, newindex);
        if (sValue.length() > newindex+1) {
            sIndex = newindex+1;
        }
        else {
            sIndex = newindex;
        }
        return rval;
    }

    /**
     * Unlike readDelimitedString, a missing delimiter is no error: the rest of the string is
     * returned and the cursor moves to the end.
     */
    public String readEndDelimitedString(char delimiter) {
        int newindex = sValue.indexOf(delimiter, sIndex);
        String rval;
        if (newindex == -1) {
            newindex = sValue.length();
            rval = sValue.substring(sIndex, newindex);
            sIndex = sValue.length();
        }
        else {
            rval = sValue.substring(sIndex, newindex);
            sIndex = newindex+1;
        }
        return rval;
    }

    public char peekCharacter() throws RepresentationException {
        if (isAtEnd()) {
            throw new RepresentationException("Missing character");
        }
        return sValue.charAt(sIndex);
    }

    public char readCharacter() throws RepresentationException {
        char x = peekCharacter();
        sIndex++;
        return x;
    }

    public boolean isAtEnd() {
        return (sIndex == sValue.length());
    }

    public static void writeBoolean(StringBuffer sb, boolean value) {
        if (value) {
            sb.append("T");
        }
        else {
            sb.append("F");
        }
    }

    /**
     * Any character other than T reads as false.
     */
    public boolean readBoolean() throws RepresentationException {
        char y = readCharacter();
        if (y == 'T') {
            return true;
        }
        return false;
    }

    /**
     * Null writes only F; otherwise T, the length and ':' are written before the characters, so
     * "ab" becomes T2:ab, and the length prefix lets the value itself contain ':'.
     */
    public static void writeString(StringBuffer sb, String value) {
        if (value == null) {
            writeBoolean(sb, false);
        }
        else {
            writeBoolean(sb, true);
            writeInt(sb, value.length());
            sb.append(value);
        }
    }

    /**
     * Reads exactly the written number of characters one by one, throwing if the string ends
     * first.
     */
    public String readString() throws RepresentationException {
        boolean value = readBoolean();
        if (value) {
            int len = readInt();
            StringBuffer rval = new StringBuffer();
            while (len-->0) {
                rval.append(readCharacter());
            }
            return rval.toString();
        }
        else {
            return null;
        }
    }

    public static void writeInt(StringBuffer sb, int value) {
        writeDelimitedString(sb, Integer.toString(value), ':');
    }

    /**
     * Parse failures are rethrown as RepresentationException.
     */
    public int readInt() throws RepresentationException {
        String y = readDelimitedString(':');
        try {
            return Integer.parseInt(y);
        }
        catch (NumberFormatException e) { 
            throw new RepresentationException(e.getMessage());
        }
    }
}

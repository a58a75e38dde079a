package com.zalralix.gator.nvobject;

import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.INVObject;
import com.zalralix.gator.interfaces.RepresentationException;

/**
  A list of name-value pairs which can be converted to a simple text
  form and read back from it to create a copy of this object.

  New values are added at the front of the list; setting a name that
  already exists removes the old entry first.
 */
public class NVObject implements INVObject {
	private NVItem first = null;
	
	/**
	 *  Gets the value associated with the given name
	 * @param valueName the name to look up
	 * @return the value associated with the given name, or null if the given name was not found
	 */
	public String getValue(String valueName) {
	  NVItem ptr = first;
	  while (ptr != null) {
	    // Names must match exactly, including case. A null valueName makes compareTo throw once
	    // the list has an item.
	    if (ptr.getValueName().compareTo(valueName) == 0) {
		  return ptr.getValue();
		}
		ptr = ptr.getNext();
	  }
	  return null;
	}
	
	/**
	 * Only the first match is unlinked, since setValue keeps names unique. A name that isn't found
	 * is ignored.
	 */
	private void delete(String valueName) {
	  NVItem ptr = first;
	  NVItem lastPtr = null;
	  while (ptr != null) {
	    if (ptr.getValueName().compareTo(valueName) == 0) {
		  if (lastPtr == null)
		    first = ptr.getNext();
		  else
		    lastPtr.setNext(ptr.getNext());
		  return;
		}
		lastPtr = ptr;
		ptr = ptr.getNext();
	  }
	}
	
	/**
	 * Sets the value associated with the provided name.  If it was there previously, it is replaced.
	 * @param valueName the name to associate the value with
	 * @param value the value to associate with the name.  If the value is null, then it will be deleted.
	 */
	public void setValue(String valueName, String value) {
     //Delete existing value, if any
	  delete(valueName);
	  if (value == null)
	    return;
	  
	  // New items go at the front, so getAsString writes the newest name first.
	  NVItem newValue = new NVItem(valueName, value);
	  newValue.setNext(first);
	  first = newValue;
	}

 //escapes ',' and '%' by prefixing them with '%'
	private String ConvertToPacked(String input) {
	  StringBuffer sb = new StringBuffer();
	  
	  char k;
	  int i, length;
	  length = input.length();
	  
	  for (i=0; i < length; ) {
	    k = input.charAt(i++);
		if ((k == ',') || (k == '%'))
		  sb.append('%');
		sb.append(k);
	  }
	  return sb.toString();
	}
	
	/**
	  * @return a representation of this object as a string
	 */
	public String getAsString() {
      // Setting x=1 and then y=a,b gives "y=a%,b,x=1,;". Every pair ends with ',', even the last
      // one, and an empty object gives ";".
      StringBuffer sb = new StringBuffer();
	  
	  NVItem ptr = first;
	  while (ptr != null) {
	    sb.append(ptr.getValueName());
		sb.append('=');
		sb.append(ConvertToPacked(ptr.getValue()));
		sb.append(',');
	    ptr = ptr.getNext();
	  }
	  
	  //Terminator
      sb.append(';');
	  return sb.toString();
	}
	
	/**
	 * Sets this NVObject from a string.
	 * @param value the string to convert into an NVObject
	 * @throws RepresentationException if the string is not valid
	 */
	public void setFromString(String value) throws RepresentationException {
	  // The list is cleared before parsing, so a failed parse leaves only the pairs read so far.
	  first = null;
	  StringStream ss = new StringStream(value);
	  
	  while (true) {
	    char k;
	    k = ss.peekCharacter();
		//String completed?
		if ( k == ';') {
		  ss.readCharacter();
		  if (!ss.isAtEnd())
		    throw new RepresentationException("Extra garbage at end");
		  return;
		}
		
		String valueName = ss.readDelimitedString('=');
		
		StringBuffer sb = new StringBuffer();
		
		// Reads up to the first unescaped ','. A '%' makes the next character literal.
		while (true) {
		  k = ss.readCharacter();
		  if (k == ',')
		    break;
		  if (k == '%')
		    k = ss.readCharacter();

		  sb.append(k);
		}
		
		// This goes through setValue, so a repeated name keeps its last value and reading back
		// reverses the written order.
		setValue(valueName, sb.toString());
	  }
	}

	public NVItem getFirst() {
		return first;
	}
}

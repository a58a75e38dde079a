package com.zalralix.gator.nvobject;

/**
 * This is an item in a list of name-value objects
 *
 */
public class NVItem {
	/**
	 * Singly linked, and only the last item's next is null. NVObject owns the chain and relinks it
	 * through setNext when it deletes or prepends items.
	 */
	private NVItem next;
	private String valueName;
	private String value;


	/**
	 * Creates an NVItem
	 * @param valueName the name of the value
	 * @param value the value
	 */
	public NVItem(String valueName, String value) {
	  this.valueName = valueName;
	  this.value = value;
	  this.next = null;
	}
	
	/**
	 * Returns the name of the value stored in this NVItem
	 * @return the name of the value
	 */
	public String getValueName() {
	  return valueName;
	}
	
	/**
	 * Returns the value stored in this NVItem
	 * @return the value
	 */
	public String getValue() {
	  return value;
	}
	
	/**
	 * The next NVItem in the list, or null if this is the last Item
	 * @return the next NVItem or null
	 */
	public NVItem getNext() {
	  return next;
	}
	
	/**
	 * Sets the next item in the list
	 * @param nextItem the next item
	 */
	public void setNext(NVItem nextItem) {
	  // Null marks this item as the last one.
	  next = nextItem;
	}
	
}

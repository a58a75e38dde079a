/*
 * Collection of carts stored and fetched by String cart id. It takes an ICS and a commerce id, has
 * install, deinstall and initialize steps, lists ids through cartIDs, and deletes carts one at a
 * time or all together.
 */
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public interface ICartSet
{
	public void setICS(ICS ics) throws Exception;
	public void setCommerceID(String user_id);
	public void install(String commerceID) throws Exception;
	public void deinstall() throws Exception;
	public void initialize() throws Exception;

	public IList cartIDs();
	public void addCart(String cartID, ICart cart) throws Exception;
	public ICart getCart(String cartID) throws Exception;
	public void deleteCart(String cartID) throws Exception;

	public void deleteAll() throws Exception;
}

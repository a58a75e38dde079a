/*
 * Manages a user's collection of carts as tag methods dispatched on mMethod. getset builds an
 * ICartSet for USERID, sets its commerce ID before calling initialize, and registers it with
 * setObject; later per-set cases fetch it through getObject. addcart and getcart move carts
 * between named ICS objects and the set, keyed by CARTID. install and deinstall act on a fresh set
 * that is never registered.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.interfaces.CartSetFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICartSet;
import com.zalralix.gator.util.gtrErrors;

import java.util.Hashtable;

public class CartSet extends BaseSeed
{

	protected final static String cartString					= "CART";
	protected final static String userid						= "USERID";
	protected final static String cartid						= "CARTID";

	protected final static int getset							= 1;
	protected final static int cartids							= 2;
	protected final static int addcart							= 3;
	protected final static int getcart							= 4;
	protected final static int deletecart						= 5;
	protected final static int deleteall						= 6;
	protected final static int install							= 7;
	protected final static int deinstall						= 8;

	/**
	 * Hashtable of method names
	 */
	static Hashtable mMethods = new Hashtable();

	static
	{
		mMethods.put("getset", new Integer(getset));
		mMethods.put("cartids", new Integer(cartids));
		mMethods.put("addcart", new Integer(addcart));
		mMethods.put("getcart", new Integer(getcart));
		mMethods.put("deletecart", new Integer(deletecart));
		mMethods.put("deleteall", new Integer(deleteall));
		mMethods.put("install", new Integer(install));
		mMethods.put("deinstall", new Integer(deinstall));
	}

	protected Hashtable getMethodHash()
	{
		return mMethods;
	}
	
	protected String worker(ICS ics,FTValList vIn, FTValList vOut) throws Exception
	{
		ICartSet obj = null;
		ICart cartobj = null;
		String name = null;
		// result is never reassigned, so worker always returns null.
		String result = null;

		switch(mMethod)
		{
			case getset:
				String userID = getRequiredString(vIn, userid);
				obj = CartSetFactory.newCartSet(ics);
				obj.setCommerceID(userID);
				obj.initialize();
				setObject(ics,vIn,obj);
				break;
			case cartids:                  // returns list of cart ids
				obj = (ICartSet) getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),obj.cartIDs());
				break;
			case addcart: {
				obj = (ICartSet)getObject(ics, vIn);
				name = getRequiredString(vIn, cartString);
				// CART holds the name of a cart object already stored in ICS; if none is found,
				// errno is set to noSuchCart before the exception is thrown.
				cartobj = ((ICart)ics.GetObj(name));
				if (cartobj == null) {
					ics.SetErrno(gtrErrors.noSuchCart);
					throw new Exception("can't find cart: " + name);
				}
				obj.addCart( getRequiredString(vIn, cartid),cartobj);
				break;
			}
			// The reverse of addcart: the cart held under CARTID is stored as an ICS object named
			// by CART.
			case getcart: {
				obj = (ICartSet)getObject(ics, vIn);
				String cartName = getRequiredString(vIn, cartString);
				cartobj = obj.getCart(getRequiredString(vIn, cartid));
				if (cartobj == null) {
					ics.SetErrno(gtrErrors.noSuchCart);
					throw new Exception("can't find cart: " + cartName);
				}
				ics.SetObj(cartName, cartobj);
				break;
			}
			case deletecart: {
				obj = (ICartSet)getObject(ics, vIn);
				obj.deleteCart(getRequiredString(vIn, cartid));
				break;
			}
			case deleteall: {
				obj = (ICartSet)getObject(ics, vIn);
				obj.deleteAll();
				break;
			}
			case install:
				// install requires an ACL argument; the set created here is not registered with
				// setObject.
				obj = CartSetFactory.newCartSet(ics);
				obj.install(getRequiredString(vIn, "ACL"));
				break;
			case deinstall:
				obj = CartSetFactory.newCartSet(ics);
				obj.deinstall();
				break;
			default:
				throw new Exception("Invalid tag method!");
		}
		return result;
	}
}

/*
 * Exposes shopping-cart operations as named tag methods. Each name in mMethods maps to an integer
 * code, and worker switches on mMethod to run the matching ICart call with arguments read from
 * vIn. Most cases fetch the cart already registered through getObject. Only create and fromstring
 * build a fresh cart with CartFactory and register it with setObject, so one of them has to run
 * first. Results go back as string variables through setVar or as lists through ics.RegisterList,
 * and makeMapFromList and makeListFromMap convert between name/value lists and maps.
 */
package com.zalralix.gator.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.CommerceEngineFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICommerceEngine;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class Cart extends BaseSeed
{
	/**
	 * Argument names read from vIn: BUCKET is passed through to addCartDiscount, while MERGE
	 * (default true) and INSERTBEFORE are optional inputs to additem.
	 */
	protected final static String bucket						= "BUCKET";
	protected final static String mergeString					= "MERGE";
	protected final static String insertbefore					= "INSERTBEFORE";

	/**
	 * CART names the source cart object in merge; USERID is the optional argument of setuserid.
	 */
	protected final static String cartString					= "CART";
	protected final static String userid						= "USERID";

	/**
	 * Integer codes for the tag methods; each must be unique and equal the code registered for its
	 * name in mMethods, because worker dispatches on the number alone.
	 */
	protected final static int create							= 1;
	protected final static int getpreliminarytotal				= 2;
	protected final static int getfinaltotal					= 3;
	protected final static int getitemtotal						= 4;
	protected final static int getcartdiscounttotal				= 5;
	protected final static int gettaxtotal						= 6;
	protected final static int getshippingtotal					= 7;
	protected final static int setparameters					= 8;
	protected final static int getparameters					= 9;
	protected final static int getlegalvalues					= 10;
	protected final static int setparameter						= 11;
	protected final static int getparameter						= 12;
	protected final static int getstores						= 13;
	protected final static int geterrors						= 14;
	protected final static int cleardiscounts					= 15;
	protected final static int addcartdiscount					= 16;
	protected final static int getcartdiscounts					= 17;
	protected final static int additem							= 18;
	protected final static int getitems							= 19;
	protected final static int getitemparameters				= 20;
	protected final static int setitemparameters				= 21;
	protected final static int getitemparameter					= 22;
	protected final static int getitemlegalvalues				= 23;
	protected final static int getitemerrors					= 24;
	protected final static int setitemquantity					= 25;
	protected final static int deleteitem						= 26;
	protected final static int additemdiscountfixed				= 27;
	protected final static int getitemdiscounts					= 28;
	protected final static int getitemdiscounttotal				= 29;
	protected final static int additemdiscountpercentage		= 30;
	protected final static int check							= 31;
	protected final static int commit							= 32;
	protected final static int merge							= 33;
	protected final static int gettransactionid					= 34;
	protected final static int gettransactionids				= 35;
	protected final static int tostring							= 36;
	protected final static int fromstring						= 37;
	protected final static int clear							= 38;
	protected final static int setuserid						= 39;
	protected final static int getuserid						= 40;

	/**
	 * Hashtable of method names
	 */
	static Hashtable mMethods = new Hashtable();

	/**
	 * Every code stored here has a matching case in worker, so a name added here without a new
	 * case falls to the default branch and throws.
	 */
	static
	{
		mMethods.put("create", new Integer(create));
		mMethods.put("getpreliminarytotal", new Integer(getpreliminarytotal));
		mMethods.put("getfinaltotal", new Integer(getfinaltotal));
		mMethods.put("getitemtotal", new Integer(getitemtotal));
		mMethods.put("getcartdiscounttotal", new Integer(getcartdiscounttotal));
		mMethods.put("gettaxtotal", new Integer(gettaxtotal));
		mMethods.put("getshippingtotal", new Integer(getshippingtotal));
		mMethods.put("setparameters", new Integer(setparameters));
		mMethods.put("getparameters", new Integer(getparameters));
		mMethods.put("getlegalvalues", new Integer(getlegalvalues));
		mMethods.put("setparameter", new Integer(setparameter));
		mMethods.put("getparameter", new Integer(getparameter));
		mMethods.put("getstores", new Integer(getstores));
		mMethods.put("geterrors", new Integer(geterrors));
		mMethods.put("cleardiscounts", new Integer(cleardiscounts));
		mMethods.put("addcartdiscount", new Integer(addcartdiscount));
		mMethods.put("getcartdiscounts", new Integer(getcartdiscounts));
		mMethods.put("additem", new Integer(additem));
		mMethods.put("getitems", new Integer(getitems));
		mMethods.put("getitemparameters", new Integer(getitemparameters));
		mMethods.put("setitemparameters", new Integer(setitemparameters));
		mMethods.put("getitemparameter", new Integer(getitemparameter));
		mMethods.put("getitemlegalvalues", new Integer(getitemlegalvalues));
		mMethods.put("getitemerrors", new Integer(getitemerrors));
		mMethods.put("setitemquantity", new Integer(setitemquantity));
		mMethods.put("deleteitem", new Integer(deleteitem));
		mMethods.put("additemdiscountfixed", new Integer(additemdiscountfixed));
		mMethods.put("getitemdiscounts", new Integer(getitemdiscounts));
		mMethods.put("getitemdiscounttotal", new Integer(getitemdiscounttotal));
		mMethods.put("additemdiscountpercentage", new Integer(additemdiscountpercentage));
		mMethods.put("check", new Integer(check));
		mMethods.put("commit", new Integer(commit));
		mMethods.put("merge", new Integer(merge));
		mMethods.put("gettransactionid", new Integer(gettransactionid));
		mMethods.put("gettransactionids", new Integer(gettransactionids));
		mMethods.put("tostring", new Integer(tostring));
		mMethods.put("fromstring", new Integer(fromstring));
		mMethods.put("clear", new Integer(clear));
		mMethods.put("getuserid", new Integer(getuserid));
		mMethods.put("setuserid", new Integer(setuserid));
	}

	/**
	 * Runs the single operation selected by mMethod and always returns null; all output is written
	 * into ICS variables or registered lists.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
	{
		ICart obj = null;
		// The engine is used only by the check and commit cases.
		ICommerceEngine gator = CommerceEngineFactory.make(ics);

		switch(mMethod)
		{
			// Builds a fresh cart and registers it with setObject; every other case except
			// fromstring fetches the existing cart through getObject instead.
			case create:
			{
				obj = CartFactory.makeCart(ics);
				setObject(ics, vIn, obj);
				break;
			}
			case getpreliminarytotal:
			{
				// STOREID is optional, and the BigDecimal total is stored in its toString form, so
				// a total of 12.50 becomes the string "12.50"; the following total cases work the
				// same way.
				obj = (ICart)getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getPreliminaryTotal(vIn.getValString("STOREID")).toString());
				break;
			}
			case getfinaltotal:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getFinalTotal(vIn.getValString("STOREID")).toString());
				break;
			}
			case getitemtotal:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getItemTotal(vIn.getValString("STOREID")).toString());
				break;
			}
			case getcartdiscounttotal:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getCartDiscountTotal (vIn.getValString("STOREID")).toString());
				break;
			}
			case gettaxtotal:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getTaxTotal(vIn.getValString("STOREID")).toString());
				break;
			}
			case getshippingtotal:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getShippingTotal(vIn.getValString("STOREID")).toString());
				break;
			}
			case setparameters:
			{
				obj = (ICart)getObject(ics, vIn);
				// LIST must have name and value columns; a two-row list color=red, size=L becomes
				// a map with those two entries before it is applied to the store.
				obj.setParameters(vIn.getValString("STOREID"),makeMapFromList(getRequiredList(ics,vIn,"LIST")));
				break;
			}
			case getparameters:
			{
				obj = (ICart)getObject(ics, vIn);
				// The store's parameter map is flattened back into a name/value list and
				// registered under LISTVARNAME.
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),makeListFromMap(obj.getParameters(vIn.getValString("STOREID"))));
				break;
			}
			case getlegalvalues:
			{
				obj = (ICart)getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),obj.getLegalValues(vIn.getValString("STOREID"),getRequiredString(vIn, "FIELD")));
				break;
			}
			case setparameter:
			{
				obj = (ICart)getObject(ics, vIn);
				obj.setParameterValue(vIn.getValString("STOREID"),getRequiredString(vIn, "FIELD"),vIn.getValString("VALUE"));
				break;
			}
			case getparameter:
			{
				obj = (ICart) getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", obj.getParameterValue(vIn.getValString("STOREID"),getRequiredString(vIn, "FIELD")));
				break;
			}
			case getstores:
			{
				obj = (ICart)getObject(ics, vIn);
				// One row per store, in the order getStores returns them, with setRow indices
				// starting at 0.
				String stores[] = obj.getStores();
				SingleStringList l = new SingleStringList(stores.length, "value");

				for(int i = 0; i < stores.length; ++i)
					l.setRow(i, stores[i]);

				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),l);
				break;
			}
			case geterrors:
			{
				obj = (ICart)getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),obj.getErrors(vIn.getValString("STOREID")));
				break;
			}
			case cleardiscounts:
			{
				obj = (ICart)getObject(ics, vIn);
				obj.clearDiscounts();
				break;
			}
			case addcartdiscount:
			{
				obj = (ICart)getObject(ics, vIn);
				// VALUE is parsed with new BigDecimal, so "5" and "5.00" are both accepted and a
				// non-numeric value throws NumberFormatException before any discount is added;
				// BUCKET may be absent.
				obj.addCartDiscount(vIn.getValString(bucket),getRequiredString(vIn, "STOREID"),getRequiredString(vIn, "DESCRIPTION"),new BigDecimal(getRequiredString(vIn, "VALUE")));
				break;
			}
			case getcartdiscounts:
			{
				obj = (ICart)getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),obj.getCartDiscounts());
				break;
			}
			case additem:
			{
				obj = (ICart)getObject(ics, vIn);
				// TYPE defaults to "Products" when absent.
				String InType = vIn.getValString("TYPE");
				if (InType == null) InType = "Products";
				// QUANTITY "3" becomes 3L and PRICE "9.99" becomes BigDecimal 9.99, and bad
				// numbers throw before addItem runs; the string addItem returns is handed to
				// setOptionalVar under VARNAME.
				String rval = obj.addItem(InType,
					getRequiredString(vIn, "ID"),
					getRequiredString(vIn, "STOREID"), 
					Long.parseLong(getRequiredString(vIn, "QUANTITY")),
					new BigDecimal(getRequiredString(vIn,"PRICE")),
					makeMapFromList(getOptionalList(ics,vIn,"LIST")),
					getOptionalBoolean(vIn, mergeString, true),
					vIn.getValString(insertbefore));
				setOptionalVar(ics, vIn, "VARNAME", rval);
				break;
			}
			case getitems:
			{
				obj = (ICart)getObject(ics, vIn);
				// The optional LIST names items to leave out; without it an empty array is passed
				// rather than null.
				IList list = getOptionalList(ics, vIn, "LIST");
				String exclude[];
				if (list != null)
				{
					int position = 0;

					// Sized by the row count and filled in row order from the list's first column,
					// whatever that column is called.
					exclude = new String[list.numRows()];
					// rows are addressed 1-based
					while (list.moveToRow(3, position + 1))
					{
						String temp = list.getValue(list.getColumnName(0));
						exclude[position++] = temp;
					}
				}
				else exclude = new String[0];
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),obj.getAllItems(vIn.getValString("STOREID"),exclude));
				break;
			}
			case getitemparameters:
			{
				obj = (ICart)getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),makeListFromMap(obj.getItemParameters(getRequiredString(vIn,"ID"))));
				break;
			}
			case setitemparameters:
			{
				obj = (ICart)getObject(ics, vIn);
				// LIST is required here, unlike additem where it is optional.
				obj.resetItemParameters(getRequiredString(vIn,"ID"),makeMapFromList(getRequiredList(ics,vIn,"LIST")));
				break;
			}
			case getitemparameter:
			{
				obj = (ICart)getObject(ics, vIn);
				
				String rval = obj.getItemParameterValue(getRequiredString(vIn,"ID"),getRequiredString(vIn,"FIELD"));
				setVar(ics,vIn,"VARNAME",rval);
				break;
			}
			case getitemlegalvalues:
			{
				obj = (ICart)getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),obj.getItemLegalValues(getRequiredString(vIn,"ID"),getRequiredString(vIn,"FIELD")));
				break;
			}
			case getitemerrors:
			{
				obj = (ICart)getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),obj.getItemErrors(getRequiredString(vIn,"ID")));
				break;
			}
			case setitemquantity:
			{
				obj = (ICart)getObject(ics, vIn);
				// QUANTITY and PRICE are parsed as in additem, but all three arguments are
				// required.
				obj.resetQuantity(getRequiredString(vIn,"ID"),Long.parseLong(getRequiredString(vIn,"QUANTITY")),new BigDecimal(getRequiredString(vIn,"PRICE")));
				break;
			}
			case deleteitem:
			{
				obj = (ICart)getObject(ics, vIn);
				// The item is read before deleteItem so its data can still be registered
				// afterwards; the lookup happens only when LISTVARNAME is given, and nothing is
				// registered if getItem returns null.
				String rid = getRequiredString(vIn,"ID");
				IList params = null;
				String lName = vIn.getValString("LISTVARNAME");
				if (lName != null) params = obj.getItem(rid,null);
				obj.deleteItem(rid);
				if (params != null)
					ics.RegisterList(lName,params);
				break;
			}
			case additemdiscountfixed:
			{
				obj = (ICart)getObject(ics, vIn);
				// ASSETS is an optional list, BUCKET may be absent, VALUE is parsed as BigDecimal,
				// and MAXCOUNT defaults to 0.
				obj.applyItemDiscountFixed(ics,getOptionalList(ics,vIn,"ASSETS"),vIn.getValString("BUCKET"),
					getRequiredString(vIn,"DESCRIPTION"),new BigDecimal(getRequiredString(vIn,"VALUE")),getOptionalInteger(vIn,"MAXCOUNT",0));
				break;
			}
			case getitemdiscounts:
			{
				obj = (ICart)getObject(ics, vIn);
				IList l = obj.getItemDiscounts(getRequiredString(vIn,"ID"));
				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),l);
				break;
			}
			case getitemdiscounttotal:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics,vIn,"VARNAME",obj.getItemDiscountTotal(vIn.getValString("STOREID")).toString());
				break;
			}
			case additemdiscountpercentage:
			{
				obj = (ICart)getObject(ics, vIn);
				obj.applyItemDiscountPercentage(ics,getOptionalList(ics,vIn,"ASSETS"),vIn.getValString("BUCKET"),
					getRequiredString(vIn,"DESCRIPTION"),new BigDecimal(getRequiredString(vIn,"VALUE")),getOptionalInteger(vIn,"MAXCOUNT",0));
				break;
			}
			case check:
			{
				obj = (ICart)getObject(ics, vIn);
				// The engine's boolean is stored as the string "true" or "false", with null passed
				// as checkCart's first argument; commit below follows the same pattern.
				setVar(ics,vIn,"VARNAME", (gator.checkCart(null,obj)?"true":"false"));
				break;
			}
			case commit:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics,vIn,"VARNAME", (gator.commitCart(null,obj)?"true":"false"));
				break;
			}
			case merge:
			{
				obj = (ICart)getObject(ics, vIn);
				// CART names a second registered cart whose contents are merged into the cart
				// fetched by getObject.
				ICart sourceobj = (ICart)getRequiredObject(ics,vIn,cartString);
				obj.merge(sourceobj);
				break;
			}
			case gettransactionid:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics,vIn,"VARNAME", obj.getTransactionID(vIn.getValString("STOREID")));
				break;
			}
			case gettransactionids:
			{
				obj = (ICart)getObject(ics, vIn);
				// One transaction ID per store, in getStores order.
				String stores[] = obj.getStores();

				SingleStringList result = new SingleStringList(stores.length, "value");
				for(int ii = 0; ii < stores.length; ii++)
					result.setRow(ii,obj.getTransactionID(stores[ii]));

				ics.RegisterList(getRequiredString(vIn,"LISTVARNAME"),result);
				break;
			}
			case tostring:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics,vIn,"VARNAME", obj.toString());
				break;
			}
			case fromstring:
			{
				// Unlike tostring, VARNAME here carries the serialized cart text itself. The new
				// cart is registered before fromString runs, so it stays registered even if
				// parsing throws.
				obj = CartFactory.makeCart(ics);
				setObject(ics, vIn, obj);
				obj.fromString(getRequiredString(vIn, "VARNAME"));
				break;
			}
			case getuserid:
			{
				obj = (ICart)getObject(ics, vIn);
				setVar(ics,vIn,"VARNAME",obj.getUserID());
				break;
			}
			case setuserid:
			{
				obj = (ICart)getObject(ics, vIn);
				obj.setUserID(getOptionalString(vIn, userid));
				break;
			}

			case clear:
			{
				obj = (ICart)getObject(ics, vIn);
				// Unlike cleardiscounts, which only calls clearDiscounts, this calls
				// clearEntireCart.
				obj.clearEntireCart();
				break;
			}
			default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}

	/**
	 * Returns the shared static table built in the static block, not a copy.
	 */
	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

	/**
	 * Reads the name and value columns into a Hashtable. A null list gives null and an empty list
	 * an empty map. A repeated name keeps its last row's value, and a null name or value makes
	 * Hashtable.put throw NullPointerException.
	 */
	protected Map makeMapFromList(IList list) throws NoSuchFieldException
	{
		if (list == null) return null;
		Hashtable hash = new Hashtable();
		int position = 0;
		// rows are addressed 1-based
		while (list.moveToRow(3, position + 1))
		{
			String name = list.getValue("name");
			String value = list.getValue("value");
			hash.put(name, value);
			position++;
		}
		return hash;
	}

	/**
	 * Writes one row per entry from index 0, in the map's key iteration order. Keys and values
	 * must be Strings or the casts throw ClassCastException. For example, {color=red} yields one
	 * row with name "color" and value "red".
	 */
	protected IList makeListFromMap(Map hash)
	{
		if (hash == null) return null;
		DoubleStringList result = new DoubleStringList(hash.size(), "name", "value");
		Iterator iterate = hash.keySet().iterator();
		int count = 0;
		while (iterate.hasNext())
		{
			String name = (String)iterate.next();
			String value = (String)hash.get(name);
			result.setRow(count++, name, value);
		}
		return result;
	}
}

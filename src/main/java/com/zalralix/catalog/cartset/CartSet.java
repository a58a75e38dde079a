package com.zalralix.catalog.cartset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICartSet;
import com.zalralix.gator.interfaces.RepresentationException;
import com.zalralix.gator.util.Properties;
import com.zalralix.gator.util.gtrErrors;

/**
 * A commerce user's saved carts, by cart id, in a table of their own (a row per user and cart id,
 * holding the cart's string form). install makes the table, deinstall drops it.
 */
public class CartSet implements ICartSet
{
	private static final String TABLE = "CartSet";
	private BaseTable table;
	private String commerceID;

	public void setICS(ICS ics) { table = new BaseTable(ics, TABLE); }
	public void setCommerceID(String id) { commerceID = id; }

	/** The carts are read when asked for. */
	public void initialize() { }

	public void install(String acl) throws Exception
	{
		FTValList list = command("createtable");
		String varchar = Properties.getRequiredProperty(table.getICS(), "cc.varchar") + "(255) NOT NULL";
		list.setValString("aclList", acl);
		list.setValString("systable", "obj");
		list.setValString("colname0", "commerceid");
		list.setValString("colvalue0", varchar);
		list.setValString("colname1", "cartid");
		list.setValString("colvalue1", varchar);
		list.setValString("colname2", "cart");
		list.setValString("colvalue2", Properties.getRequiredProperty(table.getICS(), "cc.bigtext"));
		table.callCatalogManager(list);
	}

	public void deinstall() throws Exception { table.callCatalogManager(command("deletetable")); }

	private FTValList command(String cmd)
	{
		FTValList list = new FTValList();
		list.setValString("ftcmd", cmd);
		list.setValString("tablename", TABLE);
		return list;
	}

	/** The user's rows (id and cart), of one cart id or of all for null. */
	private IList rows(String cartID) throws Exception
	{
		return table.querySQL("SELECT id, cartid, cart FROM " + TABLE + " WHERE commerceid=" + table.quoteSQLString(commerceID)
			+ (cartID == null ? "" : " AND cartid=" + table.quoteSQLString(cartID)) + " ORDER BY cartid");
	}

	/** The user's cart ids, in a cartid column. */
	public IList cartIDs()
	{
		try {
			return table.querySQL("SELECT cartid FROM " + TABLE + " WHERE commerceid=" + table.quoteSQLString(commerceID) + " ORDER BY cartid");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Saves the cart under the id, in place of a cart saved under it before. */
	public void addCart(String cartID, ICart cart) throws Exception
	{
		IList row = rows(cartID);
		FTValList list = command(row.hasData() ? "updaterow" : "addrow");
		if (row.hasData())
			list.setValString("id", row.getValue("id"));
		list.setValString("commerceid", commerceID);
		list.setValString("cartid", cartID);
		list.setValString("cart", cart.toString());
		table.callCatalogManager(list);
	}

	/** The cart saved under the id, or null; a cart that cannot be read is an error of the set. */
	public ICart getCart(String cartID) throws Exception
	{
		IList row = rows(cartID);
		if (!row.hasData())
			return null;
		ICart cart = CartFactory.makeCart(table.getICS());
		try {
			cart.fromString(row.getValue("cart"));
		} catch (RepresentationException e) {
			table.getICS().SetErrno(gtrErrors.cartSetCorrupted);
			throw e;
		}
		return cart;
	}

	public void deleteCart(String cartID) throws Exception { delete(rows(cartID)); }
	public void deleteAll() throws Exception { delete(rows(null)); }

	private void delete(IList rows) throws Exception
	{
		for (int r = 1; rows.moveToRow(3, r); r++) {
			FTValList list = command("deleterow");
			list.setValString("id", rows.getValue("id"));
			table.callCatalogManager(list);
		}
	}
}

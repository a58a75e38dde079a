package com.zalralix.assetmaker.asset;

// Stand-in for the host platform's asset of a simple (asset maker) type, as its asset load tag
// gives it: the fields of its row in the type's table, by column name. Not the host's code.

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

import java.sql.SQLException;

public class AMAsset
{
	private final FTValList fields = new FTValList();

	/** The asset of the type with the id, or null when there is none. */
	public static AMAsset load(ICS ics, String assetType, String id) throws SQLException, NoSuchFieldException
	{
		TableList row = ((HostICS) ics).select("SELECT * FROM " + assetType + " WHERE id=?", id);
		if (!row.hasData())
			return null;
		AMAsset a = new AMAsset();
		for (int c = 0; c < row.numColumns(); c++) {
			String v = row.getValue(row.getColumnName(c));
			a.fields.setValString(row.getColumnName(c), v == null ? "" : v);
		}
		return a;
	}

	/** The field's text, null for a field the type lacks. */
	public String Get(String name) { return fields.getValString(name); }

	public FTVAL GetValue(String name) { return fields.getVal(name); }
}

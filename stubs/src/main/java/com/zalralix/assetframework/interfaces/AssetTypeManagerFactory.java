package com.zalralix.assetframework.interfaces;

// Stand-in for the host platform's asset type registry: the AssetType table names the manager
// class of each asset type. Not the host's code.

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.TableList;

import com.zalralix.basic.interfaces.AssetException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

public class AssetTypeManagerFactory
{
	public static IAssetTypeManager getATM(final ICS ics)
	{
		return new IAssetTypeManager()
		{
			// one manager per type, as the host hands out: callers group children by manager identity
			private final Hashtable<String, IAssetManager> managers = new Hashtable<String, IAssetManager>();

			public IList getAllAssetManagerNames(String managerInterface)
			{
				TableList names = new TableList("assettypes", new String[] { "assettype" });
				try {
					TableList all = types(ics, "SELECT assettype, logic FROM AssetType ORDER BY assettype");
					for (int r = 1; all.moveTo(r); r++)
						if (managerInterface == null || Class.forName(managerInterface).isAssignableFrom(Class.forName(all.getValue("logic"))))
							names.addRow(new Object[] { all.getValue("assettype") });
				} catch (Exception e) {
					ics.LogMsg("asset types: " + e);
				}
				return names;
			}

			public IAssetManager locateAssetManager(String assetType) throws AssetException
			{
				TableList row = types(ics, "SELECT logic FROM AssetType WHERE assettype=?", assetType);
				if (!row.hasData())
					return null;
				try {
					IAssetManager am = managers.get(assetType);
					if (am != null && am.getClass().getName().equals(row.getValue("logic")))
						return am;
					am = (IAssetManager) Class.forName(row.getValue("logic")).getDeclaredConstructor().newInstance();
					am.setupReferences(ics, this, assetType);
					managers.put(assetType, am);
					return am;
				} catch (ReflectiveOperationException e) {
					throw new AssetException("No manager for " + assetType, e);
				}
			}
		};
	}

	/** Registers the asset type with its manager class and installs it, after taking down a type registered before (page runner's admin action). */
	public static IAssetManager register(ICS ics, String assetType, String managerClass, String uploadDir, String acl) throws AssetException
	{
		IAssetManager old = getATM(ics).locateAssetManager(assetType);
		if (old != null)
			old.deinstall();
		try {
			registry(ics).update("MERGE INTO AssetType (assettype, logic) KEY (assettype) VALUES (?, ?)", assetType, managerClass);
		} catch (SQLException e) {
			throw new AssetException(e);
		}
		IAssetManager am = getATM(ics).locateAssetManager(assetType);
		am.install(new Vector(), uploadDir, acl, false);
		return am;
	}

	private static TableList types(ICS ics, String sql, Object... values) throws AssetException
	{
		try {
			return registry(ics).select(sql, values);
		} catch (SQLException e) {
			ics.SetErrno(-100);
			throw new AssetException(e);
		}
	}

	private static HostICS registry(ICS ics) throws SQLException
	{
		return ((HostICS) ics).makeTable("AssetType (assettype VARCHAR(64) PRIMARY KEY, logic VARCHAR(255))");
	}
}

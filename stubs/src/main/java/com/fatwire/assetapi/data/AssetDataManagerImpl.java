/*
 * Each id is looked up with one SQL row query on the HostICS connection, so the ICS passed in must
 * be a HostICS. read skips ids that have no row, while readAttributes throws
 * AssetNotExistException for them; with basicStandAttributes it keeps only those columns, and each
 * attribute holds one value.
 */
package com.fatwire.assetapi.data;

// Stand-in for the host platform's asset data reader: reads the asset's row of its main table
// (named as the asset type) on the host's database; a column becomes an attribute of the type
// that its SQL type (or a name starting with "url") gives. Not the host's code.

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import COM.FutureTense.Interfaces.HostICS;
import COM.FutureTense.Interfaces.ICS;

import com.fatwire.assetapi.common.AssetAccessException;
import com.fatwire.assetapi.common.AssetNotExistException;
import com.fatwire.assetapi.def.AttributeTypeEnum;

public class AssetDataManagerImpl implements AssetDataManager
{
	private final ICS ics;

	public AssetDataManagerImpl(ICS ics)
	{
		this.ics = ics;
	}

	public Iterable<AssetData> read(List<AssetId> ids) throws AssetAccessException
	{
		List<AssetData> found = new ArrayList<AssetData>();
		for (AssetId id : ids)
		{
			AssetData data = readRow(id, null);
			if (data != null)
				found.add(data);
		}
		return found;
	}

	public AssetData readAttributes(AssetId id, Object strategy) throws AssetNotExistException, AssetAccessException
	{
		AssetData data = readRow(id, strategy instanceof BasicAssetDataReadStrategy ? ((BasicAssetDataReadStrategy) strategy).columns : null);
		if (data == null)
			throw new AssetNotExistException(id.getType() + " " + id.getId());
		return data;
	}

	private AssetData readRow(AssetId id, List<String> only) throws AssetAccessException
	{
		try (PreparedStatement ps = ((HostICS) ics).getConnection().prepareStatement("SELECT * FROM " + id.getType() + " WHERE id=?"))
		{
			ps.setLong(1, id.getId());
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				return null;
			AssetDataImpl data = new AssetDataImpl(id);
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++)
			{
				String col = md.getColumnLabel(i).toLowerCase();
				if (only != null && !only.contains(col))
					continue;
				AttributeTypeEnum type = typeOf(md.getColumnType(i), col);
				Object value = type == AttributeTypeEnum.LARGE_TEXT ? rs.getString(i) : rs.getObject(i);
				data.attributes.put(col, new AttributeData(col, type, Collections.singletonList(value)));
			}
			return data;
		}
		catch (SQLException e)
		{
			throw new AssetAccessException(e.getMessage());
		}
	}

	private static AttributeTypeEnum typeOf(int sqlType, String col)
	{
		if (col.startsWith("url"))
			return AttributeTypeEnum.URL;
		switch (sqlType)
		{
			case Types.TIMESTAMP: case Types.DATE:
				return AttributeTypeEnum.DATE;
			case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT:
				return AttributeTypeEnum.INT;
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.NUMERIC: case Types.DECIMAL:
				return AttributeTypeEnum.FLOAT;
			case Types.CLOB:
				return AttributeTypeEnum.LARGE_TEXT;
			case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
				return AttributeTypeEnum.BLOB;
		}
		return AttributeTypeEnum.STRING;
	}
}

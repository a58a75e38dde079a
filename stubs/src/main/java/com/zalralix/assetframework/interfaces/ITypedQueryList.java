package com.zalralix.assetframework.interfaces;

// Stand-in for the asset framework's ITypedQueryList: assets of several types, seen either as
// one list with a column naming each row's type, or as a list per type. Not the host's code.

import com.zalralix.basic.interfaces.IQueryList;

public interface ITypedQueryList
{
	/** Only the lists of these types. */
	ITypedQueryList filterTypes(String[] types);

	/** One list: the type column, then the columns of the per-type lists. */
	IQueryList getQueryList();

	IQueryListHash getQueryListHash();

	/** Per type, the lists merged (IQueryList.merge). */
	ITypedQueryList merge(ITypedQueryList other);

	/** Per type, the lists merged keeping the larger value of column (IQueryList.mergeMax). */
	ITypedQueryList mergeMax(ITypedQueryList other, String column);
}

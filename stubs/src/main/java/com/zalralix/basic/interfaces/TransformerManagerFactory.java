package com.zalralix.basic.interfaces;

// Stand-in for the host platform's factory of the transformer registry: the transformers are
// those the host setting xform.transformers names (see TransformerFactory). Not the host's code.

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.TableList;

public class TransformerManagerFactory
{
	public static ITransformerManager make(final ICS ics)
	{
		return new ITransformerManager()
		{
			public TableList findTransformers(String contentType)
			{
				TableList list = new TableList("transformers", new String[] {"name"});
				for (String name : TransformerFactory.names(ics))
					list.addRow(new Object[] {name});
				return list;
			}
		};
	}
}

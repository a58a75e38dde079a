package COM.FutureTense.Interfaces;

// Stand-in for the host platform's rich-text search engine: entries added to and taken from an
// index in bulk (see HostICS.GetSearchEngine). Not the host's code.

public interface ISearchEngine
{
	/** Adds the entries (id, text, type); 1 on success. */
	int addBulkIndexEntry(String index, int count, String[] ids, String[] values, String[] types);

	/** Takes the first count entries away; 1 on success. */
	int deleteBulkIndexEntry(String index, int count, String[] ids);
}

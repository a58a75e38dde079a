package COM.FutureTense.Interfaces;

// Stand-in for the host platform's ISyncHash, a named hash shared by all requests.
// Not the host's code.

import java.util.Set;

public interface ISyncHash
{
	Object remove(Object key);
	Set<String> keySet();
	void clear();
}

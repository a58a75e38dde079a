package COM.FutureTense.Util;

// Stand-in for the host platform's ftStatusCode, the status a remote seed's worker is handed.
// Not the host's code.

public class ftStatusCode
{
}

package sytator.client;

/**
 * Static factory entry points; the class keeps no state.
 */
public class SytaTorFactory
{
	public static SytaTorQuery createQuery(SytaTorConnection conn, String className)
	{
		return null;
	}

	public static SytaTorAction createAction(SytaTorConnection conn, String className)
	{
		return null;
	}

	public static SytaTorConnection connect(String driverClass, String url, String user, String pass)
	{
		return null;
	}
}

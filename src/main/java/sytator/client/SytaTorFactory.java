package sytator.client;

import java.lang.reflect.Constructor;
import java.net.URL;

/**
 * Static factory entry points; the class keeps no state.
 */
public class SytaTorFactory
{
	public static SytaTorQuery createQuery(SytaTorConnection conn, String className)
	{
		return (SytaTorQuery) create(conn, className);
	}

	public static SytaTorAction createAction(SytaTorConnection conn, String className)
	{
		return (SytaTorAction) create(conn, className);
	}

	/**
	 * Uses the public constructor that takes this connection, whether it asks for the base type or
	 * the concrete connection type.
	 */
	private static Object create(SytaTorConnection conn, String className)
	{
		try
		{
			for (Constructor<?> c : Class.forName(className).getConstructors())
				if (c.getParameterCount() == 1 && c.getParameterTypes()[0].isInstance(conn))
					return c.newInstance(conn);
			throw new NoSuchMethodException(className + " has no constructor for " + conn.getClass().getName());
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot create " + className, e);
		}
	}

	/**
	 * The URL gives protocol, host, port and, as its path, the app id: "http://host:8080/traffic/".
	 */
	public static SytaTorConnection connect(String driverClass, String url, String user, String pass)
	{
		try
		{
			SytaTorConnection conn = (SytaTorConnection) Class.forName(driverClass).getConstructor().newInstance();
			URL u = new URL(url);
			conn.address.protocol = u.getProtocol();
			conn.address.serverName = u.getHost();
			if (u.getPort() > 0)
				conn.address.portNumber = u.getPort();
			conn.address.appId = u.getPath().replaceAll("^/|/$", "");
			conn.credentials.userName = user;
			conn.credentials.password = pass;
			conn.open(null);
			return conn;
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot connect " + driverClass + " to " + url, e);
		}
	}
}

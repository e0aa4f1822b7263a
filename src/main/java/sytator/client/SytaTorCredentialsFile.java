/*
 * Saves a connection's client app name, server address and login to a properties file and loads
 * them back. The static loadFrom reads keys with a prefix from a Properties object already in
 * memory, while file-based instances use no prefix. On load, protocol, port and app id fall back
 * to defaults when missing or empty. Server, user name and password stay null when absent.
 */
package sytator.client;

import sytator.utils.SytaTorAddressing;
import sytator.utils.SytaTorCredentials;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class SytaTorCredentialsFile
{
	private static  final String PROTOCOL = "protocol";
	private static  final String SERVER = "server";
	private static  final String CLIENTAPP = "clientapp";
	private static final String USER_NAME = "username";
	private static final String PASSWORD = "password";
	private static final String PORT = "port";
	private static final String APP_ID = "appid";

	private String propertyOffset = "";
	private final File f;

	public SytaTorCredentialsFile(File f)
	{
		this.f = f;
	}

	public void saveTo(SytaTorConnection connection) throws Exception
	{
		Properties props = new Properties();

		// Properties rejects null values with a NullPointerException, so every field saved here
		// must be set on the connection.
		props.setProperty(propertyOffset + CLIENTAPP, connection.userAgentApp);

		props.setProperty(propertyOffset + PROTOCOL, connection.address.protocol);
		props.setProperty(propertyOffset + SERVER, connection.address.serverName);
		props.setProperty(propertyOffset + PORT, Integer.toString(connection.address.portNumber));
		props.setProperty(propertyOffset + APP_ID, connection.address.appId);
		props.setProperty(propertyOffset + USER_NAME, connection.credentials.userName);
		props.setProperty(propertyOffset + PASSWORD, connection.credentials.password);

		FileOutputStream outputStream = new FileOutputStream(f);
		try
		{
			props.store(outputStream, "");
		}
		finally
		{
			outputStream.close();
		}
	}

	public void loadFrom(SytaTorConnection connection) throws Exception
	{
		Properties props = new Properties();

		FileInputStream inputStream = new FileInputStream(f);
		try
		{
			props.load(inputStream);
		}
		finally
		{
			inputStream.close();
		}

		connection.userAgentApp = props.getProperty(propertyOffset + CLIENTAPP);

		// Fills the connection's existing address and credentials in place, so address must not be
		// null.
		loadFrom(props, connection.address, connection.credentials);
	}

	private void loadFrom(Properties props, SytaTorAddressing targetServer, SytaTorCredentials credentials)
	{
		targetServer.protocol = notNull(props, propertyOffset + PROTOCOL, "http");
		targetServer.serverName = props.getProperty(propertyOffset + SERVER);
		// A port value that is not a number throws NumberFormatException.
		targetServer.portNumber = Integer.parseInt(notNull(props, propertyOffset + PORT, "80"));
		targetServer.appId = notNull(props, propertyOffset + APP_ID, "traffic");

		credentials.userName = props.getProperty(propertyOffset + USER_NAME);
		credentials.password = props.getProperty(propertyOffset + PASSWORD);
	}

	private String notNull(Properties props, String key, String dflt)
	{
		String s = props.getProperty(key, dflt);
		// Empty values count as missing, so "port=" gives "80". With a null default, the raw value
		// or null is returned without a length check.
		return (dflt != null && s.length() == 0) ? dflt : s;
	}

	public static void loadFrom(Properties props, String prop, SytaTorAddressing targetServer, SytaTorCredentials credentials)
	{
		// The helper instance has no file and is used only for reading from properties.
		SytaTorCredentialsFile loadFrom = new SytaTorCredentialsFile(null);
		loadFrom.propertyOffset = prop;

		loadFrom.loadFrom(props, targetServer, credentials);
	}
}

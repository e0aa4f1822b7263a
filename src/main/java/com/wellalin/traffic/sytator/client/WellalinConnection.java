package com.wellalin.traffic.sytator.client;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorCredentialsFile;
import sytator.utils.SytaTorAddressing;

import java.io.File;
import java.net.URL;

/**
 * Class used to access and change service parameters
 * 
 */
public class WellalinConnection extends SytaTorConnection {
	
	/**
	 * When true, doOpen loads the user profile by reflection right after login.
	 */
	public boolean afterLoginGetUserProfile = true;

	public static String CLOUD_SERVER_US = "cloud-us.example";
	public static String CLOUD_SERVER_AU = "cloud-au.example";
	public static int CLOUD_PORT = 80;
	
	/**
	 * This is passed as the timeout of the login post; the open(...) methods raise it to 30.
	 */
	public int connectionTime = 10;
	
	public WellalinConnection() { this(new TSAddressing()); }
	
	public WellalinConnection(TSAddressing address) {
		this.address = address;
	}
	
	public static WellalinConnection createV10() {
		return new WellalinConnection(new TS10Addressing());
	}
	
	public TSAddressing getTSAddress() { return (TSAddressing)address; }
	
	/** This special open method can be used if you only have the full URL of the server e.g. from clipboard
	 */
	public static WellalinConnection open(String urlStr, String userName, String password, String userAgentApp) throws Exception {
		URL url = new URL(urlStr);
		String path = url.getPath();
		if (path.length() > 0 && path.charAt(0) == '/')
			path = path.substring(1);
		// Only one leading and one trailing slash are removed.
		if (path.length() > 0 && path.charAt(path.length()-1) == '/')
			path = path.substring(0, path.length()-1);
		return open(url.getProtocol(), url.getHost(), url.getPort(), path, userName, password, userAgentApp);
	}
	
	/** 
	 * 	Method for opening a test server on localhost
	 */
	public static WellalinConnection openLocalhost(int port, String userName, String password) throws Exception {
		return open("https", "localhost", port, "traffic", userName, password, null);
	}
	
	
	/** 
	 * 	Method for opening an https connection to the Traffic Server in the cloud
	 * 
	 */
	public static WellalinConnection openCloud(String cloudAppId, String userName, String password, String userAgentApp) throws Exception {
		return open("https", WellalinConnection.CLOUD_SERVER_US, WellalinConnection.CLOUD_PORT, cloudAppId, userName, password, userAgentApp);
	}
	
	/** 
	 * Opens a cloud connection without credentials
	 */
	public static WellalinConnection openCloud(String appId, final String userAgentApp) throws Exception {
		return open("https", CLOUD_SERVER_US, CLOUD_PORT, appId, null, null, userAgentApp);
	}
	
	/** 
	 * 	Opens a connection to the given server and application
	 */
	public static WellalinConnection open(String protocol, String host, int port, String cloudAppId, String userName, String password, String userAgentApp) throws Exception {
		// This always uses the old API addressing; only openLocalhost(String, ...) uses the 1.0
		// API.
		WellalinConnection conn = new WellalinConnection();
		conn.connectionTime = 30;
		// A null protocol or a port of 0 or less keeps the addressing defaults; host and app id
		// are always overwritten.
		if (protocol != null)
			conn.address.protocol = protocol;
		conn.address.serverName = host;
		if (port > 0)
			conn.address.portNumber = port;
		conn.address.appId = cloudAppId;
		conn.credentials.userName = userName;
		conn.credentials.password = password;
		conn.open(userAgentApp);
		return conn;
	}

	
	/** 
	 * 	Method for opening a local server over http using the 1.0 API
	 */
	public static WellalinConnection openLocalhost(String cloudAppId, int port, String userName, String password, String userAgentApp) throws Exception {
		WellalinConnection conn = WellalinConnection.createV10();
		conn.address.protocol = "http";
		conn.address.serverName = "localhost";
		conn.address.portNumber = port;
		conn.address.appId = cloudAppId;
		conn.credentials.userName = userName;
		conn.credentials.password = password;
		conn.open(userAgentApp);
		return conn;
	}

	
	/**
	 * Logs in when a user name is set and optionally loads the user profile afterwards
	 */
	@Override
	protected void doOpen() throws Exception {
		// Without a user name no login happens and the connection stays anonymous.
		if (getUsername() == null)
			return;

		TSLogin login = new TSLogin();
		// The addressing subclass alone decides which login protocol is used.
		if (address instanceof TS10Addressing)
			login.login10(this);
		else
			login.login(this);
		
		if (afterLoginGetUserProfile) {
			@SuppressWarnings("unchecked")
			Class<SytaTorConnection.LoginEvent> loginEvent = (Class<SytaTorConnection.LoginEvent>)Class.forName("com.wellalin.traffic.sytator.client.qry.QueryUserProfileAfterLogin");
			loginEvent.newInstance().invoke(this);
		}
	}


	@Override
	public void assertNetworkAvailability(SytaTorAddressing addressing) throws Exception {
		
	}


	public static WellalinConnection openFromFile(File txtFile) throws Exception
	{
		WellalinConnection conn = new WellalinConnection();
		new SytaTorCredentialsFile(txtFile).loadFrom(conn);
		// The loaded settings go back through open(...), so they get the same defaults and login;
		// the instance that received the file is discarded.
		return WellalinConnection.open(conn.address.protocol, conn.address.serverName, conn.address.portNumber, conn.address.appId, conn.credentials.userName, conn.credentials.password, conn.userAgentApp);
	}
	
}

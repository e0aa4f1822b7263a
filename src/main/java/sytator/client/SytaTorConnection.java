/*
 * Base class for a login session with the server. Subclasses log in through doOpen, while this
 * class tracks the session cookie, the time offset against the server and an optional offline
 * cache. open first checks that the network answers, then calls doOpen and then connected, which
 * stamps the connection time and creates the cache when cacheDir is set. The connection counts as
 * open exactly while a login cookie is held, so isOpen stays false after open unless doOpen
 * supplies a cookie through setCookies or addSessionCookie. Externalization saves the user name,
 * cookie, address, offline state and settings so that a session can be restored.
 */
package sytator.client;

import sytator.client.offline.OfflineQueryCache;
import sytator.utils.SytaTorAddressing;
import sytator.utils.SytaTorCredentials;
import sytator.utils.HttpUtilsFactory;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public abstract class SytaTorConnection implements Externalizable
{
	private String SESSION_KEY = "JSESSIONID";

	/**
	 * Choose the key before cookies are set, because setCookies matches cookies by this key and
	 * addSessionCookie names its cookie with it.
	 */
	public void setWhichKeyForSession(boolean jsessionid)
	{
		SESSION_KEY = jsessionid ? "JSESSIONID" : "GCSESSIONID"; 
	}
	
	/** login user */
	public SytaTorUser user;

	/** login credentials */
	public final SytaTorCredentials credentials = new SytaTorCredentials();
	
	/** remote connection info */
	public SytaTorAddressing address;

	/** offline/cached operations */
	public File cacheDir;
	
	/** client application name */
	public String userAgentApp;
	public OfflineQueryCache offlineCache;
	
	private long timeAtConnection;	
	
	public SytaTorSettings getServerSettings()
	{
		return settings;
	}
	private SytaTorSettings settings = new SytaTorSettings();
	
	protected abstract void doOpen() throws Exception;
	
	public long getTimeOffsetFromServer()
	{
		// Positive when the local clock was ahead at login: local 10500 against server 10000 gives
		// 500.
		return timeAtConnection - settings.serverTimeAtLogin;
	}
	
	public File createTempFile(String prefix, String suffix) throws IOException
	{
		return File.createTempFile(prefix, suffix);
	}
	public final String getUsername()
	{
		return credentials.userName;
	}
	public final String getPassword()
	{
		return credentials.password;
	}

	private final List<HttpCookie> outputCookies = new ArrayList<HttpCookie>();
	private HttpCookie loginSessionCookie; 
	
	public final void setCookies(List<HttpCookie> res)
	{
		outputCookies.clear();
		outputCookies.addAll(res);
		
		loginSessionCookie = null;

		// Only the first cookie matching the key, ignoring case, becomes the login cookie.
		for (HttpCookie cookie : res)
		{
			if (cookie.getName().equalsIgnoreCase(SESSION_KEY)) // JSESSIONID / GCSESSIONID
			{
				loginSessionCookie = cookie;
				break;
			}
		}
		
		// no session cookie found: fall back to the first cookie
		if (loginSessionCookie == null && outputCookies.size() > 0)
		{
			loginSessionCookie = outputCookies.get(0);
		}		
	}
	
	public void addSessionCookie(String sessionid)
	{
		loginSessionCookie = new HttpCookie(SESSION_KEY, sessionid);
		
		// The new cookie joins the outgoing list only when that list is empty; otherwise the
		// earlier cookies stay and the login cookie is held separately.
		if (outputCookies.size() == 0)
			outputCookies.add(loginSessionCookie);
	}
	
	public final HttpCookie getLoginCookie()
	{
		return loginSessionCookie;
	}

	public final Iterable<HttpCookie> cookies()
	{
		return outputCookies;
	}

	public final void open(String clientAPP) throws Exception
	{
		if (isOpen())
			throw new Exception("Connection is already open");

		// Throws when the check fails, so doOpen and connected never run without a network answer.
		assertNetworkAvailability(address);
		userAgentApp = clientAPP;

		doOpen();

		connected();
	}

	public boolean isOpen()
	{
		return loginSessionCookie != null;
	}

	public final void close() throws Exception
	{
		// Clearing the cookie makes isOpen false; credentials, address, settings and the offline
		// cache are kept.
		loginSessionCookie = null;
		outputCookies.clear();
		timeAtConnection = 0;
		user = null;
	}
	
	public void goOffline()
	{
		isOffline = true;
	}
	
	public final void connected()
	{
		timeAtConnection = System.currentTimeMillis();
		
		// The cache is keyed by the current user name, so credentials must be filled in before
		// open.
		if (cacheDir != null) // create when cache dir is set
			offlineCache = new OfflineQueryCache(cacheDir, credentials.userName);
	}
	
	public void goOnline()
	{
		isOffline = false;
	}
	
	public boolean shouldCacheData()
	{
		return shouldCacheData;
	}
	
	public boolean isOffline()
	{
		return isOffline;
	}
	
	public interface LoginEvent
	{
		void invoke(SytaTorConnection conn) throws Exception;
	}

	private boolean isOffline = false;
	private boolean shouldCacheData = false;
	/**
	 * -1 marks a failed or not yet run check; otherwise this holds the check's elapsed time, not a
	 * timestamp.
	 */
	private long lastConnectionTime = -1; // in milliseconds
	public int NETWORK_CHECK_MAXTIME = 20000;
	/** address fetched by the network check before a login */
	public static String NETWORK_CHECK_URL = "https://countsportal.example";

	/**
	 * Must read fields in exactly the order writeExternal writes them. The login cookie, where one
	 * was kept, is restored into the cookie list, so isOpen reports true and requests carry it.
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		credentials.userName = (String) in.readObject();
		
		String cookieName = (String) in.readObject(), cookieValue = (String) in.readObject();
		if (cookieName != null)
		{
			loginSessionCookie = new HttpCookie(cookieName, cookieValue);
			outputCookies.add(loginSessionCookie);
		}
		
		address = (SytaTorAddressing) in.readObject();

		isOffline = in.readBoolean();
		lastConnectionTime = in.readLong();

		// A flag comes before the cache path, so the path is read only when a cache was written.
		// The cache is rebuilt from that path and the restored user name.
		if (in.readBoolean())
			offlineCache = new OfflineQueryCache(new File((String) in.readObject()), credentials.userName);
		
		settings = (SytaTorSettings) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(credentials.userName);

		// Both name and value are written as null when no session is held, and readExternal then
		// skips rebuilding the cookie.
		out.writeObject(loginSessionCookie != null ? loginSessionCookie.getName() : null);
		out.writeObject(loginSessionCookie != null ? loginSessionCookie.getValue() : null);
		
		out.writeObject(address);
		
		out.writeBoolean(isOffline);
		out.writeLong(lastConnectionTime);
		
		out.writeBoolean(offlineCache != null);
		
		if (offlineCache != null)
			out.writeObject(offlineCache.getAbsolutePath());
		
		out.writeObject(settings);
	}

	public boolean verifyNetworkUp()
	{
		// True only after the latest network check succeeded.
		return lastConnectionTime != -1;
	}

	public long lastConnectionTime()
	{
		return lastConnectionTime;
	}
	
	protected void assertNetworkAvailability(SytaTorAddressing addressing) throws Exception
	{
		long time =System.currentTimeMillis();
		try
		{
			HttpUtilsFactory.createHttpUtils().get(NETWORK_CHECK_URL, null).close();
			// Elapsed time of the check: started at 1000 and done at 1250 gives 250.
			lastConnectionTime = System.currentTimeMillis()-time;
		}
		catch (Exception e)
		{
			lastConnectionTime = -1;
			// The message names the active proxy host or says the proxy is disabled, and the cause
			// is kept.
			throw new Exception("Failed to connect. Proxy " +(HttpUtilsFactory.proxy.isActive() ? HttpUtilsFactory.proxy.hostName : "disabled"), e);
		}
	}
}

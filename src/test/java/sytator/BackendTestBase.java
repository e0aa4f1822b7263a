package sytator;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import solvedex.sytator.client.GCConnection;
import standin.StandInBackend;
import sytator.client.SytaTorConnection;

/**
 * Starts a fresh stand-in back end on free ports for each test class.
 */
public abstract class BackendTestBase
{
	protected static StandInBackend backend;

	@BeforeClass
	public static void startBackend() throws Exception
	{
		System.setProperty("javax.net.ssl.trustStore", "stubs/standin/truststore.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		backend = StandInBackend.start(0, 0);
		SytaTorConnection.NETWORK_CHECK_URL = "http://localhost:" + backend.httpPort() + "/";
	}

	@AfterClass
	public static void stopBackend()
	{
		backend.stop();
	}

	protected static WellalinConnection traffic(String user, String password) throws Exception
	{
		return WellalinConnection.open("http", "localhost", backend.httpPort(), "traffic", user, password, "tests");
	}

	protected static GCConnection solvedex(String user, String password) throws Exception
	{
		return GCConnection.open(true, "localhost", backend.httpPort(), "gc", user, password, "tests");
	}
}

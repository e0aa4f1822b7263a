/*
 * Gives each test class that extends it one running backend. Before the class, it points the JVM
 * trust store at a file, starts StandInBackend and sends SytaTorConnection's network check to it;
 * after the class, it stops it. Every test in the class shares the static backend, so later tests
 * see server state that an earlier test changed. The helpers read backend.httpPort(), so they only
 * work between the two.
 */
package sytator;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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
		// Passing 0 and 0 leaves the port choice to start, so httpPort() is the only place the
		// chosen port is known.
		backend = StandInBackend.start(0, 0);
		// This static field changes for the whole JVM, and it can only be set after start, once
		// the port exists.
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

	/**
	 * Writes an open connection out and reads it into a new one, as a kept session is restored.
	 */
	protected static <T extends SytaTorConnection> T restored(SytaTorConnection open, T into) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing out before toByteArray flushes ObjectOutputStream's buffered data into bytes, so
		// readExternal sees the whole record.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{
			open.writeExternal(out);
		}
		into.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		return into;
	}

	protected static GCConnection solvedex(String user, String password) throws Exception
	{
		return GCConnection.open(true, "localhost", backend.httpPort(), "gc", user, password, "tests");
	}
}

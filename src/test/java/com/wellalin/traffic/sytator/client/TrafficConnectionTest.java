/*
 * Covers the ways a WellalinConnection is opened: by helper, by URL, on localhost over HTTP and
 * HTTPS, with the cloud settings, from a saved settings file and by restoring a serialized
 * session. Sign-in refusals are checked by their message and server details, and getLoginCookie's
 * choice among cookies is checked without a server.
 */
package com.wellalin.traffic.sytator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellalin.traffic.sytator.client.actions.PostFileToDatasource;
import com.wellalin.traffic.sytator.client.qry.QueryDatasources;
import com.wellalin.traffic.sytator.client.qry.QueryUserProfile;

import java.io.File;
import java.net.HttpCookie;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import sytator.BackendTestBase;
import sytator.client.PostedFile;
import sytator.client.SytaTorCredentialsFile;
import sytator.client.SytaTorException;
import sytator.domod.UnitsOfMeasurement;

public class TrafficConnectionTest extends BackendTestBase
{
	@Test
	public void loginLoadsTheUserProfile() throws Exception
	{
		WellalinConnection c = traffic("alice", "alice-pw");
		assertTrue(c.isOpen());
		assertEquals("Alice Fielding", c.user.getFullname());
		assertEquals(501, c.user.gcid);
		assertEquals("VAN-1", c.user.vehicleID);

		// The expected app ID traffic matches the path of the URL, and bob's usa units give mph
		// speeds.
		WellalinConnection byUrl = WellalinConnection.open("http://localhost:" + backend.httpPort() + "/traffic/", "bob", "bob-pw", "tests");
		assertEquals("traffic", byUrl.address.appId);
		assertEquals(UnitsOfMeasurement.usa, byUrl.user.units);
		assertEquals("mph", byUrl.user.getSpeedUnits());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		try
		{
			// A wrong password gives a generic message and the server-side flag, with the reason
			// in the server details; an unknown user's details are compared after trimming.
			traffic("alice", "wrong");
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("Sign in failed", e.getMessage());
			assertTrue(e.isServerSide());
			assertTrue(e.getServerDetails(), e.getServerDetails().startsWith("Invalid credentials Unknown user or wrong password for alice"));
		}
		try
		{
			traffic("zed", "zed-pw");
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("Unknown user zed", e.getServerDetails().trim());
		}
	}

	@Test
	public void loginOverHttps() throws Exception
	{
		assertEquals("alice", WellalinConnection.openLocalhost(backend.httpsPort(), "alice", "alice-pw").user.username);
		// The cloud host and port are static fields, pointed here at the local HTTPS port so that
		// openCloud reaches the test backend.
		WellalinConnection.CLOUD_SERVER_US = "localhost";
		WellalinConnection.CLOUD_PORT = backend.httpsPort();
		WellalinConnection cloud = WellalinConnection.openCloud("traffic", "bob", "bob-pw", "tests");
		assertEquals("https", cloud.address.protocol);
		assertEquals("bob", cloud.user.username);
	}

	@Test
	public void loginWithApi10() throws Exception
	{
		WellalinConnection c = WellalinConnection.openLocalhost("traffic", backend.httpPort(), "carol", "carol-pw", "tests");
		// carol's connection uses TS10Addressing, and a wrong password there fails with Not signed
		// in instead of Sign in failed.
		assertTrue(c.address instanceof TS10Addressing);
		assertEquals("Carol", c.user.getFullname());
		try
		{
			WellalinConnection.openLocalhost("traffic", backend.httpPort(), "carol", "wrong", "tests");
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("Not signed in", e.getMessage());
		}
	}

	@Test
	public void connectionSettingsFileOpensAConnection() throws Exception
	{
		// Settings filled in by hand are saved to a properties file and reopened; the full name
		// shows that the reopened connection signed in.
		WellalinConnection c = new WellalinConnection();
		c.userAgentApp = "tests";
		c.address.protocol = "http";
		c.address.serverName = "localhost";
		c.address.portNumber = backend.httpPort();
		c.credentials.userName = "bob";
		c.credentials.password = "bob-pw";
		File f = File.createTempFile("conn", ".properties");
		new SytaTorCredentialsFile(f).saveTo(c);
		assertEquals("Bob Roads", WellalinConnection.openFromFile(f).user.getFullname());
	}

	@Test
	public void sessionIsKeptAcrossSerialization() throws Exception
	{
		// restored copies a signed-in connection into a fresh one; a query and an upload through
		// the copy show that the session still works.
		WellalinConnection kept = restored(traffic("alice", "alice-pw"), new WellalinConnection());
		assertTrue(kept.isOpen());
		assertEquals("alice", new QueryUserProfile(kept).getUser().username);
		File f = File.createTempFile("kept", ".csv");
		Files.writeString(f.toPath(), "1,2");
		PostFileToDatasource post = new PostFileToDatasource(kept);
		post.dsName = "DS-C";
		post.post(0, new PostedFile[] {new PostedFile(f)}, null);
		QueryDatasources q = new QueryDatasources(kept);
		q.showFiles = true;
		q.dsNames.add("DS-C");
		assertEquals(f.getName(), q.getDatsources().get(0).files.get(0).fileName);
	}

	@Test
	public void loginCookieFallsBackToTheFirstCookie()
	{
		WellalinConnection c = new WellalinConnection();
		// The cookie named jsessionid wins over an earlier cookie; without it the first cookie is
		// used, and with no cookies the result is null and the connection reports not open.
		c.setCookies(List.of(new HttpCookie("route", "a"), new HttpCookie("jsessionid", "b")));
		assertEquals("b", c.getLoginCookie().getValue());
		c.setCookies(List.of(new HttpCookie("route", "a")));
		assertEquals("a", c.getLoginCookie().getValue());
		c.setCookies(List.of());
		assertNull(c.getLoginCookie());
		assertFalse(c.isOpen());
	}
}

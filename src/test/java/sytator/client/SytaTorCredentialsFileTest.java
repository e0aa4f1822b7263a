package sytator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SytaTorCredentialsFileTest
{
	@Test
	public void saveThenLoad() throws Exception
	{
		WellalinConnection c = new WellalinConnection();
		c.userAgentApp = "field app";
		c.address.serverName = "ts.example";
		c.address.portNumber = 8443;
		c.address.appId = "city";
		c.credentials.userName = "alice";
		c.credentials.password = "p=w d";
		File f = File.createTempFile("conn", ".properties");
		new SytaTorCredentialsFile(f).saveTo(c);
		WellalinConnection loaded = new WellalinConnection();
		new SytaTorCredentialsFile(f).loadFrom(loaded);
		assertEquals("field app", loaded.userAgentApp);
		assertEquals("https://ts.example:8443/city", loaded.address.getUrl());
		assertEquals("p=w d", loaded.credentials.password);
	}

	@Test
	public void missingKeysTakeDefaults() throws Exception
	{
		File f = File.createTempFile("conn", ".properties");
		Files.writeString(f.toPath(), "server=ts.example\nport=\n");
		WellalinConnection loaded = new WellalinConnection();
		new SytaTorCredentialsFile(f).loadFrom(loaded);
		assertEquals("http://ts.example/traffic", loaded.address.getUrl());
		assertNull(loaded.credentials.userName);
		assertNull(loaded.userAgentApp);
	}
}

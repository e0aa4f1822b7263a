/*
 * Checks that loading a properties file with only a server name and an empty port fills the rest
 * from defaults: plain http, no port in the URL, the traffic path, and a null user name and user
 * agent app.
 */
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

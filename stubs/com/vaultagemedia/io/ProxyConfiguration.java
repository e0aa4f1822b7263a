/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: the HTTP
 * proxy setting that HttpUtils uses for every request while a host name is set.
 */
package com.vaultagemedia.io;

public class ProxyConfiguration
{
	public String hostName;
	public int port = 80;

	public boolean isActive()
	{
		return hostName != null;
	}

	public void copyFrom(ProxyConfiguration other)
	{
		hostName = other.hostName;
		port = other.port;
	}
}

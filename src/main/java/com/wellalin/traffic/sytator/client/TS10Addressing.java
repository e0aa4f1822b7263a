/*
 * Addressing for the 1.0 API: inserts "/10/secure" after the base URL, and WellalinConnection uses
 * login10 whenever its address is of this type.
 */
package com.wellalin.traffic.sytator.client;

/**
 * Addressing for Traffic Server API 1.0
 * 
 */
public class TS10Addressing extends TSAddressing {

	private static final long serialVersionUID = 1L;

	@Override
	public String getLoginServiceEndPoint()		{ return getUrl10() + "/j_security_check"; }
	
	public String getUrl10() { return super.getUrl() + "/10/secure"; }
	
}

package com.wellalin.traffic.sytator.client;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorException;
import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class used to log in to Traffic Server
 * 
 */
public class TSLogin {
	
	/**
	 * Logs in using 1.0 API
	 */
	public void login10(WellalinConnection conn) throws Exception {
		HashMap<String, String> loginParams = new HashMap<String, String>();		
		loginParams.put("j_username", conn.getUsername());
		loginParams.put("j_password", conn.getPassword());
		
		List<HttpCookie> outCookies = new ArrayList<HttpCookie>();
		// The body is read and discarded; the session is carried by the cookies collected in
		// outCookies.
		InputStream in = HttpUtilsFactory.createHttpUtils().post(conn.address.getLoginServiceEndPoint(), loginParams, null, conn.userAgentApp, null, conn.connectionTime, outCookies);
		try {
			HttpUtils.toStringList(in, false);
		} finally {
			in.close();
		}
		
		conn.setCookies(outCookies);		
	}
	
	
	/**
	 * Log on to old api
	 */
	public void login(WellalinConnection c) throws Exception	{
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actionid", "login");
		params.put("application", "wimnet");
		params.put(TSKeys.KEY_USERNAME, c.getUsername());
		params.put(TSKeys.KEY_PASSWORD, c.getPassword());
		List<String> lines;
		List<HttpCookie> outCookies = new ArrayList<HttpCookie>();	
		InputStream in = HttpUtilsFactory.createHttpUtils().post(c.address.getLoginServiceEndPoint(), params, null, c.userAgentApp, null, c.connectionTime, outCookies);
		try {
			lines = HttpUtils.toStringList(in, false);
		} finally {
			in.close();
		}
		
		// Sign-in errors throw here, before any cookies are stored on the connection.
		String sessionid = verifySignin(lines);

		c.setCookies(outCookies);
		// The session id from the body is used only when the server set no login cookie.
		if (c.getLoginCookie() == null && sessionid != null)
			c.addSessionCookie(sessionid);
	}
	
	
	private String verifySignin(List<String> lines) throws SytaTorException	{
		String sessionId = null;
		int index = 0;
		for (String s : lines) {	
			int pos = s.indexOf("bias.security.BiasSecurityException");
			// pos + 36 skips the 35-character class name and the one character after it, such as a
			// colon; a line that ends with the class name leaves an empty reason.
			if (pos > -1) {
				// Some servers have the real exception info on next line
				String errDetails = null;
				try {
					// When the match is on the last line, the lookup fails and errDetails stays
					// null.
					errDetails = lines.get(index + 1).trim();
				} catch (Exception ignore) {}
				throw SytaTorException.createServerError(1L, "Sign in failed", s.substring(Math.min(pos + 36, s.length())).trim() + ' ' + errDetails, null);
			}
			pos = s.indexOf("sessionid=");
			if (pos > -1) {
				// The id runs from just after "sessionid=" (10 chars) to the next space. A line
				// without a later space is ignored, and a later match overwrites an earlier one.
				int pos2 = s.indexOf(" ", pos + 10);
				if (pos2 > -1)	{
					sessionId = s.substring(pos + 10, pos2);					
				}
			}
			index++;
		}
		return sessionId;
	}
	

}

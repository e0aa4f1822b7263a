package com.wellalin.traffic.sytator.client;

import sytator.utils.SytaTorAddressing;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Addressing for Traffic Server
 * 
 */
public class TSAddressing	extends SytaTorAddressing implements Serializable {

	private static final long serialVersionUID = 1L;

	public TSAddressing() {
		// This is the default application id; toString returns it and the image endpoint appends
		// it. The open(...) methods overwrite it.
		this.appId = "traffic";
	}
	
	public String getXMLServiceEndPoint()		{ return getUrl() + "/xml.jsp"; }
	@Override
	public String getLoginServiceEndPoint() 	{ return getUrl() + "/bias_gateway.jsp"; }
	@Override
	public String getOperationServiceEndpoint() { return getUrl() + "/operation.jsp"; }
	@Override
	public String getExportServiceEndpoint()	{ return getUrl() + "/exportexec.jsp"; }
	@Override
	public String getImgServiceEndpoint() 					{ return "http://cloud-us.example/content/" + appId; }
	
	
	/**
	 * Params in PAU must be encoded to avoid conflicts with separators in URL and 
	 * params in particular have to avoid commas
	 */
	private String encodePAUParam(Object o) throws UnsupportedEncodingException {
		// Null, empty and the text "null" all become an encoded space, so every param keeps its
		// slot in the comma-separated list.
		if (o == null)
			return "%20";
		String s = o.toString();
		if (s.equalsIgnoreCase("null") || s.length() == 0)
			return "%20";
		return URLEncoder.encode(s, "UTF-8").replace(",", "%2C");
	}
	
	/**
	 * Builds a PAU command URL
	 * 
	 * @param command command operation to execute
	 * @param params possible params to pass to the command
	 * @return URL to perform the command
	 * @throws UnsupportedEncodingException
	 */
	public String getPAUCommand(String command, Object[] params) throws UnsupportedEncodingException	{
		StringBuilder url = new StringBuilder(getOperationServiceEndpoint());
		url.append('?');

		// The command and its params travel as query values of operation.jsp, so the whole PAU
		// request is a single GET URL.
		StringBuilder sb = new StringBuilder("actionid=comms&monitor=plain&htmlmarkup=false&msg=");
		sb.append(command);
		sb.append("&params=");
		// For example, params {5, null, "a b"} give "params=5,%20,a+b". An empty array leaves
		// "params=" with nothing after it.
		int counter = 0;
		for (Object o : params) {
			if (counter > 0)
				sb.append(',');
			sb.append(encodePAUParam(o));
			counter++;
		}
		url.append(sb.toString());
		
		return url.toString();
	}
	

	@Override
	public String toString()
	{
		return appId;
	}

}

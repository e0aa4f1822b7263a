/*
 * Fetches one time filter as XML from the timefilter endpoint, naming it by tfName and objectID,
 * and returns whatever openXML yields; assertParams checks nothing, so both fields may go out as
 * null.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.util.HashMap;

/**
 * Query a time filter by name and object ID.
 */
public class QueryTimeFilter extends WellalinXMLQueryImpl
{
	public QueryTimeFilter(SytaTorConnection cxn) { super((WellalinConnection)cxn); }

	protected void assertParams() throws SytaTorException { }

	protected void doOpen(WellalinResultFilter xmlFilter) throws Exception
	{ 
	}
	
	public Object getTimefilter() throws Exception
	{
		HashMap<String,String> vars = new HashMap<String,String>();

		vars.put("tfname", tfName);
		// The format is fixed; callers can't choose another.
		vars.put("format", "wimnetxml");
		vars.put("objectid", objectID);
		
		return openXML("timefilter", vars, TIMEOUT_SEC);
	}
	
	
	public String tfName=null;
	public String objectID=null;
}

/*
 * Looks up every station in one site group through the stationfinder endpoint and returns the
 * server's reply as a GeoJSON string, waiting up to 60 seconds; groupID must be set first.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.util.HashMap;

public class QueryStationsInGroup extends WellalinJSONQueryImpl
{
	public QueryStationsInGroup(SytaTorConnection cxn) { super((WellalinConnection)cxn); TIMEOUT_SEC = 60; }
	
	protected void assertParams() throws SytaTorException { super.assertNotNull("groupID", groupID); }

	public String get() throws Exception
	{
		assertParams();

		HashMap<String,String> vars = new HashMap<String,String>();
		// Fixed values ask for GeoJSON output and a lookup by site group.
		vars.put("fmt", "geojson");
		vars.put("exectype", "execnew");
		vars.put("_querytype", "by_sitegroup");
		vars.put("_sitegroup", groupID);

		return super.getJSONString("stationfinder", vars, TIMEOUT_SEC);
	}

	public String groupID = null;
}

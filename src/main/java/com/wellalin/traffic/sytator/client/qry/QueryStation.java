/*
 * Fetches one station's JSON from the viewstation endpoint, either returning it as a string
 * through get or writing it to a file through save, waiting up to 30 seconds. Both methods check
 * stationID first and send the same three parameters, so the two flags shape either result the
 * same way.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.io.File;
import java.util.HashMap;

public class QueryStation extends WellalinJSONQueryImpl
{
	/**
	 * The cast accepts only a WellalinConnection; anything else throws ClassCastException.
	 */
	public QueryStation(SytaTorConnection cxn) { super((WellalinConnection)cxn); TIMEOUT_SEC = 30; }
	
	protected void assertParams() throws SytaTorException
	{
		super.assertNotNull("stationID", stationID);
	}
	
	public void save(File targetFile) throws Exception
	{
		assertParams();

		// The flags go out as the text "true" or "false", and both default to false.
		HashMap<String,String> vars = new HashMap<String,String>();
		vars.put("addlocations", Boolean.toString(addLocations));
		vars.put("addlayout", Boolean.toString(addLayout));
		vars.put("stationid", stationID);
		
		super.saveJSON("viewstation", vars, TIMEOUT_SEC, targetFile);	
	}
	
	public String get() throws Exception
	{
		assertParams();

		HashMap<String,String> vars = new HashMap<String,String>();
		vars.put("stationid", stationID);
		vars.put("addlocations", Boolean.toString(addLocations));
		vars.put("addlayout", Boolean.toString(addLayout));
		
		return super.getJSONString("viewstation", vars, TIMEOUT_SEC);	
	}

	public String stationID;
	public boolean addLocations = false;
	public boolean addLayout = false;
}

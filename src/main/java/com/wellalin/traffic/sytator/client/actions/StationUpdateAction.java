/*
 * Sets properties of one station on the server by flattening a key/value map into a single string.
 * That string is passed, with the object type and station ID, to the inherited setstationprop
 * action.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;

import java.util.Map;

public class StationUpdateAction extends PAUAction
{
	/**
	 * Sent as the first argument; being public, a caller can change it before execute to address
	 * another object type.
	 */
	public String objectType = "station";
	
	public StationUpdateAction(SytaTorConnection conn)
	{
		super((WellalinConnection)conn, "setstationprop");
	}

	public SytaTorActionResult execute(String stationID, Map<String, String> props) throws Exception
	{
		// properties are sent as key=value pairs separated by ';'
		StringBuilder sb = new StringBuilder();
		int n = 0;
		// The ';' goes before every entry but the first, so {a=1, b=null} yields "a=1;b=" in the
		// map's iteration order; an empty map sends an empty string.
		for(String key : props.keySet()) {
			if(n > 0)
				sb.append(';');
			
			sb.append(key);
			sb.append('=');
			String val = props.get(key);
			if(val != null)
				sb.append(val);
			
			n++;
		}
	
		return super.exec(
			new Object[] {
				this.objectType,
				stationID,
				sb.toString()
			});
	}
}

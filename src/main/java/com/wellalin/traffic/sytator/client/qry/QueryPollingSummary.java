/*
 * Requests the stationfinder endpoint with fmt=geojson and returns the response text without
 * parsing it.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;

import java.util.HashMap;

/**
 * Get a summary of currently polling devices, as GeoJSON
 */
public class QueryPollingSummary extends WellalinJSONQueryImpl
{

  public QueryPollingSummary(SytaTorConnection conn)
  {
    super((WellalinConnection)conn);
  }
  
  
  /**
   * Returns the raw JSON string, so callers parse it themselves.
   */
  public String get() throws Exception
  {
    assertParams();
    final HashMap<String,String> params = new HashMap<>();
    params.put("fmt", "geojson");
    return super.getJSONString("stationfinder", params, TIMEOUT_SEC);
  }
  
}

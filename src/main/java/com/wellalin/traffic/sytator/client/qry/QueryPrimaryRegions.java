package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;

import java.io.File;
import java.util.HashMap;

/**
 * Get a json file with all region names (and can optionally ask for the stations in each region to be counted)
 */
public class QueryPrimaryRegions extends WellalinJSONQueryImpl
{
  
  /**
   * On by default, so the request that counts stations, and gets the longer timeout, is the one
   * made unless this is turned off.
   */
  public boolean addStationCounts = true;
  
  public QueryPrimaryRegions(SytaTorConnection conn)
  {
    super((WellalinConnection)conn);
    super.TIMEOUT_SEC = 60;
  }
  
  @Override
  public void save(File f) throws Exception
  {
    final HashMap<String,String> params = new HashMap<>();
    params.put("addstationcounts", Boolean.toString(addStationCounts));
    // With station counts the request gets the 60-second timeout. Without them it gets 10 seconds.
    super.saveJSON("primaryregions", params, addStationCounts ? TIMEOUT_SEC : 10, f);
  }
  
}

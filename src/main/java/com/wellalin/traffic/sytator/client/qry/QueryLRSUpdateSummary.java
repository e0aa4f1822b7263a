/*
 * Requests LRS update information from the esrirah_lrsupdates endpoint as JSON, one kind of result
 * per call. sinceTime sets the start of the window, and toParams turns it into the since parameter
 * along with the three selection flags. getPendingUpdates reads two counts into
 * LRSUpdatePendingSummaries. The station and segment methods parse the matching member of the
 * response as a GeoJSON feature collection and return its features.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Broad details on LRS mappings/updates (i.e. how many were updated etc)
 */
public class QueryLRSUpdateSummary extends WellalinJSONQueryImpl
{

  /**
   * Start of the update window in epoch milliseconds. Zero or any negative value selects the fixed
   * default since string.
   */
  public long sinceTime;

  public QueryLRSUpdateSummary(SytaTorConnection conn)
  {
    super((WellalinConnection) conn);
    sinceTime = 0;
  }
  
  /**
   * Each caller sets exactly one of the three flags to true, so each request asks for only one
   * kind of result. A sinceTime of 0 asks for the updates since 2016.
   */
  private HashMap<String,String> toParams(boolean includeSummary, boolean includeStations, boolean includeSegments)
  {
    final HashMap<String, String> params = new HashMap<>();
    // Formatting uses the calendar that tz provides, so the since text follows that calendar's
    // time zone.
    final GregorianCalendar since = tz.newCalendar(null);
    since.setTimeInMillis(sinceTime);
    // The format writes the date, a T, the 24-hour time and three-digit milliseconds, the same
    // layout as the default string.
    params.put("since", sinceTime > 0 ? String.format("%tFT%<tT.%<tL", since) : "2016-01-01T00:00:00.000");
    params.put("summary", Boolean.toString(includeSummary));
    params.put("stations", Boolean.toString(includeStations));
    params.put("segments", Boolean.toString(includeSegments));
    return params;
  }

  public LRSUpdatePendingSummaries getPendingUpdates() throws Exception
  {
    assertParams();
    final HashMap<String,String> params = toParams(true, false, false);
    final LRSUpdatePendingSummaries ret = new LRSUpdatePendingSummaries();
    
    Map<String,Object> map = super.toObject(super.getJSONString("esrirah_lrsupdates", params, TIMEOUT_SEC));
    JSONObjectFacade fac = new JSONObjectFacade(map);
    
    // The facade is given 0 as the fallback for each count.
    ret.stations = fac.getInt("stations", 0);
    ret.segments = fac.getInt("segments", 0);    
    return ret;
  }
  
  public List<Object> getUpdatesForStations() throws Exception
  {
    assertParams();
    final HashMap<String,String> params = toParams(false, true, false);
    Map<String,Object> map = super.toObject(super.getJSONString("esrirah_lrsupdates", params, TIMEOUT_SEC));
    
    GeoJSONParser parser = new GeoJSONParser();
    //map.get("stations") is a GeoJSON feature collection
    GeoJSONFeatureCollection coll = parser.parse((Map<String,Object>) map.get("stations"));
        
    // The features are copied into a new list, so changing the result leaves the parsed collection
    // unchanged.
    return new ArrayList<>(coll.features);
  }
  
  public List<Object> getUpdatesForSegments() throws Exception
  {
    assertParams();
    final HashMap<String,String> params = toParams(false, false, true);
    Map<String,Object> map = super.toObject(super.getJSONString("esrirah_lrsupdates", params, TIMEOUT_SEC));
    
    GeoJSONParser parser = new GeoJSONParser();
    //map.get("segments") is a GeoJSON feature collection
    GeoJSONFeatureCollection coll = parser.parse((Map<String,Object>) map.get("segments"));
    
    return new ArrayList<>(coll.features);
  }
  
  
  /**
   * Holds the station and segment counts that getPendingUpdates reads from the summary response.
   */
  public static class LRSUpdatePendingSummaries
  {
    public int stations;
    public int segments;
  }

  
}

/*
 * Downloads the polling group named by groupID and deviceOrStation from the tps_pollinggroup
 * endpoint and writes the JSON to a file. save checks that both fields are set before the request,
 * which uses a 60-second timeout.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.io.File;
import java.util.HashMap;

public class QueryPollingGroup extends WellalinJSONQueryImpl
{
  
  public String groupID;
  public String deviceOrStation;
  
  public QueryPollingGroup(SytaTorConnection conn)
  {
    super((WellalinConnection)conn);
    super.TIMEOUT_SEC = 60;
  }
  
  @Override
  protected void assertParams() throws SytaTorException
  {
    super.assertNotNull("groupID", groupID);
    super.assertNotNull("deviceOrStation", deviceOrStation);
  }

  @Override
  public void save(File f) throws Exception
  {
    assertParams();
    
    final HashMap<String,String> params = new HashMap<>();
    // groupID is sent as groupname and deviceOrStation as dors.
    params.put("groupname", groupID);
    params.put("dors", deviceOrStation);
    super.saveJSON("tps_pollinggroup", params, TIMEOUT_SEC, f);
  }
  
}

/*
 * Fetches the organizations list as a JSON array, with no parameters, and builds an
 * OrganizationList from it; save writes the same response to a file instead. Each array element is
 * read as a JSON object. Its id creates the organization through the factory, and then the
 * homepage, logo URL, name and solvedex_id fields are copied onto it.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.TSOrganization;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;
import sytator.domod.OrganizationList;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryOrganizations extends WellalinJSONQueryImpl
{


  public QueryOrganizations(SytaTorConnection conn)
  {
    super((WellalinConnection) conn);
  }

  public OrganizationList getOrganizations() throws Exception
  {
    String s = super.getJSONString("organizations", new HashMap<String, String>(), TIMEOUT_SEC);
    OrganizationList orgs = factory.newOrganizationList();

    // Every element must be a JSON object, since each one is cast to a Map. An empty array gives
    // an empty list.
    List arr = super.toArray(s);
    for (int i=0; i<arr.size(); i++)
    {
      Map<String, Object> m = (Map<String, Object>) arr.get(i);
      JSONObjectFacade fac = new JSONObjectFacade(m);
      TSOrganization o = factory.newOrganization(fac.getString("id"));
      o.company_homepage = fac.getString("company_homepage");
      o.company_logo_url = fac.getString("company_logo_url");
      o.company_name = fac.getString("company_name");
      o.solvedex_id = fac.getLong("solvedex_id");
      orgs.add(o);
    }
    return orgs;
  }

  @Override
  public void save(File f) throws Exception
  {
    // Uses the same endpoint and empty parameters as getOrganizations, so the file holds the
    // unparsed response.
    super.saveJSON("organizations", new HashMap<String, String>(), TIMEOUT_SEC, f);
  }

}

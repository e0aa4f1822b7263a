package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.SiteWorkPlan;

/**
 * Query survey work plans
 */
public class QuerySiteWorkPlan extends WellalinJSONQueryImpl
{
	/**
	 * The cast means only a WellalinConnection is accepted; any other connection type throws
	 * ClassCastException. Requests wait up to 30 seconds.
	 */
	public QuerySiteWorkPlan(SytaTorConnection cxn) { super((WellalinConnection)cxn); TIMEOUT_SEC = 30; }

	protected void assertParams() throws SytaTorException
	{
		super.assertNotNull("projectID", projectID);
		super.assertNotZero("stationID", surveyID);
	}
	
	public SiteWorkPlan getSiteWorkPlam() throws Exception
	{
		// Validation runs first, so a null projectID or a zero surveyID throws before any plan is
		// built.
		assertParams();

		// The plan location is the fixed download path with the connection's app ID appended.
		return factory.newSiteWorkPlan("http://fieldservice.example/downloads/fieldteam/workplans/" + super.conn.address.appId);
	}
	
	public String projectID;
	public long surveyID;
}

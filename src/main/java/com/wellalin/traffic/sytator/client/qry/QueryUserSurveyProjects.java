/*
 * Fetches count projects as a JSON array, either filtered by active state, year and filterds from
 * the surveyprojects endpoint or unfiltered from surveyprojectsmesc, and maps each object into a
 * CountProject inside a factory-made CountProjectList. The year-range method repeats the
 * single-year request and appends the results.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.CountProject;
import sytator.domod.CountProjectList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryUserSurveyProjects extends WellalinJSONQueryImpl
{
	public QueryUserSurveyProjects(SytaTorConnection cxn) { super((WellalinConnection)cxn); TIMEOUT_SEC = 30; }

	protected void assertParams() throws SytaTorException { }
	
	public boolean filterds = false;
	public boolean activeState;
	public int year;

	/**
	 * Uses the year field, so set it before calling.
	 */
	public CountProjectList getSurveyProjects() throws Exception { return getSurveyProjects(year); }

	public CountProjectList getSurveyProjects(int atYear) throws Exception
	{
		Map<String,String> vars = new HashMap<String,String>();
		vars.put("activestate", Boolean.toString(activeState));
		vars.put("year", Integer.toString(atYear));
		vars.put("filterds", Boolean.toString(filterds));

		// toArray must yield a list whose elements are JSON objects; toProjects casts each to a
		// Map, so a non-object element throws ClassCastException.
		List pl = super.toArray(super.getJSONString("surveyprojects", vars, TIMEOUT_SEC));

		CountProjectList lp = factory.newCountProjectList();
		toProjects(pl, lp);
		
		return lp;
	}
	
	public CountProjectList getMESCProjects() throws Exception
	{
		Map<String,String> vars = new HashMap<String,String>();

		List pl = super.toArray(super.getJSONString("surveyprojectsmesc", vars, TIMEOUT_SEC));

		CountProjectList lp = factory.newCountProjectList();
		toProjects(pl, lp);
		
		return lp;
	}
	
	public CountProjectList getSurveyProjects(int atYear, int toYear) throws Exception
	{
		CountProjectList lp = factory.newCountProjectList();

		// The range is inclusive: 2019 to 2021 makes three requests, and a start after the end
		// makes none and returns an empty list.
		for(int y=atYear; y<= toYear; y++)
			lp.addAll(this.getSurveyProjects(y));
		
		return lp;
	}

	private void toProjects(List l, CountProjectList lp) throws Exception
	{
		for(int z=0; z<l.size(); z++)
		{
			JSONObjectFacade jo = new JSONObjectFacade((Map<String, Object>)l.get(z));
			
			lp.add(toProject(jo));
		}
	}
	
	private CountProject toProject(JSONObjectFacade jo) throws Exception
	{
		// Missing fields fall back as written: projectidgc to 0, surveyhours to 0, active to true,
		// and the two ISO dates to 0.
		final CountProject p = factory.newCountProject(jo.getLong("projectidgc", 0L), jo.getString("projectid"));
		
		p.setName(jo.getString("description"));
		p.description = jo.getString("purpose");
		p.client.otherID = jo.getString("clientid");
		p.durationHrs = jo.getInt("surveyhours", 0);
		p.countStart = jo.getLong("started", 0L);
		p.setActive(jo.getBoolean("active", true));
		p.status = jo.getString("status");
		p.startAfter = tz.getISODate(jo, "startafter", 0L);
		p.finishBefore = tz.getISODate(jo, "finishbefore", 0L);
		p.projectID2 = jo.getString("projectid2");
		p.setMyProjectID(jo.getString("projectid3"));
		
		return p;
	}
}

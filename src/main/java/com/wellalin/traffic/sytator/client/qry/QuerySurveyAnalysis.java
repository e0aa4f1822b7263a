/*
 * Query object for survey analysis, bound to a WellalinConnection and built on the XML query base
 * with its default timeout.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.util.ArrayList;
import java.util.List;

public class QuerySurveyAnalysis extends WellalinXMLQueryImpl
{
	public QuerySurveyAnalysis(SytaTorConnection cxn) { super((WellalinConnection)cxn); }

	/**
	 * Public here, unlike most sibling queries; it fails through the base check when
	 * datasourceName is null.
	 */
	public void assertParams() throws SytaTorException
	{
		super.assertNotNull("Datasource", datasourceName);
	}

	protected void doOpen(WellalinResultFilter xmlFilter) throws Exception
	{
	}
	
	public List<TrafficSurvey> getSurveys()
	{
		return new ArrayList<TrafficSurvey>();
	}
	
	public String datasourceName;
}

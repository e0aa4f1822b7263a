/*
 * Downloads the JSON list of result files for one template from the templateresults endpoint and
 * writes it to a given file, waiting up to 30 seconds.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.io.File;
import java.util.HashMap;

/**
 * Query for the result files of a template.
 */
public class QueryTemplateResultFiles extends WellalinJSONQueryImpl
{
	public QueryTemplateResultFiles(SytaTorConnection cxn) { super((WellalinConnection)cxn); TIMEOUT_SEC = 30;}
	
	protected void assertParams() throws SytaTorException
	{
		super.assertNotNull("templateID", templateID);
	}
	
	public void save(File dataFile) throws Exception
	{
		HashMap<String,String> vars = new HashMap<String,String>();
		// The server expects the template under the generic key "id".
		vars.put("id", templateID);

		super.saveJSON("templateresults", vars, TIMEOUT_SEC, dataFile);
	}
	
	public String templateID;
}

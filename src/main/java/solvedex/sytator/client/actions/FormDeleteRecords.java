/*
 * Sends a delete request for one form record to the "dynaformdelete" action and returns the
 * server's result as a long. The caller must call setParams_DeleteSurveyRecord first, because exec
 * reads the three IDs from fields.
 */
package solvedex.sytator.client.actions;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import solvedex.sytator.client.GCConnection;

import java.util.HashMap;

public class FormDeleteRecords extends SolvedexPostAction
{
	public FormDeleteRecords(SytaTorConnection  conn) {
		super ( (GCConnection) conn, "dynaformdelete") ;
	}
	
	@Override
	protected void assertParams() throws SytaTorException { 
	}
		
	private long projectID ;
	private long surveyID ;
	private long formRecID ;

	public void setParams_DeleteSurveyRecord(long projectID, long surveyID, long formRecID) {
		this.projectID = projectID ;
		this.surveyID = surveyID ;	
		this.formRecID = formRecID ;
	}

	/**
	 * The IDs are sent under projectid, surveyid and formid, with method "bysurveyid".
	 * assertParams checks nothing, so unset IDs go out as 0.
	 */
	public long exec() throws Exception 
	{
		assertParams() ;
		HashMap<String,Object> map = new HashMap<String,Object>() ;
		map.put("method", "bysurveyid") ;
		map.put("projectid", this.projectID) ;
		map.put("surveyid", this.surveyID) ;
		map.put("formid", this.formRecID) ;
		return super.exec(map).resultAsLong();
	}
}

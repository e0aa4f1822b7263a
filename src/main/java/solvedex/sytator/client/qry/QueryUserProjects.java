/*
 * Fetches the user's projects from the getprojects service, sending activeState as the text "true"
 * or "false". The reply is a JSON array, and each element becomes a CountProject created by the
 * factory, with its fields copied one by one. The result keeps the array's order.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.CountProject;
import sytator.domod.CountProjectList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryUserProjects extends SolvedexJSONQueryImpl {
	public boolean activeState;

	public QueryUserProjects(SytaTorConnection conn) {
		super(conn);
	}

	@Override
	protected String getId() {
		return "getprojects";
	}

	@Override
	protected void assertParams() throws SytaTorException {
	}

	public CountProjectList getSurveyProjects() throws Exception{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("activestate", Boolean.toString(activeState));

		final InputStream json = getJSON(params);
		try {
			return convertResult(json);
		}finally {
			json.close();
		}
	}

	public CountProjectList convertResult(InputStream json)throws Exception{
		// toArray closes the stream. It does not run the short-body check that toObject applies.
		final JSONArrayFacade  array = toArray(json);

		final CountProjectList lent = factory.newCountProjectList();

		for(int i=0; i<array.size(); i++){

			lent.add(toProject(array.getObject(i)));
		}

		return lent;
	}

	private CountProject toProject(JSONObjectFacade json) throws Exception{
		// Each project carries two identifiers: the string projectid, and the numeric projectidgc,
		// which falls back to 0 when absent.
		String projectIDinMyAccountApp = json.getString("projectid");
		long projectID_GC = json.getLong("projectidgc", 0);
		CountProject proj = factory.newCountProject(projectID_GC, projectIDinMyAccountApp);

		proj.setName(json.getString("name"));
		proj.description = json.getString("description");
		proj.client.otherID = json.getString("clientid");
		// The second arguments are fallback values. surveyhours and started fall back to 0, while
		// active and hasvideoan fall back to true.
		proj.durationHrs = json.getInt("surveyhours",0);
		proj.countStart = json.getLong("started",0);
		proj.setActive(json.getBoolean("active", true));
		proj.status = json.getString("status");

		// startafter and finishbefore are parsed as ISO dates through tz, with 0 passed as the
		// last argument.
		proj.startAfter = tz.getISODate(json, "startafter", 0);
		proj.finishBefore = tz.getISODate(json, "finishbefore", 0);
		proj.projectID2 = json.getString("projectid2");

		// projectid2 is stored directly in the projectID2 field, while projectid3 goes through
		// setMyProjectID.
		proj.setMyProjectID(json.getString("projectid3"));
		proj.setVideoAnalysis(json.getBoolean("hasvideoan", true));

		return proj;
	}
}

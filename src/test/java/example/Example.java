/*
 * Walks through a session against a local server. It signs in to the traffic service, lists the
 * user's survey projects and the surveys of the first one, places counters on survey 1001 and
 * re-reads the surveys to show the new state. It then signs in to the Solvedex service on the same
 * port and lists the form records of its first project. Each query object takes an open connection
 * and needs its parameters set before its get call.
 */
package example;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.client.actions.SurveyPlaceCounter;
import com.wellalin.traffic.sytator.client.qry.QueryUserSurveyProjects;
import com.wellalin.traffic.sytator.client.qry.QueryUserSurveysInProject;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;

import solvedex.domod.DynamicFormData;
import solvedex.sytator.client.GCConnection;
import solvedex.sytator.client.qry.QueryProjectFormData;
import solvedex.sytator.client.qry.QueryUserProjects;
import sytator.client.SytaTorConnection;
import sytator.domod.CountProject;
import sytator.domod.CountProjectList;

/**
 * A short tour of the library against the stand-in back end; the argument is its HTTP port.
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		// With no argument the port is 8080; a non-numeric argument makes parseInt throw before
		// any request is sent.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		// The static network check URL is pointed at the same local server, so the connectivity
		// check does not go to the default address.
		SytaTorConnection.NETWORK_CHECK_URL = "http://localhost:" + port + "/";

		WellalinConnection ts = WellalinConnection.open("http", "localhost", port, "traffic", "alice", "alice-pw", "example");
		System.out.println("Traffic Server: signed in as " + ts.user.getFullname());
		CountProjectList projects = new QueryUserSurveyProjects(ts).getSurveyProjects();
		for (CountProject p : projects)
			System.out.println("  project " + p.getClientProjectID() + ": " + p.getName());

		QueryUserSurveysInProject surveys = new QueryUserSurveysInProject(ts);
		// projects.get(0) throws if the user has no survey projects, so this assumes at least one.
		surveys.setParams_ByProjectID(null, projects.get(0).getClientProjectID(), true);
		for (TrafficSurvey s : surveys.getSurveysInProject())
			System.out.println("  survey " + s.getSurveyID() + " at " + s.getStationID() + ": " + s.getFieldStatus());

		// The counter ids go in a four-slot array; only the first two are filled, and those two
		// are printed after the re-query.
		new SurveyPlaceCounter(ts).exec(1001, new double[] {-36.831, 174.741}, "Bridge pole 2", 12.4, 5, 1, new String[] {"T-1", "T-2", null, null}, "Placed by the example");
		// The same query object is run again, so the listing reflects the placement just made.
		for (TrafficSurvey s : surveys.getSurveysInProject())
			if (s.getSurveyID() == 1001)
				System.out.println("  placed survey 1001: " + s.getFieldStatus() + ", counters " + s.place.counterid[0] + " and " + s.place.counterid[1]);

		// This second sign-in uses a separate connection object; the traffic connection above is
		// not reused for these queries.
		GCConnection gc = GCConnection.open(true, "localhost", port, "gc", "alice", "alice-pw", "example");
		CountProjectList gcProjects = new QueryUserProjects(gc).getSurveyProjects();
		System.out.println("Solvedex:");
		for (CountProject p : gcProjects)
			System.out.println("  project " + p.getGCProjectID() + ": " + p.getName());
		QueryProjectFormData records = new QueryProjectFormData(gc);
		// projectID must be set before getDataRecords, since the query object carries it as a
		// plain field.
		records.projectID = gcProjects.get(0).getGCProjectID();
		for (DynamicFormData d : records.getDataRecords())
			System.out.println("  record " + d.formRecordID + " by " + d.userCreated + " at " + d.latitude + ", " + d.longitude);
	}
}

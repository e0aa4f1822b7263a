/*
 * Exercises SytaTorFactory, which builds connections, queries and actions from class names,
 * against the backend that BackendTestBase starts. The first test logs in to both apps, checks
 * that an action sent through the factory changes what a later query returns, and counts a user's
 * projects. The second test checks how class names that are unknown or cannot be built are
 * refused.
 */
package sytator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.client.actions.SurveyAssignTech;
import com.wellalin.traffic.sytator.client.qry.QueryUserProfile;
import com.wellalin.traffic.sytator.client.qry.QueryUserSurveysInProject;

import org.junit.Test;

import solvedex.sytator.client.GCConnection;
import solvedex.sytator.client.qry.QueryUserProjects;
import sytator.BackendTestBase;

public class SytaTorFactoryTest extends BackendTestBase
{
	@Test
	public void factoryConnectsAndBuildsQueriesAndActions() throws Exception
	{
		String url = "http://localhost:" + backend.httpPort();
		// This URL has a trailing slash and the one below has none, so connect accepts both forms.
		SytaTorConnection ts = SytaTorFactory.connect(WellalinConnection.class.getName(), url + "/traffic/", "alice", "alice-pw");
		assertEquals("Alice", ts.user.givenName);
		QueryUserProfile q = (QueryUserProfile) SytaTorFactory.createQuery(ts, QueryUserProfile.class.getName());
		assertEquals("alice", q.getUser().username);
		SurveyAssignTech assign = (SurveyAssignTech) SytaTorFactory.createAction(ts, SurveyAssignTech.class.getName());
		// The assignment reaches the backend, so the survey query that follows sees bob as the
		// field tech of survey 1001.
		assign.execute(1001, "bob");
		QueryUserSurveysInProject surveys = (QueryUserSurveysInProject) SytaTorFactory.createQuery(ts, QueryUserSurveysInProject.class.getName());
		surveys.setParams_ByProjectID(null, "P100", true);
		assertTrue(surveys.getSurveysInProject().stream().anyMatch(s -> s.getSurveyID() == 1001 && "bob".equals(s.place.fieldtech)));

		SytaTorConnection gc = SytaTorFactory.connect(GCConnection.class.getName(), url + "/gc", "bob", "bob-pw");
		assertTrue(gc instanceof GCConnection);
		// The count of 2 is the number of projects the backend holds for bob under the gc app.
		assertEquals(2, ((QueryUserProjects) SytaTorFactory.createQuery(gc, QueryUserProjects.class.getName())).getSurveyProjects().size());
	}

	@Test
	public void factoryRefusesUnknownClasses() throws Exception
	{
		SytaTorConnection ts = SytaTorFactory.connect(WellalinConnection.class.getName(), "http://localhost:" + backend.httpPort() + "/traffic", "bob", "bob-pw");
		try
		{
			SytaTorFactory.createQuery(ts, "com.wellalin.traffic.sytator.client.qry.QueryNothing");
			fail();
		}
		catch (IllegalArgumentException e)
		{
			// A name with no class behind it is wrapped: the IllegalArgumentException carries the
			// ClassNotFoundException as its cause.
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		}
		try
		{
			SytaTorFactory.createAction(ts, "solvedex.sytator.client.actions.FormPostValues");
			fail();
		}
		catch (IllegalArgumentException e)
		{
			// A class that does exist is still refused for this connection, reported through the
			// message rather than a cause.
			assertEquals("Cannot create solvedex.sytator.client.actions.FormPostValues", e.getMessage());
		}
	}
}

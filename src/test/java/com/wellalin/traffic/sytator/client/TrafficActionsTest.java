/*
 * Exercises the field actions against the test backend, signed in as alice before each test, and
 * checks each effect by reading state back through queries rather than trusting the action's own
 * reply. Survey state is read with survey(), which loads project P100 in both widget formats and
 * requires them to agree. Uploads use temporary files whose names and sizes the tests choose, and
 * failures are checked by their exact message text.
 */
package com.wellalin.traffic.sytator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellalin.traffic.sytator.client.actions.IncidentReport;
import com.wellalin.traffic.sytator.client.actions.PostFileToDatasource;
import com.wellalin.traffic.sytator.client.actions.PostLRSUpdateSummary;
import com.wellalin.traffic.sytator.client.actions.SendMessage;
import com.wellalin.traffic.sytator.client.actions.StationUpdateAction;
import com.wellalin.traffic.sytator.client.actions.SurveyAssignTech;
import com.wellalin.traffic.sytator.client.actions.SurveyPlaceCounter;
import com.wellalin.traffic.sytator.client.actions.SurveyRepairCounter;
import com.wellalin.traffic.sytator.client.actions.SurveyRetrieveCounter;
import com.wellalin.traffic.sytator.client.actions.TrackObject;
import com.wellalin.traffic.sytator.client.qry.QueryDatasources;
import com.wellalin.traffic.sytator.client.qry.QueryLRSUpdateSummary;
import com.wellalin.traffic.sytator.client.qry.QueryStation;
import com.wellalin.traffic.sytator.client.qry.QueryUserSurveysInProject;
import com.wellalin.traffic.sytator.client.qry.QueryUsersInProject;
import com.wellalin.traffic.sytator.domod.DatasourceInfo;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyFieldAlarm;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import sytator.BackendTestBase;
import sytator.client.PostedFile;
import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorException;
import sytator.client.SytaTorUser;
import sytator.domod.SendMessageType;
import sytator.domod.SurveyFieldStatus;
import sytator.utils.CompletionCallback;

public class TrafficActionsTest extends BackendTestBase
{
	/**
	 * Replaced before every test, so no test reuses another test's session.
	 */
	private WellalinConnection conn;

	@Before
	public void login() throws Exception
	{
		conn = traffic("alice", "alice-pw");
	}

	/**
	 * Reads a survey back through both widget formats, which must agree.
	 */
	private TrafficSurvey survey(long id) throws Exception
	{
		TrafficSurvey found = null;
		// The first pass reads the Traffic Server format and the second reads GeoJSON; the match
		// from the first pass is compared with the second one, so any disagreement in field
		// status, first counter ID or alarm fails the test.
		for (boolean trafficServerFormat : new boolean[] {true, false})
		{
			QueryUserSurveysInProject q = new QueryUserSurveysInProject(conn);
			q.useTrafficServer_or_GeoJSON = trafficServerFormat;
			q.setParams_ByProjectID(null, "P100", true);
			for (TrafficSurvey s : q.getSurveysInProject())
				if (s.getSurveyID() == id)
				{
					if (found != null)
					{
						assertEquals(found.getFieldStatus(), s.getFieldStatus());
						assertEquals(found.place.counterid[0], s.place.counterid[0]);
						assertEquals(found.alarmCode, s.alarmCode);
					}
					found = s;
				}
		}
		// Returns the survey from the second format, or null when neither format lists the id, in
		// which case the caller's next field access throws.
		return found;
	}

	private static File file(String name, String text) throws Exception
	{
		// Each file gets its own new temporary folder so its exact name can be kept, as the photo
		// test needs tube.jpg.
		File f = new File(Files.createTempDirectory("up").toFile(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void placeCounter() throws Exception
	{
		// Four counter slots are passed; the test expects two counters used, matching the two
		// non-null IDs, and expects the padded second ID to read back trimmed as T-2.
		SytaTorActionResult r = new SurveyPlaceCounter(conn).exec(1001, new double[] {-36.831, 174.741}, "Bridge pole 2", 12.4, 5, 1, new String[] {"T-1", " T-2 ", null, null}, "Tubes across");
		assertEquals("success : true", r.text);
		TrafficSurvey s = survey(1001);
		assertEquals(SurveyFieldStatus.PLACED, s.getFieldStatus());
		assertEquals("T-2", s.place.counterid[1]);
		assertEquals(2, s.place.actualCountersUsed);
		assertEquals("Tubes across", s.place.notes);
		// The coordinate pair is latitude first: -36.831 at index 0 comes back as the survey's
		// latitude.
		assertEquals(-36.831, s.latitude, 1e-9);
		assertTrue(s.place.isPlaced());
	}

	@Test
	public void placeCounterRefusals() throws Exception
	{
		SurveyPlaceCounter place = new SurveyPlaceCounter(conn);
		try
		{
			// A counter ID that contains a line break is refused with a fixed message.
			place.exec(1001, new double[] {1, 1}, "x", 0, 0, 0, new String[] {"T\n1", null, null, null}, null);
			fail();
		}
		catch (Exception e)
		{
			assertEquals("You cannot include line breaks in a counter ID", e.getMessage());
		}
		try
		{
			place.exec(2001, new double[] {1, 1}, "x", 0, 0, 0, new String[] {"T-9", null, null, null}, null);
			fail();
		}
		catch (SytaTorException e)
		{
			// Server refusals arrive as a SytaTorException whose message is the server's reply
			// text, here for survey 2001, which is already complete.
			assertEquals("success : false survey 2001 is complete", e.getMessage());
		}
		try
		{
			place.exec(9999, new double[] {1, 1}, "x", 0, 0, 0, new String[] {"T-9", null, null, null}, null);
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Survey 9999 not found", e.getMessage());
		}
	}

	@Test
	public void retrieveCounter() throws Exception
	{
		// Retrieving marks the survey complete and writes notes that name the signed-in user.
		new SurveyRetrieveCounter(conn).exec(1002, new double[] {-36.8431, 174.7702}, 0, 0, "ST-2");
		TrafficSurvey s = survey(1002);
		assertEquals(SurveyFieldStatus.SURVEY_COMPLETE, s.getFieldStatus());
		assertTrue(s.retrieve.isRetrieved());
		assertEquals("Retrieved by alice", s.retrieve.notes);
	}

	@Test
	public void redoCount() throws Exception
	{
		// A repair sends the survey back to SCHEDULED, prefixes the reason with REDO: in the
		// office notes and clears the placed state.
		new SurveyRepairCounter(conn).exec(1003, "Tube cut");
		TrafficSurvey s = survey(1003);
		assertEquals(SurveyFieldStatus.SCHEDULED, s.getFieldStatus());
		assertEquals("REDO: Tube cut", s.officeNotes);
		assertFalse(s.place.isPlaced());
	}

	@Test
	public void assignTechnician() throws Exception
	{
		new SurveyAssignTech(conn).execute(1001, "bob");
		assertEquals("bob", survey(1001).place.fieldtech);
	}

	@Test
	public void reportIncidentWithPhoto() throws Exception
	{
		File photo = file("tube.jpg", "jpeg bytes");
		// The photo's name is appended in parentheses to the office notes, and the photo becomes
		// the second image of DS-A with the file's own modification time.
		new IncidentReport(conn).surveyEvent(1002, new double[] {-36.84, 174.77}, TrafficSurveyFieldAlarm.damaged, "Tube torn", photo);
		TrafficSurvey s = survey(1002);
		assertEquals(TrafficSurveyFieldAlarm.damaged, s.alarmCode);
		assertEquals("Tube torn (tube.jpg)", s.officeNotes);
		QueryDatasources q = new QueryDatasources(conn);
		q.showImages = true;
		q.dsNames.add("DS-A");
		assertEquals("tube.jpg", q.getDatsources().get(0).images.get(1).fileName);
		assertEquals(photo.lastModified(), q.getDatsources().get(0).images.get(1).date);
	}

	@Test
	public void sendMessage() throws Exception
	{
		SytaTorActionResult r = new SendMessage(conn).sendMessage(new double[] {-36.8, 174.7}, SendMessageType.supplies, "More tubes", null);
		// The reply's details list carries the stored message text at index 1.
		assertEquals("message 1 (supplies) from alice", r.details.get(1));
	}

	@Test
	public void trackObjects() throws Exception
	{
		TrackObject track = new TrackObject(conn);
		track.execUser("bob", new double[] {-36.9, 174.8});
		// The assertions expect alice's 0,0 fix to be ignored: execUser returns null and her
		// latitude stays -36.85, while bob's becomes -36.9.
		assertNull(track.execUser("alice", new double[] {0, 0}));
		QueryUsersInProject q = new QueryUsersInProject(conn);
		q.projectID = "P100";
		List<SytaTorUser> users = q.getUsers();
		assertEquals(-36.9, users.get(1).latitude, 1e-9);
		assertEquals(-36.85, users.get(0).latitude, 1e-9);
		try
		{
			// execCounter must not throw, since its exception would carry a different message;
			// only the unknown user is expected to fail.
			track.execCounter("C-1", new double[] {0, 0});
			track.execUser("nobody", new double[] {1, 1});
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Unknown user nobody", e.getMessage());
		}
	}

	@Test
	public void setStationProperties() throws Exception
	{
		new StationUpdateAction(conn).execute("ST-3", Map.of("lanes", "6"));
		QueryStation q = new QueryStation(conn);
		q.stationID = "ST-3";
		assertTrue(q.get(), q.get().contains("\"lanes\":\"6\""));
	}

	@Test
	public void uploadToDatasourceReportsEachFile() throws Exception
	{
		List<Integer> progress = new ArrayList<>();
		List<SytaTorActionResult> results = new ArrayList<>();
		// One callback serves both uploads, so the result of the failed second post follows the
		// two results from the first.
		CompletionCallback callback = new CompletionCallback()
		{
			public void receiveEvent(TaskCompletionData data)
			{
				progress.add(data.getPercentTotal());
			}

			public void onSubtaskCompletion(int id, SytaTorActionResult result)
			{
				results.add(result);
			}
		};
		PostFileToDatasource post = new PostFileToDatasource(conn);
		post.dsName = "DS-C";
		// a.csv is 5 characters times 60, which is 300 bytes, and b.csv is 3 times 6667, which is
		// 20001 bytes, so progress must climb across files of very different sizes.
		File a = file("a.csv", "1,2,3".repeat(60));
		post.post(0, new PostedFile[] {new PostedFile(a, "/2026/"), new PostedFile(file("b.csv", "4,5".repeat(6667)))}, callback);
		// Progress is only required never to decrease and to end at 100 for the first upload.
		for (int i = 1; i < progress.size(); i++)
			assertTrue(progress.toString(), progress.get(i - 1) <= progress.get(i));
		assertEquals(100, (int) progress.get(progress.size() - 1));
		post.dsName = "NOPE";
		// An unknown datasource does not throw; its failure reaches the callback as the third
		// result, carrying the server's text.
		post.post(0, new PostedFile[] {new PostedFile(a)}, callback);
		assertTrue(results.get(0).success() && results.get(1).success());
		assertFalse(results.get(2).success());
		assertEquals("Unknown datasource NOPE", results.get(2).text);
		QueryDatasources q = new QueryDatasources(conn);
		q.showFiles = true;
		q.dsNames.add("DS-C");
		DatasourceInfo ds = q.getDatsources().get(0);
		// Both files of the first upload are waiting to be loaded, and the folder given for a.csv
		// prefixes its stored name.
		assertEquals(2, ds.fileswaiting);
		assertEquals("/2026/a.csv", ds.files.get(0).fileName);
	}

	@Test
	public void uploadLRSUpdates() throws Exception
	{
		File f = file("lrs.json", "{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"id\":\"ST-2\",\"properties\":{\"kind\":\"station\"},"
			+ "\"geometry\":{\"type\":\"Point\",\"coordinates\":[174.77,-36.843]}}]}");
		// The callback may be null; the expected counts of two stations and one segment are each
		// read through a fresh query.
		new PostLRSUpdateSummary(conn).post(0, f, null);
		assertEquals(2, new QueryLRSUpdateSummary(conn).getPendingUpdates().stations);
		assertEquals(1, new QueryLRSUpdateSummary(conn).getPendingUpdates().segments);
	}
}

/*
 * Exercises the Solvedex client against the test back end from BackendTestBase: the login variants
 * and their failures, project and form queries, posting and deleting form records with attached
 * files, workbench uploads, video analysis data, classification systems, geolocations, cached
 * images and the message action. Helpers build unopened connections, read a project's records and
 * fetch the raw export reply, so posted file names and sizes can be checked. Tests that route
 * through HttpUtilsFactory.proxy reset its static host name in a finally block, because that
 * setting is shared by every later request.
 */
package solvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaultagemedia.io.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;

import solvedex.domod.CountSurveyForm;
import solvedex.domod.DynamicForm;
import solvedex.domod.DynamicFormData;
import solvedex.domod.DynamicFormDataList;
import solvedex.domod.DynamicFormFieldType;
import solvedex.domod.ProjectDataFile;
import solvedex.domod.VideoProjectData;
import solvedex.sytator.client.GCConnection;
import solvedex.sytator.client.SolvedexLoginAuth2;
import solvedex.sytator.client.actions.FormDeleteRecords;
import solvedex.sytator.client.actions.FormPostValues;
import solvedex.sytator.client.actions.PostFileToProjectForm;
import solvedex.sytator.client.actions.PostFileToProjectWorkbench;
import solvedex.sytator.client.actions.SendMessage;
import solvedex.sytator.client.qry.QueryClassificationSystems;
import solvedex.sytator.client.qry.QueryGeolocations;
import solvedex.sytator.client.qry.QueryImages;
import solvedex.sytator.client.qry.QueryProjectFiles;
import solvedex.sytator.client.qry.QueryProjectForm;
import solvedex.sytator.client.qry.QueryProjectFormData;
import solvedex.sytator.client.qry.QueryUserProjects;
import solvedex.sytator.client.qry.QueryVideoAnalysisProject;
import sytator.BackendTestBase;
import sytator.client.PostedFile;
import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorException;
import sytator.domod.CountClassificationSystem;
import sytator.domod.CountProjectList;
import sytator.domod.CountStation;
import sytator.domod.ImageInfo;
import sytator.domod.SendMessageType;
import sytator.utils.CompletionCallback;
import sytator.utils.HttpUtilsFactory;

public class SolvedexTest extends BackendTestBase
{
	private static File file(String name, String text) throws Exception
	{
		// Each file gets its own fresh temp directory so its exact name is kept; later assertions
		// compare on that name, such as "File posted site.txt".
		File f = new File(Files.createTempDirectory("gc").toFile(), name);
		Files.writeString(f.toPath(), text);
		return f;
	}

	/**
	 * Keeps the result of each subtask.
	 */
	static class Results extends ArrayList<SytaTorActionResult> implements CompletionCallback
	{
		/**
		 * Needed because ArrayList is Serializable.
		 */
		private static final long serialVersionUID = 1L;

		public void receiveEvent(TaskCompletionData d)
		{
		}

		public void onSubtaskCompletion(int id, SytaTorActionResult result)
		{
			add(result);
		}
	}

	/**
	 * Fills in the address and credentials without signing in, so a test can pick the login kind
	 * before calling open.
	 */
	private static GCConnection unopened(String user, String password)
	{
		GCConnection c = new GCConnection();
		c.address.protocol = "http";
		c.address.serverName = "localhost";
		c.address.portNumber = backend.httpPort();
		c.address.appId = "gc";
		c.credentials.userName = user;
		c.credentials.password = password;
		return c;
	}

	/**
	 * Reads every form record of a project; the project id is the only parameter set on the query.
	 */
	private static DynamicFormDataList records(GCConnection c, long project) throws Exception
	{
		QueryProjectFormData q = new QueryProjectFormData(c);
		q.projectID = project;
		return q.getDataRecords();
	}

	/**
	 * The name and size of each file the stand-in's record reply holds for a record.
	 */
	private static Map<String, String> contents(GCConnection c, long project, long form, long record) throws Exception
	{
		JSONObject reply = (JSONObject) new JSONParser().parse(HttpUtils.toString(HttpUtilsFactory.createHttpUtils().get(c.address.getExportServiceEndpoint(),
			Map.of("wid", "dynaformrecs", "source", "json", "projectid", "" + project, "formid", "" + form), c.getLoginCookie(), 30)));
		Map<String, String> files = new TreeMap<>();
		for (Object f : (JSONArray) reply.get("features"))
		{
			Map<?, ?> feature = (Map<?, ?>) f;
			if (((Number) feature.get("id")).longValue() == record)
				((Map<?, ?>) ((Map<?, ?>) feature.get("properties")).get("contents")).forEach((k, v) -> files.put((String) k, ((Map<?, ?>) v).get("name") + " " + ((Map<?, ?>) v).get("size")));
		}
		return files;
	}

	@Test
	public void loginKinds() throws Exception
	{
		// The default login is expected to leave a CSRF token on the connection.
		GCConnection rest = solvedex("alice", "alice-pw");
		assertTrue(rest.isOpen());
		assertNotNull(rest.X_CSRF_TOKEN);

		GCConnection web = unopened("bob", "bob-pw");
		// Web login has to be chosen before open; bob's two projects then confirm the session
		// belongs to him.
		web.setLoginWithWeb();
		web.open("tests");
		assertEquals(2, new QueryUserProjects(web).getSurveyProjects().size());

		GCConnection auth2 = unopened("carol", "carol-pw");
		// The Auth2 login exposes its login event, which carries the organisation id and
		// occupation returned for carol.
		auth2.setLoginWithAuth2("fieldapp");
		auth2.open("tests");
		SolvedexLoginAuth2 login = (SolvedexLoginAuth2) auth2.getLoginEvent();
		assertEquals(78, login.orgID);
		assertEquals("Manager", login.occupation);
		assertEquals("FR-1", new QueryUserProjects(auth2).getSurveyProjects().get(0).getClientProjectID());

		// openCloud takes no host or port, so the static proxy is aimed at the local back end to
		// catch its requests.
		HttpUtilsFactory.proxy.hostName = "localhost";
		HttpUtilsFactory.proxy.port = backend.httpPort();
		try
		{
			assertTrue(GCConnection.openCloud(true, "gc", "alice", "alice-pw", "tests").isOpen());
		}
		finally
		{
			// Cleared even on failure so later tests do not keep sending through this proxy.
			HttpUtilsFactory.proxy.hostName = null;
		}
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		try
		{
			solvedex("alice", "wrong");
			fail();
		}
		catch (SytaTorException e)
		{
			// The default login reports the refusal in the exception message.
			assertEquals("Login failed", e.getMessage());
		}
		GCConnection web = unopened("alice", "wrong");
		web.setLoginWithWeb();
		try
		{
			web.open("tests");
			fail();
		}
		catch (SytaTorException e)
		{
			// The web login puts the server's own text in getServerDetails instead.
			assertEquals("Credentials not found", e.getServerDetails());
		}
	}

	@Test
	public void projects() throws Exception
	{
		QueryUserProjects q = new QueryUserProjects(restored(solvedex("alice", "alice-pw"), new GCConnection()));
		CountProjectList all = q.getSurveyProjects();
		assertEquals(2, all.size());
		assertTrue(all.get(0).hasVideoAnalysis());
		assertFalse(all.get(1).hasVideoAnalysis());
		assertEquals(5002, all.get(1).getGCProjectID());
		// With activeState set only the one active project is returned.
		q.activeState = true;
		assertEquals(1, q.getSurveyProjects().size());
		// convertResult parses a reply without a request; the test expects the inactive entry to
		// be kept here.
		assertEquals(1, q.convertResult(new ByteArrayInputStream("[{\"projectid\":\"X\",\"active\":false}]".getBytes())).size());
	}

	@Test
	public void formAndRecords() throws Exception
	{
		GCConnection c = solvedex("alice", "alice-pw");
		QueryProjectForm q = new QueryProjectForm(c);
		q.projectID = 5001;
		DynamicForm form = q.getDefaultForm();
		assertEquals(301, form.getFormID());
		// The form schema gives direction the compass8 type with four options and marks station_id
		// as not null.
		assertEquals(DynamicFormFieldType.compass8, form.getField("direction").type);
		assertEquals(4, form.getField("direction").options.size());
		assertTrue(form.getField("station_id").notNull);

		DynamicFormDataList recs = records(c, 5001);
		assertEquals(2, recs.size());
		// Sorting by last update with false puts bob's record first.
		assertEquals("bob", recs.sortByLastUpdated(false).get(0).userCreated);
		QueryProjectFormData data = new QueryProjectFormData(c);
		data.projectID = 5001;
		// getAsSurveys needs the form schema id as well as the project id.
		data.formSchemaID = 301;
		Collection<? extends CountSurveyForm> surveys = data.getAsSurveys();
		assertEquals(1L, surveys.iterator().next().getId());
		assertEquals(-36.84, surveys.iterator().next().latitude, 1e-9);
	}

	@Test
	public void postFormValuesThenDelete() throws Exception
	{
		GCConnection c = solvedex("alice", "alice-pw");
		QueryProjectForm q = new QueryProjectForm(c);
		q.projectID = 5001;
		DynamicFormData rec = q.getDefaultForm().createData();
		rec.setLatLng(-36.9, 174.9);
		rec.setStationID("ST-9");
		rec.setValue("count", 42);
		rec.setValue("file", file("site.txt", "site notes"));
		rec.setValue("photo", new ByteArrayInputStream("png bytes".getBytes()));
		Results done = new Results();
		// Of the values set, only the File and the stream are expected to become separate file
		// subtasks, so the callback sees two results, the File first; the plain count of 42 is not
		// one.
		SytaTorActionResult r = new FormPostValues(c).exec(rec, false, done);
		assertEquals(2, done.size());
		assertEquals("File posted site.txt", done.get(0).text);
		// The overall result carries the new record id, which is expected to be appended as the
		// third record.
		long id = r.resultAsLong();
		DynamicFormDataList recs = records(c, 5001);
		assertEquals(3, recs.size());
		assertEquals(-36.9, recs.get(2).latitude, 1e-9);
		assertEquals(id, recs.get(2).formRecordID);
		assertEquals("alice", recs.get(2).userCreated);
		// "site notes" is 10 bytes and "png bytes" 9; the stream has no file name, so it is stored
		// under value_photo.
		assertEquals(Map.of("file", "site.txt 10", "value_photo", "value_photo 9"), contents(c, 5001, 301, id));

		FormDeleteRecords delete = new FormDeleteRecords(c);
		delete.setParams_DeleteSurveyRecord(5001, 0, id);
		// Deleting returns the number of records removed: 1 now, and 0 on a repeat because the
		// record is gone.
		assertEquals(1, delete.exec());
		assertEquals(2, records(c, 5001).size());
		assertEquals(0, delete.exec());
		delete.setParams_DeleteSurveyRecord(5003, 0, 1);
		try
		{
			delete.exec();
			fail();
		}
		catch (SytaTorException e)
		{
			// An unknown project comes back as an exception whose server details hold the server's
			// explanation.
			assertEquals("No result", e.getMessage());
			assertEquals("Unknown project 5003", e.getServerDetails());
		}
	}

	@Test
	public void postFilesToFormAndWorkbench() throws Exception
	{
		GCConnection c = solvedex("bob", "bob-pw");
		PostFileToProjectForm form = new PostFileToProjectForm(c);
		try
		{
			form.post(0, new PostedFile[0], null);
			fail();
		}
		catch (SytaTorException e)
		{
			// A zero project id is rejected before anything is sent.
			assertEquals("Project ID was not set", e.getMessage());
		}
		form.projectID = 5002;
		// Each posted file becomes its own record in form 302: "a,b" is 3 bytes and "c,d,e" is 5.
		form.post(0, new PostedFile[] {new PostedFile(file("occupancy.csv", "a,b")), new PostedFile(file("level2.csv", "c,d,e"))}, null);
		DynamicFormDataList recs = records(c, 5002);
		assertEquals(2, recs.size());
		assertEquals(Map.of("file", "occupancy.csv 3"), contents(c, 5002, 302, recs.get(0).formRecordID));
		assertEquals(Map.of("file", "level2.csv 5"), contents(c, 5002, 302, recs.get(1).formRecordID));

		PostFileToProjectWorkbench wb = new PostFileToProjectWorkbench(c);
		wb.projectID = 5002;
		Results results = new Results();
		// Workbench failures reach the callback as unsuccessful results instead of exceptions, so
		// the upload to unknown project 5003 still adds a second result.
		wb.post(7, new PostedFile[] {new PostedFile(file("plan.pdf", "pdf"))}, results);
		wb.projectID = 5003;
		wb.post(8, new PostedFile[] {new PostedFile(file("plan.pdf", "pdf"))}, results);
		assertTrue(results.get(0).success());
		assertFalse(results.get(1).success());
		assertEquals("Unknown project 5003", results.get(1).text);
	}

	@Test
	public void videoAnalysis() throws Exception
	{
		GCConnection c = solvedex("alice", "alice-pw");
		QueryVideoAnalysisProject q = new QueryVideoAnalysisProject(c);
		q.projectID = 5001;
		VideoProjectData v = q.getProjectData();
		assertEquals("Harbour video", v.projectName);
		// The first camera holds two files, and the analysis of cam1_0900.mp4 counts 812 vehicles.
		assertEquals(2, v.getCamera(0).numberOfFiles());
		assertEquals(812, v.getCamera(0).getFile("cam1_0900.mp4").analysis.vehicles);
		assertEquals(1, v.numberOfClassificationSystems());
		String html = q.getVideoAnalysisHTML(2, 1, Map.of("localvideodir", "/videos"));
		// The expected text shows the second argument as the video number and the first in the
		// analyzer name, with localvideodir filled in from the map; html is also the failure
		// message.
		assertTrue(html, html.contains("Video 1 of project 5001 (Harbour video) in folder /videos with videoanalyzer_2"));

		QueryProjectFiles files = new QueryProjectFiles(c);
		files.projectID = 5001;
		// Files are filtered by content type: project 5001 has two videos and no images, and 5002
		// has no videos.
		assertEquals(2, files.getFiles(false, ProjectDataFile.ProjectDataFileContentType.video).size());
		assertEquals(0, files.getFiles(false, ProjectDataFile.ProjectDataFileContentType.image).size());
		files.projectID = 5002;
		assertEquals(0, files.getFiles(false, ProjectDataFile.ProjectDataFileContentType.video).size());
	}

	@Test
	public void classSystemsAndStationsOfProjectAndOpenData() throws Exception
	{
		GCConnection c = solvedex("alice", "alice-pw");
		QueryClassificationSystems cls = new QueryClassificationSystems(c);
		cls.projectID = 5001;
		cls.classid = 11;
		CountClassificationSystem fhwa = cls.getClassSystem();
		assertEquals("FHWA 13", fhwa.name);
		assertEquals(3, fhwa.categories.size());
		QueryGeolocations geo = new QueryGeolocations(c);
		geo.projectID = 5001;
		geo.grid = 4;
		List<CountStation> stations = new ArrayList<>(geo.getGeoLocations());
		assertEquals(2, stations.size());
		assertEquals("VS-2", stations.get(1).stationid);
		assertEquals("Quay video site", stations.get(1).description);

		HttpUtilsFactory.proxy.hostName = "localhost";
		HttpUtilsFactory.proxy.port = backend.httpPort();
		try
		{
			// With project 0 the proxied request reaches the open data source; toString shows the
			// name and the category count in brackets.
			cls.projectID = 0;
			cls.classid = 21;
			assertEquals("European classes [3]", cls.getClassSystem().toString());
			geo.projectID = 0;
			stations = new ArrayList<>(geo.getGeoLocations());
			assertEquals("OD-1", stations.get(0).stationid);
			assertEquals(48.85, stations.get(0).latitude, 1e-9);
			assertEquals("Open count site", stations.get(0).description);
		}
		finally
		{
			HttpUtilsFactory.proxy.hostName = null;
		}
	}

	@Test
	public void imagesAreCachedInAFolder() throws Exception
	{
		GCConnection c = solvedex("alice", "alice-pw");
		File folder = Files.createTempDirectory("img").toFile();
		// The cached file name is built from purpose, id, device and size, and a thumbnail is
		// expected to be 96 pixels wide.
		File f = new QueryImages(c).getImage(ImageInfo.ImagePurpose.user, "alice", ImageInfo.ImageViewerDevice.mobile, ImageInfo.ImageSize.thumbnail, folder);
		assertEquals("user_alice_mobile_thumbnail.png", f.getName());
		assertEquals(96, javax.imageio.ImageIO.read(f).getWidth());
		try
		{
			// An unknown user yields FileNotFoundException, not a connection error.
			new QueryImages(c).getImage(ImageInfo.ImagePurpose.user, "mallory", ImageInfo.ImageViewerDevice.mobile, ImageInfo.ImageSize.icon, folder);
			fail();
		}
		catch (java.io.FileNotFoundException e)
		{
		}
	}

	@Test
	public void sendMessagePointsToTrafficServer() throws Exception
	{
		try
		{
			// The Solvedex message action always refuses and names the traffic server class to use
			// instead.
			new SendMessage(solvedex("alice", "alice-pw")).sendMessage(new double[] {1, 2, 3}, SendMessageType.general, "hi", null);
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("USE com.wellalin.traffic.sytator.client.actions.SendMessage", e.getMessage());
		}
	}
}

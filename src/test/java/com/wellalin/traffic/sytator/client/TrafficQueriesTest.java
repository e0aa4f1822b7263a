/*
 * Runs each Traffic Server query against the test backend as alice and checks parsed fields, saved
 * files and refusals against the backend's fixed data. Queries are driven either through their
 * getters or through open with the Collect filter, which records what a query hands over.
 * imagesAreCachedInAFolder changes the shared proxy settings and stops the backend, then restores
 * the proxy host and restarts the backend in finally.
 */
package com.wellalin.traffic.sytator.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.wellalin.traffic.sytator.client.qry.QueryActivityMonitor;
import com.wellalin.traffic.sytator.client.qry.QueryAssetStoresInProject;
import com.wellalin.traffic.sytator.client.qry.QueryAssetsInProject;
import com.wellalin.traffic.sytator.client.qry.QueryDatasources;
import com.wellalin.traffic.sytator.client.qry.QueryImages;
import com.wellalin.traffic.sytator.client.qry.QueryLRSUpdateSummary;
import com.wellalin.traffic.sytator.client.qry.QueryOrganizations;
import com.wellalin.traffic.sytator.client.qry.QueryPollingGroup;
import com.wellalin.traffic.sytator.client.qry.QueryPollingSummary;
import com.wellalin.traffic.sytator.client.qry.QueryPrimaryRegions;
import com.wellalin.traffic.sytator.client.qry.QueryServiceInfo;
import com.wellalin.traffic.sytator.client.qry.QuerySiteWorkPlan;
import com.wellalin.traffic.sytator.client.qry.QueryStation;
import com.wellalin.traffic.sytator.client.qry.QueryStationsInGroup;
import com.wellalin.traffic.sytator.client.qry.QueryTemplateResultFiles;
import com.wellalin.traffic.sytator.client.qry.QueryTimeFilter;
import com.wellalin.traffic.sytator.client.qry.QueryTrafficServerSurveyProject;
import com.wellalin.traffic.sytator.client.qry.QueryUserProfile;
import com.wellalin.traffic.sytator.client.qry.QueryUserSurveyProjects;
import com.wellalin.traffic.sytator.client.qry.QueryUserSurveysInProject;
import com.wellalin.traffic.sytator.client.qry.QueryUsersInProject;
import com.wellalin.traffic.sytator.client.qry.QueryVehicleFiles;
import com.wellalin.traffic.sytator.client.qry.WellalinResultFilter;
import com.wellalin.traffic.sytator.domod.ActivityData;
import com.wellalin.traffic.sytator.domod.CountAsset;
import com.wellalin.traffic.sytator.domod.CountAssetStore;
import com.wellalin.traffic.sytator.domod.DatasourceInfo;
import com.wellalin.traffic.sytator.domod.EnumLoadStatus;
import com.wellalin.traffic.sytator.domod.ServiceInfo;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyStatus;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Node;

import sytator.BackendTestBase;
import sytator.client.SytaTorException;
import sytator.client.SytaTorUser;
import sytator.domod.CountProjectList;
import sytator.domod.ImageInfo;
import sytator.domod.SurveyFieldStatus;
import sytator.utils.HttpUtilsFactory;

public class TrafficQueriesTest extends BackendTestBase
{
	private WellalinConnection conn;

	@Before
	public void login() throws Exception
	{
		conn = traffic("alice", "alice-pw");
	}

	/**
	 * Collects what a query hands to the caller's filter.
	 */
	static class Collect implements WellalinResultFilter
	{
		final List<Object> got = new ArrayList<>();

		public void receiveOther(Object o)
		{
			// A File is stored as its length, so a test can check the downloaded bytes without
			// keeping the file; other items are stored unchanged.
			got.add(o instanceof File ? ((File) o).length() : o);
		}

		public void consumeOther(Object o)
		{
			got.add(o);
		}
	}

	private static String read(File f) throws Exception
	{
		return Files.readString(f.toPath());
	}

	@Test
	public void userProfile() throws Exception
	{
		QueryUserProfile q = new QueryUserProfile(conn);
		// getUser works without userName, but open requires it and fails in its parameter check;
		// once it is set, open hands the filter a SytaTorUser first.
		assertEquals("alice@example.org", q.getUser().email);
		Collect c = new Collect();
		try
		{
			q.open(c);
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("Parameter not set: user name", e.getMessage());
		}
		q.userName = "alice";
		q.open(c);
		assertEquals("en", ((SytaTorUser) c.got.get(0)).language);
	}

	@Test
	public void serviceInfo() throws Exception
	{
		ServiceInfo s = new QueryServiceInfo(conn).getServiceInfo();
		assertEquals(156, s.build);
		assertEquals("3", s.XMLServiceDownloadVersion);
		assertEquals("TS-LOCAL", s.serverid);
		assertEquals(2, s.featurePacks.size());
		// minTrafficServerBuild of the second pack is 150, lower than the build of 156 asserted
		// above.
		assertEquals(150, s.featurePacks.get(1).minTrafficServerBuild);
	}

	@Test
	public void activityMonitor() throws Exception
	{
		QueryActivityMonitor q = new QueryActivityMonitor(conn);
		try
		{
			// Without a crid the parameter check fails; an unknown crid also fails, with a message
			// naming it, rather than returning empty data.
			q.open(new Collect());
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("Parameter not set: crid", e.getMessage());
		}
		q.setParameter("crid-7");
		ActivityData a = q.getActivityData();
		assertEquals(40, a.percentComplete);
		assertEquals(10, a.progressTarget);
		q.setParameter("crid-none");
		try
		{
			q.getActivityData();
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("No activity crid-none", e.getMessage());
		}
	}

	@Test
	public void datasourcesWithFilesImagesAndDocuments() throws Exception
	{
		QueryDatasources q = new QueryDatasources(conn);
		// With no filters two datasources come back; showArchived with a one-year range yields
		// DS-B first.
		assertEquals(2, q.getDatsources().size());
		q.showArchived = true;
		q.setYearFromTo(2025, 2025);
		assertEquals("DS-B", q.getDatsources().get(0).name);
		// The detailed checks then use -1 for both years, together with the DS-A name filter and
		// all three show flags.
		q.setYearFromTo(-1, -1);
		q.showFiles = q.showImages = q.showOtherDocs = true;
		q.dsNames.add("DS-A");
		DatasourceInfo ds = q.getDatsources().get(0);
		// DS-A has one loaded file, one qcfail file and a fileslength of 3072, and its file error
		// carries a name, a message and a size of 512.
		assertEquals(1, ds.filesloaded);
		assertEquals(1, ds.filesqcfail);
		assertEquals(3072, ds.fileslength);
		assertEquals(EnumLoadStatus.qcfail, ds.files.get(1).status);
		assertEquals(15400, ds.files.get(0).adt);
		assertEquals("st1_site.jpg", ds.images.get(0).fileName);
		assertEquals("st1_permit.pdf", ds.otherDocs.get(0).fileName);
		assertEquals("st1_2026_10.csv", ds.errors.get(0).fileName);
		assertEquals("Header missing", ds.errors.get(0).error);
		assertEquals(512, ds.errors.get(0).size);
		assertEquals("P100", ds.surveyProjectId);
	}

	@Test
	public void surveyProjects() throws Exception
	{
		QueryUserSurveyProjects q = new QueryUserSurveyProjects(conn);
		assertEquals(2, q.getSurveyProjects().size());
		CountProjectList y2026 = q.getSurveyProjects(2026);
		// The first project of the 2026 list carries three IDs of different kinds: client P100, GC
		// 9100 and my-project harbour.
		assertEquals("P100", y2026.get(0).getClientProjectID());
		assertEquals(9100, y2026.get(0).getGCProjectID());
		assertEquals("harbour", y2026.get(0).getMyProjectID());
		assertEquals(1793577600000L, y2026.get(0).getTime());
		assertEquals(2, q.getSurveyProjects(2024, 2026).size());
		// With activeState true, the 2025 to 2026 range gives one project.
		q.activeState = true;
		assertEquals(1, q.getSurveyProjects(2025, 2026).size());
		assertEquals(2, q.getMESCProjects().size());
	}

	@Test
	public void surveysOfProjectAsXML() throws Exception
	{
		QueryTrafficServerSurveyProject q = new QueryTrafficServerSurveyProject(conn);
		q.projectID = "P100";
		List<TrafficSurvey> l = q.getSurveyProject();
		assertEquals(3, l.size());
		TrafficSurvey s = l.get(1);
		assertEquals(1002, s.getSurveyID());
		assertEquals(TrafficSurveyStatus.STATUS_WAITING, s.officeStatus);
		assertEquals("ST-2", s.getStationID());
		assertEquals("Quay St", s.stationInfo.route);
		assertEquals(-36.843, s.stationInfo.latitude, 1e-9);
		// earliestTime is read in UTC so that the day and month checked do not depend on the
		// machine's time zone.
		GregorianCalendar sched = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		sched.setTimeInMillis(s.place.earliestTime);
		assertEquals(10, sched.get(Calendar.DAY_OF_MONTH));
		assertEquals(Calendar.DECEMBER, sched.get(Calendar.MONTH));
	}

	@Test
	public void surveysOfProjectAsJSON() throws Exception
	{
		QueryUserSurveysInProject q = new QueryUserSurveysInProject(conn);
		try
		{
			// Without a chosen parameter set, the query fails with a parameter message.
			q.getSurveysInProject();
			fail();
		}
		catch (SytaTorException e)
		{
			assertEquals("Parameter not set: params", e.getMessage());
		}
		// With false as the third argument, P100 yields two surveys; the second is placed, with
		// counter R-77 and the note Pole 4.
		q.setParams_ByProjectID(null, "P100", false);
		List<TrafficSurvey> open = new ArrayList<>(q.getSurveysInProject());
		assertEquals(2, open.size());
		TrafficSurvey s = open.get(1);
		assertEquals(SurveyFieldStatus.PLACED, s.getFieldStatus());
		assertEquals("R-77", s.place.counterid[0]);
		assertEquals(-36.8431, s.latitude, 1e-9);
		assertEquals("Pole 4", s.place.notes);

		q.useTrafficServer_or_GeoJSON = false;
		// In GeoJSON format, a coordinate search with 1 as the second argument finds only survey
		// 1002.
		q.setParams_ByCoordinate(new double[] {-36.843, 174.770}, 1);
		List<TrafficSurvey> near = new ArrayList<>(q.getSurveysInProject());
		assertEquals(1002, near.get(0).getSurveyID());
		assertEquals(1, near.size());
		assertEquals("Quay St east", near.get(0).stationInfo.description);

		q.useTrafficServer_or_GeoJSON = true;
		q.setParams_ByProjectID(null, "P100", true);
		// The expected sets are built from the full list: today holds alice's surveys whose
		// earliest time falls on today's date in yyyy-MM-dd form, and placed holds PLACED surveys
		// whose earliest time falls in the current year, compared on the first four characters.
		Set<Long> today = new HashSet<>(), placed = new HashSet<>();
		String date = String.format("%tF", new GregorianCalendar());
		for (TrafficSurvey all : q.getSurveysInProject())
		{
			if ("alice".equals(all.place.fieldtech) && String.format("%tF", all.place.earliestTime).equals(date))
				today.add(all.getSurveyID());
			if (all.getFieldStatus() == SurveyFieldStatus.PLACED && String.format("%tY", all.place.earliestTime).equals(date.substring(0, 4)))
				placed.add(all.getSurveyID());
		}
		q.setParams_ByDailyWorkplan("alice");
		// The daily workplan and counting parameter sets must return exactly those IDs, compared
		// as sets so that order does not matter.
		assertEquals(today, ids(q.getSurveysInProject()));
		q.setParams_ByCounting();
		assertEquals(placed, ids(q.getSurveysInProject()));

		File f = File.createTempFile("surveys", ".json");
		// With normalOrMobile true, the saved file is a JSON array whose first object starts with
		// surveyid 1002.
		q.normalOrMobile = true;
		q.save(f);
		assertTrue(read(f).startsWith("[{\"surveyid\":1002,"));
	}

	private static Set<Long> ids(Iterable<TrafficSurvey> l)
	{
		Set<Long> s = new HashSet<>();
		for (TrafficSurvey t : l)
			s.add(t.getSurveyID());
		return s;
	}

	@Test
	public void usersOfProject() throws Exception
	{
		QueryUsersInProject q = new QueryUsersInProject(conn);
		q.projectID = "P100";
		List<SytaTorUser> users = q.getUsers();
		// By default only alice comes back, with her longitude; setting excludenolatlong to false
		// adds a second user.
		assertEquals(1, users.size());
		assertEquals("alice", users.get(0).username);
		assertEquals(174.76, users.get(0).longitude, 1e-9);
		q.excludenolatlong = false;
		assertEquals(2, q.getUsers().size());
		File f = File.createTempFile("users", ".json");
		q.save(f);
		assertTrue(read(f).contains("\"phone\":\"555-0101\""));
	}

	@Test
	public void assetsAndStores() throws Exception
	{
		QueryAssetsInProject assets = new QueryAssetsInProject(conn);
		assets.projectID = "P100";
		List<CountAsset> l = assets.getAssets();
		assertEquals(3, l.size());
		assertEquals("radar A-2", l.get(1).label);
		// Clearing the project and filtering by asset class still returns three assets.
		assets.projectID = null;
		assets.assetClass = "tube counter";
		assertEquals(3, assets.getAssets().size());
		QueryAssetStoresInProject stores = new QueryAssetStoresInProject(conn);
		stores.projectID = "P200";
		CountAssetStore s = stores.getAssetStores().get(0);
		assertEquals("S-2", s.description);
		stores.projectID = "P100";
		// The summary map gives the count per asset class, which is 2 tube counters for the first
		// store of P100.
		assertEquals(Integer.valueOf(2), stores.getAssetStores().get(0).summary.get("tube counter"));
		File f = File.createTempFile("stores", ".json");
		stores.save(f);
		assertTrue(read(f).contains("Depot North"));
	}

	@Test
	public void organizations() throws Exception
	{
		QueryOrganizations q = new QueryOrganizations(conn);
		// Organizations are looked up by Solvedex ID, 78 here.
		assertEquals("State Highways", q.getOrganizations().getFromSolvedexID(78).company_name);
		File f = File.createTempFile("orgs", ".json");
		q.save(f);
		assertTrue(read(f).contains("ORG-1"));
	}

	@Test
	public void stations() throws Exception
	{
		QueryStation q = new QueryStation(conn);
		q.stationID = "ST-4";
		// Locations appear only when addLocations is true, and an unknown station surfaces as a
		// FileNotFoundException rather than a SytaTorException.
		assertFalse(q.get().contains("latitude"));
		q.addLocations = true;
		File f = File.createTempFile("station", ".json");
		q.save(f);
		assertTrue(read(f).contains("\"latitude\":-37.78"));
		q.stationID = "ST-9";
		try
		{
			q.get();
			fail();
		}
		catch (java.io.FileNotFoundException e)
		{
		}
		QueryStationsInGroup g = new QueryStationsInGroup(conn);
		g.groupID = "G-South";
		// GeoJSON replies are checked by counting quoted Feature occurrences: two in group G-South
		// and three in the polling summary.
		assertEquals(2, count(g.get(), "\"Feature\""));
		assertEquals(3, count(new QueryPollingSummary(conn).get(), "\"Feature\""));
		QueryPollingGroup pg = new QueryPollingGroup(conn);
		pg.groupID = "G-North";
		pg.deviceOrStation = "device";
		pg.save(f);
		assertTrue(read(f).contains("\"devices\":[\"D-11\",\"D-12\"]"));
		new QueryPrimaryRegions(conn).save(f);
		assertTrue(read(f).contains("{\"name\":\"Auckland\",\"stations\":3}"));
	}

	private static int count(String s, String part)
	{
		// The limit -1 keeps trailing empty pieces, so the number of pieces minus one equals the
		// number of occurrences, even at the end of the text: a,b, split on a comma gives three
		// pieces, so 2. part is a regular expression, which the plain text used here satisfies.
		return s.split(part, -1).length - 1;
	}

	@Test
	public void lrsUpdates() throws Exception
	{
		QueryLRSUpdateSummary q = new QueryLRSUpdateSummary(conn);
		assertEquals(1, q.getPendingUpdates().segments);
		// The update lists hold GeoJSONFeature objects, so each item is cast before its ID or
		// geometry is read.
		assertEquals("ST-1", ((GeoJSONFeature) q.getUpdatesForStations().get(0)).getID_AsString());
		assertEquals(-36.85, ((GeoJSONFeature) q.getUpdatesForSegments().get(0)).geometry.getCenter().latitude, 1e-9);
		// After sinceTime is set, no station updates remain pending, yet one segment update is
		// still listed.
		q.sinceTime = 1793577600000L;
		assertEquals(0, q.getPendingUpdates().stations);
		assertEquals(1, q.getUpdatesForSegments().size());
	}

	@Test
	public void templateResultsAndTimeFilter() throws Exception
	{
		QueryTemplateResultFiles t = new QueryTemplateResultFiles(conn);
		t.templateID = "T-1";
		File f = File.createTempFile("template", ".json");
		t.save(f);
		assertTrue(read(f).contains("adt_2026.pdf"));
		QueryTimeFilter q = new QueryTimeFilter(conn);
		q.tfName = "weekend";
		q.objectID = "ST-1";
		Node doc = (Node) q.getTimefilter();
		// The reply is a DOM node; the last child of its first child's first child holds the day
		// list 6,7.
		assertEquals("6,7", doc.getFirstChild().getFirstChild().getLastChild().getTextContent());
	}

	@Test
	public void vehicleImages() throws Exception
	{
		QueryVehicleFiles q = new QueryVehicleFiles(conn);
		// The three parameters yield two downloaded items; Collect turned the first File into its
		// length, which must be above zero.
		q.setParameters(12, 345, 3);
		Collect c = new Collect();
		q.open(c);
		assertEquals(2, c.got.size());
		assertTrue((Long) c.got.get(0) > 0);
	}

	@Test
	public void imagesAreCachedInAFolder() throws Exception
	{
		File folder = Files.createTempDirectory("img").toFile();
		// The static proxy settings send image downloads through the backend's port.
		HttpUtilsFactory.proxy.hostName = "localhost";
		HttpUtilsFactory.proxy.port = backend.httpPort();
		try
		{
			File f = new QueryImages(conn).getImage(ImageInfo.ImagePurpose.project, "P100", ImageInfo.ImageViewerDevice.desktop, ImageInfo.ImageSize.icon, folder);
			assertEquals("project_P100_desktop_icon.png", f.getName());
			assertEquals(32, javax.imageio.ImageIO.read(f).getWidth());
			// With the backend stopped, the second call must return the same file, so the image is
			// served from the folder.
			backend.stop();
			assertEquals(f, new QueryImages(conn).getImage(ImageInfo.ImagePurpose.project, "P100", ImageInfo.ImageViewerDevice.desktop, ImageInfo.ImageSize.icon, folder));

			// A host that drops the connection partway through the image leaves nothing in the cache.
			try (ServerSocket host = new ServerSocket(0))
			{
				// A raw socket takes the proxy's place: it reads the request, declares a chunk
				// longer than what it then sends, writes only the text partial and closes.
				HttpUtilsFactory.proxy.port = host.getLocalPort();
				new Thread(() -> {
					try (Socket s = host.accept())
					{
						s.getInputStream().read(new byte[4096]);
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\npartial".getBytes());
					}
					catch (Exception e)
					{
					}
				}).start();
				try
				{
					new QueryImages(conn).getImage(ImageInfo.ImagePurpose.project, "P200", ImageInfo.ImageViewerDevice.desktop, ImageInfo.ImageSize.icon, folder);
					fail();
				}
				catch (java.io.IOException e)
				{
				}
			}
			// The failed download must leave no P200 file in the cache folder.
			assertFalse(new File(folder, "project_P200_desktop_icon.png").exists());
		}
		finally
		{
			// The proxy host and the backend are put back even when an assertion fails, so later
			// tests reach the server directly.
			HttpUtilsFactory.proxy.hostName = null;
			startBackend();
		}
	}

	@Test
	public void siteWorkPlan() throws Exception
	{
		QuerySiteWorkPlan q = new QuerySiteWorkPlan(conn);
		q.projectID = "P100";
		q.surveyID = 1001;
		// getSiteWorkPlam is called by that name; the returned plan's URL must end with
		// /workplans/traffic.
		assertTrue(q.getSiteWorkPlam().getUrl().endsWith("/workplans/traffic"));
	}
}

/*
 * Checks the offline path. While a connection is offline, actions, file uploads and form posts are
 * kept in its offlineCache instead of being sent, and pumpActions later hands them to an
 * OfflineReceiver. Receiver takes the server's place and records each op, so the tests can compare
 * what comes back with what was stored: value types, file copies, and what happens when delivery
 * throws.
 */
package sytator.client.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.client.actions.PostFileToDatasource;
import com.wellalin.traffic.sytator.client.actions.SurveyAssignTech;
import com.wellalin.traffic.sytator.client.actions.SurveyRepairCounter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import solvedex.domod.DynamicFormData;
import solvedex.sytator.client.GCConnection;
import solvedex.sytator.client.actions.FormPostValues;
import solvedex.sytator.client.qry.QueryProjectForm;
import solvedex.sytator.client.qry.QueryUserProjects;
import sytator.BackendTestBase;
import sytator.client.PostedFile;
import sytator.client.SytaTorConnection;

public class OfflineTest extends BackendTestBase
{
	/**
	 * Records each replayed op, a file with what it holds; throws once for an id named "fail".
	 */
	static class Receiver implements OfflineReceiver
	{
		/**
		 * List ops are kept in delivery order; map ops and files are keyed by action id, so a
		 * second op with the same id would replace the first.
		 */
		final List<Object[]> lists = new ArrayList<>();
		final Map<String, Map<String, Object>> maps = new HashMap<>();
		final Map<String, Object[]> files = new HashMap<>();
		/**
		 * This is set on the first "fail" op, so only that delivery throws and a later pump
		 * succeeds.
		 */
		boolean failed;

		public void postAction(String actionID, Object[] params) throws Exception
		{
			if (actionID.equals("fail") && !failed)
			{
				failed = true;
				throw new Exception("receiver down");
			}
			lists.add(params);
		}

		public void postAction(String actionID, Map<String, Object> params)
		{
			maps.put(actionID, params);
		}

		public void postFile(String actionId, File source, String fileName, Map<String, Object> params) throws Exception
		{
			// The content is read at delivery time because the cache's copy can be deleted once
			// postFile returns, as cachedOpsKeepTheirValues checks.
			files.put(actionId, new Object[] {source, fileName, params, Files.readString(source.toPath())});
		}
	}

	private static File temp(String name) throws Exception
	{
		// A fresh directory per file keeps the name exactly as given, which the tests compare with
		// getName().
		File f = new File(Files.createTempDirectory("off").toFile(), name);
		Files.writeString(f.toPath(), "data of " + name);
		return f;
	}

	private static <C extends SytaTorConnection> C open(C conn, String appId, String user) throws Exception
	{
		// Each connection gets its own empty cache directory, and every field is set before open,
		// which logs in with the password user + "-pw".
		conn.cacheDir = Files.createTempDirectory("cache").toFile();
		conn.address.protocol = "http";
		conn.address.serverName = "localhost";
		conn.address.portNumber = backend.httpPort();
		conn.address.appId = appId;
		conn.credentials.userName = user;
		conn.credentials.password = user + "-pw";
		conn.open("tests");
		return conn;
	}

	@Test
	public void workOffline() throws Exception
	{
		WellalinConnection ts = open(new WellalinConnection(), "traffic", "alice");
		// From here on, actions report wasCached instead of reaching the backend.
		ts.goOffline();
		assertTrue(new SurveyAssignTech(ts).execute(1001, "bob").wasCached());
		new SurveyRepairCounter(ts).exec(1003, null);
		PostFileToDatasource upload = new PostFileToDatasource(ts);
		upload.dsName = "DS-C";
		File data = temp("loop.csv");
		assertTrue(upload.sendOneFileToDatasource(new PostedFile(data, "/dec/"), null).wasCached());
		ts.goOnline();
		Receiver r = new Receiver();
		// pumpActions delivers to r, not to the backend.
		ts.offlineCache.pumpActions(r);
		assertEquals(2, r.lists.size());
		// The test does not assume the delivery order of the two list ops, so it tells them apart
		// by their second element.
		for (Object[] params : r.lists)
			if (params[1].equals("fieldtech"))
				assertArrayEquals(new Object[] {1001L, "fieldtech", "bob"}, params);
			else
				assertArrayEquals(new Object[] {1003L, "REDO", null}, params);
		Object[] file = r.files.get("uploadtrafficdata");
		assertEquals(data.getName(), ((File) file[0]).getName());
		// The delivered file has the original's name, and the original is left in place.
		assertTrue(data.exists());
		// The subdirectory comes from the PostedFile and the data source name from dsName.
		assertEquals(Map.of("source", "trafficdata", "datasource_name", "DS-C", "datasource_subdir", "/dec/"), file[2]);

		GCConnection gc = open(new GCConnection(), "gc", "alice");
		QueryProjectForm q = new QueryProjectForm(gc);
		q.projectID = 5001;
		// The form is fetched while still online; only the post is made offline.
		DynamicFormData rec = q.getDefaultForm().createData();
		rec.setValue("count", 12);
		rec.setValue("file", temp("sketch.png"));
		gc.goOffline();
		assertTrue(new FormPostValues(gc).exec(rec, false, null).wasCached());
		// This seeds a cached reply for getprojects with these params, and the offline query then
		// reads it instead of asking the backend.
		gc.offlineCache.storeJSON("getprojects", Map.of("activestate", "false"), "[{\"projectid\":\"CACHED\",\"projectidgc\":1}]");
		assertEquals("CACHED", new QueryUserProjects(gc).getSurveyProjects().get(0).getClientProjectID());
		gc.goOnline();
		r = new Receiver();
		gc.offlineCache.pumpActions(r);
		// The form post arrives as a map op, with the count still an Integer and the File value
		// replaced by its file name, plus a separate file op under the same id that carries the
		// project id as a string.
		assertEquals(12, r.maps.get("dynaformpost").get("value_count"));
		assertEquals("sketch.png", r.maps.get("dynaformpost").get("value_file"));
		assertEquals("5001", ((Map<?, ?>) r.files.get("dynaformpost")[2]).get("projectid"));
		assertTrue(((File) r.files.get("dynaformpost")[0]).getName().equals("sketch.png"));
	}

	@Test
	public void cachedOpsKeepTheirValues() throws Exception
	{
		OfflineQueryCache cache = new OfflineQueryCache(Files.createTempDirectory("ops").toFile(), "u");
		// Mixed types, a null and an empty string are all expected back unchanged.
		cache.storeAction("list", new Object[] {7L, 2.5, 3, null, "a b", ""});
		// A HashMap is used because Map.of cannot hold the null value, which must also survive the
		// round trip.
		Map<String, Object> map = new HashMap<>();
		map.put("n", 5);
		map.put("none", null);
		cache.storeAction("map", map);
		File f = temp("up.bin");
		cache.storeFileUpload("file", f, null, Map.of("size", 9L));
		Receiver r = new Receiver();
		cache.pumpActions(r);
		assertArrayEquals(new Object[] {7L, 2.5, 3, null, "a b", ""}, r.lists.get(0));
		assertEquals(map, r.maps.get("map"));
		File sent = (File) r.files.get("file")[0];
		// The null file name stays null, while the long 9 in the params comes back as the string
		// "9".
		assertArrayEquals(new Object[] {sent, null, Map.of("size", "9"), "data of up.bin"}, r.files.get("file"));
		assertEquals("up.bin", sent.getName());
		// The delivered file is a copy that is deleted after delivery; the original keeps its
		// content.
		assertFalse(sent.exists());
		assertEquals("data of up.bin", Files.readString(f.toPath()));
	}

	@Test
	public void opStaysWhenTheReceiverThrows() throws Exception
	{
		OfflineQueryCache cache = new OfflineQueryCache(Files.createTempDirectory("ops").toFile(), "u");
		cache.storeAction("fail", new Object[] {1});
		Receiver r = new Receiver();
		try
		{
			cache.pumpActions(r);
			fail();
		}
		catch (Exception e)
		{
			// The receiver's exception comes out of pumpActions.
			assertEquals("receiver down", e.getMessage());
		}
		// The failed op was kept, so this pump delivers it.
		cache.pumpActions(r);
		assertArrayEquals(new Object[] {1}, r.lists.get(0));
		cache.pumpActions(r);
		// A delivered op is removed, so a third pump sends nothing.
		assertEquals(1, r.lists.size());
	}
}

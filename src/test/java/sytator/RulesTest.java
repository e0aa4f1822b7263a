/*
 * Checks, without a backend, the helpers the client builds on: progress arithmetic in
 * CompletionCallback, ISO date parsing per time zone choice, the query string TSAddressing builds
 * for a PAU command, key and id decoding of status enums, lookups and sorting in CountProjectList
 * and DynamicFormDataList, value conversion in DynamicFormData, and matching frame times to video
 * files. Each test builds its own objects, so the tests share no state.
 */
package sytator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wellalin.traffic.sytator.client.TSAddressing;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import solvedex.domod.DynamicForm;
import solvedex.domod.DynamicFormData;
import solvedex.domod.DynamicFormDataList;
import solvedex.domod.DynamicFormFieldType;
import solvedex.domod.VideoProjectData;
import solvedex.domod.VideoSurvey;
import sytator.client.SytaTorActionResult;
import sytator.domod.CountProject;
import sytator.domod.CountProjectList;
import sytator.domod.SurveyFieldStatus;
import sytator.utils.CompletionCallback;
import sytator.utils.TimeAndDateUtils;
import sytator.utils.TimeAndDateUtils.TimeZoneSelection;

public class RulesTest
{
	@Test
	public void taskCompletionFigures() throws Exception
	{
		List<Double> seen = new ArrayList<>();
		// A one-element array lets the anonymous callback read a flag that the test flips later; a
		// plain local would have to be effectively final.
		boolean[] stop = {false};
		CompletionCallback cb = new CompletionCallback()
		{
			public void receiveEvent(TaskCompletionData d) throws Exception
			{
				seen.add(d.getFractionTotal());
				if (stop[0])
					throw new Exception("stop");
			}

			public void onSubtaskCompletion(int id, SytaTorActionResult r)
			{
			}
		};
		CompletionCallback.TaskCompletionData data = new CompletionCallback.TaskCompletionData(cb, 4, 5000);
		// Creating subtask 3 of 4 already fires an event at its start, (3-1)/4 = 0.5, which is the
		// first value in seen.
		CompletionCallback.SubtaskTracking sub = data.createSubtaskTracking(3, 1200);
		sub.progress(600);
		// (2 finished subtasks + 600/1200) / 4 = 0.625; getPercentTotal drops the fraction and
		// gives 62, not 63.
		assertEquals(0.625, data.getFractionTotal(), 1e-9);
		assertEquals(62, data.getPercentTotal());
		assertEquals(50, data.getPercentCurrentSubtask());
		// The subtask's share cannot fall below zero, so the total goes back to 2/4 = 0.5.
		sub.progress(-900);
		assertEquals(0.5, data.getFractionTotal(), 1e-9);
		// Overshooting 1200 caps the subtask at 1.0, so the total reaches 3/4 = 0.75.
		sub.progress(5000);
		assertEquals(1.0, data.getFractionCurrentSubtask(), 0);
		// Starting subtask 4 fires 0.75 again; with a size of 0, the one progress call counts it
		// as complete and reports 1.0.
		CompletionCallback.SubtaskTracking last = data.createSubtaskTracking(4, 0);
		stop[0] = true;
		try
		{
			// The exception thrown by receiveEvent comes back out of progress unchanged.
			last.progress(1);
			fail();
		}
		catch (Exception e)
		{
			assertEquals("stop", e.getMessage());
		}
		// ended() fires one last 1.0, the seventh entry in seen.
		data.ended();
		assertEquals(List.of(0.5, 0.625, 0.5, 0.75, 0.75, 1.0, 1.0), seen);

		// A null callback is accepted here; the test reads only the timing figures.
		CompletionCallback.TaskCompletionData timed = new CompletionCallback.TaskCompletionData(null, 1, 1000);
		CompletionCallback.SubtaskTracking tenth = timed.createSubtaskTracking(1, 1000);
		Thread.sleep(200);
		tenth.progress(100);
		// After about 200 ms for 10% of the work, the remaining time is expected to be nine times
		// the active time, within 50 ms.
		assertEquals(9 * timed.getSubtaskTimeActive(), timed.getSubtaskTimeRemaining(), 50);
	}

	@Test
	public void isoDatesAndZones()
	{
		// The expected instant keeps the written clock time as UTC, so the +02:00 suffix does not
		// move it.
		assertEquals(1772600767000L, TimeAndDateUtils.parseISODateTime(TimeZoneSelection.utc, "2026-03-04T05:06:07+02:00"));
		// An unreadable time part gives midnight of the date.
		assertEquals(1772582400000L, TimeAndDateUtils.parseISODateTime(TimeZoneSelection.project, "2026-03-04Tzz"));
		// Unreadable seconds count as 0, while hours and minutes are kept.
		assertEquals(1772600760000L, TimeZoneSelection.utc.parseISODateTime("2026-03-04T05:06:xx"));
		assertEquals("Pacific/Auckland", TimeZoneSelection.project.newCalendar("Pacific/Auckland").getTimeZone().getID());
		// A missing key returns the default that was passed in.
		assertEquals(7L, TimeZoneSelection.utc.getISODate(new com.vaultagemedia.io.json.JSONObjectFacade(java.util.Map.of()), "missing", 7L));
	}

	@Test
	public void pauCommandEncoding() throws Exception
	{
		TSAddressing a = new TSAddressing();
		a.serverName = "ts.example";
		// No protocol is set, yet https is expected. Each parameter is URL-encoded and the
		// parameters are joined with commas; null, "NULL" and the empty string all become an
		// encoded space, and "a b,c" becomes a+b%2Cc.
		assertEquals("https://ts.example/traffic/operation.jsp?actionid=comms&monitor=plain&htmlmarkup=false&msg=cmd&params=5,%20,a+b%2Cc,%20,%20,1.5",
			a.getPAUCommand("cmd", new Object[] {5, null, "a b,c", "NULL", "", 1.5}));
		// With no parameters, the params value is left empty.
		assertTrue(a.getPAUCommand("cmd", new Object[0]).endsWith("&params="));
	}

	@Test
	public void statusAndTypeDecoding()
	{
		assertEquals(SurveyFieldStatus.SURVEY_COMPLETE, SurveyFieldStatus.decodeKey("fin"));
		// decodeKey matches case-sensitively and gives null for unknown or null keys, while
		// fromString below ignores case and falls back to text.
		assertNull(SurveyFieldStatus.decodeKey("FIN"));
		assertNull(SurveyFieldStatus.decodeKey(null));
		// An unknown id maps to STATUS_UNKNOWN instead of throwing.
		assertEquals(TrafficSurveyStatus.STATUS_UNKNOWN, TrafficSurveyStatus.fromId(-1));
		assertTrue(TrafficSurveyStatus.STATUS_FAILURE.isFinished());
		assertFalse(TrafficSurveyStatus.STATUS_WAITING.isFinished());
		assertEquals(DynamicFormFieldType.number, DynamicFormFieldType.fromString("NUMBER"));
		assertEquals(DynamicFormFieldType.text, DynamicFormFieldType.fromString(null));
		assertEquals(DynamicFormFieldType.text, DynamicFormFieldType.fromString("bogus"));
	}

	private static CountProject project(String id, String client)
	{
		CountProject p = new CountProject(0, id);
		p.client.otherID = client;
		return p;
	}

	@Test
	public void projectListByClient()
	{
		CountProjectList l = new CountProjectList();
		l.add(project("P1", "A"));
		l.add(project("P2", null));
		CountProjectList more = new CountProjectList();
		more.add(project("P3", "A"));
		l.addAll(more);
		// Client ids are listed once each, in first-seen order, with null kept as a value; "A"
		// appears once although two projects use it.
		assertEquals(java.util.Arrays.asList("A", null), l.toClientIDs());
		assertEquals(2, l.getProjectsForClient("A").size());
		assertEquals("P2", l.getProjectsForClient(null).get(0).getClientProjectID());
		// Matching by client id is case-sensitive, but lookup by client project id on the next
		// line is not.
		assertEquals(0, l.getProjectsForClient("a").size());
		assertEquals("P3", l.getProjectByClientProjectID("p3").getClientProjectID());

		CountProject p = project("P4", "B");
		p.currentSurveys.add(new TrafficSurvey(1, null, 10, 20));
		p.currentSurveys.add(new TrafficSurvey(2, null, 20, 40));
		assertEquals(2, p.getSurveyByID(2).getSurveyID());
		// The centre is the mean of the survey coordinates: (10+20)/2 = 15 and (20+40)/2 = 30.
		assertArrayEquals(new double[] {15, 30}, p.getCenterFromSurveys(), 1e-9);
	}

	private static DynamicFormData record(DynamicForm form, long id, long updated, String station)
	{
		DynamicFormData d = form.createData(id);
		d.lastUpdated = updated;
		d.setStationID(station);
		return d;
	}

	@Test
	public void formDataValues()
	{
		DynamicForm form = new DynamicForm();
		form.addTextField("a", "A");
		form.addTextField("station_id", "Station");
		DynamicFormData d = form.createData();
		assertTrue(d.isNew());
		// setValue returns false for a name the form does not define.
		assertFalse(d.setValue("other", 1));
		d.setValue("a", "12.7");
		// Both integer getters truncate "12.7" to 12.
		assertEquals(12, d.getInt("a"));
		assertEquals(12, d.getLong("a"));
		d.setValue("a", "");
		// An empty value gives the default for getInt but makes getDouble throw.
		assertEquals(5, d.getInt("a", 5));
		try
		{
			d.getDouble("a");
			fail();
		}
		catch (NumberFormatException e)
		{
		}
		d.setValue("a", "TRUE");
		assertTrue(d.getBoolean("a"));
		d.setValue("a", 1000L);
		// A long value reads as milliseconds for getDate and converts to a double.
		assertEquals(new Date(1000), d.getDate("a"));
		assertEquals(1000.0, d.getDouble("a"), 0);
		// A field that was never set gives null from getDate.
		assertNull(d.getDate("station_id"));

		DynamicFormDataList l = new DynamicFormDataList();
		l.add(record(form, 1, 300, "b"));
		l.add(record(form, 2, 100, null));
		l.add(record(form, 3, 300, "A"));
		// Sorting reorders l itself and keeps equal timestamps in insertion order: ascending gives
		// 2, 1, 3 and descending gives 1, 3, 2.
		assertEquals(2, l.sortByLastUpdated(true).get(0).formRecordID);
		assertEquals(1, l.get(1).formRecordID);
		assertEquals(1, l.sortByLastUpdated(false).get(0).formRecordID);
		// A null station id sorts first, giving 2, 3, 1.
		assertEquals(2, l.sortByStationID().get(0).formRecordID);
		assertEquals(3, l.get(1).formRecordID);
		// Station lookup ignores case, but null does not match the record whose station id is
		// null.
		assertEquals(3, l.selectByStationID("a").get(0).formRecordID);
		assertEquals(0, l.selectByStationID(null).size());
	}

	@Test
	public void videoFramesFromFileTimes()
	{
		VideoSurvey s = new VideoSurvey("S");
		s.addCamera("CAM-1").addFile("a.mp4").date = 2000;
		s.getCamera(0).getFile("a.mp4").setDurationSeconds(10);
		s.addCamera("CAM-2").addFile("b.mp4").date = 20000;
		s.getCamera(1).getFile("b.mp4").setDurationSeconds(5);
		List<VideoProjectData.VideoFrameData> frames = s.getFrames(List.of(5000L, 12000L, 21000L, 25000L));
		assertEquals("a.mp4", frames.get(0).file.fileName);
		// a.mp4 covers 2000 to 12000 ms, so 5000 lands 3000 ms into it.
		assertEquals(3000, frames.get(0).frameTime);
		// 12000 is a.mp4's end, which is not included, and b.mp4 starts at 20000, so no file
		// matches and frameTime is 0; 25000, b.mp4's end, likewise finds no file.
		assertNull(frames.get(1).file);
		assertEquals(0, frames.get(1).frameTime);
		assertEquals(1000, frames.get(2).frameTime);
		assertNull(frames.get(3).file);
	}
}

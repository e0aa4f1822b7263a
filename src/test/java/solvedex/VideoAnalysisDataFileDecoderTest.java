/*
 * Checks that VideoAnalysisDataFileDecoder turns JSON files into domain objects. A complete
 * project file fills the project, its cameras, its surveys and its classification systems in one
 * pass. Part files each decode one object: an analysed video file, a class system, a touch button,
 * a signal, a screen label or a dynamic form. The decoder is built with the UTC zone selection, so
 * wall-clock start times are read as UTC.
 */
package solvedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import solvedex.domod.DynamicForm;
import solvedex.domod.VideoCameraDef;
import solvedex.domod.VideoCameraFile;
import solvedex.domod.VideoProjectData;
import solvedex.sytator.client.qry.VideoAnalysisDataFileDecoder;
import sytator.utils.TimeAndDateUtils;

public class VideoAnalysisDataFileDecoderTest
{
	/**
	 * UTC keeps the expected epoch value of the part-file start time independent of the machine's
	 * zone.
	 */
	private final VideoAnalysisDataFileDecoder decoder = new VideoAnalysisDataFileDecoder(TimeAndDateUtils.TimeZoneSelection.utc);

	private static File json(String text) throws Exception
	{
		File f = File.createTempFile("video", ".json");
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void completeFile() throws Exception
	{
		// Bearings are turned into compass points: 90 degrees becomes point 3 and 340 becomes
		// point 1.
		VideoProjectData p = decoder.decodeCompleteFile(json("{\"projectname\":\"Quay\",\"formid\":7,"
			+ "\"cameras\":[{\"id\":1,\"latitude\":-36.8,\"longitude\":174.7,\"direction\":90,\"label\":\"CAM-1\",\"classrecid\":11,\"fileset\":[{\"name\":\"a.mp4\",\"duration\":60}]}],"
			+ "\"surveys\":[{\"surveyid\":\"s-1\",\"cameras\":[{\"id\":2,\"latitude\":1,\"longitude\":2,\"direction\":340,\"classrecid\":3,\"fileset\":[]}]}],"
			+ "\"classdefinitions\":[{\"name\":\"Simple\",\"categories\":[{\"name\":\"Light\",\"value\":1}]}]}"));
		assertEquals("Quay", p.projectName);
		assertEquals(7, p.formID);
		assertEquals(3, p.getCamera(0).direction.getCompassPoint());
		assertEquals(60, p.getFile("a.mp4").durationSeconds());
		assertEquals(11, p.getCamera(0).defaults.classSystemID);
		// A survey stored as "s-1" is expected to be found again under "S-1", so lookups do not
		// depend on case.
		assertEquals(1, p.getOrAddSurvey("S-1").numberOfCameras());
		assertEquals(1, p.getOrAddSurvey("S-1").getCamera(0).direction.getCompassPoint());
		assertEquals("Simple", p.getClassificationSystem(0).name);
	}

	@Test
	public void partFiles() throws Exception
	{
		VideoCameraDef cam = new VideoCameraDef("CAM-9", null);
		VideoCameraFile f = decoder.parseAnalyzedFileData(json("{\"name\":\"b.mp4\",\"size\":5,\"start\":{\"year\":2026,\"month\":3,\"day\":2,\"hour\":7,\"minute\":30},"
			+ "\"analysis\":{\"name\":\"Dana\",\"vehicles\":12,\"donotassign\":true}}"), cam);
		assertEquals(1772436600000L, f.date);
		assertEquals(-1, f.analysis.timeTakenSec);
		assertTrue(f.analysis.getDoNotAssign());
		assertEquals(cam.getFile("b.mp4"), f);
		// A class file's description becomes its name; toString shows the name with the category
		// count in brackets.
		assertEquals("Buses [1]", decoder.parseClassFile(json("{\"description\":\"Buses\",\"categories\":[{\"name\":\"Bus\",\"value\":4}]}")).toString());

		// The decoder picks the button class from the keys present: a click object gives a
		// single-class button whose channel comes from the top-level channelid.
		VideoProjectData.SingleClassTouchButton single = (VideoProjectData.SingleClassTouchButton) decoder.parseButtonFile(json(
			"{\"id\":4,\"name\":\"Car\",\"top\":1,\"left\":2,\"width\":3,\"height\":4,\"click\":{\"classcode\":2,\"pausecode\":1,\"hotkey\":49},\"channelid\":5}"));
		assertEquals(2, single.classcode);
		assertEquals(5, single.getChannelID());
		assertEquals(49, single.click_hotkey);
		// A channel object gives a channel button; a from end with no usage reads as 0.
		VideoProjectData.ChannelTouchButton channel = (VideoProjectData.ChannelTouchButton) decoder.parseButtonFile(json(
			"{\"name\":\"N-E\",\"top\":1,\"left\":2,\"width\":3,\"height\":4,\"channel\":{\"channel_id\":6,\"from\":{\"dir\":1,\"lane\":1},\"to\":{\"dir\":3,\"lane\":2,\"usage\":1}}}"));
		assertEquals(6, channel.getChannelID());
		assertEquals(3, channel.channel.to.Dir);
		assertEquals(0, channel.channel.from.Usage);
		// A channel button also results from a plain channelid plus an arrow, with no channel
		// object.
		VideoProjectData.ChannelTouchButton flat = (VideoProjectData.ChannelTouchButton) decoder.parseButtonFile(json(
			"{\"name\":\"X\",\"top\":1,\"left\":2,\"width\":3,\"height\":4,\"channelid\":8,\"arrow\":{\"screendirection\":45}}"));
		assertEquals(8, flat.getChannelID());
		assertEquals(45, flat.arrow.screenDirectionDegrees);

		assertEquals("SIG-1", decoder.parseSignalFile(json("{\"id\":\"SIG-1\",\"name\":\"Light\",\"top\":1,\"left\":2,\"width\":3,\"height\":4}")).id);
		assertEquals("#fff", decoder.parseScreenLabelFile(json("{\"label\":\"Bridge\",\"top\":1,\"left\":2,\"width\":3,\"height\":4,\"color\":\"#fff\"}")).color);

		// A non-numeric formid becomes -1, field names are lower-cased, the type TEXTAREA matches
		// textarea regardless of case, and a field with no type is left out; both field groups are
		// kept.
		DynamicForm form = decoder.toDynamicForm(json("{\"formid\":\"bad\",\"title\":\"Visit\",\"projectid\":9,\"fields\":{\"1\":{\"name\":\"Notes\",\"type\":\"TEXTAREA\"},"
			+ "\"2\":{\"name\":\"dir\",\"type\":\"select\",\"options\":[{\"label\":\"N\",\"value\":\"1\"}]},\"4\":{\"name\":\"lost\"}},\"fieldgroups\":{\"2\":{\"label\":\"A\"},\"5\":{\"label\":\"B\"}}}"));
		assertEquals(-1, form.getFormID());
		assertEquals(2, form.getFieldGroups().size());
		assertEquals("notes", form.getField("notes").name);
		assertEquals(solvedex.domod.DynamicFormFieldType.textarea, form.getField("notes").type);
		assertEquals(1, form.getField("dir").options.size());
		assertEquals(false, form.hasField("lost"));
	}
}

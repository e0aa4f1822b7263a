/*
 * Project-level video data: surveys keyed by upper-cased path ID, classification systems in
 * insertion order, project and form IDs, and the nested shapes that describe analysis screens.
 * Buttons, signals and screen labels share a pixel rectangle with label and color, and the two
 * button kinds store their channel differently. The deprecated camera and file methods all act on
 * a single survey with path ID NONE.
 */
package solvedex.domod;

import com.wellalin.traffic.sytator.domod.StationInfo;

import sytator.domod.CountClassificationSystem;
import sytator.domod.CountDataFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoProjectData extends CountDataFile
{
	private final Map<String,VideoSurvey> surveys = new HashMap<String,VideoSurvey>();
	
	public static class VideoSurveyContractInfo {
		public String taskID;
		public double pricingUSD;
		public String instructions;
		public long due;
	}
	
	public static class VideoAnalysisButtonCameraRefArrow
	{
		public int screenDirectionDegrees;
	}
	
	public static abstract class VideoAnalysisRectangularData
	{
		public String label;
		public int topPx, leftPx, widthPx, heightPx;
		public String color;
	}
	
	public static abstract class VideoAnalysisButton extends VideoAnalysisRectangularData
	{
		public long buttonID;
		public final VideoAnalysisButtonCameraRefArrow arrow;
		public int labelcode;
		public int click_pausecode = 0;
		public int click_hotkey = 0;
		
		public VideoAnalysisButton()
		{
			// Each button gets its own arrow, created once and never replaced.
			arrow = new VideoAnalysisButtonCameraRefArrow();
		}

		public abstract int getChannelID();
		public abstract void setChannelID(int value);
		
	}
	
	public static class ChannelTouchButton extends VideoAnalysisButton {
		public final StationInfo.StationChannel channel = new StationInfo.StationChannel(0);

		@Override
		public int getChannelID() {
			return channel.ID;
		}

		@Override
		public void setChannelID(int value) {
			channel.ID = value;
		}
		
		@Deprecated
		public int entranceType() {
			return channel.to.Usage;
		}
	}
	
	public static class SingleClassTouchButton extends VideoAnalysisButton
	{
		public int channelID;
		public int classcode = 0;
		
		@Override
		public int getChannelID() {
			return channelID;
		}

		@Override
		public void setChannelID(int value) {
			channelID = value;
		}
	}
	
	public static class VideoAnalysisScreenLabel extends VideoAnalysisRectangularData
	{
		
	}
	
	public static class VideoAnalysisSignal extends VideoAnalysisRectangularData
	{
		public String id;
	}

	public long projectID;
	public String projectName;
	public long formID;
	
	public VideoProjectData()
	{
		
	}

	public VideoSurvey getOrAddSurvey(String pathID) {
		// Upper-casing makes "north" and "North" one survey, whose surveyID is the upper-case
		// form; a null pathID throws.
		pathID = pathID.toUpperCase();
		VideoSurvey result = surveys.get(pathID);
		if (result == null) {
			result = new VideoSurvey(pathID);
			surveys.put(pathID, result);
		}
		return result;
	}
	
	private VideoSurvey getDeprecatedSurvey() {
		// Creates the NONE survey on first use, so even read-only calls such as numberOfCameras
		// add it to getAllSurveys.
		return getOrAddSurvey("NONE");
	}

	private final ArrayList<CountClassificationSystem> classDefs = new ArrayList<CountClassificationSystem>();

	@Deprecated
	public VideoCameraDef addCamera()
	{
		return getDeprecatedSurvey().addCamera();
	}
	
	@Deprecated
	public VideoCameraFile getFile(String filename)
	{
		return getDeprecatedSurvey().getFile(filename);
	}

	@Deprecated
	public void getAllFiles(List<VideoCameraFile> output)
	{
		getDeprecatedSurvey().getAllFiles(output);
	}
	
	@Deprecated
	public VideoCameraDef getCameraFromLabel(String label) {
		return getDeprecatedSurvey().getCameraFromLabel(label);
	}

	@Deprecated
	public Iterable<VideoCameraDef> allCameras()
	{
		return getDeprecatedSurvey().allCameras();
	}

	@Deprecated
	public int numberOfCameras()
	{
		return getDeprecatedSurvey().numberOfCameras();
	}

	@Deprecated
	public VideoCameraDef getCamera(int index)
	{
		return getDeprecatedSurvey().getCamera(index);
	}
	
	public Collection<VideoSurvey> getAllSurveys() {
		// Returns the map's live values view in no set order.
		return surveys.values();
	}
	
	public int numberOfClassificationSystems() {
		return classDefs.size();
	}

	public CountClassificationSystem getClassificationSystem(int index) {
		return classDefs.get(index);
	}
	
	public void addClassificationSystem(CountClassificationSystem system) {
		classDefs.add(system);
	}

	public static class VideoFrameData {
		/**
		 * file is null when no file covers the requested time, and frameTime then stays 0;
		 * otherwise frameTime is milliseconds from the file's start.
		 */
		public VideoCameraFile file;
		public long frameTime;
	}
}

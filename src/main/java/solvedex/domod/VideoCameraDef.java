/*
 * One survey camera, placed as a point and given a compass direction and an ID held in label,
 * which also serves as its serial and sort key. It owns its recorded files, plus on-screen
 * analysis buttons, signal areas and screen labels kept in insertion order, and quality-check
 * records keyed by check ID. The survey back-reference is set either through the two-argument
 * constructor or by VideoSurvey.addCamera.
 */
package solvedex.domod;

import sytator.domod.PointObject;

import solvedex.domod.VideoProjectData.ChannelTouchButton;
import solvedex.domod.VideoProjectData.VideoAnalysisButton;
import solvedex.domod.VideoProjectData.VideoAnalysisScreenLabel;
import solvedex.domod.VideoProjectData.VideoAnalysisSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoCameraDef extends PointObject implements Comparable<VideoCameraDef>
{
	/**
	 * Keeps the heading in degrees; compass points are converted on the way in and out.
	 */
	public static class VideoCameraDirection
	{
		private double degrees360;
		
		public VideoCameraDirection(int compassPoint)
		{
			setCompassPoint(compassPoint);
		}

		public void setCompassPoint(int compassPoint)
		{
			// Integer arithmetic: point 3 gives 2*360/8 = 90 degrees; zero or negative means North
			// (0), and points above 8 are not wrapped, so 9 gives 360.
			degrees360 = compassPoint > 0 ? ((compassPoint-1) * 360 / 8) : 0;
		}
		
		public void setDegrees(double degrees360)
		{
			this.degrees360 = degrees360;
		}

		//1 is North, 2 is NE, each direction is 45 degrees wider than the last
		public int getCompassPoint()
		{
			// Rounds to the nearest 45° step: 100° gives round(2.22) + 1 = 3, and 340° rounds to 8,
			// which wraps to 1 (North).
			return (int)Math.round(8 * degrees360 / 360.0) % 8 + 1;
		}

		public double getDegrees()
		{
			return degrees360;
		}
	}
	
	public static class VideoCameraDefDefaultValues
	{
		public long classSystemID;
		
		/**
		 * Private, so only VideoCameraDef creates these; each camera gets one through its defaults
		 * field.
		 */
		private VideoCameraDefDefaultValues()
		{
			
		}
	}
	
	protected VideoSurvey survey;
	
	public long uniqueID;

	public final VideoCameraDirection direction;
	public int offsetSeconds = 0;
	
	public String label;
	public String description;
	private final Map<String, TCQCInfo> qc = new HashMap<String, TCQCInfo>();
	public final VideoCameraDefDefaultValues defaults = new VideoCameraDefDefaultValues();
	
	private final ArrayList<VideoAnalysisButton> buttons = new ArrayList<VideoAnalysisButton>();
	private final ArrayList<VideoAnalysisSignal> signals = new ArrayList<VideoAnalysisSignal>();
	private final ArrayList<VideoAnalysisScreenLabel> labels = new ArrayList<VideoAnalysisScreenLabel>();

	private final ArrayList<VideoCameraFile> files = new ArrayList<VideoCameraFile>();

	public VideoCameraDef()
	{
		direction = new VideoCameraDirection(1); //1 is North, 2 is NE, each direction is 45 degrees wider than the last
	}

	public VideoCameraDef(String cameraID, VideoSurvey survey) {
		direction = new VideoCameraDirection(1); //1 is North, 2 is NE, each direction is 45 degrees wider than the last
		this.label = cameraID;
		this.survey = survey;
	}

	public VideoSurvey getOwnerSurvey() {
		return survey;
	}
	
	@Override
	public String serial()
	{
		return label;
	}

	public String getCameraID()
	{
		return label;
	}

	public void setCameraID(String val)
	{
		this.label = val;
	}
	
	@Override
	public int compareTo(VideoCameraDef another) {
		// Orders cameras by ID text, so both IDs must be non-null.
		return getCameraID().compareTo(another.getCameraID());
	}

	public void addQC(Iterable<TCQCInfo> values) {
		for (TCQCInfo value : values) {
			// Keyed by check ID, so a later record for the same check replaces the earlier one.
			qc.put(value.checkID, value);
		}
	}

	public Iterable<TCQCInfo> qc() {
		return qc.values();
	}

	/**
	 * Returns the camera's own list, not a copy.
	 */
	public Iterable<VideoCameraFile> fileIterator()
	{
		return files;
	}

	public VideoCameraFile getFile(int index)
	{
		return files.get(index);
	}
	
	/**
	 * Linear search returning the first file with this exact name, or null.
	 */
	public VideoCameraFile getFile(String fileName) {
		for (VideoCameraFile file : files) {
			if (file.fileName.equals(fileName)) {
				return file;
			}
		}
		return null;
	}

	/**
	 * Collects every file whose start-inclusive, end-exclusive span covers date, so overlapping
	 * files all appear.
	 */
	public List<VideoCameraFile> getFilesSpanningTime(long date)
	{
		ArrayList<VideoCameraFile> result = new ArrayList<VideoCameraFile>();
		for (VideoCameraFile file : files) {
			if (file.spansTime(date)) {
				result.add(file);
			}
		}
		return result;
	}
	
	public int numberOfFiles()
	{
		return files.size();
	}

	public VideoCameraFile addFile(String filename)
	{
		VideoCameraFile file = new VideoCameraFile(filename);
		// The file records the camera ID current at this call; a later setCameraID does not change
		// it.
		file.cameraID = getCameraID();
		files.add(file);
		return file;
	}
	
	public VideoAnalysisButton getButton(int index)
	{
		return buttons.get(index);
	}

	public int numberOfButton()
	{
		return buttons.size();
	}
	
	public Iterable<VideoAnalysisButton> allButtons()
	{
		return buttons;
	}
	
	public Iterable<ChannelTouchButton> allChannelButtons()
	{
		// Builds a new list holding only ChannelTouchButton instances, skipping other button
		// kinds.
		ArrayList<ChannelTouchButton> result = new ArrayList<>();
		for (VideoAnalysisButton button : buttons) {
			if (button instanceof ChannelTouchButton) {
				result.add((ChannelTouchButton) button);
			}
		}
		return result;
	}
	
	public ChannelTouchButton addButton(String channelName)
	{
		ChannelTouchButton button = new ChannelTouchButton();
		// The channel name becomes the button label; its channel ID is left as created.
		button.label = channelName;
		addButton(button);
		return button;
	}

	public void addButton(VideoAnalysisButton button) {
		buttons.add(button);
	}
	
	public VideoAnalysisSignal getSignal(int index)
	{
		return signals.get(index);
	}

	public int numberOfSignals()
	{
		return signals.size();
	}
	
	public void addSignal(VideoAnalysisSignal signal)
	{
		signals.add(signal);
	}

	public VideoAnalysisScreenLabel getScreenLabel(int index)
	{
		return labels.get(index);
	}

	public int numberOfScreenLabels()
	{
		return labels.size();
	}
	
	public void addScreenLabel(VideoAnalysisScreenLabel label)
	{
		labels.add(label);
	}
}

/*
 * A survey made of cameras, each owning its files, plus signals and contract details. Lookups
 * across files walk cameras in insertion order and each camera's files in order, and getFrames
 * maps absolute times to a file and an offset through a FrameSeeker that reuses the last file
 * found while it still covers the time.
 */
package solvedex.domod;

import solvedex.domod.VideoProjectData.VideoAnalysisSignal;
import solvedex.domod.VideoProjectData.VideoFrameData;
import solvedex.domod.VideoProjectData.VideoSurveyContractInfo;

import java.util.ArrayList;
import java.util.List;

public class VideoSurvey {
	public final VideoSurveyContractInfo contract = new VideoSurveyContractInfo();
	private final ArrayList<VideoAnalysisSignal> signals = new ArrayList<VideoAnalysisSignal>();
	private final ArrayList<VideoCameraDef> cameras = new ArrayList<VideoCameraDef>();
	public final String surveyID;
	public String stationID;
	public String pathid;
	public String regionname;
	public String urbanareaname;
	public String description;
	
	public VideoSurvey(String surveyID) {
		this.surveyID = surveyID;
	}
	
	public double[] getCoordinate() {
		// Uses the first camera's position; without cameras it returns {0, 0, 0}.
		if (cameras.size() > 0) {
			return cameras.get(0).toLatLngHeight();
		}
		return new double[3];
	}

	public Iterable<VideoAnalysisSignal> allSignals() {
		return signals;
	}
	
	public VideoCameraDef getCamera(int index) {
		return cameras.get(index);
	}

	public Iterable<VideoCameraDef> allCameras() {
		return cameras;
	}
	
	public VideoCameraDef getCameraFromLabel(String label) {
		for (VideoCameraDef camera : cameras) {
			// Cameras without a label are skipped, and the first match wins.
			if (camera.label != null && camera.label.equals(label)) {
				return camera;
			}
		}
		return null;
	}

	public int numberOfCameras() {
		return cameras.size();
	}
	
	public void addCamera(VideoCameraDef camera) {
		// Sets the back-reference before adding; no duplicate check is made.
		camera.survey = this;
		cameras.add(camera);
	}

	public VideoCameraDef addCamera() {
		VideoCameraDef result = new VideoCameraDef();
		addCamera(result);
		return result;
	}
	
	public VideoCameraDef addCamera(String cameraLabel) {
		// The constructor already sets the survey, so the camera is only appended.
		VideoCameraDef result = new VideoCameraDef(cameraLabel, this);
		cameras.add(result);
		return result;
	}
	
	public void getAllFiles(List<VideoCameraFile> output)
	{
		for (VideoCameraDef camera : cameras) {
			for (VideoCameraFile file : camera.fileIterator()) {
				output.add(file);
			}
		}
	}
	
	public List<VideoCameraFile> getFilesSpanningTime(long date) {
		ArrayList<VideoCameraFile> result = new ArrayList<VideoCameraFile>();
		for (VideoCameraDef camera : cameras) {
			result.addAll(camera.getFilesSpanningTime(date));
		}
		return result;
	}

	public List<VideoFrameData> getFrames(List<Long> times)
	{
		FrameSeeker seeker = new FrameSeeker();
		getAllFiles(seeker.allFiles);
		ArrayList<VideoFrameData> result = new ArrayList<VideoFrameData>();
		// With one file starting at 0 and lasting 60 s, time 15000 gives that file and offset
		// 15000, while 90000 gives a null file; the result has one entry per time, in order.
		for (Long frameTime : times) {
			VideoFrameData output = new VideoFrameData();
			output.file = seeker.seek(frameTime);
			if (output.file != null) {
				output.frameTime = frameTime - output.file.date;
			}
			result.add(output);
		}
		return result;
	}
	
	public VideoCameraFile getFile(String filename) {
		for (VideoCameraDef camera : cameras) {
			VideoCameraFile file = camera.getFile(filename);
			if (file != null) {
				return file;
			}
		}
		return null;
	}

	private static class FrameSeeker
	{
		private VideoCameraFile lastFileWithData = null;
		private final ArrayList<VideoCameraFile> allFiles = new ArrayList<VideoCameraFile>();

		public VideoCameraFile seek(long time)
		{
			// With overlapping files the cached one wins while it still covers the time, even if
			// an earlier file in the list also does.
			if (lastFileWithData != null && lastFileWithData.spansTime(time)) {
				return lastFileWithData;
			}
			
			for (VideoCameraFile file : allFiles) {
				if (file.spansTime(time)) {
					lastFileWithData = file;
					return file;
				}
			}
			return null;
		}
	}
}

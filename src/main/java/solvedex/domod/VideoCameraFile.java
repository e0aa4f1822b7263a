/*
 * A camera's recorded video file with optional in-memory bytes, source directory, size and a
 * duration that, with the inherited start date in milliseconds, defines the time span used for
 * frame lookup. AnalysisEvents records the analysis work on the file, and copyFrom duplicates all
 * of it.
 */
package solvedex.domod;

import com.vaultagemedia.apputils.CopyUtils;

import sytator.domod.CountDataFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoCameraFile extends CountDataFile
{
	public byte[] data;
	public String label;
	public long lastEditTime;
	private File originalDirectory;
	public final AnalysisEvents analysis = new AnalysisEvents();
	public String cameraID;
	private int durationSeconds = 0;
	
	public VideoCameraFile(String filename)
	{
		setFilename(filename);
	}
	
	public VideoCameraFile(File file)
	{
		// Keeps only the name; the parent directory is remembered separately and size comes from
		// File.length, which is 0 for a missing file.
		this(file.getName());
		originalDirectory = file.getParentFile();
		size = file.length();
	}
	
	public static class AnalysisEvents
	{
		public String analystName;
		public int costCents;
		public String invoiceID;
		public long assignedAt, completedAt;
		public int timeTakenSec;
		public int vehicles;
		private boolean isDoNotAssign = false;
		
		/**
		 * Cents to dollars, e.g. 1250 gives 12.5.
		 */
		@Deprecated
		public double costUSD()
		{
			return costCents / 100.0;
		}
		
		/**
		 * Sets only the analyst name, completion time and vehicle count; cost, invoice and time
		 * taken stay as they were.
		 */
		public void completed(long completedAt, String analystName, int vehicles) {
			this.analystName = analystName;
			this.completedAt = completedAt;
			this.vehicles = vehicles;
		}

		public boolean isCompleted() {
			return completedAt > 0;
		}
		
		public boolean getDoNotAssign()
		{
			return isDoNotAssign;
		}

		/**
		 * One-way: nothing here clears the flag except copyFrom from one without it.
		 */
		public void setDoNotAssign()
		{
			isDoNotAssign = true;
		}

		public void copyFrom(AnalysisEvents e) {
			analystName = e.analystName;
			invoiceID = e.invoiceID;
			costCents = e.costCents;
			assignedAt = e.assignedAt;
			completedAt = e.completedAt;
			timeTakenSec = e.timeTakenSec;
			vehicles = e.vehicles;
			isDoNotAssign = e.isDoNotAssign;
		}
	}
	
	public static VideoCameraFile load(File file) throws IOException {
		VideoCameraFile result = new VideoCameraFile(file);
		result.data = CopyUtils.loadBytes(file);
		// Size becomes the number of bytes actually read.
		result.size = result.data.length;
		return result;
	}
	
	public boolean storeData(File file) throws IOException {
		// Nothing is written and false is returned when there are no bytes, whether data is null
		// or empty.
		if (data == null) return false;
		if (data.length == 0) return false;
		CopyUtils.copy(asInputStream(), file);
		return true;
	}

	public void setData(InputStream inputStream) throws IOException {
		data = CopyUtils.loadBytes(inputStream);
	}
	
	public InputStream asInputStream() {
		if (data == null) return null;
		if (data.length == 0) return null;
		return new ByteArrayInputStream(data);
	}

	public String getLabel()
	{
		return label;
	}
	
	public VideoCameraFile()
	{
		
	}

	public void setFilename(String filename) {
		this.fileName = filename;
	}
	
	public File getOriginalDirectory()
	{
		return originalDirectory;
	}
	
	public void setOriginalDirectory(String dir)
	{
		if (dir != null) {
			this.originalDirectory = new File(dir);
		}
	}

	public String getCameraID()
	{
		return cameraID;
	}

	public int durationSeconds() {
		return durationSeconds;
	}

	public void setDurationSeconds(int value) {
		durationSeconds = value;
	}

	public int durationMin() {
		return durationSeconds() / 60;
	}

	public void setDurationMin(int value) {
		setDurationSeconds(value * 60);
	}

	public long getEndTime() {
		// Multiplied in int, so correct only up to 2,147,483 seconds; with date 10000 and 60
		// seconds the end is 70000.
		return date + (1000 * durationSeconds());
	}

	public boolean spansTime(long date)
	{
		// Half-open: the start counts and the end does not, so a file ending where the next begins
		// never shares that boundary time.
		return date >= this.date && date < getEndTime();
	}

	public void copyFrom(VideoCameraFile file) {
		super.copyFrom(file);
		size = file.size;
		// The byte array is shared, not copied, while analysis values are copied into this file's
		// own AnalysisEvents.
		data = file.data;
		label = file.label;
		lastEditTime = file.lastEditTime;
		originalDirectory = file.originalDirectory;
		cameraID = file.cameraID;
		durationSeconds = file.durationSeconds;
		analysis.copyFrom(file.analysis);
	}
}

/*
 * Reports a survey incident. When an image is given, it is first uploaded as a survey image to the
 * operation endpoint. The event is then sent as the PAU command tsmobsurv_checkcounter, carrying
 * the survey id, coordinates, alarm id, image file name and event text. The event is sent even
 * when the upload fails, and the upload failure is rethrown after that call. Both steps go through
 * PAUAction, so on an offline connection they land in the offline cache.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.TSKeys;
import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.TrafficSurveyFieldAlarm;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An incident event report - uploads an optional image and then reports the survey event
 * 
 */
public class IncidentReport extends PAUAction {

	//---------------------------------- Fields -------------------------------
	
	private PostFileToDatasource.TSErrorStackTraceFinder errorStackTraceFinder = new PostFileToDatasource.TSErrorStackTraceFinder();
	
	/**
	 * The same connection the superclass holds, kept here to read the user name for the default
	 * image description.
	 */
	private final WellalinConnection c;
	
	
	//---------------------------------- Constructors -------------------------
	
	public IncidentReport(SytaTorConnection conn) {
		super((WellalinConnection)conn, "tsmobsurv_checkcounter");
		this.c = (WellalinConnection)conn;
	}
	
	
	
	//---------------------------------- Methods ------------------------------

	/**
	 * Report an alarmed event
	 * 
	 * @param surveyId survey id
	 * @param latlng latitude, longitude and (optionally) altitude coordinates
	 * @param alarm the alarm
	 * @param event
	 * @param image
	 */
	public SytaTorActionResult surveyEvent(long surveyId, double[] latlng, TrafficSurveyFieldAlarm alarm, String event, File image) throws Exception {
		try {
			if (image != null)
				sendSurveyImage(surveyId, event, latlng, image, true);
		} catch (Throwable e) {
			// The event is still reported when the image upload fails
			super.exec(new Object[]{surveyId, latlng[0], latlng[1], latlng.length > 2 ? latlng[2] : 0d, alarm.getId(), (image != null ? image.getName() : null), event});
			throw e;
		}			

		
		// Altitude defaults to 0 when latlng has only two entries; for example, {51.5, -0.1} sends
		// 0.0 as the fourth param.
		return super.exec(new Object[]{surveyId, latlng[0], latlng[1], latlng.length > 2 ? latlng[2] : 0d, alarm.getId(), (image != null ? image.getName() : null), event});
	}

	
	/** 
	 * Uploads the survey image
	 */
	private SytaTorActionResult sendSurveyImage(long surveyId, String event, double[] latlng, File image, boolean keepFileName) throws Exception	{
		Map<String, Object> params = new HashMap<String, Object>();
		// Coordinates are added only when both are non-zero, so a position lying exactly on
		// latitude 0 or longitude 0 is sent without them.
		if (latlng != null && latlng[0] != 0 && latlng[1] != 0) {
			params.put("latitude", Double.toString(latlng[0]));
			params.put("longitude", Double.toString(latlng[1]));
		}
		params.put(TSKeys.KEY_SOURCE, "image");
		params.put(TSKeys.KEY_SURVEYID, Long.toString(surveyId));
		params.put(TSKeys.KEY_PURPOSE, "survimg");
		params.put(TSKeys.KEY_DESCRIPTION, event != null ? event : "Photo from " + c.credentials.userName);
		params.put("_date", Long.toString(image.lastModified()));

		// surveyEvent always passes keepFileName true, so the original name is kept. Otherwise a
		// name like file_<millis>.jpg would be built.
		return super.postFile("uploaddata", "files", image, keepFileName ? null : "file_" + Long.toString(System.currentTimeMillis()) + "." + getExt(image.getName()), params, null, this.errorStackTraceFinder);
	}

	
    private String getExt(String filename) {
    	int i = filename.indexOf('.');
    	// Takes everything after the first dot, so "a.b.jpg" gives "b.jpg"; a name with no dot, or
    	// with only a leading dot, gives "dat".
    	return i > 0 ? filename.substring(i+1) : "dat";
    }
	
}

/*
 * Turns GeoJSON feature collections of survey points into TrafficSurvey objects, with the caller
 * choosing how each object is created through TrafficSurveyFactory. The static file entry point
 * uses a factory that calls the TrafficSurvey constructor, while the instance method accepts any
 * factory. Each feature's id becomes the survey id and its geometry center the position. Nested
 * property objects fill pricing, notes, station info and times, and an absent object leaves those
 * fields at their defaults.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyFieldAlarm;
import com.wellalin.traffic.sytator.domod.TrafficSurveyStatus;
import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.domod.PointObject;
import sytator.domod.SurveyFieldStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

/*
 * Parse TrafficSurveys from GeoJSON feature collection of survey points.  
 */
public class TrafficSurveyJSONParser {

	/*
	 * The model object used in parsing the JSON can be decided by the calling code.
	 */
	public interface TrafficSurveyFactory {
		public TrafficSurvey newTrafficSurvey(long surveyID);
	}
	
	public TrafficSurveyJSONParser(TrafficSurveyFactory factory) {
		this.factory = factory;
	}
	
	private static class DefaultTrafficSurveyFactory implements TrafficSurveyFactory {
		@Override
		public TrafficSurvey newTrafficSurvey(long id) {
			return new TrafficSurvey(id);
		}
	}
	
	private TrafficSurveyFactory factory;
	

	public static List<TrafficSurvey> toSurveys_GeoJSON(File geoJSON) throws Exception {
		GeoJSONParser p  = new GeoJSONParser();
		GeoJSONFeatureCollection fc = p.parse(geoJSON);
		TrafficSurveyJSONParser c = new TrafficSurveyJSONParser(new DefaultTrafficSurveyFactory());
		
		List<TrafficSurvey> m = new ArrayList<TrafficSurvey>();
		c.toSurveys_GeoJSON(fc, m);
		return m;
	}
	
	/*
	 * The GEO JSON feature collection from the server into a List.  
	 */
	public void toSurveys_GeoJSON(GeoJSONFeatureCollection fc, List<TrafficSurvey> m) throws Exception {
		for (Iterator<GeoJSONFeature> it = fc.iterator(); it.hasNext();) {
			GeoJSONFeature f = it.next();
			// The survey is created from the feature id before any of its fields are filled.
			TrafficSurvey ts = this.factory.newTrafficSurvey(f.getID_AsLong());
			toSurvey_GeoJSON(f, ts);
			m.add(ts);
		}
	}

	private void toSurvey_GeoJSON(GeoJSONFeature f, TrafficSurvey ts) throws Exception {
		this.setLatLong(f, ts);
		ts.sequenceId = f.properties.getInt("sequenceid", 0);
		ts.projectid = f.properties.getString("projectid");
		ts.clientSurveyId = f.properties.getString("surveyidclient");
		try {
			// Any failure, whether a missing, non-numeric or out-of-range officestatus, maps to
			// STATUS_UNKNOWN.
			ts.officeStatus = TrafficSurveyStatus.values()[Integer.parseInt(f.properties.getString("officestatus"))];
		} catch (Exception e) {
			ts.officeStatus = TrafficSurveyStatus.STATUS_UNKNOWN;
		}
		ts.setFieldStatus(SurveyFieldStatus.decodeKey(f.properties.getString("mobilestatus", SurveyFieldStatus.INVALID.name())));
		ts.datatype = f.properties.getString("datatype");
		
		ts.expectedNumberOfCounters = f.properties.getInt("countersplanned", 0);
		ts.place.actualCountersUsed = f.properties.getInt("counters", 0);
		ts.place.counterconfig = f.properties.getString("counterconfig");		
		ts.place.camerafacing = f.properties.getInt("camerafacing", 0);		
		
		JSONObjectFacade pricing = f.properties.getObject("pricing");
		if (pricing != null) {
			ts.pricing_client = pricing.getDouble("client");
			ts.pricing_invoiceid = pricing.getString("invoiceid");
		}
		JSONArrayFacade devs = f.properties.getArray("devices");
		if (devs != null) {
			// Device i goes to counterid slot i. A device whose index has no slot also throws
			// inside the try and is dropped.
			for (int i = 0; i < devs.size(); i++) {
				try {
					ts.place.counterid[i] = devs.getString(i);
				} catch (Exception e) {
					//Entries that cannot be read as a device id are skipped.
				}
			}
		}
		JSONObjectFacade memos = f.properties.getObject("notes");
		if (memos != null) {
			ts.officeNotes = memos.getString("office");
			ts.retrieve.notes = memos.getString("retrieve");
			ts.place.notes = memos.getString("place");
			// The alarm is an enum index; a code this client does not know leaves the alarm at none.
			try {
				ts.alarmCode = TrafficSurveyFieldAlarm.values()[memos.getInt("alarm", 0)];
			} catch (ArrayIndexOutOfBoundsException e) {}
		}		
		ts.place.fieldtech = f.properties.getString("fieldtech");
		
		// With a stationinfo object the station is filled from it; without one, only the id and
		// description are taken from the feature's own name and description.
		JSONObjectFacade loc = f.properties.getObject("stationinfo");
		if (loc != null) {
			ts.stationInfo.stationid = loc.getString("stationid");
			ts.stationInfo.description = loc.getString("description");
			ts.stationInfo.road = loc.getString("road");
			ts.stationInfo.route = loc.getString("route");
			ts.stationInfo.lrsid = loc.getString("lrsid");
			ts.stationInfo.lrsdfokm = loc.getDouble("lrsdfokm", 0);
			ts.stationInfo.city = loc.getString("city");
			ts.stationInfo.primaryRegion = loc.getString("primaryregion");
			// A missing direction keeps the value the survey already had.
			ts.stationInfo.direction = loc.getInt("direction", ts.stationInfo.direction);
			ts.stationInfo.area = loc.getString("area");
			ts.stationInfo.speedkph = loc.getDouble("speedkph", 0);
			ts.stationInfo.exitno = loc.getString("exitno");
			// GeoJSON coordinates are ordered longitude then latitude, so index 1 is passed first
			// as the latitude.
			JSONArrayFacade coords = loc.getArray("coordinates");
			if (coords != null) {
				ts.stationInfo.setLatLng(
						coords.getDouble(1), 
						coords.getDouble(0));
			}
		} else {
			ts.stationInfo.stationid = f.properties.getString("name");
			ts.stationInfo.description = f.properties.getString("description");
		}
		
		JSONObjectFacade times = f.properties.getObject("timeframe");
		if (times != null) {
			ts.hours = times.getInt("hours");
			// "actual" holds the placement time at index 0 and the retrieval time at index 1. The
			// placement time is stored before index 1 is read, so a failure there keeps the
			// placement time and leaves the retrieval time unset.
			try {
				JSONArrayFacade actual = times.getArray("actual");
				ts.place.actualTime = this.UTC(actual.getString(0));
				ts.retrieve.actualTime = this.UTC(actual.getString(1));
			} catch (Exception e) {}
		}
	}
	/**
	 * Null gives 0. Otherwise the fields are read by fixed character positions, the separators are
	 * not checked, and the value is taken as UTC. The string needs at least 23 characters, and
	 * anything after the milliseconds is ignored. The month has 1 subtracted because
	 * GregorianCalendar months are zero-based, so "03" becomes 2.
	 */
	private long UTC(String ISO8601_UTC) {
		if (ISO8601_UTC == null) {
			return 0L;
			
		} else {
			SimpleTimeZone utc = new SimpleTimeZone(0, "GMT+00:00");
			GregorianCalendar c = new GregorianCalendar(utc);
			
			//yyyy-MM-ddTHH:mm:ss.SSS
			//01234567890123456789012
			c.set(Integer.parseInt(ISO8601_UTC.substring(0, 4)),	//Year
					Integer.parseInt(ISO8601_UTC.substring(5, 7))-1,	//Month
					Integer.parseInt(ISO8601_UTC.substring(8, 10)),	//DayOfMonth
					Integer.parseInt(ISO8601_UTC.substring(11, 13)),	//Hour
					Integer.parseInt(ISO8601_UTC.substring(14, 16)),	//Min
					Integer.parseInt(ISO8601_UTC.substring(17, 19)));	//Sec
			c.set(GregorianCalendar.MILLISECOND,  Integer.parseInt(ISO8601_UTC.substring(20, 23)));	//Milli
			return c.getTimeInMillis();
		}
	}

	
	/**
	 * The point is set to the center of the feature's geometry.
	 */
	private void setLatLong(GeoJSONFeature f, PointObject po) {
		po.setFrom(f.geometry.getCenter());
	}
	

}

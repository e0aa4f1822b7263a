/*
 * Checks that a GeoJSON FeatureCollection written to a temp file parses into one TrafficSurvey per
 * feature, in file order. The first feature is a Point with every nested property group filled
 * (devices, pricing, notes, station info, time frame), so it shows where each group lands on the
 * survey. The second is a sparse LineString with a string id, an unrecognised office status and no
 * mobile status or devices, so it shows the fallbacks.
 */
package com.wellalin.traffic.sytator.client.qry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.wellalin.traffic.sytator.domod.TrafficSurvey;
import com.wellalin.traffic.sytator.domod.TrafficSurveyFieldAlarm;
import com.wellalin.traffic.sytator.domod.TrafficSurveyStatus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import sytator.domod.SurveyFieldStatus;

public class TrafficSurveyJSONParserTest
{
	@Test
	public void surveysFromGeoJSONFile() throws Exception
	{
		File f = File.createTempFile("surveys", ".geojson");
		// GeoJSON puts longitude before latitude, so the Point [174.5,-36.5] must come back as
		// latitude -36.5, and the station's own [174.6,-36.6] as -36.6.
		Files.writeString(f.toPath(), "{\"type\":\"FeatureCollection\",\"features\":["
			+ "{\"type\":\"Feature\",\"id\":41,\"geometry\":{\"type\":\"Point\",\"coordinates\":[174.5,-36.5]},\"properties\":{\"sequenceid\":3,\"projectid\":\"P1\","
			+ "\"officestatus\":\"2\",\"mobilestatus\":\"in_service\",\"countersplanned\":2,\"devices\":[\"T-1\",\"T-2\"],\"pricing\":{\"client\":99.5,\"invoiceid\":\"I-9\"},"
			+ "\"notes\":{\"office\":\"call first\",\"alarm\":2},\"stationinfo\":{\"stationid\":\"S-1\",\"description\":\"Bridge\",\"direction\":3,\"coordinates\":[174.6,-36.6]},"
			+ "\"timeframe\":{\"hours\":48,\"actual\":[\"2026-12-01T08:00:00.250Z\",null]}}},"
			+ "{\"type\":\"Feature\",\"id\":\"42\",\"geometry\":{\"type\":\"LineString\",\"coordinates\":[[10,20],[12,24]]},\"properties\":{\"officestatus\":\"9\",\"name\":\"S-2\",\"description\":\"Quay\"}}]}");
		List<TrafficSurvey> l = TrafficSurveyJSONParser.toSurveys_GeoJSON(f);
		TrafficSurvey a = l.get(0);
		assertEquals(41, a.getSurveyID());
		assertEquals(-36.5, a.latitude, 0);
		// The office status code "2" is expected to map to STATUS_SUCCESS, mobilestatus
		// "in_service" to PLACED, and the notes alarm 2 to the stolen alarm.
		assertEquals(TrafficSurveyStatus.STATUS_SUCCESS, a.officeStatus);
		assertEquals(SurveyFieldStatus.PLACED, a.getFieldStatus());
		assertEquals("T-2", a.place.counterid[1]);
		assertEquals(99.5, a.pricing_client, 0);
		assertEquals(TrafficSurveyFieldAlarm.stolen, a.alarmCode);
		assertEquals("Bridge", a.stationInfo.description);
		assertEquals(-36.6, a.stationInfo.latitude, 0);
		// The first entry of timeframe.actual becomes the place time in epoch milliseconds, with
		// the .250 fraction kept; the null second entry leaves the retrieve time at 0.
		assertEquals(1796112000250L, a.place.actualTime);
		assertEquals(0, a.retrieve.actualTime);
		assertEquals(48, a.hours);

		TrafficSurvey b = l.get(1);
		// The id "42" is a JSON string here but must parse to the same numeric id as the plain
		// number 41.
		assertEquals(42, b.getSurveyID());
		// A LineString is reduced to the midpoint of its end points: latitude (20+24)/2 = 22 and
		// longitude (10+12)/2 = 11.
		assertEquals(22, b.latitude, 0);
		assertEquals(11, b.longitude, 0);
		// "9" matches no office status, so it falls back to STATUS_UNKNOWN; with no mobilestatus
		// at all the field status is INVALID.
		assertEquals(TrafficSurveyStatus.STATUS_UNKNOWN, b.officeStatus);
		assertEquals(SurveyFieldStatus.INVALID, b.getFieldStatus());
		assertEquals("S-2", b.getStationID());
		// Without a devices list the counter id array still exists, so indexing it is allowed, but
		// its slots stay null.
		assertNull(b.place.counterid[0]);
	}
}

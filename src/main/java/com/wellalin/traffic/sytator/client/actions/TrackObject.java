/*
 * Reports a user, counter or vehicle position, or the details of a counter file, through
 * tsmobsurv_trackobject. The first argument of each call names the kind of object. The position
 * methods return null without calling the server when the position is exactly 0,0, so callers must
 * accept a null result. execCounterFile first turns an int array into a timestamp string with
 * formatDateTime and to2Digits.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;

public class TrackObject extends PAUAction
{
	public TrackObject(SytaTorConnection c)
	{
		super((WellalinConnection)c, "tsmobsurv_trackobject");
	}

	/**
	 * Tracks a user's position; a position of 0,0 is not sent
	 */
	public SytaTorActionResult execUser(String uid, double[] geoPoint) throws Exception
	{
		if(geoPoint[0] == 0 && geoPoint[1] == 0)
			return null;			// don't register this call
		
		return super.exec(
			new Object[] {
				"user",
				uid,
				geoPoint[0],
				geoPoint[1],
				geoPoint.length > 2 ? geoPoint[2] : 0.0
			});
	}
	
	public SytaTorActionResult execCounter(String sref, double[] geoPos) throws Exception
	{
		if(geoPos[0] == 0 && geoPos[1] == 0)
			return null;				// don't save this
		
		return super.exec(
			new Object[] {
				"counter",
				sref,
				geoPos[0],
				geoPos[1],
				geoPos.length > 2 ? geoPos[2] : 0.0
			});
	}
	
	/**
	 * Sends the start date converted into a string
	 */
	public SytaTorActionResult execCounterFile(String fileUID, String stationRef, String fileType, long size, int[] start) throws Exception
	{
		String ts = formatDateTime(start);
		
		return super.exec(
			new Object[] {
				"counterfile",
				fileUID,
				stationRef,
				fileType,
				size,
				ts
			});
	}
	
	/**
	 * Needs at least year, month, day and hour; minute and second become 00 when absent, and
	 * milliseconds are always .000, so month 3, day 7, hour 9 gives "-03-07 09:00:00.000" after
	 * the year.
	 */
	private String formatDateTime(int[] date)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(date[0]);		// year
		sb.append('-');
		sb.append(to2Digits(date[1]));
		sb.append('-');
		sb.append(to2Digits(date[2]));
		sb.append(' ');
		sb.append(to2Digits(date[3]));
		sb.append(':');
		if(date.length >= 5)
			sb.append(to2Digits(date[4]));
		else
			sb.append(to2Digits(0));
		
		sb.append(':');
		if(date.length >= 6)
			sb.append(to2Digits(date[5]));
		else
			sb.append(to2Digits(0));
		
		sb.append(".000");

		return sb.toString();
	}
	
	/**
	 * Only values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12".
	 */
	private String to2Digits(int d)
	{
		if(d < 10)
			return "0" + d;
		
		return Integer.toString(d);
	}
	
	
	/**
	 * Tracks a vehicle; nothing is sent when position and speed are all 0
	 */
	public SytaTorActionResult execVehicle(String vehicleRef, double[] ll, double speedMS) throws Exception
	{
		// A vehicle at 0,0 is still sent when its speed is non-zero, unlike users and counters.
		if(ll[0] == 0 && ll[1] == 0 && speedMS == 0)
			return null;				// don't save this
		
		return super.exec(
			new Object[] {
				"vehicle",
				vehicleRef,
				ll[0],
				ll[1],
				speedMS,
				ll.length > 2 ? ll[2] : 0.0
			});
	}
}

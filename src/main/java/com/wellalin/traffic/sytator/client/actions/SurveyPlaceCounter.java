/*
 * Places counters for a survey asset through tsmobsurv_setcounter. exec packs the position, the
 * location, the counter IDs and a note into sixteen positional arguments, cleaning each counter ID
 * first. assertError turns a failure reported in the server's text into an exception.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

public class SurveyPlaceCounter extends PAUAction
{
	public SurveyPlaceCounter(SytaTorConnection c)
	{
		super((WellalinConnection)c, "tsmobsurv_setcounter");
	}
 
	public SytaTorActionResult exec(
		long assetKey,
		double[] geoPos,
		String locationName,
		double motorwayKm,
		int offsetM,
		int backOrForward,
		String[] counterPair,
		String note
	) throws Exception
	{
		// counterPair needs at least four entries; a missing fifth or sixth is sent as null and a
		// missing third coordinate as 0.0, and offsetM travels after the note rather than beside
		// motorwayKm.
		return super.exec(
			new Object[] {
				assetKey,
				geoPos[0],
				geoPos[1],
				locationName,
				motorwayKm,
				backOrForward,
				validateCounterID(counterPair[0]),
				validateCounterID(counterPair[1]),
				validateCounterID(counterPair[2]),
				validateCounterID(counterPair[3]),
				note,					// note
				null,
				offsetM,
				counterPair.length > 4 ? validateCounterID(counterPair[4]) : null,
				counterPair.length > 5 ? validateCounterID(counterPair[5]) : null,
				geoPos.length > 2 ? geoPos[2] : 0.0
			});
	}
	
	/**
	 * trim runs before the check, so leading or trailing line breaks are dropped and only CR or LF
	 * inside the ID throws; " A12 " becomes "A12", and null passes through.
	 */
	private String validateCounterID(String str) throws Exception
	{
		if(str == null)
			return str;
		
		String s = str.trim();
		if(s.indexOf('\r') > -1 || s.indexOf('\n') > -1)
			throw new Exception("You cannot include line breaks in a counter ID");
		
		return s;
	}

	/**
	 * Throws if the server response reports a failure
	 */
	@Override
	protected void assertError(String fromServer) throws SytaTorException
	{
		// The prefix test ignores case, so "Success : False, ..." throws, while any other text,
		// including other spacing around the colon, passes.
		if(fromServer.toLowerCase().startsWith("success : false"))
			throw new SytaTorException(fromServer);
	}

}

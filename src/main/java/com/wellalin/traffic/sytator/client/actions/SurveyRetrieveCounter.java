/*
 * Calls the tsmobsurv_getcounter action for a survey asset with its U-turn flag, day count,
 * station reference and position.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;

public class SurveyRetrieveCounter extends PAUAction
{
	public SurveyRetrieveCounter(SytaTorConnection c)
	{
		super((WellalinConnection)c, "tsmobsurv_getcounter");
	}

	public SytaTorActionResult exec(
		long assetKey,
		double[] geoPoints,
		int uTurn,
		int initDays,
		String stationRef
	) throws Exception
	{
		// Order matters here: the fifth argument is always null, coordinates come last, and a
		// two-entry geoPoints sends 0.0 as the third coordinate.
		return super.exec(
			new Object[] {
				assetKey,
				uTurn,
				initDays,
				stationRef,
				null,
				geoPoints[0],
				geoPoints[1],
				geoPoints.length > 2 ? geoPoints[2] : 0.0,
			});
	}
	

}

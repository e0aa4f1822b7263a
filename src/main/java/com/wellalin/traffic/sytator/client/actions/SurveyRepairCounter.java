/*
 * Asks the server to redo the count of a survey asset by calling tsmobsurv_adjustcount with the
 * asset key, the fixed command REDO and a message.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;

public class SurveyRepairCounter extends PAUAction
{
	public SurveyRepairCounter(SytaTorConnection c)
	{
		super((WellalinConnection)c, "tsmobsurv_adjustcount");
	}

	public SytaTorActionResult exec(
		long assetKey,
		String message
	) throws Exception
	{
		return super.exec(
			new Object[] {
				assetKey,
				"REDO",
				message
			});
	}
}

/*
 * Assigns a field technician to a survey asset by calling surveychangestate with the asset key,
 * the fixed field name fieldtech and the technician's name.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;

public class SurveyAssignTech extends PAUAction
{
	public SurveyAssignTech(WellalinConnection c)
	{
		super(c, "surveychangestate");
	}

	public SytaTorActionResult execute(long assetKey, String techName) throws Exception
	{
		return super.exec(
			new Object[] {
				assetKey,
				"fieldtech",
				techName
			});
	}
}

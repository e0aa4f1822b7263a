/*
 * Describes the logged-in user, with contact details, region, language and unit preference.
 */
package sytator.client;

import sytator.domod.PointObject;
import sytator.domod.UnitsOfMeasurement;

import java.io.Serializable;

public class SytaTorUser extends PointObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	public long id;
	public long gcid;
	public long gcOrgID;
	public String username;

	public String email;
	public String givenName;
	public String surName; // may be null
	public String getFullname()
	{
		// A null surname gives just the given name; otherwise the given name and surname are
		// joined by a space.
		return surName == null ? givenName : (givenName + " " + surName);
	}

	public String region;
	public boolean isMetric()
	{
		return units == UnitsOfMeasurement.metric;
	}
	public String getSpeedUnits()
	{
		// Any units other than metric, including null, report miles per hour.
		return isMetric() ? "kph" : "mph";
	}	
	public UnitsOfMeasurement units = UnitsOfMeasurement.metric;
	public String phone;
	
	public String language;

	public String vehicleID;
}

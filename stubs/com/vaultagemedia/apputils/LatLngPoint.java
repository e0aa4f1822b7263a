/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: a
 * latitude, longitude and height; a point at 0,0 counts as not set.
 */
package com.vaultagemedia.apputils;

import java.io.Serializable;

public class LatLngPoint implements Serializable
{
	private static final long serialVersionUID = 1L;

	public double latitude;
	public double longitude;
	public double height;

	public boolean isSet()
	{
		return latitude != 0 || longitude != 0;
	}

	public void setLatLng(double lat, double lng)
	{
		latitude = lat;
		longitude = lng;
	}

	public void setFrom(LatLngPoint other)
	{
		setLatLng(other.latitude, other.longitude);
		height = other.height;
	}

	public double[] toLatLngHeight()
	{
		return new double[] {latitude, longitude, height};
	}

	public String serial()
	{
		return latitude + "," + longitude + "," + height;
	}
}

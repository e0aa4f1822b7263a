/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: the
 * latitude and longitude box that grows around the points added to it.
 */
package com.vaultagemedia.math;

public class BoundingBox
{
	public double minLat = Double.NaN, minLng = Double.NaN, maxLat = Double.NaN, maxLng = Double.NaN;

	/**
	 * Takes {lat, lng, ...}.
	 */
	public void add(double[] latLng)
	{
		if (isEmpty())
		{
			minLat = maxLat = latLng[0];
			minLng = maxLng = latLng[1];
			return;
		}
		minLat = Math.min(minLat, latLng[0]);
		maxLat = Math.max(maxLat, latLng[0]);
		minLng = Math.min(minLng, latLng[1]);
		maxLng = Math.max(maxLng, latLng[1]);
	}

	public boolean isEmpty()
	{
		return Double.isNaN(minLat);
	}
}

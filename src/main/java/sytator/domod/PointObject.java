/*
 * Adds the time a coordinate was recorded to a lat/lng point, with helpers to set it from a
 * lng/lat array and to average or bound groups of points, skipping points that are not set.
 */
package sytator.domod;

import com.vaultagemedia.apputils.LatLngPoint;
import com.vaultagemedia.math.BoundingBox;

public abstract class PointObject extends LatLngPoint implements TimedInterface {

	public long coordinateTime;

	@Override
	public long getTime() {
		return coordinateTime;
	}

	public void setLatLngFromLngLat(double[] lngLat) {
		latitude = lngLat[1];
		longitude = lngLat[0];
		// Wraps longitude once: 190 becomes -170 and -185 becomes 175; values beyond 540 either
		// way stay out of range.
		if (longitude < -180) {
			longitude += 360;
		} else if (longitude > 180) {
			longitude -= 360;
		}
	}

	public final boolean hasCoordinate() {
		return isSet();
	}

	public void copyFrom(PointObject other) {
		super.setFrom(other);
		this.coordinateTime = other.coordinateTime;
	}

	/**
	 * Returns {lat, lng} as the plain average of the set points; null input or no set points gives
	 * {0, 0}.
	 */
	public static double[] getCenter(Iterable<? extends LatLngPoint> items) {
		double[] center = new double[2];
		if (items == null) {
			return center;
		}
		int n = 0;
		for (LatLngPoint item : items) {
			if (item.isSet()) {
				center[0] += item.latitude;
				center[1] += item.longitude;
				n += 1;
			}
		}
		if (n > 0) {
			center[0] /= n;
			center[1] /= n;
		}
		return center;
	}

	public static BoundingBox getBoundingBox(Iterable<? extends LatLngPoint> items) {
		BoundingBox bb = new BoundingBox();
		for (LatLngPoint item : items) {
			if (item.isSet()) {
				bb.add(item.toLatLngHeight());
			}
		}
		return bb;
	}

}

/*
 * Adds a station ID and description to the inherited point, with no behaviour of its own.
 */
package sytator.domod;

/**
 * A count station at a point.
 */
public class CountStation extends PointObject {
	public String stationid;
	public String description;
}

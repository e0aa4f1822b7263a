/*
 * Describes a station's place on its road together with the point it inherits, and nests the
 * channel types that give a direction, lane and usage at each end of a channel.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.domod.PointObject;

import java.io.Serializable;

/**
 * Where a survey counts: the station and its road.
 */
public class StationInfo extends PointObject implements Serializable
{
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String stationid;
	public String description;
	public String road;
	public String route;
	public String primaryRegion;
	public String area;
	public String city;
	public String lrsid;
	public double lrsdfokm;
	public double dfo;
	public String exitno;
	public int direction;
	public int lanes;
	public double speedkph;

	public String getStationID()
	{
		return stationid;
	}

	/**
	 * One counted channel, from one direction and lane to another.
	 */
	public static class StationChannel
	{
		public int ID;
		/**
		 * Both ends are final and created with the channel, so they are never null; callers set
		 * their fields in place.
		 */
		public final ChannelDirData from = new ChannelDirData();
		public final ChannelDirData to = new ChannelDirData();

		public StationChannel(int id)
		{
			ID = id;
		}
	}

	public static class ChannelDirData
	{
		public int Dir;
		public int Lane;
		public int Usage;
	}
}

/*
 * Adds the covered time range, load status and count figures of one file to CountDataFile; status
 * stays null until set.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.domod.CountDataFile;

/**
 * A traffic data file loaded into a datasource.
 */
public class TrafficDataFile extends CountDataFile
{
	public long dateFrom;
	public long dateTo;
	public EnumLoadStatus status;
	public String site_ownerid;
	public int actualhours;
	public int pvrs;
	public int surveyid;
	public int adt;
	public double adtt;
}

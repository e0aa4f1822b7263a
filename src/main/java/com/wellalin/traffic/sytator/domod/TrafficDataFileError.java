/*
 * The file name is fixed at construction; set fills error, size and time together and replaces any
 * earlier values.
 */
package com.wellalin.traffic.sytator.domod;

/**
 * A traffic data file that failed to load, with the error reported for it.
 */
public class TrafficDataFileError
{
	public final String fileName;
	public String error;
	public long size;
	public long time;

	public TrafficDataFileError(String fileName)
	{
		this.fileName = fileName;
	}

	public void set(String error, long size, long time)
	{
		this.error = error;
		this.size = size;
		this.time = time;
	}
}

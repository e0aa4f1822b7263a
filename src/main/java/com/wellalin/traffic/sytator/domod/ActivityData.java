/*
 * Plain holder with public fields and no logic; a query fills it in and callers read the fields
 * directly.
 */
package com.wellalin.traffic.sytator.domod;

/**
 * Progress of one server process, as the activity monitor reports it.
 */
public class ActivityData
{
	public int id;
	public String crid;
	public String group;
	public String lastAction;
	public int percentComplete;
	public long duration;
	public String owner;
	public long progress;
	public long progressTarget;
	public long startTime;
	public String user;
}

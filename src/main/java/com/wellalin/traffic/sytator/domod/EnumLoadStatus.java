/*
 * Each TrafficDataFile holds one of these in its status field, which is null until set.
 */
package com.wellalin.traffic.sytator.domod;

/**
 * Load state of a traffic data file in a datasource.
 */
public enum EnumLoadStatus
{
	waiting,
	qcfail,
	loaded
}

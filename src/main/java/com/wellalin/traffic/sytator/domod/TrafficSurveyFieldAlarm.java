/*
 * getId returns the ordinal, so damaged is 1, stolen 2 and moved 3; new values must go last.
 */
package com.wellalin.traffic.sytator.domod;

/**
 * An alarm raised in the field; the id is the index the server stores, so none must stay first.
 */
public enum TrafficSurveyFieldAlarm
{
	none,
	damaged,
	stolen,
	moved;

	public int getId() { return ordinal(); }
}

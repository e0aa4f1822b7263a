package com.wellalin.traffic.sytator.domod;

public enum TrafficSurveyStatus
{
	/** Onsite status has never been reported. */
	STATUS_UNKNOWN(1271, "Not assigned"),
	
	/** Onsite technicians are collecting the traffic counts. */
	STATUS_WAITING(1128, "In progress"),
	
	/** The count was accepted. */
	STATUS_SUCCESS(504, "Count accepted"),

	/** The count was rejected. */
	STATUS_FAILURE(1129, "Count rejected");
	
	private int msgID;
	private String desc;
   private TrafficSurveyStatus(int msgID, String desc) { this.msgID = msgID; this.desc = desc; }
	
	/**
	 * The id is the ordinal minus 1, so the ids are -1, 0, 1 and 2; reordering the constants
	 * changes every id.
	 */
	public int getStatusId() { return ordinal() - 1; }
	/**
	 * Finished means SUCCESS or FAILURE.
	 */
	public boolean isFinished() { return ordinal() > 1; }
	
	public static TrafficSurveyStatus fromId(int id)
	{
		// Reverses getStatusId; an id outside -1..2 throws ArrayIndexOutOfBoundsException.
		return TrafficSurveyStatus.values()[id+1];
	}
}

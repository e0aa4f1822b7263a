/*
 * Models one traffic count survey as a CountSurvey with project, office-review and pricing fields,
 * a station description, and two field operations for placing and retrieving counters. Place and
 * Retrieve are inner classes owned by the survey. Each reports its planned earliest time until its
 * actual time is set above zero, and its actual time after that. timeInService counts from the
 * actual placement time, and remainingTime counts down to the earliest retrieval time.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.domod.CountSurvey;
import sytator.domod.SurveyFieldStatus;
import sytator.domod.TimedInterface;

import java.io.Serializable;

public class TrafficSurvey extends CountSurvey implements Serializable {
	private static final long serialVersionUID = 1L;

	public TrafficSurvey(long id)
	{
		super(id);
	}
	public TrafficSurvey(long id, SurveyFieldStatus status, double lat, double lng)
	{
		// Runs the id constructor first, then sets status and position on the base survey.
		this(id);
		super.setFieldStatus(status);
		super.setLatLng(lat, lng);
	}
	
	public String clientSurveyId;
	public String projectid;
	public int sequenceId;
	public TrafficSurveyStatus officeStatus;
	public String datatype; // data subtype
	
	public int hours;
	public String officeNotes;
	
	public final StationInfo stationInfo = new StationInfo();
	
	public StationInfo getStationInfo()
	{
		return stationInfo;
	}
	
	public TrafficSurveyFieldAlarm alarmCode = TrafficSurveyFieldAlarm.none;
	public int expectedNumberOfCounters;

	@Override
	public String getStationID() {
		return stationInfo.getStationID();
	}
	
	/**
	 * Before placement, place.actualTime is still 0, so the result equals the given time.
	 */
	public long timeInService(long time)
	{
		return time - place.actualTime;
	}
	
	/**
	 * Clamped at zero: an earliest retrieval of 5000 checked at time 7000 gives 0, not -2000.
	 */
	public long remainingTime(long time)
	{
		long remaining = (retrieve.earliestTime - time);
		return remaining > 0 ? remaining : 0;
	}
			
	public final Place place = new Place();
	public final Retrieve retrieve = new Retrieve();
				
	public abstract static class FieldOperation implements TimedInterface, Serializable
	{
		private static final long serialVersionUID = 1L;
		
		public long actualTime;
		public int operationOrder;
		public String fieldtech; // field chief or technician
		
		public long getTime()
		{
			return actualTime;
		}

		public String notes;
	}
	
	public class Place extends FieldOperation
	{
		private static final long serialVersionUID = 1L;

		@Override
		public long getTime() {
			// Before placement the planned earliestTime is reported; after placement the actual
			// time is.
			return isPlaced() ? super.getTime() : earliestTime;
		}

		public boolean isPlaced()
		{
			// Any positive actualTime counts as placed, so the default 0 means not yet placed.
			return super.getTime() > 0;
		}
		
		public long earliestTime;
		public final double[] location = new double[2];
		public String counterconfig; // survey type specific configuration
	    public int camerafacing;
	    public double speedKph;
	    public int lanes;
	    
	    public int actualCountersUsed;
	    /**
	     * Six slots, each null until it is set.
	     */
	    public final String[] counterid = new String[6]; // serial/id per counter
	}
	
	public class Retrieve extends FieldOperation
	{
		private static final long serialVersionUID = 1L;

		public boolean isRetrieved()
		{
			return super.getTime() > 0;
		}

		@Override
		public long getTime() 
		{
			return isRetrieved() ? super.getTime() : earliestTime;
		}
		
		public long earliestTime;
		public final int[] trafficcount = new int[2];
	}
	
	public double pricing_client;
	public String pricing_invoiceid;
}

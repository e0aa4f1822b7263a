package sytator.domod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class CountProject implements IdDescInterface, TimedInterface, Serializable {
	private static final long serialVersionUID = 1L;

	public static class ProjectClientInfo {
		public long orgID;
		public String otherID;
		public String name;
		public String email;
		
		public void copyFrom(ProjectClientInfo other) {
			orgID = other.orgID;
			otherID = other.otherID;
			name = other.name;
			email = other.email;
		}
	}
	
	private String clientProjectID;	// how the client refers to this count project
	public String projectID2;		// obsolete
	private String myProjectID;		// when we have more that one project for the same client. Create one
	private long gcProjectID;
	private String name;
	public String description;

	/**
	 * Timezone of start date. Is currently ignored. Start dates are treated as being in the timezone of the count client
	 */
	private String timeZone;
	
	/**
	 * The survey duration, or -1 when the value is not set or is non-numeric
	 */
	public int durationHrs;
	/**
	 * Final, so copyFrom updates the existing client field by field and never replaces the
	 * instance.
	 */
	public final ProjectClientInfo client = new ProjectClientInfo();
	
	/** 
	 * Lng/lat point in CRSWGS84 coordinates 
	 */
	public final double[] coordinate = new double[2];	// for geocoding only => obsolete?
	public double radiusKm;
	
	/**
	 * False when project is deleted by user.
	 */
	private boolean active;
	private long userIDThatCreated;
	
	/**
	 * Time that the project was added to the website
	 */
	public long created;
	
	/**
	 * Start of the count project - encompassing survey times.
	 */
	public long countStart;
	
	/**
	 * Latest time that the project is to be finished.
	 * Only displayed for user's information (rather than used as a filter).
	 */
	public long countDue;
	
	public long startAfter;
	public long finishBefore;
	
	public String status;
	
	public final Collection<CountSurvey> currentSurveys = new ArrayList<>();

	/**
	 * Only the two IDs are set here. active starts false and durationHrs starts at 0 until they
	 * are assigned.
	 */
	public CountProject(long gcProjectID, String clientProjectID) {
		this.clientProjectID = clientProjectID;
		this.gcProjectID = gcProjectID;
	}

	@Override
	public Object getId() {
		// The ID is the client's project ID, not gcProjectID.
		return clientProjectID;
	}

	/**
	 * How the client refers to this project.
	 * Does not include any extra characters which the server may add.
	 */
	public String getClientProjectID() {
		return clientProjectID;
	}

	/**
	 * If counts are shared between multiple whoop webpages, the short label for this count endpoint
	 */
	public String getMyProjectID() {
		return myProjectID;
	}

	public void setMyProjectID(String myProjectID) {
		this.myProjectID = myProjectID;
	}

	/**
	 * The project ID displayed and searched by the project information in reports.htm
	 */
	public long getGCProjectID() {
		return gcProjectID;
	}

	public void setGCProjectID(long gcProjectID) {
		this.gcProjectID = gcProjectID;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		// Falls back to the client project ID, so this returns null only when both values are
		// null.
		return description != null ? description : clientProjectID;
	}

	public String getTimeZone() {
		return timeZone;
	}
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public long getTime() {
		// A zero or negative countStart counts as unset, so startAfter is used instead.
		return countStart > 0 ? countStart : startAfter;
	}

	public boolean active() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int surveyhours() {
		return durationHrs;
	}

	public void setCreatorID(long userID) {
		userIDThatCreated = userID;
	}

	public long getCreatorID() {
		return userIDThatCreated;
	}

	/**
	 * Returns {lat, lng}, the reverse of the lng/lat order in coordinate. Surveys without a
	 * coordinate are skipped, and {0, 0} comes back when none have one.
	 */
	public double[] getCenterFromSurveys() {
		return PointObject.getCenter(currentSurveys);
	}

	/**
	 * Linear scan that returns the first match, or null when no survey has this ID.
	 */
	public CountSurvey getSurveyByID(long surveyID) {
		for (CountSurvey svy : currentSurveys) {
			if (svy.getSurveyID() == surveyID) {
				return svy;
			}
		}
		return null;
	}

	private boolean hasVideoAnalysis = false;
	public void setVideoAnalysis(boolean hasVideoAnalysis) {
		this.hasVideoAnalysis = hasVideoAnalysis;
	}
	public boolean hasVideoAnalysis() {
		return hasVideoAnalysis;
	}

	/**
	 * Copies the IDs, dates, duration, status and client details. Name, description, timeZone,
	 * coordinate, radiusKm, active, creator and currentSurveys keep their current values.
	 */
	public void copyFrom(CountProject other) {
		gcProjectID = other.gcProjectID;
		clientProjectID = other.clientProjectID;
		myProjectID = other.myProjectID;
		hasVideoAnalysis = other.hasVideoAnalysis;
		created = other.created;
		countStart = other.countStart;
		countDue = other.countDue;
		startAfter = other.startAfter;
		finishBefore = other.finishBefore;
		durationHrs = other.durationHrs;
		status = other.status;
		client.copyFrom(other.client);
	}

}

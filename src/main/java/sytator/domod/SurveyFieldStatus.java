/*
 * Field states of a survey, each with a short string key that getId returns and decodeKey reads
 * back.
 */
package sytator.domod;

public enum SurveyFieldStatus {
	SCHEDULED("sched"), 
	PLACED("in_service"),
	TIME_TO_GET("time_ret"),
	SURVEY_COMPLETE("fin"), 
	INVALID("invalid"); 

	private SurveyFieldStatus(String id) {
		state = id;
	}

	private final String state;
	public String getId() { return state; }
	
	/**
	 * Matching is exact and case-sensitive; a null or unknown key gives null.
	 */
	public static SurveyFieldStatus decodeKey(String id) { 
		if (id == null) { return null; }
		for (SurveyFieldStatus val : values()) { 
			if (id.equals(val.state)) { return val; }
		} 
		return null;
	}

}

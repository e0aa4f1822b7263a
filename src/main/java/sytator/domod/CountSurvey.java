/*
 * Base for surveys at a location: it fixes a numeric survey ID as the identity, keeps a field
 * status that is never null, and describes itself by its station ID.
 */
package sytator.domod;

/**
 * Basis for a TrafficDataSurvey
 */
public abstract class CountSurvey extends PointObject implements IdDescInterface {
	private final long surveyID;
	public CountSurvey(long surveyID) {
		this.surveyID = surveyID;		
	}
	
	public long getSurveyID() {
		return surveyID;
	}
	
	@Override
	public Object getId() {
		return surveyID;
	}
	public abstract String getStationID();
	
	private SurveyFieldStatus fieldStatus = SurveyFieldStatus.INVALID;
	public void setFieldStatus(SurveyFieldStatus stat) {
		// Null resets the status to INVALID.
		fieldStatus = (stat == null ? SurveyFieldStatus.INVALID : stat);
	}

	public final SurveyFieldStatus getFieldStatus() {
		return fieldStatus;
	}

	@Override
	public String getDescription() {
		String descr = getStationID();
		// With no station ID, survey 42 is described as "42".
		return (descr != null ? descr : Long.toString(surveyID));
	}

}

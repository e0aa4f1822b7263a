/*
 * Wraps a DynamicFormData record as a CountSurvey: it passes the record to the inherited copyFrom,
 * keeps it, and reports a missing station ID as the text "NULL".
 */
package solvedex.domod;

import sytator.domod.CountSurvey;

public class CountSurveyForm extends CountSurvey {

	private final DynamicFormData formDataRec;
	
	public CountSurveyForm(DynamicFormData rec) {
		super(rec.formRecordID);
		this.copyFrom(rec);
		this.formDataRec = rec;
	}
	
	public DynamicFormData getFormData(int i) {
		return formDataRec;
	}
	@Override
	public String getStationID() {
		return formDataRec.getStationID() == null? "NULL" : formDataRec.getStationID();
	}
}

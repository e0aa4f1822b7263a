/*
 * Loads the data records of a project's dynamic form and returns them as DynamicFormData, or wraps
 * them as CountSurveyForm objects. The form is found first. A formSchemaID of 0 fetches the
 * project's default form with a separate QueryProjectForm request; any other value builds an empty
 * form with that ID. The form's ID then selects which records the dynaformrecs service returns as
 * GeoJSON. Each feature becomes a data object from form.createData, keyed by the feature ID.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.json.GeoJSONFeature;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import solvedex.domod.CountSurveyForm;
import solvedex.domod.DynamicForm;
import solvedex.domod.DynamicFormData;
import solvedex.domod.DynamicFormDataList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QueryProjectFormData extends SolvedexJSONQueryImpl {
	/**
	 * The connection is kept so that the nested QueryProjectForm can run on the same connection.
	 */
	private final SytaTorConnection connection;
	public long projectID, formSchemaID;

	public QueryProjectFormData(SytaTorConnection conn) {
		super(conn);
		connection = conn;
	}

	@Override
	protected String getId() {
		return "dynaformrecs";
	}

	@Override
	protected void assertParams() throws SytaTorException {
		super.assertNotZero("projectID", projectID);
	}

	public DynamicFormDataList getDataRecords() throws Exception{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("projectid", Long.toString(projectID));

		DynamicForm f = null;

		// For the default form, the form ID sent below is whatever the server returned for formid
		// 0.
		if(formSchemaID==0){
			final QueryProjectForm q = new QueryProjectForm(connection);
			q.projectID = projectID;
			f = q.getDefaultForm();
		}
		else{
			f = factory.newDynamicForm();
			f.projectID = projectID;
			f.setFormID(formSchemaID);
		}

		params.put("formid", Long.toString(f.getFormID()));

		GeoJSONFeatureCollection records=null;
		// getDataRecords does not call assertParams, so a zero projectID is sent to the server as
		// it is.
		final InputStream json = super.getJSON(params);
		try {
			// toGEOJSON closes the stream itself. If parsing throws, the exception propagates and
			// records is never read while still null.
			records =  super.toGEOJSON(json);
		}finally {
			json.close();
		}

		final DynamicFormDataList list = factory.newDynamicFormDataList();

		for(Iterator<GeoJSONFeature> it = records.iterator(); it.hasNext();){
			final GeoJSONFeature gjson = it.next();
			// createData is given the feature's ID, so each record is tied to the form it was
			// loaded for.
			final DynamicFormData data = f.createData(gjson.getID_AsLong());
			toRecord(gjson, data);
			list.add(data);
		}

		return list;
	}

	public Collection<? extends CountSurveyForm> getAsSurveys() throws Exception{
		final DynamicFormDataList records = getDataRecords();

		final List<CountSurveyForm> list = new ArrayList<CountSurveyForm>();

		for(DynamicFormData rec : records)			{
			// Each survey wraps one record, in record order, using the current factory.
			CountSurveyForm survey = factory.newCountSurveyForm(rec);
			list.add(survey);
		}

		return list;
	}

	private void toRecord(GeoJSONFeature f, DynamicFormData r)throws Exception{
		r.setFrom(f.geometry.getCenter());
		// coordinateTime is the local clock at the moment of decoding, not a value taken from the
		// server.
		r.coordinateTime = System.currentTimeMillis();
		r.userCreated = f.properties.getString("usercreated");
		// The server's lastupdated property is parsed as an ISO date through tz.
		r.lastUpdated = tz.getISODate(f.properties, "lastupdated", 0);

	}

}

/*
 * Downloads a project's default form by asking the dynaform service for formid 0, then builds a
 * DynamicForm from the reply. The form ID, title and project ID are set first, then each numbered
 * field is decoded into the form by one shared VideoAnalysisDataFileDecoder.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.json.JSONObjectFacade;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import solvedex.domod.DynamicForm;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryProjectForm extends SolvedexJSONQueryImpl {
	public long projectID;

	public QueryProjectForm(SytaTorConnection conn) {
		super(conn);
		// The timeout is set to 30 seconds here, which is the same as the base class default.
		this.TIMEOUT_SEC = 30;
	}

	@Override
	protected String getId() {
		return "dynaform";
	}

	@Override
	protected void assertParams() throws SytaTorException {
		super.assertNotZero("Project ID", projectID);
	}

	public DynamicForm getDefaultForm() throws Exception{
		final Map<String, String> params = new HashMap<String, String>();
		params.put("projectid", Long.toString(projectID));
		params.put("formid", "0");


		final InputStream json = getJSON(params);
		try {
			return toDynamicForm(super.toObject(json));
		}finally {
			json.close();
		}
	}

	private DynamicForm toDynamicForm(JSONObjectFacade json)throws Exception{
		final DynamicForm f = this.factory.newDynamicForm();
		// If formid is missing or cannot be read as a long, the error is ignored and the form
		// keeps the ID it got from newDynamicForm.
		try{
			f.setFormID(json.getLong("formid"));
		}catch(Exception e){}

		f.title = json.getString("title");
		f.projectID = this.projectID;

		final VideoAnalysisDataFileDecoder decoder = new VideoAnalysisDataFileDecoder(this.tz);

		final JSONObjectFacade fields = json.getObject("fields");

		// Fields are stored under the keys "1", "2" and so on, and are read in that order until
		// the first key that is missing. With keys 1, 2 and 4, only fields 1 and 2 are decoded. At
		// most 999 fields are read.
		for(int i=1; i<1000; i++){
			final JSONObjectFacade fieldJson = fields.getObject(Integer.toString(i));
			if(fieldJson == null){
				break;
			}

			decoder.addDynamicFormField(fieldJson, f);
		}

		return f;
	}
}

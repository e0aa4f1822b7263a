/*
 * Loads one classification system, and projectID chooses where it comes from. A positive projectID
 * queries the export service for classid in GeoJSON format. Any other value downloads the class
 * system for classid from the open data address. Both paths parse a JSON object and pass it to
 * VideoAnalysisDataFileDecoder, built with the inherited tz.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.client.TheOpenDataAddressing;
import sytator.domod.CountClassificationSystem;
import sytator.utils.HttpUtilsFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryClassificationSystems extends SolvedexJSONQueryImpl{
	public long projectID, classid;

	public QueryClassificationSystems(SytaTorConnection conn){
		super(conn);
	}

	@Override
	protected String getId() {
		return "getclasssystem";
	}

	/**
	 * No checks run here, and getClassSystem does not call this method either.
	 */
	@Override
	protected void assertParams() throws SytaTorException {
	}

	public CountClassificationSystem getClassSystem() throws Exception{

		// A projectID of zero or below skips the project query. For example, projectID=0 with
		// classid=7 reads class 7 from open data.
		if(projectID>0)
			return getProjectClassSystemData();

		return getOpenData();
	}

	private CountClassificationSystem getProjectClassSystemData()throws Exception{

		final Map<String, String> params = new HashMap<String, String>();
		params.put("projectid", Long.toString(projectID));
		// classid is sent as classrecid, next to the project ID.
		params.put("classrecid", Long.toString(classid));
		params.put("fmt", "geojson");

		final InputStream json = getJSON(params);
		try {
			return new VideoAnalysisDataFileDecoder(tz).toClassSystem(super.toObject(json));
		}finally {
			json.close();
		}

	}

	private CountClassificationSystem getOpenData() throws Exception{

		HttpUtils u = HttpUtilsFactory.createHttpUtils();

		String url = TheOpenDataAddressing.JSON().getClassSystem(classid);
		// The open data request passes null for both its params and headers, so no login cookie or
		// CSRF data is sent.
		final InputStream json = u.get(url, null, null, TIMEOUT_SEC);
		try {
			return new VideoAnalysisDataFileDecoder(tz).toClassSystem(super.toObject(json));
		}finally {
			json.close();
		}

	}
}

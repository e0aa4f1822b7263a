/*
 * Serves a video analysis project in two ways. getProjectData requests the getprojectvideo export
 * for projectID and decodes the JSON into a VideoProjectData through VideoAnalysisDataFileDecoder.
 * getVideoAnalysisHTML downloads a page from the connection's video analysis endpoint, sending the
 * login cookie, and returns the page as a string.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.utils.HttpUtilsFactory;

import solvedex.domod.VideoProjectData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class QueryVideoAnalysisProject  extends SolvedexJSONQueryImpl {
	public long projectID;

	public QueryVideoAnalysisProject(SytaTorConnection conn) {
		super(conn);
	}

	@Override
	protected String getId() {
		return "getprojectvideo";
	}

	@Override
	protected void assertParams() throws SytaTorException {
		super.assertNotZero("Project ID", projectID);
	}

	/**
	 * @param resourceID - Only 1-3 supported
	 * @throws Exception
	 */
	public String getVideoAnalysisHTML(int openProjectType, int resourceID, Map<String, String> params) throws Exception{
		// A resourceID of zero fails here, before the range check. A negative value or one above 3
		// gets "Resource ID not available". For example, 2 fetches the page and 4 throws.
		super.assertNotZero("resourceID", resourceID);
		String r = null;

		if(resourceID>0 && resourceID < 4){
			// params must not be null. Only its "localvideodir" entry is used, and it goes to the
			// endpoint builder along with the project ID as text.
			String url = super.getGCConnection().getGCAddress()
					.getVideoAnalysisEndpoint(openProjectType, resourceID, Long.toString(this.projectID), params.get("localvideodir"));

			final HttpUtils h = HttpUtilsFactory.createHttpUtils();

			final InputStream stream = h.get(url, null, super.getGCConnection().getLoginCookie(),  this.TIMEOUT_SEC);

			try {
				r = HttpUtils.toString(stream);
			}
			finally {
				stream.close();
			}
		}
		else{
			throw new Exception("Resource ID not available");
		}

		return r;
	}

	public VideoProjectData getProjectData() throws Exception{
		assertParams();

		final Map<String, String> params = new HashMap<String, String>();

		params.put("projectid", Long.toString(this.projectID));

		// The stream is handed on unclosed; toObject inside toProjectData closes it.
		return toProjectData(super.getJSON(params));
	}

	/**
	 * Uses the current projectID field, so the field should be set before a stream is decoded
	 * here.
	 */
	public VideoProjectData toProjectData(InputStream json)throws Exception{
		final VideoProjectData p = factory.newVideoProjectData();
		p.projectID = projectID;
		new VideoAnalysisDataFileDecoder(this.tz).convert(super.toObject(json), p);

		return p;
	}
}

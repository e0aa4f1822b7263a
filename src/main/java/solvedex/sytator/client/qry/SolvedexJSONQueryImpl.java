/*
 * Base class for the export-service queries. A subclass names its service in getId, passes its
 * parameters to getJSON, then parses the reply with toObject, toArray or toGEOJSON. Each of these
 * parsers closes the stream it is given. getJSON reads from the connection's offline cache when
 * the connection is offline. Otherwise it sends an HTTP GET to the export endpoint with the
 * service id, CSRF data, user agent, login cookie and TIMEOUT_SEC. The connection passed in must
 * be a GCConnection.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;
import com.vaultagemedia.io.json.GeoJSONFeatureCollection;
import com.vaultagemedia.io.json.GeoJSONParser;
import com.vaultagemedia.io.json.JSONArrayFacade;
import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.json.SimpleJSONParser;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.client.SytaTorQuery;
import sytator.utils.HttpUtilsFactory;

import solvedex.sytator.client.GCConnection;
import solvedex.domod.GCDomainModelFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SolvedexJSONQueryImpl extends SytaTorQuery{
	/**
	 * The timeout is in seconds. It is public and can be changed, and it is read on each request
	 * by getJSON and by subclass downloads.
	 */
	public int TIMEOUT_SEC = 30;
	/**
	 * Subclasses build their results through this field, so a factory set with setFactory affects
	 * every object built after the call.
	 */
	protected GCDomainModelFactory factory = new GCDomainModelFactoryImpl();
	private GCConnection conn;

	public void setFactory(GCDomainModelFactory f) {
		factory = f;
	}

	protected SolvedexJSONQueryImpl(SytaTorConnection conn){
		// A connection that is not a GCConnection throws ClassCastException here, in the
		// constructor.
		this.conn = (GCConnection) conn;
	}

	protected GCConnection getGCConnection(){
		return this.conn;
	}

	protected abstract String getId();

	protected abstract void assertParams() throws SytaTorException;

	protected GeoJSONFeatureCollection toGEOJSON(InputStream json) throws Exception{
		try {
			final String str = HttpUtils.toString(json);
			// Unlike toObject, this parser does not run assertNoError, so a short body fails
			// inside the parser instead.
			return new GeoJSONParser().parse(SimpleJSONParser.parseStringAsObject(str));
		}finally {
			json.close();
		}
	}

	public static JSONArrayFacade toArray(InputStream ist) throws Exception{
		try {
			List list = SimpleJSONParser.parseArray(ist, null);
			return new JSONArrayFacade(list);
		}finally {
			ist.close();
		}
	}

	protected JSONObjectFacade toObject(InputStream ist) throws Exception{
		try {
			final String str = HttpUtils.toString(ist);
			// toObject and getJSONString both reject a body before parsing it.
			assertNoError(str);

			return new JSONObjectFacade(SimpleJSONParser.parseStringAsObject(str));

		}finally {
			ist.close();
		}
	}

	protected final String getJSONString(Map<String, String> params)throws Exception{
		final InputStream json = getJSON(params);
		try{
			final String str = HttpUtils.toString(json);
			assertNoError(str);
			return str;
		}
		finally {
			json.close();
		}
	}

	private void assertNoError(String json) throws Exception{
		// A null body, or one of 0 or 1 characters, is rejected. The shortest JSON object, "{}",
		// has 2 characters and passes.
		if(json==null || json.length()<2){
			throw new Exception("Returned JSON was null");
		}
	}

	protected final InputStream getJSON( Map<String, String> params)throws Exception{
		if(conn.isOffline()){
			// Offline lookups use the caller's params without the wid and source entries, so the
			// cache is keyed on getId plus those params.
			return conn.offlineCache.openJSON(getId(), params);
		}
		// The map is copied so that the entries added below never change the caller's map.
		params = new HashMap(params);
		params.put("wid", getId());
		params.put("source", "json");

		Map<String, String> headers = new HashMap<String, String>();
		// addCSRF can add entries to both the copied params and the headers before the request is
		// sent.
		conn.addCSRF(true, params, headers);

		HttpUtils h = HttpUtilsFactory.createHttpUtils();
		return h.get(conn.address.getExportServiceEndpoint(), params,headers, conn.userAgentApp, conn.getLoginCookie(), TIMEOUT_SEC, null, false);
	}
}

/*
 * Base class for the actions. It holds the connection and a fixed action ID, and it carries out
 * the requests. exec sends a parameter map to the operation service and turns the JSON reply into
 * a SytaTorActionResult. postFile and postStream upload content to the file endpoint. While the
 * connection is offline, exec and postFile store the request in the offline cache and return a
 * cached result, but postStream throws.
 */
package solvedex.sytator.client.actions;

import com.vaultagemedia.io.json.JSONObjectFacade;
import com.vaultagemedia.io.json.SimpleJSONParser;

import sytator.client.SytaTorAction;
import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorException;
import sytator.utils.CompletionCallback;
import sytator.utils.HttpUtilsFactory;

import solvedex.sytator.client.GCConnection;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public abstract class SolvedexPostAction implements SytaTorAction 
{
	/**
	 * GCErrorReport turns a non-200 response into an Exception. Its message is taken from the
	 * error page, or else from the HTTP status.
	 */
	private GCErrorReport err = new GCErrorReport() ;
	private GCConnection conn ;
	private final String actionID ;

	protected SolvedexPostAction(GCConnection conn, String actionID) 
	{
		this.conn = conn ;
		this.actionID = actionID ;	
	}
	
	protected GCConnection getGCConn() { return conn ; }
	
	public final String getActionID() { 
		return actionID ; 
	}

	protected abstract void assertParams() throws SytaTorException ;

	/**
	 * The caller's map is changed in place. CSRF values and actionid are added before sending. In
	 * the offline case the map is stored before those additions.
	 */
	protected SytaTorActionResult exec(Map<String, Object> params) throws Exception
	{
		if (conn.isOffline() ) {
			conn.offlineCache.storeAction(getActionID(), params);		
			return SytaTorActionResult.actionCached(this) ;
		}			
		else {
			HashMap<String,String> headers = new HashMap<String,String>() ;
			this.conn.addCSRF(true, params, headers);
			
			params.put("actionid", this.getActionID() );
			// The request is a GET to the operation service endpoint, with the login cookie and a
			// timeout argument of 10.
			InputStream result = HttpUtilsFactory.createHttpUtils().get(conn.getGCAddress().getOperationServiceEndpoint(), params, headers, this.conn.userAgentApp, this.conn.getLoginCookie(), 10,  null, false);
			SytaTorActionResult connResult = null ;
			try {
				connResult = parseResult(result) ;
			} finally {
				// The response stream is closed even when parsing fails.
				result.close(); 
			}
			assertNoError(connResult) ;			
			return connResult ;
		}		
	}
	
	/**
	 * The stream is sent with a null file name. The result reports success whenever the post call
	 * returns without throwing.
	 */
	protected SytaTorActionResult postStream(String param, boolean isImgAction, InputStream stream, Map<String,Object> params, CompletionCallback.SubtaskTracking subtask) throws Exception {
		String filename = null;
		if (this.conn.isOffline()) 
			throw new IOException("Cannot post when offline") ;
		else {
			if (params == null)
				params = new HashMap<String,Object>() ;
			
			HashMap<String,String> headers = new HashMap<String,String>() ;
			this.conn.addCSRF(false, params, headers);
			
			HttpUtilsFactory.createHttpUtils().postStream(this.conn.cookies(), this.conn.userAgentApp, param, stream, filename, this.conn.getGCAddress().getFilePostEndpoint(isImgAction), params, headers, subtask, err);
			return new SytaTorActionResult("File was posted", true) ;
		}
	}

	  protected void throwException(String msg, String error) throws SytaTorException {
		  throw SytaTorException.createServerError(0, msg, error, null);
	  }
	                       
	  protected SytaTorActionResult postFile(String paramname, boolean isImgAction, File file, boolean deleteAfterSend, Map<String,Object> params, CompletionCallback.SubtaskTracking subtask) throws Exception
	  {
		String filename = null;
		if (this.conn.isOffline() ) {
			this.conn.offlineCache.storeFileUpload(this.getActionID(), file, filename, params);
			return SytaTorActionResult.actionCached(this) ;
		}		
		else {
			if (params == null)
				params = new HashMap<String,Object>() ;
			
			HashMap<String,String> headers = new HashMap<String,String>() ;
			this.conn.addCSRF(false, params, headers);
			
			HttpUtilsFactory.createHttpUtils().postFile(this.conn.cookies(), this.conn.userAgentApp, 
														paramname, file, filename, this.conn.getGCAddress().getFilePostEndpoint(isImgAction), 
														params, headers, subtask, err);
			// The file is deleted only on the online path, after postFile has returned. A cached
			// upload keeps its file.
			if (deleteAfterSend) 
				file.delete() ;
			
			return SytaTorActionResult.filePosted(file) ;
		}
	  }

	/**
	 * The reply must be a JSON object. "text" becomes the result text. "result" is kept as a Long
	 * when it parses, so {"text":"Completed","result":"42"} gives 42L. Otherwise "result" stays a
	 * String.
	 */
	private SytaTorActionResult parseResult(InputStream response) throws Exception 
	{
		JSONObjectFacade result = toObject(response);
		SytaTorActionResult r = new SytaTorActionResult(result.getString("text"), true) ;
		try {
			r.result = Long.parseLong(result.getString("result")) ;
		}
		catch(Exception ex)  { 
			r.result = result.getString("result") ; //Eg. "{"text":"Completed","result":"c4ba2b5a-082b-4b90-8b14-c6a8ffa13abf"}"
		}
		return r ;
	}
	
	private JSONObjectFacade toObject(InputStream in) throws Exception { return new JSONObjectFacade(SimpleJSONParser.parseObject(in, null)) ; }
	
	/**
	 * When the parsed result reports no result, this throws a server error carrying the reply's
	 * text.
	 */
	private void assertNoError(SytaTorActionResult response) throws Exception 
	{
		if (!response.hasResult())
				throwException("No result", response.text );
	}

}

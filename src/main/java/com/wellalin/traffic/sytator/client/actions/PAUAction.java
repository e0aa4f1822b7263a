/*
 * Base for actions sent as PAU commands. exec turns the action id and params into a GET URL on
 * operation.jsp through TSAddressing.getPAUCommand, reads the reply as lines and scans them for
 * server error markers. postFile uploads a file as multipart to the same endpoint. Both methods
 * first check the connection's offline flag; when it is set, they hand the request to the offline
 * cache and return a cached result without contacting the server. Subclasses add per-line checks
 * by overriding assertError.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorAction;
import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorException;
import sytator.utils.CompletionCallback;
import sytator.utils.HttpUtilsFactory;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The base class for PAU actions e.g. commands of the form /operation.jsp?actionid=comms&monitor=plain&msg=rdrchk50&params=1,5000,3,1,0,0,0,0,0
 * 
 */
public abstract class PAUAction implements SytaTorAction {
	
	//---------------------------------------------------------- Fields ---------------------------------------------------------------------------
	
	private final String actionID;
	private final WellalinConnection trafficServerConn;
	
	
	//---------------------------------------------------------- Constructors ---------------------------------------------------------------------
	
	public PAUAction(WellalinConnection conn, String actionID) {
		this.actionID = actionID;
		this.trafficServerConn = conn;
	}

	
	//---------------------------------------------------------- Methods --------------------------------------------------------------------------
	
	@Override
	public String getActionID() { return this.actionID; }

	
	/**
	 * Params are URL encoded and joined with commas, and null, "null" or empty values become %20.
	 * The request carries the login cookie and passes 60 as its timeout argument.
	 */
	protected SytaTorActionResult exec(Object[] params) throws Exception {
		if (this.trafficServerConn.isOffline()) {
			this.trafficServerConn.offlineCache.storeAction(getActionID(), params);
			return SytaTorActionResult.actionCached(getActionID());
		} else {		
			InputStream in = null;
			List<String> response = null;
			try {
				in = HttpUtilsFactory.createHttpUtils().get(this.trafficServerConn.getTSAddress().getPAUCommand(getActionID(), params), null, this.trafficServerConn.getLoginCookie(), 60);
				response = HttpUtils.toStringList(in, false);

				// A reply containing any error marker throws here, so callers only ever receive a
				// successful result.
				assertOK(response);
				return new SytaTorActionResult(response, true);
			} finally {
				if (in != null)
					in.close();
			}
		}
	}
	
	
	
	protected SytaTorActionResult postFile(String actionID, String paramName, File file, String newFileName, Map<String, Object> params, CompletionCallback listener, Function<Object, Exception> errorDetection) throws Exception	{
		if (this.trafficServerConn.isOffline()) {
			this.trafficServerConn.offlineCache.storeFileUpload(actionID, file, newFileName, params);
			return SytaTorActionResult.actionCached(actionID);
		}
		
		// actionid is put into the caller's own map, so that map holds the extra entry after the
		// call.
		params.put("actionid", actionID);
		Map<String, String> headerParams = null;
		// Progress is tracked as one task with a single subtask sized to the file length, and both
		// are ended only after the post returns.
		CompletionCallback.TaskCompletionData taskData = new CompletionCallback.TaskCompletionData(listener, 1, file.length());
		CompletionCallback.SubtaskTracking sub = taskData.createSubtaskTracking(1, file.length());
		HttpUtilsFactory.createHttpUtils().postFile(this.trafficServerConn.cookies(), this.trafficServerConn.userAgentApp, paramName, file, newFileName, 
			this.trafficServerConn.getTSAddress().getOperationServiceEndpoint(), params, headerParams, sub, errorDetection);
		SytaTorActionResult ret = SytaTorActionResult.filePosted(file);
		sub.ended(ret);
		taskData.ended();
		return ret;
	}
	
	
	// Detects server errors - they are scattered through the response lines
	private void assertOK(List<String> response) throws Exception {
		for (int i = 0; i < response.size(); i++) {
			String line = response.get(i);
			if (line.startsWith("ERROR: "))
				throw new Exception(line.substring("ERROR: ".length()));
			// The text after the exception class name becomes the message; for example,
			// "...jdbc.SQLServerException: Invalid column" gives "Invalid column".
			int pos = line.indexOf("jdbc.SQLServerException: ");
			if (pos > -1) 
				throw new SytaTorException(line.substring(pos + "jdbc.SQLServerException: ".length()));
			pos = line.indexOf("java.lang.NumberFormatException: ");
			if (pos > -1)
				throw new SytaTorException(line.substring(pos + "java.lang.NumberFormatException: ".length()));
			// A line starting with a tab plus "at", or with a tab plus org.apache.catalina, is
			// taken as a stack frame, and the message comes from the line above it. For example,
			// ["IllegalStateException: bad id", "\tat x.Y.z(Y.java:3)"] throws
			// "IllegalStateException: bad id".
			if (line.startsWith("\torg.apache.catalina") || line.startsWith("\tat")) {
				if (i > 0) {
					// Use the previous line for some meaningful error message
					String err = response.get(i-1);
					// For ThrowWimnetException frames, the line two above, where there is one, is
					// prefixed to the message.
					if (line.contains("ThrowWimnetException") && i > 1)
						err = response.get(i-2) + ": " + err;
					throw new SytaTorException(err);
				} else
					throw new SytaTorException("An error occured on the server: " + line);
			} 
			// Subclass checks see a line only after it has passed every built-in check above.
			this.assertError(line);
		}
	}
	
	/** 
	 * Override for subclass specific error checking
	 */
	protected void assertError(String line) throws SytaTorException	{
		
	}

}

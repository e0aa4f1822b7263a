/*
 * Posts a file to the operation service endpoint of the connection's address through an HTTP
 * helper built by HttpUtilsFactory. The connection's cookies and user agent are passed along,
 * together with a subtask tracker for progress and a cancel function.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorActionResult;
import sytator.client.PostedFile;
import sytator.utils.CompletionCallback;
import sytator.utils.HttpUtilsFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class UploadFile
{
	/**
	 * Posts the file to the operation service endpoint
	 */
	public SytaTorActionResult postFile(WellalinConnection connection, String group, String source, PostedFile pf, String outServiceName, CompletionCallback.SubtaskTracking st, Function<Object, Exception> cancel) throws Exception
	{
		// source and group go as extra form parameters, with group sent under the name actionid.
		Map<String, String> params = new HashMap<String, String>();
		params.put("source", source);
		params.put("actionid", group);
		
		HttpUtilsFactory.createHttpUtils().postFile(
			connection.cookies(),
			connection.userAgentApp,
			"files",
			pf.file,
			outServiceName,
			connection.getTSAddress().getOperationServiceEndpoint(),
			params,
			null,
			st,
			cancel
		);

		// The result is built from pf.file alone once postFile returns.
		return SytaTorActionResult.filePosted(pf.file);
	}
}

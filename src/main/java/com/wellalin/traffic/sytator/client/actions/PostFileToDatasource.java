/*
 * Uploads files into a named Traffic Server datasource. Each file is sent in turn as multipart to
 * the operation endpoint with action uploadtrafficdata, source trafficdata, the dsName value and a
 * subdirectory taken from the file's param. A failure on one file becomes an unsuccessful result
 * for that subtask, and the next file is still sent. On an offline connection each upload is
 * stored in the offline cache instead. TSErrorStackTraceFinder inspects the HTTP connection after
 * a post and turns a server stack trace or a non-OK reply into an exception.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.TSKeys;
import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorAction;
import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorPostFile;
import sytator.client.PostedFile;
import sytator.utils.CompletionCallback;
import sytator.utils.HttpUtilsFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * This is a wrapper for posting a file to a datasource using the Wellalin HTML interface
 * 
 */
public class PostFileToDatasource implements SytaTorPostFile, SytaTorAction {
	
	//----------------------------------------- Fields --------------------------------------------------------------------------------------
	
	private final TSErrorStackTraceFinder errorStackTraceFinder = new TSErrorStackTraceFinder();
	
	private final WellalinConnection trafficServerConn;

	/**
	 * Read for every file at send time as datasource_name, so it has to be set before posting.
	 */
	public String dsName;

	
	//----------------------------------------- Constructors --------------------------------------------------------------------------------
	
	public PostFileToDatasource(WellalinConnection conn) {
		this.trafficServerConn = conn;
	}
	
	
	//----------------------------------------- Methods -------------------------------------------------------------------------------------
	
	@Override
	public String getActionID() {
		return "uploadtrafficdata";
	}
	
	
	@Override
	public CompletionCallback.TaskCompletionData post(long fileType, PostedFile[] files, CompletionCallback listener) throws Exception {
		return sendFilesToDatasource(files, listener);
	}
	

	
	/**
	 * Sends files to the Traffic Server for predefined traffic datasource transfer.
	 */
	private CompletionCallback.TaskCompletionData sendFilesToDatasource(PostedFile[] files, CompletionCallback taskListener) throws Exception {
		CompletionCallback.TaskCompletionData ret = createTaskCompletionData(files, taskListener);
		for (int i = 0; i < files.length; i++) {
			SytaTorActionResult res;
			CompletionCallback.SubtaskTracking sub = ret.createSubtaskTracking(i+1, files[i].file.length());
			try {
				res = sendOneFileToDatasource(files[i], sub);
			} catch (Exception e) {
				// Catching here keeps one failed file from stopping the rest, and the exception
				// message becomes that subtask's result.
				res = new SytaTorActionResult(e.getMessage(), false);
			}
			sub.ended(res);
		}
		ret.ended();
		return ret;
	}

	
	
	protected static CompletionCallback.TaskCompletionData createTaskCompletionData(PostedFile[] files, CompletionCallback listener) throws Exception	{
		// Sums the bytes across all files; for example, files of 100 and 250 bytes give a task of
		// 2 subtasks and 350 bytes.
		long total = 0;
		for (int i = 0; i < files.length; i++)
			total += files[i].file.length();
		return new CompletionCallback.TaskCompletionData(listener, files.length, total);
	}
	
	
	public SytaTorActionResult sendOneFileToDatasource(PostedFile file, CompletionCallback.SubtaskTracking subtaskListener) throws Exception	{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(TSKeys.KEY_SOURCE, "trafficdata");
		params.put(TSKeys.KEY_DSNAME, this.dsName);
		if (file.param != null) {
			String subDir;
			// A File param is the datasource root, and the relative folder is derived from it; any
			// other param is cast to String and used directly as the subdirectory.
			if (file.param instanceof File) {
				subDir = getSubDir((File)file.param, file.file);				
			} else
				subDir = (String)file.param;
			if (subDir != null && subDir.length() > 0)
				params.put(TSKeys.KEY_DSSUBDIR, subDir);
		}
		
		// Params are built before this check, so a cached upload keeps the same datasource and
		// subdirectory values.
		if (this.trafficServerConn.isOffline()) {
			this.trafficServerConn.offlineCache.storeFileUpload(getActionID(), file.file, null, params);
			return SytaTorActionResult.actionCached(this);
		}
		
		params.put("actionid", this.getActionID());
		HttpUtilsFactory.createHttpUtils().postFile(this.trafficServerConn.cookies(), this.trafficServerConn.userAgentApp, "files", file.file, null, 
				this.trafficServerConn.getTSAddress().getOperationServiceEndpoint(), params, null, subtaskListener, 
				this.errorStackTraceFinder);

		
		return SytaTorActionResult.filePosted(file.file);
	}
	

	private String getSubDir(File rootDSDir, File uploadFile)	{
		// Cuts the root path prefix and the file name from the file's path. For example, root
		// /data/ds (8 chars) and file /data/ds/north/a.csv (20 chars, name 5) give len 7 and
		// "/north/". A file directly in the root gives "/". Backslashes become slashes.
		int start = rootDSDir.getAbsolutePath().length();
		int len = uploadFile.getAbsolutePath().length() - start - uploadFile.getName().length();
		String ret = uploadFile.getAbsolutePath().substring(start, start + len);
		return ret.replace('\\', '/');
	}
	
	
	
	//----------------------------------------- Helper Classes ------------------------------------------------------------------------------
	
	/**
	 * Used in {@link PostFileToDatasource} to detect errors - can also be used by other API classes for simple error detection.
	 * 
	 * <p/>The error message is taken from the hidden "_stacktrace" input of the server response,
	 * otherwise the HTTP response message is used.
	 */
	public static class TSErrorStackTraceFinder implements Function<Object, Exception>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public Exception apply(Object connAsObject) {
			try {
				// Any failure while reading the connection, including a failed cast, is returned
				// as the exception rather than thrown.
				String errMsg = getMessage((HttpURLConnection)connAsObject);
				if (errMsg == null)
					return null;
				return new Exception(errMsg);
			} catch (Exception e) {
				return e;
			}
		}
		
		
		public String getMessage(HttpURLConnection conn) throws IOException	{
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String[] ss = getStackTrace(conn.getInputStream(), conn);
				// On HTTP 200, only a first field equal to OK counts as success, and any other
				// first field is returned as the error text.
				if (ss[0] != null && ss[0].equals("OK"))
					return null;
				return ss[0];
			} else {
				// For other status codes, the first field read from the error stream is returned,
				// so the reply counts as an error unless that field is null.
				String[] ss = getStackTrace(conn.getErrorStream(), conn);
				return ss[0];	
			}
		}
		
		
		/** @return an array of String stack trace
		 */
		private String[] getStackTrace(InputStream errorStream, HttpURLConnection conn) throws IOException {
			// A response without a body has only the HTTP response message.
			if (errorStream == null)
				return new String[]{conn.getResponseMessage()};
			List<String> lines;
			try {
				lines = HttpUtils.toStringList(errorStream, false);
			} finally {
				errorStream.close();
			}
			for (String line : lines) {
				// The value of the hidden _stacktrace input is split on tabs and its first field
				// is the message, so value="OK\tdone"> gives OK. The rest of the line, closing
				// quote included, stays in the last field.
				String token = "<input type=\"hidden\" name=\"_stacktrace\" value=\"";
				int i = line.indexOf(token);
				if (i > -1) 
					return split(line.substring(i + token.length()), '\t');
			}
			return new String[]{conn.getResponseMessage()};
		}
		
		
		private String[] split(String str, char delim) {
			// String.split takes a regex, a tab has no special meaning in one, and trailing empty
			// fields are dropped.
			return str.split(Character.toString(delim));
		}
		
		
	}

}

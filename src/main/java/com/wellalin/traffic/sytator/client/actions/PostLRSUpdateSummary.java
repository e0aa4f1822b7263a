/*
 * Uploads LRS update files under action id uploadlrsupdates, sending each file in the "lrsupdates"
 * field through UploadFile.postFile. The single-file post wraps its file in a one-element
 * PostedFile array and delegates to the array version. That version builds the same byte-total
 * task as PostFileToDatasource and gives each file a numbered subtask.
 */
package com.wellalin.traffic.sytator.client.actions;

import com.wellalin.traffic.sytator.client.WellalinConnection;

import sytator.client.SytaTorAction;
import sytator.client.SytaTorPostFile;
import sytator.client.PostedFile;
import sytator.utils.CompletionCallback;

import java.io.File;
import java.util.function.Function;

/**
 * Posts LRS update files to the Traffic Server
 * 
 */
public class PostLRSUpdateSummary implements SytaTorPostFile, SytaTorAction {
	
	//----------------------------------------- Fields --------------------------------------------------------------------------------------
	
	private final WellalinConnection trafficServerConn;

	
	//----------------------------------------- Constructors --------------------------------------------------------------------------------
	
	public PostLRSUpdateSummary(WellalinConnection conn) {
		this.trafficServerConn = conn;
	}

	
	@Override
	public String getActionID() { return "uploadlrsupdates"; }
	
	public CompletionCallback.TaskCompletionData post(long fileType, File file, CompletionCallback listener) throws Exception {
		PostedFile[] filesForPosting = new PostedFile[1];
		filesForPosting[0] = new PostedFile(file);
		return post(fileType, filesForPosting, listener);
	}
	
	/**
	 * Posts each file as "lrsupdates"
	 */
	@Override
	public CompletionCallback.TaskCompletionData post(long fileType, PostedFile[] files, CompletionCallback listener) throws Exception {
		UploadFile postFile = new UploadFile();
		HttpUtilsErrorDetectionImpl errorDetection = new HttpUtilsErrorDetectionImpl();
		CompletionCallback.TaskCompletionData ret = PostFileToDatasource.createTaskCompletionData(files, listener);
		for (int i = 0; i < files.length; i++) {
			CompletionCallback.SubtaskTracking sub = ret.createSubtaskTracking(i+1, files[i].file.length());
			// Files are posted one after another in array order, and an exception from any one
			// file ends the loop.
			postFile.postFile(this.trafficServerConn, getActionID(), "lrsupdates", files[i], null, sub, errorDetection);
		}
		return ret;
	}


	
	
	
	//----------------------------------------- Helper Classes ------------------------------------------------------------------------------

	static class HttpUtilsErrorDetectionImpl implements Function<Object, Exception>	{
		private Object obj;
		/**
		 * One instance is shared by all files of a call. It keeps the last value it is given and
		 * returns null, so it reports no error itself.
		 */
		@Override public Exception apply(Object value) {
			this.obj = value;
			return null;
		}
	}



}

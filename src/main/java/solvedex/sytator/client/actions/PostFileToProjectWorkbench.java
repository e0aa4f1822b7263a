/*
 * Uploads files to a project's workbench through the "uploadfile" action, one post per file. Each
 * post carries the project, the unit flag, the format key and the caller's transaction ID.
 * projectID must be positive before post is called. A failed file does not stop the others.
 */
package solvedex.sytator.client.actions;

import sytator.client.SytaTorAction;
import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.client.SytaTorPostFile;
import sytator.client.PostedFile;
import sytator.utils.CompletionCallback;

import solvedex.sytator.client.GCConnection;

import java.io.File;
import java.util.HashMap;

public class PostFileToProjectWorkbench extends SolvedexPostAction implements SytaTorPostFile, SytaTorAction
{
	public long projectID ;
	/**
	 * This is sent as the "unitofmeasure" parameter for every file in a post.
	 */
	public boolean metricOrUSCustomary = true ;
	/**
	 * Files are deleted only after an online post returns. Offline, they are cached instead.
	 */
	public boolean deleteFilesAfterSend = false ;
	
	/**
	 * This starts as "auto" and stays "downloads" for this instance once sendToDownloadsFolder has
	 * been called.
	 */
	private String formatkey = "auto" ;
	
	public PostFileToProjectWorkbench(SytaTorConnection  conn) {
		super ( (GCConnection)  conn, "uploadfile") ;
	}
	
	@Override
	protected void assertParams() throws SytaTorException 
	{
		if (this.projectID <= 0) 
			throw SytaTorException.createServerError(1, "Project ID was not set", "" + this.projectID + " does not refer to a valid project ID", "Set the project ID");
	}
	
	public void sendToDownloadsFolder() { this.formatkey = "downloads" ; }

	public CompletionCallback.TaskCompletionData post(long txnID, PostedFile[] files, CompletionCallback completion) throws Exception 
	{
		assertParams() ;
		  
		long totalSize = 0 ;
		for (int i = 0 ; i < files.length ; i++) 
			totalSize += files[i].length() ;
		
		CompletionCallback.TaskCompletionData progress = new CompletionCallback.TaskCompletionData(completion, files.length, totalSize) ;
		for (int i = 0 ; i < files.length ; i++) {				
			CompletionCallback.SubtaskTracking subtask = progress.createSubtaskTracking(i + 1, files[i].length()) ;
			SytaTorActionResult result = null ;
			// An exception from one file becomes a failed result carrying its message. The subtask
			// is still ended, and the loop moves on to the next file.
			try {
				result = postFileToWB(txnID, files[i].file, this.metricOrUSCustomary, subtask) ;
			} catch (Exception ex) { result = new SytaTorActionResult(ex.getMessage(), false) ; }
  			subtask.ended(result); 
		}
		// The task is ended after every file has been tried, whether or not each one succeeded.
		progress.ended();
  		return progress ;
	}
	
	private SytaTorActionResult postFileToWB(long txnID, File file, boolean metricOrUSCustomary, CompletionCallback.SubtaskTracking subtask) throws Exception {
		HashMap<String,Object> params = new HashMap<String,Object>() ;
		params.put("actionid", this.getActionID()) ;
		params.put("projectid", this.projectID) ;
		params.put("unitofmeasure", metricOrUSCustomary) ;
		params.put("formatkey",this.formatkey) ;
		params.put("txnid", txnID) ;
		// isImgAction is false here, which picks the non-image file endpoint from the connection's
		// address.
		return  super.postFile("file", false, file, this.deleteFilesAfterSend, params, subtask) ;
	}
}

/*
 * Uploads files into a project's default form. Each file is put in the "file" field of a new
 * record and posted through FormPostValues. projectID must be set to a positive value before post,
 * or assertParams throws.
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
import solvedex.sytator.client.qry.QueryProjectForm;
import solvedex.domod.DynamicFormData;

public class PostFileToProjectForm extends SolvedexPostAction implements SytaTorPostFile, SytaTorAction
{
	public PostFileToProjectForm(SytaTorConnection  conn) {
		super ( (GCConnection) conn, "uploadfile") ;
	}
	
	public long projectID ;
	
	@Override
	protected void assertParams() throws SytaTorException 
	{
		if (this.projectID <= 0) 
			throw SytaTorException.createServerError(1, "Project ID was not set", "" + this.projectID + " does not refer to a valid project ID", "Set the project ID");
	}

	/**
	 * The returned TaskCompletionData is built from the file count and the summed lengths. After
	 * each file is posted, the caller's callback is told directly with onSubtaskCompletion,
	 * numbered from 1.
	 */
	public CompletionCallback.TaskCompletionData post(long offlineid, PostedFile[] files, CompletionCallback completion) throws Exception 
	{
		assertParams() ;
		  
		long totalSize = 0 ;
		for (int i = 0 ; i < files.length ; i++) 
			totalSize += files[i].length() ;
		
		CompletionCallback.TaskCompletionData progress = new CompletionCallback.TaskCompletionData(completion, files.length, totalSize) ;
		for (int i = 0 ; i < files.length ; i++) {				
			SytaTorActionResult result = postFileToForm(files[i], completion) ;
  			if (completion != null)
  				completion.onSubtaskCompletion(i + 1, result);
		}
		
		return progress ;
	}

	
	/**
	 * The default form is queried again for every file. createData(0) starts a new record, and the
	 * upload keeps the source file, because delete is false.
	 */
	private SytaTorActionResult postFileToForm(PostedFile file, CompletionCallback completion) throws Exception  
	{
        QueryProjectForm q = new QueryProjectForm(super.getGCConn()) ;
        q.projectID = this.projectID ;
        DynamicFormData data = q.getDefaultForm().createData(0);
        data.setValue("file", file.file);
        return new FormPostValues(super.getGCConn()).exec(data, false, completion) ;
	}
}

/*
 * Posts the values of a dynamic form record to "dynaformpost". Files and input streams held in the
 * form data are uploaded first through sendFiles, to "dynaformcontentpost". Then the field values
 * go through exec. Progress for the uploads is reported through one CompletionCallback task with
 * one subtask per upload. If any upload throws, exec is never reached, so no field values are
 * posted.
 */
package solvedex.sytator.client.actions;

import sytator.client.SytaTorActionResult;
import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.utils.CompletionCallback;

import solvedex.sytator.client.GCConnection;
import solvedex.domod.DynamicFormData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class FormPostValues extends SolvedexPostAction
{
	public FormPostValues(SytaTorConnection  conn) {
		super ( (GCConnection) conn, "dynaformpost") ;
	}
	
	@Override
	protected void assertParams() throws SytaTorException { 
	}
		
	public SytaTorActionResult exec(DynamicFormData data, boolean delete_source_file, CompletionCallback callback) throws Exception {
		assertParams() ;
		HashMap<String, Object> params = new HashMap<String,Object>() ;
		HashMap<String, File> postedfiles = new HashMap<String, File>() ;
		HashMap<String, InputStream> stream = new HashMap<String, InputStream>() ;
		
		params.put("actionid", this.getActionID()) ;
		params.put("projectid", data.projectID) ;
		params.put("formid", data.formSchemaID) ;
		params.put("recordid", data.formRecordID) ;
		params.put("coord_lat", data.latitude) ;
		params.put("coord_lng", data.longitude) ;
		params.put("coord_hgt", data.height) ;

		// Each field becomes a "value_"-prefixed parameter. A File field sends its file name, and
		// the content goes up separately. A stream field sends a name built from the current time
		// plus ".inputstream".
		for (String field : data.keySet()) {
			Object o = data.getValue(field) ;
			if (o instanceof File) {
				File file = (File) o ;
				postedfiles.put(field, file) ;
				params.put("value_" + field, file.getName()) ;
			}
			else if (o instanceof InputStream) {
				stream.put("value_" + field, (InputStream) o) ;
				params.put("value_" + field, System.currentTimeMillis() + ".inputstream" ) ;	
			}
			else
				params.put("value_" + field, o) ;
		}
		
		sendFiles(data.projectID, data.formSchemaID, data.formRecordID, stream, postedfiles, delete_source_file, callback) ;
		return super.exec(params) ;
	}
	
	/**
	 * Every upload shares the parameter map p, with overwrite set to true, so the server may
	 * replace content already stored for the record.
	 */
	private void sendFiles(long projectid, long formid, long formrecid, Map<String, InputStream>  postedstreams, Map<String, File>  postedfiles, 
							boolean delete_source_file, CompletionCallback progress) throws Exception  { 
		HashMap<String,Object> p = new HashMap<String,Object>() ;
		p.put("actionid", "dynaformcontentpost" );
		p.put("projectid", projectid);
		p.put("formid", formid);
		p.put("recordid", formrecid);
		p.put("overwrite", true);

		// Example: files of 2,000 and 3,000 bytes plus one stream that is not a FileInputStream
		// give a total of 105,000 bytes over 3 subtasks.
		long totalSize = 0 ;
		for(Map.Entry<String, File> entry : postedfiles.entrySet())  totalSize += entry.getValue().length() ;
		for(Map.Entry<String, InputStream> e : postedstreams.entrySet())  totalSize += getStreamSize(e.getValue()) ;
		
		int numberofFiles = postedfiles.size()  +postedstreams.size() ;
	 
		CompletionCallback.TaskCompletionData taskstatus = new CompletionCallback.TaskCompletionData(progress, numberofFiles, totalSize) ;
		try {
			// Subtasks are numbered from 1 across both loops: files first, then streams.
			int count = 1 ;
			
			for(Map.Entry<String, File> entry : postedfiles.entrySet()) {
				SytaTorActionResult result = null ;
				
				CompletionCallback.SubtaskTracking subtask = taskstatus.createSubtaskTracking(count++, entry.getValue().length()) ;
				try {
					result = super.postFile(entry.getKey(), true, entry.getValue(), delete_source_file, p, subtask) ;
				} finally {
					// This runs in finally, so a failed upload still ends its subtask, with a null
					// result, before the exception leaves the method.
					subtask.ended(result); 
				}
			}
			
			for(Map.Entry<String, InputStream> e : postedstreams.entrySet()) {
				SytaTorActionResult result = null ;
				CompletionCallback.SubtaskTracking track = taskstatus.createSubtaskTracking(count++, getStreamSize(e.getValue())) ;			
				try {
					result = super.postStream(e.getKey(), true, e.getValue(), p, track); 
				} finally {
					track.ended(result); 
				}
			}
			
		} finally {
			// The overall task is ended even when an upload throws.
			taskstatus.ended(); 
		}				
	}
	

	/**
	 * For a FileInputStream this is the size of its underlying file, found through the channel.
	 * Any other stream counts as a fixed 100,000 bytes, both in the total and in its subtask.
	 */
	long getStreamSize(InputStream is) throws IOException {
		if (is instanceof FileInputStream) {
			  return ((FileInputStream)is).getChannel().size();			
		}
		else
			return 100000 ; // 100K estimate when the stream size is unknown
	}
}

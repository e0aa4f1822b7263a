/*
 * Lists a project's data files. Only the video content type returns anything: the project's video
 * analysis data is loaded through QueryVideoAnalysisProject and all of its files are collected.
 * Any other type returns a new empty list.
 */
package solvedex.sytator.client.qry;

import com.vaultagemedia.io.HttpUtils;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;
import sytator.domod.CountDataFile;

import solvedex.domod.ProjectDataFile;
import solvedex.domod.VideoProjectData;

import java.util.ArrayList;
import java.util.List;

public class QueryProjectFiles extends SolvedexJSONQueryImpl {
	public long projectID;

	public QueryProjectFiles(SytaTorConnection conn) {
		super(conn);
	}

	@Override
	protected String getId() {
		return "projectfiles";
	}

	@Override
	protected void assertParams() throws SytaTorException {
		super.assertNotZero("Project ID", projectID);
	}

	public List<? extends CountDataFile> getFiles(boolean markTransferredOnLoad, ProjectDataFile.ProjectDataFileContentType type) throws Exception{
		// Throws before any request is made if projectID is zero.
		assertParams();

		final QueryVideoAnalysisProject videoProj = new QueryVideoAnalysisProject(getGCConnection());
		videoProj.projectID = this.projectID;

		if(type == ProjectDataFile.ProjectDataFileContentType.video){
			// The list is left raw so that getAllFiles can fill it with whatever file type it
			// produces.
			final List files = new ArrayList();

			// A 404 while loading the project data gives an empty list; any other exception is
			// passed on to the caller.
			try{
				final VideoProjectData proj = videoProj.getProjectData();
				proj.getAllFiles(files);
			}
			catch(HttpUtils.Exception404 e){
				// no project data found: return an empty list
			}

			return files;
		}

		return new ArrayList<CountDataFile>();
	}


}

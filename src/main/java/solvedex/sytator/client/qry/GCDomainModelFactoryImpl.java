/*
 * Builds each domain object with a plain constructor call. The query classes create one of these
 * as their default factory and call it in place of constructors, so setFactory can swap in other
 * object types.
 */
package solvedex.sytator.client.qry;

import sytator.domod.CountProject;
import sytator.domod.CountProjectList;

import solvedex.domod.CountSurveyForm;
import solvedex.domod.DynamicForm;
import solvedex.domod.DynamicFormData;
import solvedex.domod.DynamicFormDataList;
import solvedex.domod.GCDomainModelFactory;
import solvedex.domod.ProjectDataFile;
import solvedex.domod.VideoProjectData;

public class GCDomainModelFactoryImpl implements GCDomainModelFactory{
	@Override
	public CountProject newCountProject(long projectID_GC, String projectIDinMyAccountApp) {
		return new CountProject(projectID_GC, projectIDinMyAccountApp);
	}

	@Override
	public CountProjectList newCountProjectList() {
		return new CountProjectList();
	}

	@Override
	public DynamicForm newDynamicForm() {
		return new DynamicForm();
	}

	@Override
	public DynamicFormDataList newDynamicFormDataList() {
		return new DynamicFormDataList();
	}

	@Override
	public CountSurveyForm newCountSurveyForm(DynamicFormData data) {
		return new CountSurveyForm(data);
	}

	@Override
	public ProjectDataFile newProjectDataFile(String url) {
		// Only the fileName field is set, and it holds the given URL as it is.
		ProjectDataFile f = new ProjectDataFile();
		f.fileName = url;
		return f;
	}

	@Override
	public VideoProjectData newVideoProjectData() {
		return new VideoProjectData();
	}
}

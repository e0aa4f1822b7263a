/*
 * Creation points for the domain objects, letting an implementation choose the concrete classes
 * for projects, forms, survey forms, data files and video project data.
 */
package solvedex.domod;

import sytator.domod.CountProject;
import sytator.domod.CountProjectList;

public interface GCDomainModelFactory {
	public CountProject newCountProject(long projectID, String name);
	public CountProjectList newCountProjectList();
	public DynamicForm newDynamicForm();
	public DynamicFormDataList newDynamicFormDataList();
	public CountSurveyForm newCountSurveyForm(DynamicFormData form);
	public ProjectDataFile newProjectDataFile(String filename);
	public VideoProjectData newVideoProjectData();
}

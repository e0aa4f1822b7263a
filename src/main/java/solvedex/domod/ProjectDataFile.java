/*
 * A count data file tagged with what kind of content it holds and whether it is bound.
 */
package solvedex.domod;

import sytator.domod.CountDataFile;

public class ProjectDataFile extends CountDataFile
{
	public static enum ProjectDataFileContentType
	{
		gcrawformat,
		image,
		video
	}
	
	public ProjectDataFileContentType contentType;
	public boolean isBound;

	public ProjectDataFile()
	{
		
	}
}

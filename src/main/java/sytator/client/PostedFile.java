/*
 * Wraps a file chosen for posting, with an optional caller parameter; size and modification time
 * are read from the file on each call.
 */
package sytator.client;

import java.io.File;

public class PostedFile
{
	public final File file;
	public PostedFile(File f)
	{
		file = f;
	}
	public PostedFile(String filepath)
	{
		this(new File(filepath));
	}
	
	public long lastModified()
	{
		return file.lastModified();
	}
	public long length()
	{
		return file.length();
	}
	
	public Object param;
	public PostedFile(File f, Object parameter)
	{
		this(f);
		param = parameter;
	}
}

/*
 * Builds lookup addresses on a fixed host by appending a numeric id; JSON just returns a new
 * instance.
 */
package sytator.client;

public class TheOpenDataAddressing
{
	public static TheOpenDataAddressing JSON()
	{
		return new TheOpenDataAddressing();
	}

	public String getGRID(long id)
	{
		return "http://countsportal.example/geowire?grid=theopen@" + id;
	}

	public String getClassSystem(long id)
	{
		return "http://countsportal.example/theopen/json/cls/" + id + ".json";
	}
}

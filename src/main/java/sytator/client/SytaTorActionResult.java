/*
 * Carries an action's outcome: a success flag, detail lines whose first non-null entry becomes the
 * summary text, and an optional result object. Factory methods build cached and file-posted
 * results.
 */
package sytator.client;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SytaTorActionResult
{
	public String text; // high level result
	public final List<String> details = new ArrayList<String>(); // verbose results

	// actions can also return a result object
	public Object result;

	private boolean cached = false;

	public boolean success()
	{
		return success;
	}

	private boolean success = false;

	private SytaTorActionResult()
	{
	}

	/**
	 * Cached results stay unsuccessful; the text is the action's ID for a SytaTorAction and its
	 * toString otherwise.
	 */
	public static SytaTorActionResult actionCached(Object action)
	{
		SytaTorActionResult r = new SytaTorActionResult();
		r.cached = true;

		if (action instanceof SytaTorAction)
			r.text = ((SytaTorAction) action).getActionID();
		else
			r.text = action.toString();

		return r;
	}

	public static SytaTorActionResult filePosted(File file)
	{
		return new SytaTorActionResult("File posted " + file.getName(), true);
	}

	public SytaTorActionResult(String s, boolean success)
	{
		this.success = success;
		addDetails(s);
	}

	public SytaTorActionResult(List<String> detailsList, boolean success)
	{
		this.success = success;
		for (String s : detailsList)
			addDetails(s);
	}

	private void addDetails(String s)
	{
		// Null lines are skipped, so a list holding only nulls leaves text null.
		if (s == null)
			return;

		if (details.size() == 0)
			text = s;

		details.add(s);
	}

	public boolean wasCached()
	{
		return cached;
	}

	public boolean hasResult()
	{
		return result != null;
	}

	public long resultAsLong()
	{
		if (result == null)
			return 0;
		else if (result instanceof Number) return ((Number) result).longValue();
		// Other results are parsed from their string form: "42" gives 42, and any other text
		// throws NumberFormatException.
		return Long.parseLong(result.toString());
	}
}

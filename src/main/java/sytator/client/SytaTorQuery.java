/*
 * Base for server queries, holding a timeout in seconds, a time-zone choice and helpers that throw
 * SytaTorException when a parameter is zero, null or an empty string array. beforeOpen and
 * afterClose are empty hooks for subclasses.
 */
package sytator.client;

import com.vaultagemedia.io.HttpUtils;

import sytator.utils.TimeAndDateUtils;

public abstract class SytaTorQuery
{
	protected int TIMEOUT_SEC = 30;
	protected TimeAndDateUtils.TimeZoneSelection tz = TimeAndDateUtils.TimeZoneSelection.project;

	protected HttpUtils createHttpUtils()
	{
		return new HttpUtils();
	}

	protected final void recordNotFoundException(String msg) throws SytaTorException
	{
		throw new SytaTorException("Record not found: " + msg);
	}

	protected final void parameterNotSetException(String msg) throws SytaTorException
	{
		throw new SytaTorException("Parameter not set: " + msg);
	}

	protected final void assertNotZero(String msg, long l) throws SytaTorException
	{
		if (l == 0) parameterNotSetException(msg);
	}

	public final void assertNotNull(String msg, Object o) throws SytaTorException
	{
		if (o == null) parameterNotSetException(msg);

		if (o instanceof String[])
		{
			String[] array = (String[]) o;
			// Only String arrays are checked for emptiness; other empty arrays pass.
			if (array.length == 0) parameterNotSetException(msg);
		}
	}

	protected void beforeOpen() throws Exception
	{
	}

	protected void afterClose() throws Exception
	{
	}
}

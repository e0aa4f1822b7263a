/*
 * Client exception that can carry a severity, details and advice reported by the server. Only
 * createServerError sets these fields, and a positive severity marks the exception as server-side.
 */
package sytator.client;

public class SytaTorException extends Exception
{
	public static final long serialVersionUID = 100L;

	public SytaTorException(String s)
	{
		super(s);
	}

	public SytaTorException(Exception ex)
	{
		super(ex);
	}

	private long s_severity;
	private String s_details;
	private String s_advice;

	public long getServerSeverity()
	{
		return s_severity;
	}

	public String getServerDetails()
	{
		return s_details;
	}

	public String getServerAdvice()
	{
		return s_advice;
	}

	public boolean isServerSide()
	{
		// A zero or negative code passed to createServerError still counts as client-side.
		return s_severity > 0;
	}

	public static SytaTorException createServerError(long severityErrorCode, String message, String details, String advice)
	{
		SytaTorException e = new SytaTorException(message);

		e.s_severity = severityErrorCode;
		e.s_details = details;
		e.s_advice = advice;
		
		return e;
	}

}

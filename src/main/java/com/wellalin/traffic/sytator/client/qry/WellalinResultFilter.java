package com.wellalin.traffic.sytator.client.qry;

/**
 * Receives what a query's open(filter) finds; the caller of the library implements it.
 */
public interface WellalinResultFilter
{
	/**
	 * One item of a result, such as one downloaded file.
	 */
	public void receiveOther(Object o) throws Exception;

	/**
	 * A whole result, such as a list.
	 */
	public void consumeOther(Object o) throws Exception;
}

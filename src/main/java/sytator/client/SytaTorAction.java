/*
 * Client action identified by a string ID, which cached results report as their text.
 */
package sytator.client;

public interface SytaTorAction
{
	public String getActionID();
}

/*
 * Fetches the state of one server activity, identified by its crid, as XML and turns it into an
 * ActivityData. setParameter must supply the crid first, and assertParams rejects a null one.
 * doOpen hands the result to the filter through receiveOther and skips that when nothing was
 * found. getActivityData can also be called directly; it returns null when the response has no
 * activity element.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.client.WellalinConnection;
import com.wellalin.traffic.sytator.domod.ActivityData;

import sytator.client.SytaTorConnection;
import sytator.client.SytaTorException;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class QueryActivityMonitor extends WellalinXMLQueryImpl
{
	/**
	 * Sent to the server as the callerrequestid parameter.
	 */
	private String cridToCheck;
	
	public QueryActivityMonitor(SytaTorConnection conn) throws Exception
	{
		super((WellalinConnection)conn);
	}
	
	/**
	 * Unique ID of the process we are checking
	 * @param crid
	 */
	public void setParameter(String crid)
	{
		this.cridToCheck = crid;
	}

	@Override
	protected void assertParams() throws SytaTorException
	{
		super.assertNotNull("crid", cridToCheck);
	}
	
	@Override
	protected void doOpen(WellalinResultFilter filter) throws Exception
	{
		ActivityData d = getActivityData();
		if(d != null) {
			filter.receiveOther(d);
		}
	}

	public ActivityData getActivityData() throws Exception
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("callerrequestid", cridToCheck);
		// Expects a "wellalin" element whose children include an "activity" node. Element names
		// match in any letter case.
		Node doc =  super.openXML("activitymonitor", params, 10);

		Node node = doc.getFirstChild();
		while(node != null) {
			if(node.getNodeName().equalsIgnoreCase("wellalin")) {
				Node child = node.getFirstChild();
				while(child != null) {
					// Every child up to and including the activity element goes through assertOk
					// before its name is compared.
					assertOk(child);

					if(child.getNodeName().equalsIgnoreCase("activity")) {
						// Only the first activity element is read; any later one is ignored.
						return readActivityData(child);
					}
					
					child = child.getNextSibling();
				}
			}
			node = node.getNextSibling();
		}

		return null;
	}
	
	/**
	 * Reads the fields of an activity node
	 */
	private ActivityData readActivityData(Node child)
	{
		// Child tags are compared case-insensitively and unknown tags are skipped; a repeated tag
		// overwrites the earlier value, and an absent tag leaves whatever newActivityData set.
		ActivityData d = this.factory.newActivityData();
		
		Node theActivity = child.getFirstChild();
		while(theActivity != null) {
			String at = theActivity.getNodeName();
			if(at.equalsIgnoreCase("id")) {
				d.id = this.getIntFromChild(theActivity, -1);
			}
			else if(at.equalsIgnoreCase("crid")) {
				d.crid = this.getTextFromChild(theActivity, null);
			}
			else if(at.equalsIgnoreCase("group")) {
				d.group = this.getTextFromChild(theActivity, null);
			}
			else if(at.equalsIgnoreCase("lastaction")) {
				d.lastAction = this.getTextFromChild(theActivity, null);
			}
			else if(at.equalsIgnoreCase("percentcomplete")) {
				d.percentComplete = this.getIntFromChild(theActivity, 0);
			}
			else if(at.equalsIgnoreCase("duration")) {
				d.duration = this.getLongFromChild(theActivity, 0L);
			}
			else if(at.equalsIgnoreCase("owner")) {
				d.owner = this.getTextFromChild(theActivity, null);
			}
			else if(at.equalsIgnoreCase("progress")) {
				d.progress = this.getLongFromChild(theActivity, 0L);
			}
			else if(at.equalsIgnoreCase("progresstarget")) {
				d.progressTarget = this.getLongFromChild(theActivity, 0L);
			}
			else if(at.equalsIgnoreCase("starttime")) {
				d.startTime = this.getLongFromChild(theActivity, 0L);
			}
			else if(at.equalsIgnoreCase("user")) {
				d.user = this.getTextFromChild(theActivity, null);
			}
			
			theActivity = theActivity.getNextSibling();
		}
		return d;
	}
	
}

/*
 * Keys the organization by its Traffic Server ID, fixed at construction, while getGCID reports
 * solvedex_id, which is 0 until set.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.domod.Organization;

/**
 * An organization on the Traffic Server, tied to its Solvedex organization.
 */
public class TSOrganization extends Organization
{
	public final String tsID;
	public String company_logo_url;
	public long solvedex_id;

	public TSOrganization(String tsID)
	{
		this.tsID = tsID;
	}

	@Override
	public long getGCID()
	{
		return solvedex_id;
	}
}

package sytator.domod;

/**
 * Description of an organization
 */
public abstract class Organization implements IdDescInterface {

	public String company_name;
	public String company_homepage;
	
	/** 
	 * Used for legacy client imports.
	 * Could be OrganizationUnit for RegAgent, user.SourceUserID for Strava, or DeviceID for Counts.
	 */
	public abstract long getGCID();
	
	@Override
	public String getId() {
		// The GCID as a decimal string, e.g. 42 gives "42". Organizations with the same GCID
		// therefore share an ID.
		return Long.toString(getGCID());
	}

	@Override
	public String getDescription() {
		return company_name;
	}
}

package sytator.domod;

/**
 * Information about the work plan at a sensor site.
 * Immutable
 */
public class SiteWorkPlan
{
	/**
	 * Set once by the constructor and never changed. Null is accepted.
	 */
	private final String url;

	public SiteWorkPlan(String url)
	{
		this.url = url;
	}
	
	public String getUrl()
	{
		return url;
	}
	
}

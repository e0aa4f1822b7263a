/*
 * Plain holder filled by the service-info query; the feature pack list starts empty and grows only
 * through addFeaturePack.
 */
package com.wellalin.traffic.sytator.domod;

import java.util.ArrayList;
import java.util.List;

/**
 * Release, licence and defaults of a Traffic Server, with its feature packs.
 */
public class ServiceInfo
{
	public String release;
	public int build;
	public String XMLServiceDownloadVersion;
	public String helpurl;
	public String license_name;
	public String license_companyid;
	public String serverid;
	public int lockeddatayear;
	public int provisionaldatayear;
	public double map_default_lat;
	public double map_default_lng;
	/**
	 * Final and public, so callers read the packs in the order they were added.
	 */
	public final List<ServiceModuleInfo> featurePacks = new ArrayList<ServiceModuleInfo>();

	public void addFeaturePack(ServiceModuleInfo pack)
	{
		featurePacks.add(pack);
	}
}

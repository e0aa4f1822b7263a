/*
 * Plain holder with public fields, added to ServiceInfo through addFeaturePack.
 */
package com.wellalin.traffic.sytator.domod;

/**
 * A feature pack installed on a Traffic Server.
 */
public class ServiceModuleInfo
{
	public String id;
	public String name;
	public String version;
	public String description;
	public int minTrafficServerBuild;
}

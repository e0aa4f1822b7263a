/*
 * Lets a query create its result objects without naming concrete classes, so a caller can
 * substitute subclasses by supplying another factory. Methods that take an argument receive the
 * key the new object is built with, such as a name, reference or ID.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.client.SytaTorUser;
import sytator.domod.CountProject;
import sytator.domod.CountProjectList;
import sytator.domod.OrganizationList;
import sytator.domod.SiteWorkPlan;

/**
 * Builds the objects the Traffic Server queries fill in; implementations choose the concrete
 * classes.
 */
public interface DomainModelFactory
{
	public TrafficSurvey newTrafficSurvey(long assetID);
	public CountAsset newCountAsset(String assetID);
	public TrafficDataFile newTrafficDataFile(String localName);
	public TrafficDataFileError newTrafficDataFileError(String fileName);
	public DatasourceInfo newDatasourceInfo(String name);
	/**
	 * Images and other documents come from separate methods but share the DatasourceImage type, so
	 * a factory tells them apart only by which method is called.
	 */
	public DatasourceImage newDatasourceImage();
	public DatasourceImage newDatasourceOtherDoc();
	public TSOrganization newOrganization(String name);
	public OrganizationList newOrganizationList();
	public ActivityData newActivityData();
	public CountAssetStore newCountAssetStore(String id);
	public ServiceInfo newServiceInfo();
	public ServiceModuleInfo newServiceModuleInfo();
	public SiteWorkPlan newSiteWorkPlan(String ref);
	public SytaTorUser newSytaTorUser();
	public CountProject newCountProject(long id, String ref);
	public CountProjectList newCountProjectList();
}

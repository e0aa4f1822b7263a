/*
 * Implements DomainModelFactory by building each domain object directly from the ID, name or
 * reference it is given. The query classes obtain their objects through their factory field, for
 * example in newActivityData and newCountAssetStore. Every method returns a new instance, and
 * nothing is cached or shared between calls.
 */
package com.wellalin.traffic.sytator.client.qry;

import com.wellalin.traffic.sytator.domod.ActivityData;
import com.wellalin.traffic.sytator.domod.CountAsset;
import com.wellalin.traffic.sytator.domod.CountAssetStore;
import com.wellalin.traffic.sytator.domod.DatasourceImage;
import com.wellalin.traffic.sytator.domod.DatasourceInfo;
import com.wellalin.traffic.sytator.domod.DomainModelFactory;
import com.wellalin.traffic.sytator.domod.ServiceInfo;
import com.wellalin.traffic.sytator.domod.ServiceModuleInfo;
import com.wellalin.traffic.sytator.domod.TSOrganization;
import com.wellalin.traffic.sytator.domod.TrafficDataFile;
import com.wellalin.traffic.sytator.domod.TrafficDataFileError;
import com.wellalin.traffic.sytator.domod.TrafficSurvey;

import sytator.client.SytaTorUser;
import sytator.domod.CountProject;
import sytator.domod.CountProjectList;
import sytator.domod.OrganizationList;
import sytator.domod.SiteWorkPlan;

public class DomainModelFactoryImpl implements DomainModelFactory
{
	@Override
	public TrafficSurvey newTrafficSurvey(long assetID)
	{
		return new TrafficSurvey(assetID);
	}

	@Override
	public CountAsset newCountAsset(String assetID)
	{
		return new CountAsset(assetID);
	}

	/**
	 * TrafficDataFile is built with its no-argument constructor, and localName is then stored in
	 * fileName; this is the only method that sets a field after construction.
	 */
	@Override
	public TrafficDataFile newTrafficDataFile(String localName)
	{
		TrafficDataFile f = new TrafficDataFile();
		f.fileName = localName;
		return f;
	}

	@Override
	public TrafficDataFileError newTrafficDataFileError(String fileName)
	{
		return new TrafficDataFileError(fileName);
	}

	@Override
	public DatasourceInfo newDatasourceInfo(String name)
	{
		return new DatasourceInfo(name);
	}

	@Override
	public DatasourceImage newDatasourceImage()
	{
		return new DatasourceImage();
	}

	/**
	 * Returns a DatasourceImage too, so other documents and images come back as the same type.
	 */
	@Override
	public DatasourceImage newDatasourceOtherDoc()
	{
		return new DatasourceImage();
	}

	@Override
	public TSOrganization newOrganization(String name)
	{
		return new TSOrganization(name);
	}

	@Override
	public OrganizationList newOrganizationList()
	{
		return new OrganizationList();
	}

	@Override
	public ActivityData newActivityData()
	{
		return new ActivityData();
	}

	/**
	 * The asset stores query passes each GeoJSON feature's ID as a string here.
	 */
	@Override
	public CountAssetStore newCountAssetStore(String id)
	{
		return new CountAssetStore(id);
	}

	@Override
	public ServiceInfo newServiceInfo()
	{
		return new ServiceInfo();
	}

	@Override
	public ServiceModuleInfo newServiceModuleInfo()
	{
		return new ServiceModuleInfo();
	}

	@Override
	public SiteWorkPlan newSiteWorkPlan(String ref)
	{
		return new SiteWorkPlan(ref);
	}

	@Override
	public SytaTorUser newSytaTorUser()
	{
		return new SytaTorUser();
	}

	@Override
	public CountProject newCountProject(long id, String ref)
	{
		return new CountProject(id, ref);
	}

	@Override
	public CountProjectList newCountProjectList()
	{
		return new CountProjectList();
	}

}

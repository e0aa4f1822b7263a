/*
 * Plain holder filled by a datasource query. The name is fixed at construction, the settings and
 * counts are public fields, and the four lists start empty and grow only through the add methods,
 * which append without checking for duplicates.
 */
package com.wellalin.traffic.sytator.domod;

import java.util.ArrayList;
import java.util.List;

/**
 * A raw traffic datasource, its settings, file counts by EnumLoadStatus, and the files, file
 * errors, images and documents listed with it.
 */
public class DatasourceInfo
{
	public final String name;
	public boolean status;
	public int year;
	public String description;
	public String decoder;
	public String config;
	public String stationId;
	public String surveyProjectId;
	public boolean shortterm;
	public String srcFolder;
	public String ext;
	public String appendfront;
	public boolean isRealTime;
	public String startsWith;
	public boolean ignorenodata;
	public boolean ignoreduplicates;
	public boolean failnotsameyear;
	public int fileswaiting;
	public int filesqcfail;
	public int filesloaded;
	public long fileslength;
	public int stations_actual;
	public int stations_expected;

	/**
	 * The lists are final and public, so callers read them directly; images and otherDocs share
	 * the DatasourceImage type and differ only in which add method filled them.
	 */
	public final List<TrafficDataFile> files = new ArrayList<TrafficDataFile>();
	public final List<DatasourceImage> images = new ArrayList<DatasourceImage>();
	public final List<DatasourceImage> otherDocs = new ArrayList<DatasourceImage>();
	public final List<TrafficDataFileError> errors = new ArrayList<TrafficDataFileError>();

	public DatasourceInfo(String name)
	{
		this.name = name;
	}

	public void addFile(TrafficDataFile f)
	{
		files.add(f);
	}

	public void addImage(DatasourceImage img)
	{
		images.add(img);
	}

	public void addOtherDoc(DatasourceImage doc)
	{
		otherDocs.add(doc);
	}

	public void addError(TrafficDataFileError err)
	{
		errors.add(err);
	}
}

/*
 * Identity is fixed at construction: getId returns the asset ID given to the constructor, while
 * getDescription returns label, which is null until set.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.domod.IdDescInterface;
import sytator.domod.PointObject;

/**
 * A piece of count equipment of a project, at its last known point.
 */
public class CountAsset extends PointObject implements IdDescInterface
{
	private final String assetID;
	public String assetClass;
	public String label;
	public int odometerKm;

	public CountAsset(String assetID)
	{
		this.assetID = assetID;
	}

	@Override
	public Object getId()
	{
		return assetID;
	}

	@Override
	public String getDescription()
	{
		return label;
	}
}

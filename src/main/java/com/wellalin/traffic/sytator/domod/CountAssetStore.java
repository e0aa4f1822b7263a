/*
 * The summary is a LinkedHashMap, so asset classes keep the order in which they were first added;
 * adding a class again replaces its number without moving it.
 */
package com.wellalin.traffic.sytator.domod;

import sytator.domod.PointObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A store of count equipment, with the number it holds of each asset class.
 */
public class CountAssetStore extends PointObject
{
	public final String id;
	public String description;
	public final Map<String, Integer> summary = new LinkedHashMap<String, Integer>();

	public CountAssetStore(String id)
	{
		this.id = id;
	}

	public void addSummary(String assetClass, int number)
	{
		summary.put(assetClass, number);
	}
}

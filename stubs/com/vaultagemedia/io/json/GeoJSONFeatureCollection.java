/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: the
 * features of a GeoJSON feature collection, in file order.
 */
package com.vaultagemedia.io.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeoJSONFeatureCollection implements Iterable<GeoJSONFeature>
{
	public final List<GeoJSONFeature> features = new ArrayList<GeoJSONFeature>();

	@Override
	public Iterator<GeoJSONFeature> iterator()
	{
		return features.iterator();
	}
}

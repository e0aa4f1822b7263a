/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: a GeoJSON
 * feature collection from a parsed JSON object or a file.
 */
package com.vaultagemedia.io.json;

import java.io.File;
import java.util.List;
import java.util.Map;

public class GeoJSONParser
{
	public GeoJSONFeatureCollection parse(Map<String, Object> json)
	{
		GeoJSONFeatureCollection fc = new GeoJSONFeatureCollection();
		for (Object f : (List<?>) json.get("features"))
			fc.features.add(new GeoJSONFeature((Map<?, ?>) f));
		return fc;
	}

	public GeoJSONFeatureCollection parse(File file) throws Exception
	{
		return parse(SimpleJSONParser.parseObject(file, null));
	}
}

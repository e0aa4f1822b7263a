/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: one
 * GeoJSON feature, its id, properties and geometry. The geometry's centre is the middle of the box
 * around all its positions.
 */
package com.vaultagemedia.io.json;

import java.util.List;
import java.util.Map;

import com.vaultagemedia.apputils.LatLngPoint;
import com.vaultagemedia.math.BoundingBox;

public class GeoJSONFeature
{
	private final Object id;
	public final JSONObjectFacade properties;
	public final Geometry geometry;

	GeoJSONFeature(Map<?, ?> json)
	{
		id = json.get("id");
		Map<?, ?> props = (Map<?, ?>) json.get("properties");
		properties = new JSONObjectFacade(props == null ? Map.of() : props);
		geometry = new Geometry((Map<?, ?>) json.get("geometry"));
	}

	public String getID_AsString()
	{
		return id == null ? null : id.toString();
	}

	public long getID_AsLong()
	{
		return id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString());
	}

	public static class Geometry
	{
		private final BoundingBox box = new BoundingBox();

		Geometry(Map<?, ?> json)
		{
			if (json != null)
				add(json.get("coordinates"));
		}

		/**
		 * Positions are {lng, lat}, nested to any depth.
		 */
		private void add(Object coords)
		{
			List<?> l = (List<?>) coords;
			if (l == null || l.isEmpty())
				return;
			if (l.get(0) instanceof Number)
				box.add(new double[] {((Number) l.get(1)).doubleValue(), ((Number) l.get(0)).doubleValue()});
			else
				for (Object o : l)
					add(o);
		}

		public LatLngPoint getCenter()
		{
			LatLngPoint p = new LatLngPoint();
			if (!box.isEmpty())
				p.setLatLng((box.minLat + box.maxLat) / 2, (box.minLng + box.maxLng) / 2);
			return p;
		}
	}
}

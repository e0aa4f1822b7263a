/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: typed
 * reads of a parsed JSON object. A getter without a default throws on a missing or unreadable
 * key; with a default it returns the default instead. getString, getObject and getArray give null
 * for a missing key.
 */
package com.vaultagemedia.io.json;

import java.util.List;
import java.util.Map;

public class JSONObjectFacade
{
	private final Map<?, ?> map;

	public JSONObjectFacade(Map<?, ?> map)
	{
		this.map = map;
	}

	private Object get(String key)
	{
		Object o = map.get(key);
		if (o == null)
			throw new IllegalArgumentException("Missing JSON key " + key);
		return o;
	}

	public String getString(String key)
	{
		Object o = map.get(key);
		return o == null ? null : o.toString();
	}

	public String getString(String key, String dflt)
	{
		String s = getString(key);
		return s == null ? dflt : s;
	}

	public long getLong(String key)
	{
		Object o = get(key);
		return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(o.toString());
	}

	public long getLong(String key, long dflt)
	{
		try
		{
			return getLong(key);
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	public int getInt(String key)
	{
		return (int) getLong(key);
	}

	public int getInt(String key, int dflt)
	{
		return (int) getLong(key, dflt);
	}

	public double getDouble(String key)
	{
		Object o = get(key);
		return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(o.toString());
	}

	public double getDouble(String key, double dflt)
	{
		try
		{
			return getDouble(key);
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	public boolean getBoolean(String key, boolean dflt)
	{
		Object o = map.get(key);
		return o == null ? dflt : Boolean.parseBoolean(o.toString());
	}

	public JSONObjectFacade getObject(String key)
	{
		Object o = map.get(key);
		return o == null ? null : new JSONObjectFacade((Map<?, ?>) o);
	}

	public JSONArrayFacade getArray(String key)
	{
		Object o = map.get(key);
		return o == null ? null : new JSONArrayFacade((List<?>) o);
	}
}

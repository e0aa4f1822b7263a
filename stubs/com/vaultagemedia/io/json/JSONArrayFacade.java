/*
 * Stand-in for the outside utility library com.vaultagemedia, which no registry serves: typed
 * reads of a parsed JSON array.
 */
package com.vaultagemedia.io.json;

import java.util.List;
import java.util.Map;

public class JSONArrayFacade
{
	private final List<?> list;

	public JSONArrayFacade(List<?> list)
	{
		this.list = list;
	}

	public int size()
	{
		return list.size();
	}

	public JSONObjectFacade getObject(int i)
	{
		return new JSONObjectFacade((Map<?, ?>) list.get(i));
	}

	public String getString(int i)
	{
		Object o = list.get(i);
		return o == null ? null : o.toString();
	}

	public double getDouble(int i)
	{
		return ((Number) list.get(i)).doubleValue();
	}
}

/*
 * Holds at most one TagValue per tag ID in a hash map, so iteration follows no set order.
 */
package solvedex.domod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TagValues implements Iterable<TagValue> {
	final private Map<Integer,TagValue> values = new HashMap<Integer,TagValue>();

	public int size() {
		return values.size();
	}

	public TagValue get(int ID) {
		return values.get(ID);
	}

	public void clear() {
		values.clear();
	}

	public void addAll(Iterable<TagValue> newValues) {
		// Replaces rather than merges: existing tags are dropped first, and for duplicate IDs in
		// newValues the last one wins.
		clear();
		
		for (TagValue value : newValues) {
			values.put(value.ID, value);
		}
	}

	public TagValue add(int ID, long time) {
		TagValue value = values.get(ID);
		// An existing tag is returned as is, and its time is not updated to the given one.
		if (value != null) {
			return value;
		}
		value = new TagValue(ID);
		value.time = time;
		values.put(ID, value);
		return value;
	}
	
	public void remove(int ID) {
		values.remove(ID);
	}

	public boolean contains(Integer ID) {
		return values.containsKey(ID);
	}

	@Override
	public Iterator<TagValue> iterator() {
		return values.values().iterator();
	}

	/**
	 * Joins the IDs only, so tags 3 and 7 give "3.7" or "7.3" with the default separator.
	 */
	public String toString(char sep) {
		StringBuilder sb = new StringBuilder();
		for (TagValue value : this) {
			if (sb.length() > 0) sb.append(sep);
			sb.append(value.ID);
		}
		return sb.toString();
	}

	public String toString() {
		return toString('.');
	}
}

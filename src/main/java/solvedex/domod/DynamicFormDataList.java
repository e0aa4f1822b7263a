/*
 * Holds form records in insertion order. It offers a station filter that returns a new list, plus
 * two sorts that reorder this list in place and return it, so calls chain, e.g.
 * selectByStationID(id).sortByLastUpdated(true).
 */
package solvedex.domod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class DynamicFormDataList implements Iterable<DynamicFormData> {

	private final ArrayList<DynamicFormData> recs = new ArrayList<DynamicFormData>();
	public void add(DynamicFormData r) { recs.add(r); }
	public DynamicFormData get(int i) { return recs.get(i); }
	public int size() { return recs.size(); }
	public void clear() { recs.clear(); }
	
	public DynamicFormDataList selectByStationID(String stationID) {
		// A null ID matches nothing, and neither does a record whose station ID is null; the
		// comparison ignores case, so "ab1" matches "AB1".
		DynamicFormDataList subset = new DynamicFormDataList();
		if (stationID == null) return subset;
		
		for (DynamicFormData data : recs) {
			if (stationID.equalsIgnoreCase(data.getStationID())) {
				subset.add(data);
			}
		}
		return subset;
	}
	
	public DynamicFormDataList sortByLastUpdated(boolean ascendingByDate) {
		// Sorts this list itself; true puts the oldest lastUpdated first.
		Collections.sort(recs, new SortFormByLastUpdated(ascendingByDate));
		return this;
	}
	class SortFormByLastUpdated implements Comparator<DynamicFormData> {
		private final boolean oldestToYoungest;
		private SortFormByLastUpdated(boolean oldestToYoungest) {
			this.oldestToYoungest = oldestToYoungest;
		}
		@Override
		public int compare(DynamicFormData a, DynamicFormData b) {
			if (a.lastUpdated == b.lastUpdated) return 0;
			if (oldestToYoungest) {
				// Equal timestamps have already returned 0, so only strict order remains; e.g.
				// a=5, b=9 gives -1 ascending and 1 descending.
				return a.lastUpdated > b.lastUpdated ? 1 : -1;
			} else {
				return a.lastUpdated < b.lastUpdated ? 1 : -1;
			}
		}
	}
	
	public DynamicFormDataList sortByStationID() {
		Collections.sort(recs, new SortFormByStationID());
		return this;
	}
	class SortFormByStationID implements Comparator<DynamicFormData> {
		@Override
		public int compare(DynamicFormData a, DynamicFormData b) {
			String aID = a.getStationID();
			// Null station IDs compare as empty text, so they sort before all others.
			aID = aID == null ? "" : aID.toLowerCase();
			String bID = b.getStationID();
			bID = bID == null ? "" : bID.toLowerCase();
			return aID.compareTo(bID);
		}
	}
	
	@Override
	public Iterator<DynamicFormData> iterator() {
		return recs.iterator();
	}
	
	
}

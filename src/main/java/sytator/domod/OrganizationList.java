package sytator.domod;

import java.util.HashMap;
import java.util.Iterator;

public class OrganizationList implements Iterable<Organization> {
	private HashMap<String, Organization> byID = new HashMap<>();
	private HashMap<Long, Organization> byGCID = new HashMap<>();

	@Override
	public Iterator<Organization> iterator() {
		// Iteration follows HashMap order, not insertion order.
		return byID.values().iterator();
	}
	
	/**
	 * Only positive GCIDs are indexed, so getFromSolvedexID(0) always returns null. A later
	 * organization with the same ID replaces the earlier one.
	 */
	public void add(Organization orgn) {
		if (orgn.getGCID() > 0) {
			byGCID.put(orgn.getGCID(), orgn);
		}
		byID.put(orgn.getId(), orgn);
	}	
	public Organization getFromSolvedexID(long gcid) {
		return byGCID.get(gcid);
	}
	public void clear() {
		byID.clear();
		byGCID.clear();
	}
	public void add(Iterable<Organization> other) {
		for (Organization orgn : other) {
			add(orgn);
		}
	}
	public void copyFrom(Iterable<Organization> other) {
		clear();
		add(other);
	}
	
	public Organization getFromID(String id) {
		return byID.get(id);
	}

	public int size() {
		return byID.size();
	}
}

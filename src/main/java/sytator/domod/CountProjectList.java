/*
 * Holds projects in insertion order and keeps a set of the distinct client otherIDs seen, plus a
 * flag for projects whose otherID is null. Additions must go through add so this index stays in
 * step with the list; queries then filter by client, list client IDs, or find a project by its
 * client project ID.
 */
package sytator.domod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CountProjectList implements Iterable<CountProject>, Serializable {
	private static final long serialVersionUID = 1L;
	
	private HashSet<String> clientIDs = new HashSet<>();
	/**
	 * Set once any project with a null client otherID is added and never cleared.
	 */
	private boolean hasNullClientID = false;
	private ArrayList<CountProject> data = new ArrayList<>(); 
	
	public void add(CountProject proj) { 
		data.add(proj);
		if (proj.client.otherID != null) { 
			clientIDs.add(proj.client.otherID); 
		}
		else {
			hasNullClientID = true;
		}
	}
	
	public void addAll(CountProjectList rhs) { 
		for (CountProject proj : rhs) { 
			add(proj); 
		} 
	}
	
	/**
	 * Null selects projects with no client otherID; otherwise matching is exact and
	 * case-sensitive.
	 */
	public CountProjectList getProjectsForClient(String clientID) { 
		CountProjectList ret = new CountProjectList();
		if (clientID == null) { 
			for (CountProject proj : data) {
				if (proj.client.otherID == null) {
					ret.add(proj); 
				}
			} 
		}
		else {
			for (CountProject proj : data) { 
				if (proj.client.otherID != null && proj.client.otherID.equals(clientID)) { 
					ret.add(proj); 
				} 
			} 
		}
		return ret; 
	}
	
	public int size() { 
		return data.size(); 
	}
	
	public List<String> toClientIDs() { 
		ArrayList<String> ret = new ArrayList<>(); 
		for (String clientID : clientIDs) { ret.add(clientID); } 
		// The null client comes last, after the set's IDs in hash order.
		if (hasNullClientID) { ret.add(null); }
		return ret; 
	}
	
	public String[] toClientProjectIDArray() { 
		String[] ret = new String[data.size()]; 
		for (int ii = 0; ii < data.size(); ++ii) { 
			ret[ii] = data.get(ii).getClientProjectID(); 
		} 
		return ret; 
	}
	
	public CountProject get(int ii) { 
		return data.get(ii); 
	}
	
	public CountProject getProjectByClientProjectID(String id) {
		for (CountProject pli : data) {
			// Compares ignoring case and returns the first match, or null if none; a null id
			// matches nothing.
			if (pli.getClientProjectID().equalsIgnoreCase(id)) {
				return pli;
			}
		}
		return null;
	}
	
	@Override
	public Iterator<CountProject> iterator() { 
		return data.iterator(); 
	}

}

/*
 * Describes a classification scheme for counts: a named system with descriptive metadata and a
 * list of categories. Each category has a numeric value used as its sort order, and addCategory
 * creates one, appends it and returns it so the caller can set its color or rule.
 */
package sytator.domod;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Description of a count category system
 */
public class CountClassificationSystem {
	public static class CountClassificationSystemCategory {
		public String name;
		public String description;
		public String color;			// eg "#f0f0f0"
		public String rule;				// only one for us
		public double value;			// sort order
	}
		
	public String name;
	public String description;
	public String organization;
	public String domain;
	public String units;
	public String scale;
	public int defaultValue;
	public final Collection<CountClassificationSystemCategory> categories = new ArrayList<CountClassificationSystemCategory>();
	
	/**
	 * Categories keep insertion order and names are not checked for duplicates; color and rule
	 * stay null until set on the returned object.
	 */
	public CountClassificationSystemCategory addCategory(String name, double value, String description) {
		CountClassificationSystemCategory cat = new CountClassificationSystemCategory();
		cat.name = name;
		cat.value = value;
		cat.description = description;
		categories.add(cat);
		return cat;
	}
	
	@Override
	public String toString() {
		// For example, description "Vehicle classes" with 3 categories gives "Vehicle classes
		// [3]".
		return description + " ["+categories.size()+"]";
	}
	
}

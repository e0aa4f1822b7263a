/*
 * Holds one filled-in form record as a map from field name to value, with the key set fixed at
 * construction from the schema's fields. Typed getters convert whatever is stored (strings,
 * numbers, booleans, dates) and fall back to zero, false, null or a given default. setValue
 * refuses keys outside that set. Project, schema and record IDs are fixed, and the creation time
 * comes from the inherited coordinateTime.
 */
package solvedex.domod;

import sytator.domod.PointObject;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/* Unlike traditional GC items with explicitly defined, strongly typed fields,
 * its size and fields are not known in advance.
 * It simply stores name-value pairs (same as form data). 
 */
public class DynamicFormData extends PointObject {

	public final long projectID;
	public final long formSchemaID;
	public final long formRecordID;
	public static final String STATION_ID = "station_id";
	public static final String NOTES = "notes";
	
	public long timeCreated() {
		return super.coordinateTime;
	}
	public long lastUpdated;
	public String userCreated;

	public boolean isNew() {
		// Record ID 0 is what DynamicForm.createData() uses for a record not yet stored.
		return formRecordID == 0;
	}
	
	/**
	 * Keys are fixed at construction; later only values change, through setValue.
	 */
	private Map<String, Object> values = new HashMap<String, Object>();
	
	protected DynamicFormData(long projID, long formID, long recID, Collection<DynamicFormField> recFields) {
		this.projectID = projID;
		this.formSchemaID = formID;
		this.formRecordID = recID;
		for (DynamicFormField fld : recFields) addField(fld.name);
	}

	protected void addField(String name) {
		// Each key starts with a null value, so getValue returns null until the key is set.
		values.put(name, null);
	}
	
	public Set<String> keySet() { return values.keySet(); }
	
	public void copyTo(Map<String, Object> target) {
		target.putAll(values);
	}

	public Object getValue(String key) { return values.get(key); }
	public Object getValue(String key, Object defaultVal) {
		Object v = values.get(key);
		return v != null ? v : defaultVal;
	}
	public int getInt(String key) {
		return getInt(key, 0);
	}
	public int getInt(String key, int defaultVal) {
		// Passing the default to getValue makes a missing or null value come back as the boxed
		// default. Strings are parsed as doubles and truncated toward zero, so "12.7" gives 12 and
		// "-3.9" gives -3. An empty string gives the default, and so do other types such as
		// Boolean.
		Object v = getValue(key, defaultVal);
		if (v == null) return defaultVal;
		if (v instanceof String) {
			if (v.toString().length() == 0) return defaultVal;
			return (int)Double.parseDouble(v.toString());
		}
		else if (v instanceof Number) return ((Number)v).intValue();
		return defaultVal;
	}
	public double getDouble(String key) {
		Object v = getValue(key);
		if (v == null) return 0.0D;
		// Unlike getInt, an empty or non-numeric string goes straight to Double.parseDouble, which
		// throws NumberFormatException.
		if (v instanceof String) return Double.parseDouble(v.toString());
		else if (v instanceof Number) return ((Number)v).doubleValue();
		else return 0.0D;
	}
	public long getLong(String key) {
		Object v = getValue(key);
		if (v == null) return 0L;
		// Strings are parsed as doubles and then truncated, so "42.9" gives 42.
		if (v instanceof String) return (long)Double.parseDouble(v.toString());
		else if (v instanceof Number) return ((Number)v).longValue();
		else return 0L;
	}
	public boolean getBoolean(String key) {
		Object v = getValue(key);
		if (v == null) return false;
		if (v instanceof String) {
			// Only the text "true", in any letter case, gives true; Boolean.parseBoolean returns
			// false for anything else.
			return Boolean.parseBoolean(v.toString());
		}
		if (v instanceof Boolean) return (Boolean)v;
		return false;
	}
	
	public String getString(String key) {
		Object v = getValue(key);
		if (v == null) return null;
		return v.toString();
	}

	public Date getDate(String key) {
		Object v = getValue(key);
		if (v == null) return null;
		if (v instanceof Date) return (Date)v;
		else if (v instanceof Number) return new Date(((Number)v).longValue());
		return null;
	}
	
	public boolean setValue(String key, Object value) {
		// Unknown keys are rejected rather than added, so the record keeps exactly the schema's
		// fields; false tells the caller the value was not stored.
		if (!values.containsKey(key)) return false;
		values.put(key, value);
		return true;
	}


	public String getLabel() {
		// E.g. schema 12 and record 345 give "12:345".
		return formSchemaID + ":" + formRecordID;
	}
	
	public String getStationID() {
		return getString(STATION_ID);
	}
	public void setStationID(String id) {
		// The result of setValue is dropped, so this has no effect when the schema has no
		// station_id field.
		setValue(STATION_ID, id);
	}
	
	public String getNotes() {
		return getString(NOTES);
	}
	public void setNotes(String val) {
		setValue(NOTES, val);
	}
}

/*
 * Defines a form schema: an ordered list of fields plus named field groups. Each field and each
 * group is kept both in a list and in a name-keyed map. The list gives insertion order for
 * iteration and createData, and the map lets a repeated name return the existing entry. The typed
 * add methods all go through addField, so adding a name twice returns the first field and only
 * changes its type and options. createData builds an empty data record whose keys are the field
 * names at that moment.
 */
package solvedex.domod;

import sytator.domod.IdDescInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DynamicForm extends GCObject implements IdDescInterface, Iterable<DynamicFormField> {

	public String title;
	public long projectID;
	public long lastUpdate;

	/**
	 * Both group collections change together in addFieldGroup, and the list's size supplies the
	 * next group ID.
	 */
	private final HashMap<String, DynamicFormFieldGroup> groupingsMap = new HashMap<String, DynamicFormFieldGroup>();
	private final List<DynamicFormFieldGroup> groupings = new ArrayList<DynamicFormFieldGroup>();

	/**
	 * fields gives iteration order; fieldsMap is keyed by the name exactly as passed to addField,
	 * while the field itself stores that name lower-cased.
	 */
	private final List< DynamicFormField> fields = new ArrayList< DynamicFormField>();
	private final HashMap<String,  DynamicFormField> fieldsMap = new HashMap<String,  DynamicFormField>();
	
	public DynamicForm() {
	}
	
	public boolean isSystemDefined() {
		// Both bounds are exclusive, so IDs 101 through 199 count as system-defined and 100 and
		// 200 do not.
		return this.getFormID() > 100 && this.getFormID() < 200;
	}
	
	/** 
	 * @return formID (long) as Long
	 * @see #getFormID()
	 */
	@Override
	public Object getId() {
		return this.getFormID();
	}
	/** 
	 * @return title
	 */
	@Override
	public String getDescription() {
		// Falls back to the numeric ID as text, e.g. form 150 with no title describes itself as
		// "150".
		return title != null ? title : Long.toString(this.getFormID());
	}

	public long getFormID() {
		// The form ID lives in uniqueID inherited from GCObject, so getId, getFormID and setFormID
		// all share it.
		return this.uniqueID;
	}
	public void setFormID(long id) {
		this.uniqueID = id;
	}
	
	public DynamicFormFieldGroup addFieldGroup(String name) {
		// Null or empty names give no group, which is how DynamicFormField.setFieldGroup ends up
		// ungrouped for an empty name.
		if (name == null) return null;
		if (name.length() == 0) return null;
		
		DynamicFormFieldGroup g = groupingsMap.get(name);
		if (g == null) {
			// IDs start at 1 and follow creation order, so the third new group gets 3; a repeated
			// name returns the existing group and uses no ID.
			g = new DynamicFormFieldGroup(groupings.size() + 1, name);
			groupingsMap.put(name, g);
			groupings.add(g);
		}
		return g;
	}
	public Collection<DynamicFormFieldGroup> getFieldGroups() {
		return groupings;
	}
	
	public DynamicFormField addField(String name, String label) {
		DynamicFormField field = fieldsMap.get(name);
		// A repeated name returns the existing field with its old label, and the typed add methods
		// then overwrite its type.
		if (field != null) return field;
		
		field = new DynamicFormField(this, name);
		field.label = label;
		this.fields.add(field);
		this.fieldsMap.put(name, field);
		return field;
	}
	public DynamicFormField addNumericField(String name, String label) {
		DynamicFormField field = this.addField(name, label);
		field.type = DynamicFormFieldType.number;
		return field;
	}
	public DynamicFormField addTextField(String name, String label) {
		DynamicFormField field = this.addField(name, label);
		field.type = DynamicFormFieldType.text;
		return field;
	}
	public DynamicFormField addSelectField(String name, String label, Object[] options) {
		DynamicFormField field = this.addField(name, label);
		field.type = DynamicFormFieldType.select;
		
		// Each option's label is its toString text, as DynamicFormField.addOption(Object) builds
		// it.
		for (Object o : options) field.addOption(o);
		return field;
	}
	public DynamicFormField addCompass(String name, String label, boolean includeUndefinedOption) {
		DynamicFormField field = this.addField(name, label);
		field.type = DynamicFormFieldType.select;
		field.options.clear(); // addField may return an existing field; avoid duplicate options
		if (includeUndefinedOption) {
			// -1 marks an undefined direction; the eight compass points take 1 to 8 clockwise from
			// North.
			field.addOption("Undefined", Integer.valueOf(-1));
		}
		field.addOption("North", Integer.valueOf(1));
		field.addOption("Northeast", Integer.valueOf(2));
		field.addOption("East", Integer.valueOf(3));
		field.addOption("Southeast", Integer.valueOf(4));

		field.addOption("South", Integer.valueOf(5));
		field.addOption("Southwest", Integer.valueOf(6));
		field.addOption("West", Integer.valueOf(7));
		field.addOption("Northwest", Integer.valueOf(8));
		
		return field;
	}

	public DynamicFormField getField(String name) {
		// Linear scan over the fields list, comparing against the stored name, which
		// DynamicFormField keeps in lower case.
		for (DynamicFormField fld : this) {
			if (fld.name.equals(name)) return fld;
		}
		return null;
	}
	public boolean hasField(String name) {
		return this.getField(name) != null;
	}

	
	@Override
	public Iterator<DynamicFormField> iterator() {
		return fields.iterator();
	}
	
	public DynamicFormData createData() {
		return createData(0);
	}
	public DynamicFormData createData(long recordID) {
		// The record gets one null-valued key per field present now, so fields added later are
		// absent from records already created; a recordID of 0 makes DynamicFormData.isNew true.
		return new DynamicFormData(this.projectID, this.getFormID(), recordID, fields);
	}
}

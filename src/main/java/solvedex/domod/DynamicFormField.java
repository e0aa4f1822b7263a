/*
 * Describes one field of a DynamicForm: its lower-cased name, label, type, units, flags, display
 * order, optional group and select options. Fields sort by order and then by name. The group is
 * resolved through the parent form, so fields that share a group name share one group object.
 */
package solvedex.domod;

import java.util.ArrayList;
import java.util.List;

public class DynamicFormField implements Comparable<DynamicFormField> {

	public final DynamicForm parent;
	public String label;
	public DynamicFormFieldType type;
	public String units;
	public boolean notNull = false;
	public boolean permanent = false;
	
	/** stored as lower case */
	public final String name;
	public final List<DynamicFormField.DynamicFormFieldOption> options = new ArrayList<DynamicFormField.DynamicFormFieldOption>();

	public int order;
	private DynamicFormFieldGroup fieldGroup = null;
	public String getFieldGroup() {
		// Only the group's label is exposed, the same text setFieldGroup takes.
		return fieldGroup != null ? fieldGroup.label : null;
	}
	public void setFieldGroup(String name) {
		if (name != null) {
			// An empty name makes the parent return null, leaving the field ungrouped just as
			// passing null does.
			fieldGroup = parent.addFieldGroup( name);
		}
		else {
			fieldGroup = null;
		}
	}

	public DynamicFormField(DynamicForm parent, String name) {
		this.parent = parent;
		// A null name becomes empty text, so compareTo and name lookups never see null.
		this.name = name == null? "" : name.toLowerCase();
	}

	public void addOption(Object value) {
		// The option's label is the value's own text, e.g. Integer 5 shows as "5"; a null value
		// throws NullPointerException.
		this.addOption(value.toString(), value);
	}
	public void addOption(String optionDescription, Object optionValue) {
		DynamicFormFieldOption opt = new DynamicFormFieldOption(optionDescription, optionValue);
		options.add(opt);
	}

	@Override
	public String toString() {
		return name +" ("+ label +")";
	}
	
	public class DynamicFormFieldOption {
		public final String label;
		public final Object value;
		private DynamicFormFieldOption(String optionDescription, Object optionValue) {
			this.label = optionDescription;
			this.value = optionValue;
		    
		}
	}

	@Override
	public int compareTo(DynamicFormField other) {
		// E.g. orders 2 and 5 give -3, so the order-2 field comes first; equal orders fall back to
		// name order.
		int i = this.order - other.order;
		if (i != 0) return i;
		return this.name.compareTo(other.name);
	}
}

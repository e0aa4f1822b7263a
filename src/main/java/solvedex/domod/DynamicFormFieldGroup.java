package solvedex.domod;

import sytator.domod.IdDescInterface;

/** Named group of form fields, used for layout in form field management
 */
public class DynamicFormFieldGroup implements IdDescInterface {

	/**
	 * 1-based position assigned by the owning form in insertion order.
	 */
	public final int fieldGroupID;
	public final String label;
	public DynamicFormFieldGroup(int id, String label) {
		this.fieldGroupID = id;
		this.label = label;
	}
	
	@Override
	public Object getId() {
		return fieldGroupID;
	}
	@Override
	public String getDescription() {
		return label;
	}
}

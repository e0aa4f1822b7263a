/*
 * Form field kinds, each flagged for taking an option list or holding file content.
 */
package solvedex.domod;

public enum DynamicFormFieldType {
	text(false, false),
	textarea(false, false),
	radio(false, true),
	select(false, true),
	checkbox(false, false),
	compass8(false, true), // Direction selected as 8 compass points
	class0(false, true),
	number(false, false),
	date(false, false),
	time(false, false),
	datetime(false, false),
	shape(true, false),
	photo(true, false),
	file(true, false);

	public final boolean hasOptions;
	public final boolean hasFileContent;

	/**
	 * Arguments run hasFileContent then hasOptions, so radio(false, true) takes options and
	 * photo(true, false) holds file content.
	 */
	private DynamicFormFieldType(boolean hasFileContent, boolean hasOptions) {
		this.hasFileContent = hasFileContent;
		this.hasOptions = hasOptions;
	}

	public static DynamicFormFieldType fromString(String value) {
		try {
			// Case is ignored ("SELECT" gives select), and unknown or null names fall back to
			// text.
			return DynamicFormFieldType.valueOf(value.toLowerCase());
		} catch (Exception ex) {
			return DynamicFormFieldType.text;
		}
	}
}

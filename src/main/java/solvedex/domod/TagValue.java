/*
 * A tag with an integer ID, a time and a free-text note.
 */
package solvedex.domod;

import sytator.domod.TimedInterface;

public class TagValue implements TimedInterface {
	public final int ID;
	public long time;
	public String note;

	public TagValue(int TagID) {
		ID = TagID;
	}

	@Override
	public long getTime() {
		return time;
	}

	public int getNoteAsInteger(int def) {
		try {
			// A null or non-numeric note returns def, and so does one with spaces such as " 7".
			return Integer.parseInt(note);
		} catch (Exception ex) {
			return def;
		}
	}
}

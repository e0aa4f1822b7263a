/*
 * Holds one quality-check result for a check ID: time, user ID, note and a status parsed from
 * text.
 */
package solvedex.domod;

public class TCQCInfo {
	public enum TCQCInfoStatus {
		none,
		pass,
		fail;
		
		public static TCQCInfoStatus getStatus(String value) {
			if (value == null) return none;
			value = value.toLowerCase();
			if (value.equals("true")) {
				return pass;
			} else if (value.equals("false")) {
				return fail;
			}
			// Other text must be a constant name in any case ("PASS" gives pass); anything else
			// throws IllegalArgumentException out of setStatus, which then keeps the old status.
			return TCQCInfoStatus.valueOf(value);
		}
	}
	
	public long time;
	public long userid;
	public String note;
	private TCQCInfoStatus status = TCQCInfoStatus.none;
	public final String checkID;
	
	public TCQCInfo(String checkID) {
		this.checkID = checkID;
	}
	
	public TCQCInfoStatus getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = TCQCInfoStatus.getStatus(status);
	}
}

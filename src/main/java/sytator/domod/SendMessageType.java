/*
 * Kinds of message a user can send, each carrying a fixed readable description.
 */
package sytator.domod;

public enum SendMessageType { 
	general("General"), 
	supplies("Request supplies"), 
	equipmentdamage("Report equipment damage"), 
	sick("Team member is sick"), 
	counterloc("Report bad count location"); 
	
	public final String description;
	private SendMessageType(String desc) {
		description = desc;
	}
}

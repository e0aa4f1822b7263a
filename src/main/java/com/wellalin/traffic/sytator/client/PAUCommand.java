/*
 * A deprecated type with only a private constructor, so it cannot be instantiated from outside.
 */
package com.wellalin.traffic.sytator.client;

@Deprecated
public class PAUCommand {

	private PAUCommand() {}
	
	
}

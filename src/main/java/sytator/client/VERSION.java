/*
 * Holds the client build number as a mutable static int.
 */
package sytator.client;

public class VERSION
{
	public static int BUILD = 156;
}

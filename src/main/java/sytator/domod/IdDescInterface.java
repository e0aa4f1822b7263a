/*
 * getId returns Object so that an implementer can use any key type, such as the String asset ID of
 * CountAsset.
 */
package sytator.domod;

/**
 * An object with an ID and a description to show for it.
 */
public interface IdDescInterface {
	public Object getId();
	public String getDescription();
}

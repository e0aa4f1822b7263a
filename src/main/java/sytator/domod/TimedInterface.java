/*
 * A single getter whose long return type holds millisecond times beyond the int range.
 */
package sytator.domod;

/**
 * An object with a time in milliseconds.
 */
public interface TimedInterface {
	public long getTime();
}

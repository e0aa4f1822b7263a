/*
 * Serializable base whose identity is its uniqueID: equality and hashing use only that ID, and an
 * object also equals a Long holding the same ID.
 */
package solvedex.domod;

import java.io.Serializable;

public abstract class GCObject implements Serializable
{
  private static final long serialVersionUID = 1L;
	protected long uniqueID;
	protected long ownerID;
	
	public GCObject()
	{
		// New objects start at -1, so any two not yet given an ID compare equal.
		uniqueID = -1;
	}
	
	protected final void copyFrom(GCObject o)
	{
		uniqueID = o.uniqueID;
		ownerID = o.ownerID;
	}
	
	@Override
	public int hashCode()
	{
		return Long.valueOf(uniqueID).hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj instanceof GCObject) {
			return uniqueID == ((GCObject)obj).uniqueID;
		} else if (obj instanceof Long) {
			return uniqueID == (Long)obj;
		}
		else
			return false;
	}
}

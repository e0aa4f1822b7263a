/*
 * Base for a stored operation that keeps its creation time and action ID; subclasses replay it to
 * a receiver through pop and save it through store.
 */
package sytator.client.offline;

import java.io.IOException;

public abstract class CachedOp implements Comparable<CachedOp> {
    protected CachedOp(long time, String actionID) {
        this.time = time;
        this.actionID = actionID;
    }

    public final long getTime() {
        return time;
    }

    public final String getActionID() {
        return actionID;
    }

    protected final long time;
    private String actionID;

    /**
     * Redeploys this operation to some receiver
     */
    public abstract void pop(OfflineReceiver receiver) throws Exception;

    /**
     * Stores this operation someplace
     */
    public abstract void store() throws IOException;

    /**
     * Orders by time, newest first: a time of 200 sorts before 100, and equal times compare as 0.
     */
    public final int compareTo(CachedOp o) {
        if (time == o.time) {
            return 0;
        } else {
            if (time < o.time) {
                return 1;
            } else {
                return -1;
            }
        }
    }
}

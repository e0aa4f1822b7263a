/*
 * Target that stored operations are replayed to: list-parameter and map-parameter actions go to
 * the two postAction methods, and uploads go to postFile.
 */
package sytator.client.offline;

import java.io.File;
import java.util.Map;

public interface OfflineReceiver {
    public void postAction(String actionID, Object[] params) throws Exception;
    public void postAction(String actionID, Map<String, Object> params) throws Exception;
    public void postFile(String actionId,
                         File source,
                         String fileName,
                         Map<String,Object> params) throws Exception;
}

package sytator.client.offline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that stores data for an offline object
 */
public class OfflineQueryCache {
    /**
     * All three directories share baseDir/storageName as parent, which getAbsolutePath returns.
     */
    private final File actionsDir, queriesDir, uploadsDir;

    public OfflineQueryCache(File baseDir, String storageName) {
        actionsDir = new File(new File(baseDir, storageName), "actions");
        actionsDir.mkdirs();

        queriesDir = new File(new File(baseDir, storageName), "queries");
        queriesDir.mkdirs();

        uploadsDir = new File(new File(baseDir, storageName), "uploads");
        uploadsDir.mkdirs();
    }

    public final String getAbsolutePath() {
        return actionsDir.getParentFile().getAbsolutePath();
    }

    public File storeJSON(String actionId, Map<String, String> params, String data) throws IOException {
        File file = getJSONFile(actionId, params);
        file.getParentFile().mkdirs();

        PrintWriter out = new PrintWriter(file);
        try {
            out.println(data);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    public File storeJSON(String actionId, Map<String, String> params, File data) throws IOException {
        File file = getJSONFile(actionId, params);
        file.getParentFile().mkdirs();

        FileOutputStream fout = new FileOutputStream(file);
        try {
            FileInputStream fin = new FileInputStream(data);
            byte[] buf = new byte[4096];
            try {
                int len;
                while ((len = fin.read(buf)) > 0) {
                    fout.write(buf, 0, len);
                }
                fout.flush();
            } finally {
                fin.close();
            }
        } finally {
            fout.close();
        }

        return file;
    }

    public InputStream openJSON(String actionId, Map<String, String> params) throws FileNotFoundException {
        File file = getJSONFile(actionId, params);
        if (file.exists()) {
            return new FileInputStream(file);
        } else {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
    }

    private File getJSONFile(String actionId, Map<String, String> params) {
        ArrayList<String> keys = new ArrayList<String>();
        keys.addAll(params.keySet());
        // Keys are sorted so the same parameters always map to the same file whatever the map's
        // order.
        Collections.sort(keys);

        //Loop through to create a file pattern
        StringBuilder str = new StringBuilder();
        for (String k : keys) {
            // Example: {b=2, a=1} for action "q" gives queries/q/$a=1$b=2.json. A null value is
            // written as empty text, so null and "" share a file.
            str.append('$').append(k).append('=').append(notNull(params.get(k)));
        }

        str.append(".json");
        File dir = new File(queriesDir, actionId);
        return new File(dir, str.toString());
    }

    /**
     * Finds the next available file underneath a directory
     * @param baseDir the directory's location
     * @return the found file
     * @throws IOException if there was a problem creating a file, or if no free
     * numbered file could be created.
     */
    private File createNextAvailableFile(File baseDir) throws IOException {
        int maxTries = 1000;
        // Tries 1.txt through 999.txt; 1000.txt is never tried because x stays below maxTries.
        for (int x = 1; x < maxTries; x++) {
            File f = new File(baseDir, x + ".txt");
            if (!f.exists()) {
                // createNewFile returns false if the name was taken since the exists check, so the
                // loop moves on to the next number.
                if (f.createNewFile()) {
                    return f;
                }
            }
        }

        throw new IOException("Cannot create a cache file after " + maxTries + " attempts");
    }

    public synchronized void storeAction(String actionID, Object[] params) throws IOException {
        //Create a list file, associate it with parameters, and store it
        File f = createNextAvailableFile(actionsDir);
        new ListParamActionDefinition(f, actionID, params).store();
    }

    public synchronized void storeAction(String actionID, Map<String, Object> params) throws IOException {
        //Create a map file, associate it with parameters, and store it
        File f = createNextAvailableFile(actionsDir);
        new MapParamActionDefinition(f, actionID, params).store();
    }

    public synchronized void storeFileUpload(String actionId,
                                             File source,
                                             String fileName,
                                             Map<String, ? extends Object> params) throws IOException {
        //Create an upload file, associate it with parameters, and store it. The upload is a copy
        //under uploadsDir, named as the source, so replaying it deletes the copy and not the source.
        File destination = createNextAvailableFile(actionsDir);
        File copy = new File(new File(uploadsDir, destination.getName()), source.getName());
        copy.getParentFile().mkdirs();
        Files.copy(source.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        new FileUploadActionDefinition(destination, actionId, params, copy, fileName).store();
    }

    private String notNull(Object o) {
        return (o != null ? o.toString() : "");
    }

    /**
     * Replays the stored actions to a receiver, newest first. This is a blocking operation. Only one can be done
     * at a time
     */
    public synchronized void pumpActions(OfflineReceiver receiver) throws Exception {
        //Create an array list full of all of the files in the system
        ArrayList<CachedOp> operations = new ArrayList<CachedOp>();
        CachedOpFileIO fileIO = new CachedOpFileIO();
        // Every file in actionsDir must be in CachedOpFileIO format; one read failure aborts the
        // pump before anything is sent.
        for (File action : actionsDir.listFiles()) {
            operations.add(fileIO.read(action));
        }

        // Sorting uses CachedOp.compareTo, so the newest stored op is sent first.
        Collections.sort(operations);
        for (CachedOp operation : operations) {
            // Each pop deletes its file only after the receiver returns, so if the receiver
            // throws, that op and all later ones stay on disk for the next pump.
            operation.pop(receiver);
        }
    }

    /**
     * A cache-able operation
     */
    protected static class MapParamActionDefinition extends CachedOp {
        private final File file;
        protected final Map<String, Object> params;

        protected MapParamActionDefinition(File storage, String action, Map<String, ? extends Object> params) {
            super(storage.lastModified(), action);
            // Params are copied into a map owned by this op; null params give an empty map.
            this.params = new HashMap<String, Object>();
            this.file = storage;
            if (params != null) {
                this.params.putAll(params);
            }
        }

        /**
         * Redeploys this operation to some receiver
         */
        public void pop(OfflineReceiver receiver) throws Exception {
            receiver.postAction(getActionID(), params);
            file.delete();
        }

        /**
         * Stores this operation someplace
         */
        public void store() throws IOException {
            new CachedOpFileIO().write(file, this);
        }
    }

    /**
     * A cache-able operation
     */
    protected static class ListParamActionDefinition extends CachedOp {
        private final File file;
        protected final ArrayList<Object> params;

        protected ListParamActionDefinition(File storage, String action, Object[] params) {
            // Time comes from the storage file, so an op read back gets the time the file was last
            // written.
            super(storage.lastModified(), action);
            this.params = new ArrayList<Object>();
            this.file = storage;
            if (params != null) {
                for (Object p : params) {
                    this.params.add(p);
                }
            }
        }

        /**
         * Redeploys this operation to some receiver
         */
        public void pop(OfflineReceiver receiver) throws Exception {
            Object[] array = new Object[params.size()];
            params.toArray(array);
            receiver.postAction(getActionID(), array);
            file.delete();
        }

        /**
         * Stores this operation someplace
         */
        public void store() throws IOException {
            new CachedOpFileIO().write(file, this);
        }
    }

    /**
     * A cache-able operation
     */
    protected static class FileUploadActionDefinition extends CachedOp {
        protected final File uploadFile;
        protected final String renamedFilename;
        protected final Map<String, Object> params;
        private final File file;

        protected FileUploadActionDefinition(File location,
                                             String actionId,
                                             Map<String, ? extends Object> params,
                                             File source,
                                             String fileName) {
            super(location.lastModified(), actionId);
            this.file = location;
            this.params = new HashMap<String, Object>();
            if (params != null) {
                this.params.putAll(params);
            }

            this.uploadFile = source;
            this.renamedFilename = fileName;
        }

        /**
         * Redeploys this operation to some receiver
         */
        public void pop(OfflineReceiver receiver) throws Exception {
            receiver.postFile(getActionID(), uploadFile, renamedFilename, params);
            file.delete();
            // The copy that was uploaded is deleted as well once the receiver accepts it.
            uploadFile.delete();
        }

        /**
         * Stores this operation someplace
         */
        public void store() throws IOException {
            new CachedOpFileIO().write(file, this);
        }
    }
}

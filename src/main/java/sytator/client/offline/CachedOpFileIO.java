/*
 * Saves a cached operation to a line-based text file and reads it back. To save an operation,
 * write picks the OpParamType that matches it and has that type flatten the operation into
 * name/value pairs and linked files. It then writes the type name, action ID, file count, each
 * file's address and alternate name, and then name, class-name and value lines for each parameter.
 * To load, read parses that layout in the same order and passes the parts to the matching type's
 * create, which rebuilds the operation bound to the given file. Any change to the layout must be
 * made in both methods.
 */
package sytator.client.offline;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachedOpFileIO {
    public void write(File home, CachedOp op) throws IOException {

        ArrayList<NameValue> values = new ArrayList<NameValue>();
        ArrayList<LinkedFile> files = new ArrayList<LinkedFile>();

        // fromCachedOp returns null when no type matches, so setup then throws
        // NullPointerException before the file is opened or truncated.
        OpParamType opParamType = OpParamType.fromCachedOp(op);
        opParamType.setup(op, values, files);

        // PrintWriter on a File creates the file or truncates it to empty.
        PrintWriter out = new PrintWriter(home);
        try {
            out.println(opParamType.name());
            out.println(op.getActionID());
            out.flush();

            out.println(files.size());
            out.flush();
            for (LinkedFile file : files) {
                out.println(file.address);
                // A null alternate name is written as an empty line; read turns an empty line back
                // into null, so an empty name also comes back as null.
                out.println(file.altName != null ? file.altName : "");
                out.flush();
            }

            for (NameValue param : values) {
                out.println(param.name);
                if (param.value != null) {
                    // The class name chooses how read parses the value: only Integer, Long and
                    // Double come back as those types, so a Boolean true reads back as the string
                    // "true".
                    out.println(param.value.getClass().getName());
                    // read takes exactly one line per value, so the value's toString must fit on
                    // one line.
                    out.println(param.value);
                } else {
                    // A null value is written as an empty type line and an empty value line; read
                    // treats the empty type as null.
                    out.println();
                    out.println();
                }
                out.flush();
            }
        } finally {
            out.close();
        }
    }

    public CachedOp read(File home) throws IOException {
        OpParamType opParamType = null;
        String actionID = null;
        ArrayList<NameValue> values = new ArrayList<NameValue>();
        ArrayList<LinkedFile> files = new ArrayList<LinkedFile>();

        BufferedReader in = new BufferedReader(new FileReader(home));
        try {
            // valueOf fails with IllegalArgumentException for an unknown type name, and with
            // NullPointerException when the file is empty.
            opParamType = OpParamType.valueOf(in.readLine());
            actionID = in.readLine();

            // parseInt throws NumberFormatException if the count line is missing or not a number.
            int n = Integer.parseInt(in.readLine());
            for (int x = 0; x < n; x++) {
                LinkedFile f = new LinkedFile();
                f.address = in.readLine();
                f.altName = in.readLine();
                if (f.altName.length() == 0) {
                    f.altName = null;
                }
                files.add(f);
            }

            // Each parameter is stored as name, type and value lines
            String name = in.readLine();
            // Parameters have no count and run to end of file, so this loop stops when readLine
            // returns null.
            while (name != null) {
                NameValue param = new NameValue();
                param.name = name;

                String type = in.readLine();
                String value = in.readLine();
                // A type line missing at end of file also yields a null value.
                if (type == null || type.length() == 0) {
                    param.value = null;
                } else if (type.equals("java.lang.Integer")) {
                    param.value = Integer.parseInt(value);
                } else if (type.equals("java.lang.Long")) {
                    param.value = Long.parseLong(value);
                } else if (type.equals("java.lang.Double")) {
                    param.value = Double.parseDouble(value);
                } else {
                    //For now, we just return a string
                    param.value = value;
                }

                values.add(param);
                name = in.readLine();
            }

        } finally {
            in.close();
        }

        //Construct a new op
        return opParamType.create(home, actionID, values, files);
    }

    /**
     * One flattened parameter: for a list the name is the value's position, and for a map it is
     * the key.
     */
    static class NameValue {
        public String name;
        public Object value;

        /**
         * Returns null, not the string "null", for a null value.
         */
        public String valueAsString() {
            return (value != null ? value.toString() : null);
        }
    }

    /**
     * Path of a file the operation refers to, plus an optional name to use in its place; a null
     * altName means there is none.
     */
    static class LinkedFile {
        String address;
        String altName;
    }

    /**
     * Each constant handles one operation class: doesMatch recognizes it, setup flattens it and
     * create rebuilds it. The constant's name is stored on the first line, so renaming a constant
     * leaves earlier files unreadable.
     */
    enum OpParamType {
        list() {
            public boolean doesMatch(CachedOp op) {
                return (op instanceof OfflineQueryCache.ListParamActionDefinition);
            }

            // Names are ignored here and values are taken in file order, which matches list order
            // because setup wrote them by position.
            public CachedOp create(File home, String actionID, List<NameValue> params, List<LinkedFile> files) {
                Object[] data = new Object[params.size()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = params.get(i).value;
                }
                return new OfflineQueryCache.ListParamActionDefinition(home, actionID, data);
            }

            public void setup(CachedOp op, List<NameValue> params, List<LinkedFile> files) {
                OfflineQueryCache.ListParamActionDefinition lop = (OfflineQueryCache.ListParamActionDefinition) op;
                // Each value is named by its position in the list.
                for (Object value : lop.params) {
                    NameValue v = new NameValue();
                    // The name is the list's current size, so the values become "0", "1", "2" and
                    // so on, since write passes an empty list.
                    v.name = Integer.toString(params.size());
                    v.value = value;
                    params.add(v);
                }
            }
        },
        map() {
            public boolean doesMatch(CachedOp op) {
                return (op instanceof OfflineQueryCache.MapParamActionDefinition);
            }

            public CachedOp create(File home, String actionID, List<NameValue> params, List<LinkedFile> files) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (NameValue p : params) {
                    // If a name repeats in the file, the later value replaces the earlier one.
                    map.put(p.name, p.value);
                }

                return new OfflineQueryCache.MapParamActionDefinition(home, actionID, map);
            }

            public void setup(CachedOp op, List<NameValue> params, List<LinkedFile> files) {
                // HashMap iteration order is arbitrary, so the parameter order in the file varies;
                // create rebuilds the map by key, so order does not matter.
                for (Map.Entry<String, Object> entry : ((OfflineQueryCache.MapParamActionDefinition) op).params.entrySet()) {
                    NameValue v = new NameValue();
                    v.name = entry.getKey();
                    v.value = entry.getValue();
                    params.add(v);
                }
            }
        },
        file() {
            public boolean doesMatch(CachedOp op) {
                return (op instanceof OfflineQueryCache.FileUploadActionDefinition);
            }

            public CachedOp create(File home, String actionID, List<NameValue> params, List<LinkedFile> files) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (NameValue p : params) {
                    // Every value is stored as its string form, so an Integer 5 comes back as "5"
                    // and null stays null.
                    map.put(p.name, p.valueAsString());
                }

                File source = null;
                String altName = null;
                // Only the first linked file is used; with none, both source and altName stay
                // null.
                if (files.size() > 0) {
                    source = new File(files.get(0).address);
                    altName = files.get(0).altName;
                }

                return new OfflineQueryCache.FileUploadActionDefinition(home, actionID, map, source, altName);
            }

            public void setup(CachedOp op, List<NameValue> values, List<LinkedFile> files) {
                OfflineQueryCache.FileUploadActionDefinition def = (OfflineQueryCache.FileUploadActionDefinition) op;
                for (Map.Entry<String, Object> param : def.params.entrySet()) {
                    NameValue v = new NameValue();
                    v.name = param.getKey();
                    v.value = param.getValue();
                    values.add(v);
                }

                LinkedFile a = new LinkedFile();
                // The absolute path lets read find the upload copy whatever the working directory
                // is.
                a.address = def.uploadFile.getAbsolutePath();
                a.altName = def.renamedFilename;
                files.add(a);
            }
        };

        public abstract CachedOp create(File home, String actionID, List<NameValue> params, List<LinkedFile> files);
        public abstract void setup(CachedOp op, List<NameValue> values, List<LinkedFile> files);
        public abstract boolean doesMatch(CachedOp op);

        /**
         * Tries the constants in declaration order (list, map, file) and returns the first match,
         * or null when none matches.
         */
        public static OpParamType fromCachedOp(CachedOp op) {
            for (OpParamType t : values()) {
                if (t.doesMatch(op)) {
                    return t;
                }
            }
            return null;
        }
    }
}

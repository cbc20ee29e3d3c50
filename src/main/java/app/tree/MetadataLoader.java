/*
 * Reads a workspace's saved tree metadata from a set of optional database tables and applies it to
 * the in-memory model, one table per step in the fixed order of load(). Early steps build lookup
 * maps: column names to catalog items, and numeric ids to names, types and CacheWriter bindings.
 * Later steps resolve each row's id through bindingsById and then set values, flags, links,
 * options, registrations or search groups on the bound view. A missing table skips its step. Some
 * steps pass an SQLException up to load(), which stops the remaining steps, while others log it
 * and carry on.
 */
package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

class MetadataLoader {
    private final SqlConnection connection;
    private final Workspace model;
    /**
     * Column name to the catalog item found by findColumnType; filled by loadColumns and read by
     * loadFieldIds and loadTables.
     */
    private final Map<String, TreeItem2> columnsByName = new HashMap<>();
    /**
     * One id space shared by loadFieldIds, loadFieldBindings and loadRelations; put replaces any
     * earlier binding with the same id, so the later step wins on a duplicate id.
     */
    private final Map<Integer, CacheWriter> bindingsById = new HashMap<>();
    /**
     * Field id to the document type named on its row; only ids whose type resolved are present.
     */
    private final Map<Integer, NodeGroup> typesById = new HashMap<>();
    /**
     * Field id to field name, recorded for every row of the field-id table, even when its type
     * does not resolve.
     */
    private final Map<Integer, String> namesById = new HashMap<>();
    /**
     * Column name to the default-catalog node found from the decoded type name; used by
     * loadValueBindings to register method entries directly.
     */
    private final Map<String, TreeItem2> logicalByName = new HashMap<>();
    private static final String[] strings;

    static {
        // Decodes the string table from two packed buffers, each segment prefixed by its length.
        String[] value = new String[74];
        // Slots that no segment fills hold an empty string rather than null.
        Arrays.fill(value, "");
        int segment = 0;
        String buffer = "";
        int total = buffer.length();
        int width = 4;
        int cursor = -1;
        int pad = 22;
        boolean lastBuffer = false;
        // Each pass reads one segment of width characters starting just after the current cursor.
        while (total > 0) {
            cursor++;
            char[] characters = buffer.substring(cursor, cursor + width).toCharArray();
            int index = 0;
            do {
                // Each character is XORed with the buffer's pad and with a second key picked by
                // its position modulo 7, so the key sequence repeats every seven characters.
                characters[index] = (char) (characters[index] ^ pad ^ switch (index % 7) {
                    case 0 -> 91;
                    case 1 -> 15;
                    case 2 -> 66;
                    case 3 -> 44;
                    case 4 -> 55;
                    case 5 -> 20;
                    default -> 12;
                });
                index++;
            } while (index < characters.length);
            // Segments fill the table in the order they are read, across both buffers.
            value[segment++] = (new String(characters)).intern();
            cursor += width;
            // When characters remain, the character right after a segment holds the width of the
            // next one.
            if (cursor < total) {
                width = buffer.charAt(cursor);
                continue;
            }
            if (lastBuffer) {
                break;
            }
            // Once the first buffer is used up, decoding switches to the second buffer with its
            // own starting width and pad; lastBuffer ends the loop when that one is used up too.
            buffer = "";
            total = buffer.length();
            width = 34;
            cursor = -1;
            pad = 72;
            lastBuffer = true;
        }
        strings = value;
    }

    MetadataLoader(SqlConnection connection, Workspace model) {
        this.connection = connection;
        this.model = model;
    }

    /**
     * Every message goes to DebugLog; it is copied to ErrorLog only while
     * ConfigReader.isEnabled(1) holds.
     */
    private static void logInfo(String message) {
        DebugLog.info(message);
        if (ConfigReader.isEnabled(1)) {
            ErrorLog.record(message);
        }
    }

    /**
     * Order matters: columns must be loaded before field ids, since loadFieldIds looks up
     * columnsByName, and all id-keyed bindings must exist before values, flags, links, options and
     * registrations look them up. Exceptions from loadColumns, loadFieldIds, loadRelations,
     * loadValues and loadValueBindings abort the remaining steps.
     */
    void load() throws SQLException {
        logInfo(strings[39]);
        loadColumns();
        loadProperties();
        loadDefaults();
        logInfo(strings[4]);
        logInfo(strings[64]);
        loadFieldIds();
        loadFieldBindings();
        logInfo(strings[9]);
        loadRelations();
        logInfo(strings[32]);
        logInfo(strings[6]);
        loadValues();
        loadValueBindings();
        logInfo(strings[42]);
        loadFlags();
        logInfo(strings[52]);
        loadLinks();
        applyBindings();
        logInfo(strings[27]);
        loadRegistrations();
        logInfo(strings[65]);
        loadTables();
    }

    /**
     * A null path is logged and yields null, which callers treat as "skip this row"; an empty path
     * maps to Record.SENTINEL instead of going through the buffer lookup.
     */
    private static Record resolveLocation(Workspace model, String rawPath) {
        if (rawPath == null) {
            LogConsole.logTotal(TextUtil.format(strings[22]));
            return null;
        }
        if (rawPath.isEmpty()) {
            return Record.SENTINEL;
        }
        return model.getBuffers().findItem(rawPath);
    }

    /**
     * Rows name a source catalog and a column; rows whose source, column or column body cannot be
     * found are skipped. Any SQLException during the scan is logged and ends this step only.
     */
    private void loadProperties() {
        DbQuery query = DbFactory.getTable(strings[66]);
        if (!connection.tableExists(query)) {
            return;
        }
        try {
            final String nameOption = strings[7];
            ResultSet rows = query.execute(connection);
            while (rows.next()) {
                String sourceName = query.readString(rows, strings[14]);
                Catalog owner = model.findSource(sourceName);
                if (owner == null) {
                    continue;
                }
                Node column = owner.getItem(query.readString(rows, strings[56]));
                ConfigNode anchor = column == null ? null : column.getBody();
                if (anchor == null) {
                    continue;
                }
                // The body is marked loaded before the key is examined, so this also happens for
                // parent-link rows whose parent later turns out to be missing.
                anchor.markLoaded();
                Map<String, String> options = anchor.getProperties();
                final String propertyName = strings[21];
                final String propertyValue = strings[2];
                final String key = query.readString(rows, propertyName);
                final String value = query.readString(rows, propertyValue);
                // This key does not store an option; it attaches the current body as a child of
                // the body of the column named by the value, in the same catalog.
                if (key.equals(strings[0])) {
                    Node parentColumn = owner.getItem(value);
                    if (parentColumn == null) {
                        continue;
                    }
                    ConfigNode parentLogical = parentColumn.getBody();
                    if (parentLogical == null) {
                        continue;
                    }
                    parentLogical.addChild(anchor);
                } else if (key.equals(nameOption)) {
                    String baseName = stripBrackets(value);
                    anchor.setLabel(baseName);
                    options.put(key, value);
                } else {
                    options.put(key, value);
                }
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
    }

    /**
     * Works in two phases: every row is first buffered in a GroupedStore keyed by source and
     * column reference, and tags are only created after the scan. Each group is handled in its own
     * try, so one failing group is logged and the rest still run.
     */
    private void loadDefaults() {
        DbQuery query = DbFactory.getTable(strings[24]);
        if (!connection.tableExists(query)) {
            return;
        }
        GroupedStore buffer = new GroupedStore();
        try {
            ResultSet rows = query.execute(connection);
            while (rows.next()) {
                String sourceName = query.readString(rows, strings[14]);
                String columnRef = query.readString(rows, strings[70]);
                String tagName = query.readString(rows, strings[25]);
                String tagValue = query.readString(rows, strings[40]);
                buffer.put2(sourceName, columnRef, tagName, tagValue);
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
        // A group with an unknown source or no column name is skipped.
        for (StoreGroup entry : buffer.getGroups()) {
            try {
                Catalog owner = model.findSource(entry.getFirstKey());
                if (owner == null) {
                    continue;
                }
                String columnName = entry.getSecondKey();
                if (columnName == null) {
                    continue;
                }
                String elementLabel = entry.getValue(strings[11]);
                if (elementLabel == null) {
                    // A group without an explicit element label gets a formatted default label.
                    elementLabel = TextUtil.format(strings[12]);
                }
                // If no item matches the group's reference, getItem returns null and the following
                // call throws; the per-group catch logs it and the group is skipped.
                ConfigNode target = owner.getItem(entry.getValue(strings[54])).getBody();
                if (target == null) {
                    continue;
                }
                ConfigNode node = TagEditor.createTag(owner, columnName,
                        elementLabel,
                        entry.getValue(strings[55]),
                        entry.getValue(strings[63]),
                        entry.getValue(strings[43]));
                // A tag is attached only when TagEditor created one; its debug text is passed to
                // ItemAttribute.validate first.
                if (node != null) {
                    String debugMessage = entry.getValue(strings[15]);
                    ItemAttribute.validate(debugMessage);
                    target.addGroup2(node);
                }
            } catch (Exception exception) {
                DebugLog.unwrap(exception);
            }
        }
    }

    /**
     * Returns the trimmed text after the first ']' that follows the first '['. For "[x] Name",
     * indexOf('[') is 0, indexOf(']', 0) is 2, and substring(3).trim() gives "Name". With no '[',
     * the search for ']' starts at index 0; with no ']', the result is the whole label trimmed. A
     * null label throws inside the try and yields "".
     */
    private String stripBrackets(String label) {
        try {
            return label.substring(
                    label.indexOf(']', label.indexOf('['))
                            + 1).trim();
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * For each row, records the catalog item for the column, if any is found, and separately the
     * default-catalog node for its decoded type name, if any. The two maps are filled
     * independently, so a column can appear in one and not the other.
     */
    private void loadColumns() throws SQLException {
        DbQuery query = DbFactory.getTable(strings[59]);
        if (!connection.tableExists(query)) {
            return;
        }
        ResultSet rows = query.execute(connection);
        while (rows.next()) {
            String columnName = query.readString(rows, strings[37]);
            String typeName = query.readString(rows, strings[47]);
            if (findColumnType(columnName, typeName) == null) {
                DebugLog.logPair(strings[20], columnName);
            }
            TreeItem2 type = findColumnType(columnName, typeName);
            if (type == null) {
                DebugLog.logPair(strings[29], columnName);
            }
            if (type != null) {
                columnsByName.put(columnName, type);
            }
            // The logical lookup uses HexUtil.decode of the stored type name, not the raw value
            // used by findColumnType.
            String canonicalName = HexUtil.decode(typeName);
            TreeItem2 logical = ResourceHub.getDefaultCatalog().findNode(canonicalName);
            if (logical != null) {
                logicalByName.put(columnName, logical);
            }
        }
    }

    /**
     * Tries the default catalog, then the LOG catalog, then the PHYS catalog, and returns the
     * first match; null only when all three miss.
     */
    private TreeItem2 findColumnType(String name, String typeName) {
        TreeItem2 found = ResourceHub.getDefaultCatalog().findByPath(name, typeName);
        if (found != null) {
            return found;
        }
        found = ResourceHub.getCatalogFor(Category.LOG).findByPath(name, typeName);
        if (found != null) {
            return found;
        }
        return ResourceHub.getCatalogFor(Category.PHYS).findByPath(name, typeName);
    }

    /**
     * The name is stored before the type check so that loadValueBindings can map any listed id
     * back to its name. A binding is created only when both the type and the column resolve.
     */
    private void loadFieldIds() throws SQLException {
        DbQuery query = DbFactory.getTable(strings[19]);
        if (!connection.tableExists(query)) {
            return;
        }
        ResultSet rows = query.execute(connection);
        while (rows.next()) {
            int fieldId = query.readInt(rows, strings[33]);
            String fieldName = query.readString(rows, strings[37]);
            namesById.put(fieldId, fieldName);
            String typeName = query.readString(rows, strings[60]);
            NodeGroup type = model.findDocument(typeName);
            if (type == null) {
                continue;
            }
            typesById.put(fieldId, type);
            TreeItem2 column = columnsByName.get(fieldName);
            if (column == null) {
                DebugLog.logPair(strings[44], fieldName);
            }
            if (column == null) {
                continue;
            }
            bindingsById.put(fieldId, new CacheWriter(this, type, column));
        }
    }

    /**
     * Binds an id to an object reference built from two columns of the row; rows whose type or
     * reference does not resolve are skipped. Read errors are logged rather than thrown.
     */
    private void loadFieldBindings() {
        DbQuery query = DbFactory.getTable(strings[26]);
        if (!connection.tableExists(query)) {
            return;
        }
        try {
            ResultSet rows = query.execute(connection);
            while (rows.next()) {
                String typeName = query.readString(rows, strings[60]);
                NodeGroup type = model.findDocument(typeName);
                if (type == null) {
                    continue;
                }
                ObjectRef fieldId = ObjectRef.create(query.readString(rows, strings[35]), query.readString(rows, strings[37]));
                if (fieldId == null) {
                    continue;
                }
                int pathId = query.readInt(rows, strings[33]);
                bindingsById.put(pathId, new CacheWriter(this, type, fieldId));
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
    }

    /**
     * Binds a reference id to a field of a source catalog within a document group. A field that
     * cannot be found is reported as a mismatch for its source and name before the row is skipped.
     */
    private void loadRelations() throws SQLException {
        DbQuery query = DbFactory.getTable(strings[34]);
        if (!connection.tableExists(query)) {
            return;
        }
        ResultSet rows = query.execute(connection);
        while (rows.next()) {
            String sourceName = query.readString(rows, strings[5]);
            Catalog owner = model.findSource(sourceName);
            if (owner == null) {
                continue;
            }
            String fieldName = query.readString(rows, strings[62]);
            Node field = ConfigNode.lookup(owner, fieldName);
            if (field == null) {
                LogConsole.logMismatch(sourceName, fieldName);
                continue;
            }
            String groupName = query.readString(rows, strings[50]);
            NodeGroup group = model.findDocument(groupName);
            if (group == null) {
                continue;
            }
            int referenceId = query.readInt(rows, strings[36]);
            bindingsById.put(referenceId, new CacheWriter(this, group, field));
        }
    }

    /**
     * Each row resolves a location path and a cell value, then hands both to the binding with the
     * row's id. Rows whose binding id is unknown are logged and dropped, and rows with a null path
     * are skipped by resolveLocation.
     */
    private void loadValues() throws SQLException {
        DbQuery query = DbFactory.getTable(strings[8]);
        if (!connection.tableExists(query)) {
            return;
        }
        ResultSet rows = query.execute(connection);
        while (rows.next()) {
            String path = query.readString(rows, strings[13]);
            Record element = resolveLocation(model, path);
            if (element == null) {
                continue;
            }
            String typeCode = query.readString(rows, strings[17]);
            CellValue hueValue = CellValue.fromName(typeCode);
            int typeId = query.readInt(rows, strings[33]);
            CacheWriter binding = bindingsById.get(typeId);
            if (binding == null) {
                DebugLog.logPair(strings[71], typeId);
            }
            if (binding != null) {
                binding.cacheEntry(element, hueValue);
            }
        }
    }

    /**
     * For each row, the reference is tried first as a numeric field id: when its name has an entry
     * in logicalByName, a method entry is registered against that id's type and the row is done.
     * Otherwise the row falls through to resolveField, and the target's logical and physical parts
     * are registered through the binding with the row's own id.
     */
    private void loadValueBindings() throws SQLException {
        DbQuery query = DbFactory.getTable(strings[10]);
        if (!connection.tableExists(query)) {
            return;
        }
        RenameMapper history = model.getHistory();
        ResultSet rows = query.execute(connection);
        while (rows.next()) {
            String path = query.readString(rows, strings[45]);
            Record element = resolveLocation(model, path);
            if (element == null) {
                continue;
            }
            String methodRef = query.readString(rows, strings[31]);
            try {
                int methodId = Integer.parseInt(methodRef);
                String fieldName = namesById.get(methodId);
                TreeItem2 field = logicalByName.get(fieldName);
                if (field != null) {
                    history.registerMethod(typesById.get(methodId), element, field);
                    continue;
                }
            } catch (Exception ignored) {
                DebugLog.logPair(strings[72], methodRef);
            }
            TreeNode2 target = resolveField(methodRef);
            if (target == null) {
                continue;
            }
            int groupId = query.readInt(rows, strings[33]);
            CacheWriter binding = bindingsById.get(groupId);
            if (binding == null) {
                continue;
            }
            // Registration failures are shown through DialogReporter and do not stop the remaining
            // rows.
            try {
                TreeItem2 logical = target.getBranch();
                ConfigNode physical = target.getBody();
                if (logical != null) {
                    history.registerMethod(binding.channel, element, logical);
                }
                if (physical != null) {
                    history.registerField(binding.channel, element, physical);
                }
            } catch (Exception exception) {
                DialogReporter.reportError(strings[69], exception);
            }
        }
    }

    /**
     * A numeric id returns the provider of its binding; if the id is not numeric or has no
     * binding, the exception is absorbed and the raw text is looked up as a node name in the
     * default catalog.
     */
    private TreeNode2 resolveField(String rawId) {
        try {
            int groupId = Integer.parseInt(rawId);
            CacheWriter binding = bindingsById.get(groupId);
            return binding.provider;
        } catch (Exception ignored) {
            // fall through
        }
        return ResourceHub.getDefaultCatalog().findNode(rawId);
    }

    /**
     * Sets inheritance and active state on the view of each binding. Method-type providers use the
     * method view; node providers use the field view and are skipped when it is absent. Bindings
     * with other provider types are left alone.
     */
    private void loadFlags() {
        DbQuery query = DbFactory.getTable(strings[51]);
        if (!connection.tableExists(query)) {
            return;
        }
        try {
            ResultSet rows = query.execute(connection);
            while (rows.next()) {
                boolean applyInherit = query.readBoolean(rows, strings[38]);
                query.readBoolean(rows, strings[49]);
                boolean applySelectors = query.readBoolean(rows, strings[18]);
                int bindingId = query.readInt(rows, strings[33]);
                CacheWriter binding = bindingsById.get(bindingId);
                if (binding == null) {
                    continue;
                }
                if (binding.provider instanceof TreeItem2) {
                    TreeItem2 selectAction = (TreeItem2) binding.provider;
                    FlaggedViewportNode viewport = binding.channel.getMethodView(selectAction);
                    selectAction.accept(null, binding.channel, applyInherit);
                    viewport.setActive(applySelectors);
                } else if (binding.provider instanceof Node) {
                    Node column = (Node) binding.provider;
                    FlaggedSourceNode sourceNode = binding.channel.getFieldView(column);
                    if (sourceNode == null) {
                        continue;
                    }
                    column.accept(null, binding.channel, applyInherit);
                    sourceNode.setActive(applySelectors);
                }
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
    }

    /**
     * Applies the tag named on each row to the cursor of the bound view. Rows whose tag or binding
     * is unknown are skipped, as are node providers without a field view.
     */
    private void loadLinks() {
        DbQuery query = DbFactory.getTable(strings[1]);
        if (!connection.tableExists(query)) {
            return;
        }
        try {
            ResultSet rows = query.execute(connection);
            while (rows.next()) {
                String tagName = query.readString(rows, strings[41]);
                Tag hue = model.getReader().findByKey(tagName);
                if (hue == null) {
                    continue;
                }
                int hueId = query.readInt(rows, strings[33]);
                CacheWriter binding = bindingsById.get(hueId);
                if (binding == null) {
                    continue;
                }
                if (binding.provider instanceof TreeItem2) {
                    TreeItem2 selectAction = (TreeItem2) binding.provider;
                    FlaggedViewportNode viewport = binding.channel.getMethodView(selectAction);
                    viewport.getCursor().apply(hue);
                } else if (binding.provider instanceof Node) {
                    Node column = (Node) binding.provider;
                    FlaggedSourceNode sourceNode = binding.channel.getFieldView(column);
                    if (sourceNode == null) {
                        continue;
                    }
                    sourceNode.getCursor().apply(hue);
                }
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
    }

    /**
     * Dispatches each row to the option handler for the bound view. The ResultSet is passed along
     * so that the handler reads the key and value columns of the current row.
     */
    private void applyBindings() {
        DbQuery query = DbFactory.getTable(strings[46]);
        if (!connection.tableExists(query)) {
            return;
        }
        try {
            ResultSet rows = query.execute(connection);
            while (rows.next()) {
                int bindingId = query.readInt(rows, strings[33]);
                CacheWriter binding = bindingsById.get(bindingId);
                if (binding == null) {
                    continue;
                }
                if (binding.provider instanceof TreeItem2) {
                    applyFieldValue((TreeItem2) binding.provider, binding, rows, query);
                } else if (binding.provider instanceof Node) {
                    applyValue((Node) binding.provider, binding, rows, query);
                }
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
    }

    private void applyFieldValue(TreeItem2 selectAction, CacheWriter binding, ResultSet rows, DbQuery query) throws SQLException {
        AbstractFlagged cursor = binding.channel.getMethodView(selectAction);
        applyColumnOption(rows, query, cursor);
    }

    /**
     * Unlike the method path, a missing field view makes the row a no-op.
     */
    private void applyValue(Node column, CacheWriter binding, ResultSet rows, DbQuery query) throws SQLException {
        AbstractFlagged cursor = binding.channel.getFieldView(column);
        if (cursor != null) {
            applyColumnOption(rows, query, cursor);
        }
    }

    /**
     * Reads a key and a value from the same columns that loadDefaults uses for tag name and value,
     * then chooses among three option kinds by case-insensitive match. Unknown keys are logged
     * with the key appended.
     */
    private void applyColumnOption(ResultSet rows, DbQuery query, AbstractFlagged cursor) throws SQLException {
        final String nameOption = strings[16];
        final String trimOption = strings[61];
        final String tabOption = strings[30];
        final String contentOption = strings[25];
        final String valueOption = strings[40];
        String key = query.readString(rows, contentOption);
        String value = query.readString(rows, valueOption);
        if (key.equalsIgnoreCase(nameOption)) {
            NodeGroup type = cursor.getOwner();
            if (type.isRoot()) {
                DebugLog.logPair(strings[28], type.getName());
            }
            // A value such as "Main:t" is split at the second-last character: length 6 and
            // charAt(4) is ':', so the tab is "Main" and the flag is parsed from "t", giving true.
            // Values that do not end in colon plus one character set the style on the type's
            // default function instead.
            if (value.length() > 2 && value.charAt(value.length() - 2) == ':') {
                String tabName = value.substring(0, value.length() - 2);
                Tab tab = model.getTabs().findByName(tabName);
                if (tab != null) {
                    Assignment changer = tab.styleFor(type);
                    changer.setStyle(cursor.getSource(),
                            parseBoolean(value.substring(value.length() - 1), true));
                }
            } else {
                Assignment changer = type.getDefaultFunction();
                changer.setStyle(cursor.getSource(), parseBoolean(value, true));
            }
        } else if (key.equalsIgnoreCase(trimOption)) {
            // A true value deactivates the cursor and anything else activates it, with false as
            // the fallback for unrecognised text.
            if (parseBoolean(value, false)) {
                cursor.deactivate();
            } else {
                cursor.activate();
            }
        } else if (key.equalsIgnoreCase(tabOption)) {
            Tag target = model.getReader().findByKey(value);
            if (target != null) {
                cursor.getCursor().apply(target);
            }
        } else {
            LogConsole.logTotal(strings[67] + key);
        }
    }

    /**
     * Decides from the lowercase first character: t, y and 1 mean true; f, n and 0 mean false.
     * Only when none of these match are two whole-word forms compared before returning the
     * fallback. For example, "Yes" gives true and "2" reaches the fallback. raw must be non-empty,
     * since charAt(0) is read unconditionally.
     */
    private boolean parseBoolean(String raw, boolean fallback) {
        String lowered = raw.toLowerCase();
        char leading = lowered.charAt(0);
        if (leading == 't') {
            return true;
        }
        if (leading == 'f') {
            return false;
        }
        if (leading == 'y') {
            return true;
        }
        if (leading == 'n') {
            return false;
        }
        if (leading == '1') {
            return true;
        }
        if (leading == '0') {
            return false;
        }
        if (lowered.equals(strings[58])) {
            return true;
        }
        if (lowered.equals(strings[23])) {
            return false;
        }
        return fallback;
    }

    /**
     * Handles two tables in turn, each only if it exists and each with its own error logging, so a
     * failure in the first still lets the second run. Rows with a null or empty key column, or an
     * unknown binding id, are skipped.
     */
    private void loadRegistrations() {
        AccessManager filter = model.getZones();
        DbQuery query = DbFactory.getTable(strings[48]);
        if (connection.tableExists(query)) {
            try {
                ResultSet rows = query.executeAll(connection);
                while (rows.next()) {
                    String labelName = query.readString(rows, strings[68]);
                    if (labelName == null) {
                        continue;
                    }
                    if (labelName.isEmpty()) {
                        continue;
                    }
                    int specificId = query.readInt(rows, strings[33]);
                    CacheWriter binding = bindingsById.get(specificId);
                    if (binding == null) {
                        continue;
                    }
                    LabelSet recipe = new LabelSet(model, labelName);
                    registerField(filter, binding, recipe);
                }
            } catch (SQLException exception) {
                DebugLog.unwrap(exception);
            }
        }
        String tableName = strings[73];
        query = DbFactory.getTable(tableName);
        if (connection.tableExists(query)) {
            try {
                ResultSet rows = query.executeAll(connection);
                while (rows.next()) {
                    String size = query.readString(rows, strings[53]);
                    if (size == null) {
                        continue;
                    }
                    if (size.isEmpty()) {
                        continue;
                    }
                    int fontId = query.readInt(rows, strings[33]);
                    CacheWriter binding = bindingsById.get(fontId);
                    if (binding == null) {
                        continue;
                    }
                    // Size rows also need a resolvable location; a null path skips the row, while
                    // an empty path registers against Record.SENTINEL.
                    String locationName = query.readString(rows, strings[45]);
                    Record path = resolveLocation(model, locationName);
                    if (path == null) {
                        continue;
                    }
                    registerValue(filter, binding, path, size);
                }
            } catch (SQLException exception) {
                DebugLog.unwrap(exception);
            }
        }
    }

    private void registerField(AccessManager filter, CacheWriter binding, LabelSet recipe) {
        filter.register(binding.channel, binding.provider, recipe);
    }

    private void registerValue(AccessManager filter, CacheWriter binding, Record path, String font) {
        filter.register(binding.channel, binding.provider, path, font);
    }

    /**
     * Groups elements into search-result cookies by kind. Rows without a source go into a
     * workspace-wide default cookie and use columnsByName; rows with a source go into a cookie for
     * that catalog and use its items. A cookie is created the first time its kind appears, so
     * later rows of the same kind add to the same cookie.
     */
    private void loadTables() {
        CookieJar registry = model.getSearchResults();
        DbQuery query = DbFactory.getTable(strings[57]);
        if (!connection.tableExists(query)) {
            return;
        }
        try {
            ResultSet rows = query.executeAll(connection);
            while (rows.next()) {
                String sourceName = query.readString(rows, strings[14]);
                String kindName = query.readString(rows, strings[3]);
                if (kindName == null) {
                    continue;
                }
                if (kindName.isEmpty()) {
                    continue;
                }
                String elementName = query.readString(rows, strings[37]);
                if (elementName == null) {
                    continue;
                }
                if (elementName.isEmpty()) {
                    continue;
                }
                if (sourceName == null || sourceName.isEmpty()) {
                    Cookie result = registry.findDefault(kindName);
                    if (result == null) {
                        result = new Cookie(kindName, model);
                        registry.addDefault(result);
                    }
                    TreeNode2 fieldElement = columnsByName.get(elementName);
                    if (fieldElement != null) {
                        result.add(fieldElement);
                    }
                    // Source-less rows stop here and never reach the catalog lookup below.
                    continue;
                }
                Catalog owner = model.findSource(sourceName);
                if (owner == null) {
                    continue;
                }
                Cookie result = registry.find(owner, kindName);
                if (result == null) {
                    result = new Cookie(kindName, model);
                    registry.add(owner, result);
                }
                Node columnElement = owner.getItem(elementName);
                // The cookie is created before this check, so a row whose element is missing still
                // leaves an empty cookie registered.
                if (columnElement != null) {
                    result.add(columnElement);
                }
            }
        } catch (SQLException exception) {
            DebugLog.unwrap(exception);
        }
    }

    /**
     * Gives other classes in the package access to the workspace this loader writes into.
     */
    static Workspace access(MetadataLoader loader) {
        return loader.model;
    }
}

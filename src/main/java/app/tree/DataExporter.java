/*
 * Exports workspace data into SQL tables through SqlWriter instances, with every SQL statement and
 * column name taken from the STRINGS table by index. The constructor runs three setup statements
 * and opens three shared writers. export() then runs a fixed sequence of passes, and each pass
 * runs its own statement and streams rows into its own writer. idOf is called from the entity,
 * mapping, default and constraint passes. It gives each ConstraintKey a dense integer id and
 * writes a describing row into one of the shared writers. Branch indices recorded in markedIds by
 * idOf and writeLinks are read back and cleared by writeSequenceValues, so that pass has to run
 * after them.
 */
package app.tree;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DataExporter {
    /**
     * Ids are handed out as idMap.size() at insert time, so the first key gets 0 and the fourth
     * gets 3; entries are never removed here, so ids stay dense and unique.
     */
    private final Map<ConstraintKey, Integer> idMap = new HashMap<>();
    private final SqlConnection connection;
    private final Workspace schema;
    /**
     * One bit per TreeItem2 index: set in idOf and writeLinks, then read and cleared in
     * writeSequenceValues.
     */
    private final BitSet markedIds = new BitSet();
    /**
     * Null-checked before every use; while it is null, idOf writes no id row to it and export
     * neither closes nor logs it.
     */
    private SqlWriter extraWriter;
    /**
     * Opened in the constructor, filled row by row from idOf for keys whose value has a branch,
     * and closed only at the end of export.
     */
    private final SqlWriter columnWriter;
    /**
     * Receives idOf rows for keys whose value is exactly an ObjectRef.
     */
    private final SqlWriter linkWriter;
    /**
     * Receives idOf rows for keys whose value is exactly a ConfigNode.
     */
    private final SqlWriter constraintWriter;
    /**
     * Filled once by the static initializer and read only by fixed index.
     */
    private static final String[] STRINGS;

    // Decodes the string table used by this class.
    static {
        // All 67 slots are prefilled so that a slot left undecoded is never null.
        String[] decoded = new String[67];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        // The loop runs only while there is data; each chunk is preceded in the data by one char
        // holding its length.
        int dataLength = ""
                .length();
        // The first chunk's length is given here, and every later length is read from the char
        // just after the previous chunk.
        char chunkLength = '\u0010';
        int pos = -1;
        outer:
        while (dataLength > 0) {
            int key = 47;
            // pos is pre-incremented past the length char, so the substring covers exactly
            // chunkLength chars.
            String chunk = data.substring(++pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask repeats with a period of 7 over the char index, and each char is
                    // XORed with key ^ mask.
                    switch (index % 7) {
                        case 0:
                            mask = 68;
                            break;
                        case 1:
                            mask = 77;
                            break;
                        case 2:
                            mask = 116;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 75;
                            break;
                        case 5:
                            mask = 49;
                            break;
                        default:
                            mask = 98;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // The result is interned so equal decoded strings share one instance.
                String value = new String(chars).intern();
                // mode is -1 while reading the first section and 0 while reading the second; each
                // branch stores the value, then reads the next length or moves on.
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        // When the second section is used up, decoding ends for good.
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        // When the first section is used up, the reader switches to the second
                        // section, resetting pos and the first length, and the key changes below.
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 119;
                chunk = data.substring(++pos, pos + chunkLength);
                mode = 0;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Each setup statement runs on one shared Statement before the writer that follows it is
     * constructed.
     */
    DataExporter(SqlConnection connection, Workspace workspace) throws SQLException {
        this.connection = connection;
        this.schema = workspace;
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[0]);
        columnWriter = new SqlWriter(connection, STRINGS[43]);
        DbFactory.execute(connection, st, STRINGS[20]);
        linkWriter = new SqlWriter(connection, STRINGS[26]);
        DbFactory.execute(connection, st, STRINGS[23]);
        constraintWriter = new SqlWriter(connection, STRINGS[21]);
    }

    /**
     * Order matters: every pass that calls idOf or sets markedIds runs before writeSequences
     * consumes the bits, and the shared writers are closed only after all passes that can write to
     * them.
     */
    public void export() throws SQLException {
        writeEntities();
        writeMappings();
        writeDefaults();
        writeLinks();
        writeConstraints();
        writeSequences();
        writeTables();
        writeColumns();
        if (extraWriter != null)
            extraWriter.close();
        if (columnWriter != null)
            columnWriter.close();
        if (linkWriter != null)
            linkWriter.close();
        if (constraintWriter != null)
            constraintWriter.close();
        // extraWriter stays guarded here, while columnWriter and constraintWriter are final and
        // assigned in the constructor, so they are logged without a check.
        if (extraWriter != null)
            LogConsole.logTotal(STRINGS[60], extraWriter);
        LogConsole.logTotal(STRINGS[9], columnWriter);
        LogConsole.logTotal(STRINGS[4], constraintWriter);
    }

    /**
     * For each source catalog, writes the catalog name, then one property row for the parent text
     * and one per entry in the properties map of each visible item body.
     */
    private void writeTables() throws SQLException {
        // If flagOn() returns nonzero, the pass returns after the first catalog name, without
        // reaching writer.close().
        int flag = SqlWriter.flagOn();
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[35]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[16]);
        for (Catalog body : schema.getSourceList()) {
            writer.put(STRINGS[39], body.getName());
            if (flag != 0)
                return;
            for (Node tree : body.getItems()) {
                ConfigNode item = tree.getBody();
                // Items with no body or an invisible body produce no rows.
                if (item == null || !item.isVisible())
                    continue;
                writer.put(STRINGS[66], item.getText());
                writeProperty(writer, STRINGS[50], item.getParentNode().getText());
                Map<String, String> attributes = item.getProperties();
                for (String key : attributes.keySet()) {
                    writeProperty(writer, key, attributes.get(key));
                }
            }
        }
        writer.close();
    }

    /**
     * For each source catalog, writes the catalog name and then a block of property rows for every
     * leaf node.
     */
    private void writeColumns() throws SQLException {
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[13]);
        int flag = SqlWriter.flagOff();
        SqlWriter writer = new SqlWriter(connection, STRINGS[47]);
        for (Catalog source : schema.getSourceList()) {
            writer.put(STRINGS[15], source.getName());
            if (flag == 0)
                return;
            for (Node node : source.collectLeaves()) {
                writer.put(STRINGS[2], node.getKey());
                writeProperty(writer, STRINGS[45], TagEditor.getPreviousKey(node));
                writeProperty(writer, STRINGS[41], node.getTooltip());
                writeProperty(writer, STRINGS[59], node.getHint());
                writeProperty(writer, STRINGS[62], node.getLayout().toString());
                // The three list-valued properties are written only when their lists are
                // non-empty, so an empty list leaves no row rather than an empty value.
                boolean dependent = !node.getDependencies().isEmpty();
                if (dependent) {
                    writeProperty(writer, STRINGS[63], TagEditor.joinAttributeNames(node));
                }
                if (!node.getLabels().isEmpty()) {
                    writeProperty(writer, STRINGS[14], TagEditor.joinModifiers(node));
                }
                if (!node.getConstraints().isEmpty()) {
                    writeProperty(writer, STRINGS[28], TagEditor.joinTypeNames(node));
                }
            }
        }
        writer.close();
    }

    /**
     * Writes the key and value into two fixed columns and ends the row.
     */
    private void writeProperty(SqlWriter writer, String key, String value) throws SQLException {
        writer.put(STRINGS[30], key);
        writer.put(STRINGS[61], value);
        writer.endRow();
    }

    /**
     * Returns the cached id for a key seen before, so a duplicate key (by ConstraintKey equality)
     * writes no new rows.
     */
    private int idOf(ConstraintKey key) throws SQLException {
        Integer boxedId = idMap.get(key);
        if (boxedId != null) return boxedId;
        int value = idMap.size();
        idMap.put(key, value);
        // When extraWriter is set, every newly assigned id also gets its own row there.
        if (extraWriter != null) {
            extraWriter.put(STRINGS[8], value);
            extraWriter.endRow();
        }
        SqlWriter writer = null;
        TreeNode2 main = key.getValue();
        TreeItem2 sub = main.getBranch();
        // The first matching case picks the writer: a branch wins, otherwise the exact runtime
        // class decides, so subclasses of ConfigNode or ObjectRef match neither class test.
        if (sub != null) {
            // Marks the branch so writeSequenceValues will later write it.
            markedIds.set(sub.getIndex());
            writer = columnWriter;
            writer.put(STRINGS[38], key.getKey().getName());
            writer.put(STRINGS[6], sub.getText());
            writer.put(STRINGS[8], value);
        } else if (main.getClass() == ConfigNode.class) {
            ConfigNode body = main.getBody();
            writer = constraintWriter;
            writer.put(STRINGS[57], key.getKey().getName());
            writer.put(STRINGS[15], body.getStore().getName());
            writer.put(STRINGS[6], body.getText());
            writer.put(STRINGS[8], value);
        } else if (main.getClass() == ObjectRef.class) {
            ObjectRef item = main.asTextOrNull();
            writer = linkWriter;
            writer.put(STRINGS[57], key.getKey().getName());
            writer.put(STRINGS[10], item.getKey());
            writer.put(STRINGS[6], item.getText());
            writer.put(STRINGS[8], value);
        }
        // If none of the three cases matched, the id is still assigned and returned, but no
        // describing row is written.
        if (writer != null) writer.endRow();
        return value;
    }

    /**
     * Both the id pass and the ref pass write into the same writer, using the buffers model as a
     * membership filter.
     */
    private void writeEntities() throws SQLException {
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[56]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[49]);
        new ArrayList<>(schema.getDocuments().flatten()).addAll(schema.getHandlers());
        ToolbarModel itemSet = schema.getBuffers();
        writeEntityIds(writer, itemSet);
        writeEntityRefs(writer, itemSet);
        writer.close();
        LogConsole.logTotal(STRINGS[3], writer);
    }

    /**
     * Writes one row per member-map entry: id, title of the names and the name text; the id comes
     * from idOf, so it may also emit a row into a shared writer.
     */
    private void writeEntityIds(SqlWriter writer, ToolbarModel itemSet) throws SQLException {
        int flag = SqlWriter.flagOn();
        Map<MemberKey, CellValue> renaming = schema.getHistory().getMemberMap();
        for (Map.Entry<MemberKey, CellValue> tag : renaming.entrySet()) {
            MemberKey key = tag.getKey();
            // While flag is 0, an entry is skipped when addDocument returns false for its owner,
            // when its names are not in itemSet, when they have tags, or when the name is blank.
            if (key.getOwner() != null && !schema.addDocument(key.getOwner()) && flag == 0) continue;
            if (!itemSet.containsItem(key.getNames()) && flag == 0) continue;
            if (key.getNames().hasTags() && flag == 0) continue;
            CellValue name = tag.getValue();
            if (CellValue.isBlank(name) && flag == 0) continue;
            int value = idOf(new ConstraintKey(key));
            writer.put(STRINGS[8], value);
            writer.put(STRINGS[55], key.getNames().getTitle());
            writer.put(STRINGS[49], name.getText());
            writer.endRow();
            // A nonzero flag ends the loop after the first row written.
            if (flag != 0)
                break;
        }
    }

    /**
     * Same shape as writeEntityIds over the rename map, but with the opposite flag test: the
     * filters apply while flag is nonzero, and a zero flag stops after one row.
     */
    private void writeEntityRefs(SqlWriter writer, ToolbarModel itemSet) throws SQLException {
        Map<TargetKey, CellValue> names = schema.getHistory().getRenameMap();
        int flag = SqlWriter.flagOff();
        for (Map.Entry<TargetKey, CellValue> tag : names.entrySet()) {
            TargetKey key = tag.getKey();
            if (key.getOwner() != null && !schema.addDocument(key.getOwner()) && flag != 0) continue;
            if (!itemSet.containsItem(key.getScope()) && flag != 0) continue;
            if (key.getScope().hasTags() && flag != 0) continue;
            CellValue name = tag.getValue();
            if (CellValue.isBlank(name) && flag != 0) continue;
            int value = idOf(new ConstraintKey(key));
            writer.put(STRINGS[8], value);
            writer.put(STRINGS[55], key.getScope().getTitle());
            writer.put(STRINGS[49], name.getText());
            writer.endRow();
            if (flag == 0)
                break;
        }
    }

    /**
     * Two phases write into one writer: chain pairs from the entry map (old table id, title, new
     * table id), then rename pairs from the field map (old field id, title, new field id).
     */
    private void writeMappings() throws SQLException {
        int flag = SqlWriter.flagOff();
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[24]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[52]);
        ToolbarModel itemSet = schema.getBuffers();
        Iterator<? extends Map.Entry<?, ?>> itTitles = schema.getHistory().getEntryMap().entrySet().iterator();
        Map.Entry<?, ?> tag = null;
        EntityKey key = null;
        NodeGroup scope = null;
        // When the flag is cleared, the first entry is passed on to the field pass below.
        boolean handOver = false;
        while (itTitles.hasNext()) {
            tag = itTitles.next();
            key = (EntityKey) tag.getKey();
            scope = key.getScope();
            if (flag == 0) {
                handOver = true;
                break;
            }
            if (scope != null && !schema.addDocument(key.getScope()) && flag != 0) continue;
            if (!itemSet.containsItem(key.getLocator()) && flag != 0) continue;
            MethodChains headers = (MethodChains) tag.getValue();
            if (headers == null && flag != 0) continue;
            for (Map.Entry<TreeItem2, TreeItem2> values : headers.getChains().entrySet()) {
                TreeItem2 oldTable = values.getKey();
                TreeItem2 newTable = values.getValue();
                // Both ends of a pair go through idOf, so a mapping row can register two new ids
                // and emit their describing rows first.
                writer.put(STRINGS[1], idOf(new ConstraintKey(key, oldTable)));
                writer.put(STRINGS[17], key.getLocator().getTitle());
                writer.put(STRINGS[31], String.valueOf(idOf(new ConstraintKey(key, newTable))));
                writer.endRow();
            }
        }
        // Without a hand-over, the loop below starts on a fresh iterator over the field map; with
        // one, it first processes the entry already held in tag, key and scope.
        if (!handOver) {
            itTitles = schema.getHistory().getFieldMap().entrySet().iterator();
        }
        fields:
        while (true) {
            if (!handOver) {
                if (!itTitles.hasNext())
                    break;
                tag = itTitles.next();
                key = (EntityKey) tag.getKey();
                if (flag == 0)
                    return;
                scope = key.getScope();
            }
            // Cleared after the first pass so that later iterations always advance the iterator.
            handOver = false;
            if (scope != null && !schema.addDocument(key.getScope()) && flag != 0)
                continue;
            if (!itemSet.containsItem(key.getLocator()) && flag != 0) continue;
            FieldRenames titles = (FieldRenames) tag.getValue();
            if (titles == null && flag != 0) continue;
            for (Map.Entry<Node, Node> values : titles.getRenames().entrySet()) {
                Node oldField = values.getKey();
                Node newField = values.getValue();
                writer.put(STRINGS[8], idOf(new ConstraintKey(key, oldField)));
                writer.put(STRINGS[55], key.getLocator().getTitle());
                writer.put(STRINGS[25], String.valueOf(idOf(new ConstraintKey(key, newField))));
                writer.endRow();
                // With flag 0, only the first rename of each entry is written before moving to the
                // next entry.
                if (flag == 0)
                    continue fields;
            }
            if (flag == 0)
                break;
        }
        writer.close();
        LogConsole.logTotal(STRINGS[27], writer);
    }

    /**
     * For each default entry that passes the filters, writes its id, the record title and the
     * evaluated default text.
     */
    private void writeDefaults() throws SQLException {
        int flag = SqlWriter.flagOn();
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[19]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[44]);
        AccessManager manager = schema.getZones();
        Map<DefaultEntry, ?> entries = manager.getEntries();
        for (DefaultEntry tag : entries.keySet()) {
            ModuleNode item = tag.getItem();
            if (flag != 0)
                return;
            // Entries whose item is not one of the workspace tabs, or whose scope addDocument
            // rejects, are skipped.
            if (item != null && !schema.containsTab(item) && flag == 0) continue;
            NodeGroup scope = tag.getScope();
            if (scope != null && !schema.addDocument(scope) && flag == 0) continue;
            TreeNode2 column = tag.getNode();
            // The entry's own node takes priority, and the fallback is used only when the node is
            // null.
            if (column == null) {
                column = tag.getFallback();
            }
            if (column == null && flag == 0) continue;
            Record node = tag.getRecord();
            String isDefault = manager.evaluate(scope, column, node);
            // By precedence this reads isDefault == null || (isDefault.isEmpty() && flag == 0), so
            // a null result is always skipped.
            if (isDefault == null || isDefault.isEmpty() && flag == 0) continue;
            ConstraintKey ck = ConstraintKey.of(tag);
            // ConstraintKey.of can yield null, and that entry is then skipped instead of reaching
            // idOf.
            if (ck == null && flag == 0) continue;
            int value = idOf(ck);
            writer.put(STRINGS[8], value);
            // Sentinel records get an empty title instead of getTitle().
            writer.put(STRINGS[55], node.isSentinel() ? "" : node.getTitle());
            writer.put(STRINGS[11], isDefault);
            writer.endRow();
        }
        writer.close();
        LogConsole.logTotal(STRINGS[37], writer);
    }

    /**
     * Two phases: targets of the default cookies, each marked in markedIds and written with an
     * empty catalog column, then the nodes of each domain catalog's cookies, written with the
     * catalog name.
     */
    private void writeLinks() throws SQLException {
        int flag = SqlWriter.flagOff();
        CookieJar list = schema.getSearchResults();
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[5]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[54]);
        // When the flag is cleared, the targets of the first cookie replace the domain list.
        Iterator<?> domains = null;
        for (Cookie tag : list.getDefaultCookies()) {
            Iterator<TreeItem2> targets = tag.getTargets().iterator();
            if (flag == 0) {
                domains = targets;
                break;
            }
            while (targets.hasNext()) {
                TreeItem2 item = targets.next();
                markedIds.set(item.getIndex());
                writer.put(STRINGS[15], "");
                writer.put(STRINGS[34], tag.getValue());
                writer.put(STRINGS[6], item.getText());
                writer.endRow();
            }
        }
        if (domains == null) {
            domains = list.getDomains().iterator();
        }
        while (domains.hasNext()) {
            Catalog node = (Catalog) domains.next();
            if (flag == 0)
                return;
            for (Cookie tag : list.getCookies(node)) {
                for (Node item : tag.getNodes()) {
                    // Nodes whose store is a different catalog are skipped, so a node is listed
                    // only under its own store.
                    if (node != item.getStore() && flag != 0)
                        continue;
                    writer.put(STRINGS[15], node.getName());
                    writer.put(STRINGS[42], tag.getValue());
                    writer.put(STRINGS[6], item.getText());
                    writer.endRow();
                }
            }
        }
        writer.close();
    }

    /**
     * Writes the method views and then the field views of every document through writeColumn, all
     * into one writer.
     */
    private void writeConstraints() throws SQLException {
        int flag = SqlWriter.flagOff();
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[51]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[7]);
        for (NodeGroup page : schema.getAllDocuments()) {
            if (flag == 0)
                return;
            for (AbstractFlagged item : page.getMethodViews()) {
                writeColumn(writer, item);
            }
            for (AbstractFlagged item : page.getFieldViews()) {
                writeColumn(writer, item);
            }
        }
        writer.close();
        LogConsole.logTotal(STRINGS[58], writer);
    }

    /**
     * Puts the id for the owner and source pair, then adds property rows: one for a disallowed
     * item, one per tab whose style rejects the source, one when the final any is true, and, in
     * standard display, one per label.
     */
    private void writeColumn(SqlWriter writer, AbstractFlagged item) throws SQLException {
        int flag = SqlWriter.flagOn();
        // Root owners are only reported to the debug log; the row is still written.
        if (item.getOwner().isRoot()) {
            DebugLog.logPair(STRINGS[22], (Object) item.getOwner().getName());
        }
        int id = idOf(new ConstraintKey(item.getOwner(), item.getSource()));
        writer.put(STRINGS[8], id);
        if (!item.isAllowed()) {
            writeProperty(writer, STRINGS[12], STRINGS[64]);
        }
        boolean any;
        // When the loop reaches its end, any is overwritten with item.isInactive(). For example,
        // with two tabs that both accept the source, no tab rows are written, and whether the last
        // row appears then depends only on isInactive().
        Iterator<Tab> tabs = schema.getTabs().getTabs().iterator();
        while (true) {
            if (!tabs.hasNext()) {
                any = item.isInactive();
                break;
            }
            Tab styleSet = tabs.next();
            Assignment style = styleSet.styleFor(item.getOwner());
            any = style.canBeUsedFor(item.getSource());
            if (flag != 0)
                break;
            if (!any) {
                // The tab's name gets the fixed suffix from STRINGS[40] before it is written.
                writeProperty(writer, STRINGS[46], styleSet.getName() + STRINGS[40]);
            }
        }
        if (any) {
            writeProperty(writer, STRINGS[33], STRINGS[36]);
        }
        if (Display.isStandard()) {
            ItemSet<Tag> labels = item.getCursor();
            // A null or empty label set ends the method with no label rows.
            if (labels == null || labels.isEmpty()) {
                return;
            }
            for (Tag label : labels) {
                writeProperty(writer, STRINGS[29], label.getName());
                if (flag != 0) {
                    return;
                }
            }
        }
    }

    /**
     * Runs after every pass that marks branches, writing the marked cached items into a writer of
     * its own.
     */
    private void writeSequences() throws SQLException {
        Statement st = connection.createStatement();
        DbFactory.execute(connection, st, STRINGS[53]);
        SqlWriter writer = new SqlWriter(connection, STRINGS[65]);
        writeSequenceValues(writer);
        writer.close();
        LogConsole.logTotal(STRINGS[18], writer);
    }

    /**
     * Writes text and description for each cached item whose bit is set, clearing the bit so that
     * an item listed twice in the cache is written once.
     */
    private void writeSequenceValues(SqlWriter writer) throws SQLException {
        int flag = SqlWriter.flagOff();
        for (TreeItem2 item : ResourceHub.getCachedItems()) {
            // Unmarked items are skipped only while flag is nonzero; a zero flag writes the first
            // cached item and stops.
            if (!markedIds.get(item.getIndex()) && flag != 0)
                continue;
            markedIds.set(item.getIndex(), false);
            writer.put(STRINGS[32], item.getText());
            writer.put(STRINGS[48], item.getDescription());
            writer.endRow();
            if (flag == 0)
                break;
        }
    }
}

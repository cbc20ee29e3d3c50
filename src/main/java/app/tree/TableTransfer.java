package app.tree;

import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The strengths of an editable tree table (see {@link EditableTreeTableModel}) as a CSV table that can be read back:
 * a row for each item of the tree, its key and the strength stored for it under the record in each group of the
 * table. Reading the table sets the strengths of the items and groups that it names.
 */
class TableTransfer {
    private final JTree tree;
    private final Workspace context;
    private final Record options;
    private final Map<NodeGroup, NodeVisitor> handlers;

    TableTransfer(JTree tree, Workspace context, Record options, Map<NodeGroup, NodeVisitor> handlers) {
        this.tree = tree;
        this.context = context;
        this.options = options;
        this.handlers = handlers;
    }

    void write(PrintWriter writer) {
        CsvWriter csv = new CsvWriter(writer, context);
        // The groups' order is fixed once here, so the header and every row list the groups in the
        // same order.
        List<NodeGroup> groups = new ArrayList<>(handlers.keySet());
        // The first header cell is blank because the first column holds the item keys.
        csv.writeBlank();
        for (NodeGroup group : groups) {
            csv.writeString(group.getName());
        }
        csv.endRow();
        for (TreeItem2 item : items().values()) {
            csv.writeString(item.getKey());
            for (NodeGroup group : groups) {
                CellValue value = handlers.get(group).storedStrengthOf(item, options);
                // An item with no stored strength for a group gets an empty cell.
                csv.writeString(value == null ? "" : value.name());
            }
            csv.endRow();
        }
        // Flushed, not closed: the writer stays the caller's to close.
        writer.flush();
    }

    /** Sets the strengths that the table gives; a table that names none of the groups is refused. */
    void read(Reader reader) throws ConnectionException {
        // Fields are split at the locale's default separator, ';' where decimals are written with
        // ','.
        CsvReader csv = new CsvReader(reader, TextUtil.defaultSeparator());
        Map<Integer, NodeVisitor> columns = new HashMap<>();
        // Column 0 holds the keys; headers that name no group are ignored, and a group named twice
        // is set from each of its columns.
        for (int i = 1; csv.getHeaderCount() > i; i++) {
            for (NodeGroup group : handlers.keySet()) {
                if (group.getName().equals(csv.getHeader(i))) {
                    columns.put(i, handlers.get(group));
                }
            }
        }
        if (columns.isEmpty()) {
            // A file that names none of the groups is refused before any strength is set.
            throw new ConnectionException();
        }
        Map<String, TreeItem2> items = items();
        while (csv.nextRecord()) {
            TreeItem2 item = items.get(csv.getValue(0));
            // Rows whose key names no item of the tree are skipped.
            if (item == null) {
                continue;
            }
            for (Map.Entry<Integer, NodeVisitor> column : columns.entrySet()) {
                CellValue value = CellValue.parse(csv.getValue(column.getKey()));
                // Where CellValue.parse gives null, that group's strength stays as it is.
                if (value != null) {
                    column.getValue().assignStrength(item, options, value, false);
                }
            }
        }
    }

    /** The items of the tree by their keys, in the order of the tree. */
    private Map<String, TreeItem2> items() {
        // Linked, so written rows follow the tree's preorder; a key met twice keeps its first
        // place but maps to the last item with it.
        Map<String, TreeItem2> items = new LinkedHashMap<>();
        // Every node of the tree's model is taken to be a DefaultMutableTreeNode; any other node
        // fails the cast.
        Enumeration<TreeNode> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
        while (nodes.hasMoreElements()) {
            Object value = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
            if (value instanceof TreeItem2) {
                items.put(((TreeItem2) value).getKey(), (TreeItem2) value);
            }
        }
        return items;
    }
}

/*
 * Adapts the visible rows of a JTree into a six-column table, so each expanded tree row is also a
 * table row whose cells are computed on demand. getValueAt looks up the row's tree node, answers
 * the checkbox column from the shared selection set, and otherwise picks a per-type getter that
 * asks the resolver or the row object for values within the fixed scope record. The same getters
 * feed the export path, which writes either XML or HTML and CSV built from the rows in tree order.
 * Column headers live in static arrays that every instance shares, and the constructor rewrites
 * one header slot.
 */
package app.tree;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class ResultTreeTableModel extends AbstractTableModel {
    private final Workspace workspace;
    /**
     * Record that every value lookup is made against, fixed for the model's lifetime.
     */
    private final Record scope;
    private final MultiScoreSource resolver;
    /**
     * Source of the row count and of each row's node, so the table follows the tree's current
     * expansion state.
     */
    private final JTree tree;
    /**
     * Holds the user objects whose checkbox is ticked; read for column 0 and to filter exports.
     */
    private final Set selected;

    static final String[] columnDescriptions;
    private static final String[] columnNames;
    private static final String[] labels;

    static {
        // Every slot is filled first so that slots decodeInto leaves untouched are never null when
        // read as labels.
        String[] decoded = new String[23];
        Arrays.fill(decoded, "");
        // The first call returns the next free slot, so the second call appends after it.
        int count = decodeInto(decoded, 0, "", 6, 81);
        decodeInto(decoded, count, "", 8, 49);
        labels = decoded;

        // Index 0 is null because column 0 holds only the selection checkbox; index 2 is replaced
        // per instance by the constructor.
        columnNames = new String[] {
                  null
                , String.format(labels[4], TextUtil.clean(labels[22]), TextUtil.clean(labels[0]))
                , TextUtil.localizeKey(labels[10])
                , TextUtil.localizeKey(labels[12])
                , TextUtil.clean(labels[5])
                , TextUtil.clean(labels[14])
        };

        columnDescriptions = new String [] {
                  null
                , null
                , TextUtil.clean(labels[16])
                , TextUtil.clean(labels[15])
                , TextUtil.clean(labels[6])
                , TextUtil.clean(labels[1])
        };
    }

    /**
     * Takes the tree and selection set from the owner, so tree and table share the same row state.
     */
    ResultTreeTableModel(Workspace workspace, Record scope, PanelOwner owner) {
        this.workspace = workspace;
        this.tree = owner.getTree();
        this.selected = owner.getSelected();
        this.resolver = workspace.getPrinterContext();
        this.scope = scope;

        int formatIndex = workspace.getPreferencesEditor().getFormatIndex();
        // Writes into the static arrays, so every existing model shows the header from whichever
        // instance was built last.
        columnNames[2] = Measure.displayName(formatIndex);

        columnDescriptions[2] = Measure.label(formatIndex);
    }

    @SuppressWarnings ("rawtypes")
    @Override
    public Class getColumnClass(int column) {
        // Column 1 reports JTree so the tree renderer draws that cell, and column 0 reports
        // Boolean for a checkbox.
        switch (column) {
            case 1 : return JTree.class;
            case 0 : return Boolean.class;
            case 2 : return Measure.class;
            case 3 : return String.class;
            case 4 : return String.class;
            // Tracks the value types returned for column 5: the raw value when editable, its
            // string form otherwise.
            case 5 :if (workspace.isEditable())
                return CashFlow.class;
            else
                return String.class;
        }

        return Object.class;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public int getRowCount() {
        // The row count follows the tree, so expanding or collapsing a node changes the number of
        // table rows.
        return tree.getRowCount();
    }

    Object getUserObjectAt(int row) {
        // getPathForRow gives null for a row outside the tree's visible range, and then no user
        // object is returned.
        TreePath path = tree.getPathForRow(row);
        if (path == null)
            return null;

        // Assumes every tree node is a DefaultMutableTreeNode; another node class would throw
        // ClassCastException here.
        return ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The tree column is painted by its renderer, so it needs no value.
        if (column == 1)
            return null;

        Object rowObj = getUserObjectAt(row);

        try {
            // Checked before the type dispatch, so every row kind reports its selection state the
            // same way.
            if (column == 0)
                return selected.contains(rowObj);

            // Workspace and Context2 rows both show totals for the whole scope rather than for one
            // item.
            if (rowObj instanceof Workspace)
                return getDefaultCellValue(column);

            if (rowObj instanceof Context2)
                return getDefaultCellValue(column);

            if (rowObj instanceof ModuleNode) {
                return getNodeCellValue((ModuleNode) rowObj, column);
            }

            if (rowObj instanceof ResolvedLink) {
                return getLinkCellValue((ResolvedLink) rowObj, column);
            }

            if (rowObj instanceof ItemRelation) {
                return getItemCellValue((ItemRelation) rowObj, column);
            }

            if (rowObj instanceof ValueWrapper) {
                return getEmptyCellValue((ValueWrapper) rowObj, column);
            }

            if (rowObj instanceof ItemPricing) {
                return getEntryCellValue((ItemPricing) rowObj, column);
            }

            // Reached only for a row type with no getter; the class is logged and null is shown.
            DebugLog.logPair(labels[7], rowObj.getClass());

        } catch (Exception ex) {
            // Any exception from a getter is logged with the row object and the cell falls back to
            // null instead of failing the paint.
            ErrorLog.record(ex, labels[18], null, rowObj);
        }

        return null;
    }

    private Object getDefaultCellValue(int column) {
        int formatIndex = MainWindow.getModeCode();

        // Cases 0 to 2 have no break: with mode code 0 they fall into case 3 and return the
        // adjustment value, and with any other mode code they return null.
        switch (column) {
            case 0 :
            case 1 :
            case 2 :
                if (formatIndex != 0)
                    return null;

            case 3 : {
                // The null argument asks for scope-wide figures; the node and link getters pass
                // node arguments in the same call shape.
                Adjustment adjustment = resolver.getAdjustment(scope, null);
                if (adjustment != null)
                    return adjustment.getValue();

                return null;
            }

            case 4 :
                return resolver.getValue(scope, null);

            case 5 :
                if (workspace.isEditable())
                    return resolver.getValue(scope, null);

                // Non-editable workspaces get the string form, matching the String column class.
                return String.valueOf(resolver.getValue(scope, null));
        }

        return null;
    }

    private Object getNodeCellValue(ModuleNode node, int column) {
        int formatIndex = MainWindow.getModeCode();

        switch (column) {
            case 0 :
            case 1 :
            case 2 :
                if (formatIndex != 0)
                    return null;

            case 3 : {
                // Same lookups as the default rows, narrowed to this node by passing it as the
                // first item argument.
                Adjustment adjustment = resolver.getItemAdjustment(scope, node, null, null);
                if (adjustment != null)
                    return adjustment.getValue();

                return null;
            }

            case 4 :
                return resolver.getItemValue(scope, node, null, null);

            case 5 :
                if (workspace.isEditable())
                    return resolver.getItemValue(scope, node, null, null);

                return String.valueOf(resolver.getItemValue(scope, node, null, null));
        }

        return null;
    }

    private Object getLinkCellValue(ResolvedLink link, int column) {
        int formatIndex = MainWindow.getModeCode();
        // A link is looked up by the pair of source and target nodes, so the same target can show
        // different values under different parents.
        ModuleNode parent = link.getSource();
        ModuleNode node = link.getTarget();

        switch (column) {
            case 0 :
            case 1 :
            case 2 :
                if (formatIndex != 0)
                    return null;

            case 3 : {
                Adjustment adjustment = resolver.getItemAdjustment(scope, parent, node, null);
                if (adjustment != null)
                    return adjustment.getValue();

                return null;
            }

            case 4 :
                return resolver.getItemValue(scope, parent, node, null);

            case 5 :
                if (workspace.isEditable())
                    return resolver.getItemValue(scope, parent, node, null);

                return String.valueOf(resolver.getItemValue(scope, parent, node, null));
        }

        return null;
    }

    private Object getItemCellValue(ItemRelation wrapper, int column) {
        int formatIndex = MainWindow.getModeCode();
        ModuleNode parent = wrapper.getSource();
        ModuleNode node = wrapper.getTarget();
        ThreatEntry key = wrapper.getKey();

        // A missing relation descriptor makes every column blank for this row.
        Item descriptor = resolver.getRelation(parent, node, key);
        if (descriptor == null)
            return null;

        // Cases 0 and 1 fall through to the measure when the mode code is 0; otherwise they return
        // null.
        switch (column) {
            case 0 :
            case 1 :
                if (formatIndex != 0)
                    return null;

            case 2 :
                return descriptor.getMeasure(scope);

            case 3 : {
                Adjustment adjustment = descriptor.getAdjustment(scope);
                if (adjustment == null)
                    return labels[9];

                return adjustment.getValue();
            }

            case 4 :
                return descriptor.getQuantity(scope);

            case 5 :
                if (workspace.isEditable())
                    return descriptor.getBrushFor(scope);

                return descriptor.getAlternateValueFor(scope);
        }

        return null;
    }

    private Object getEmptyCellValue(ValueWrapper wrapper, int column) {
        // Value-wrapper rows carry no figures, so every cell is blank.
        return null;
    }

    private Object getEntryCellValue(ItemPricing wrapper, int column) {
        int modeCode = MainWindow.getModeCode();

        // The test is the reverse of the other getters: cases 0 and 1 return null when the mode
        // code is 0 and fall through to the rate otherwise.
        switch (column) {
            case 0 :
            case 1 :
                if (modeCode == 0)
                    return null;

            case 2 :
                return wrapper.getRateFor(scope);

            case 3 : {
                Adjustment adjustment = wrapper.getLineRequest(scope);
                if (adjustment == null)
                    return labels[21];

                return adjustment.getValue();
            }

            case 4 :
                return wrapper.getUnitValueFor(scope);

            case 5 :
                if (workspace.isEditable())
                    return wrapper.getSummaryFor(scope);

                return wrapper.getTotalFor(scope);
        }

        return null;
    }

    void exportTo(String formatName, File file) throws FileNotFoundException, UnsupportedEncodingException {
        int formatIndex = MainWindow.getModeCode();
        // This format writes only the scope record through the XML writer and returns before any
        // table or CSV output.
        if (formatName.equals(labels[3])) {
            CompactXmlWriter writer = new CompactXmlWriter(file, labels[8], workspace);
            List nodes = new ArrayList();
            nodes.add(scope);

            ProfileXml.writeCellsAlt(writer, workspace, null, nodes);
            writer.endArray();
            return;
        }

        // Every other format writes text through a print writer that uses a named charset.
        PrintWriter writer = new CharsetPrintWriter(file, labels[11]);
        List list = new ArrayList();
        int count = tree.getRowCount();

        boolean asTable;
        int i = 0;
        // Collects every visible row, or only the selected ones when anything is selected. With
        // mode code 0 the loop stops at the first row before adding it, leaving asTable as whether
        // the selection is empty. After a full pass, asTable is set by whether formatName matches
        // labels[2].
        while (true) {
            if (i < count) {
                Object rowObj = getUserObjectAt(i);

                asTable = selected.isEmpty();
                if (formatIndex == 0)
                    break;

                if (asTable || selected.contains(rowObj))
                    list.add(rowObj);

                i++;
                continue;
            }

            asTable = formatName.equals(labels[2]);
            break;
        }

        // The HTML table path can also append CSV rows to the same writer when the mode code is 0.
        if (asTable) {
            writeTable(list, writer);
            if (formatIndex == 0)
                writeRows(list, writer);
        } else {
            writeRows(list, writer);
        }

        // Closing here flushes the output; the XML branch returned earlier and does not reach this
        // line.
        writer.close();
    }

    /**
     * Emits a header row from column 1 on, skipping the checkbox column, then one CSV row per
     * collected object.
     */
    private void writeRows(List<Object> rows, PrintWriter stream) {
        int modeCode = MainWindow.getModeCode();
        CsvWriter writer = new CsvWriter(stream, workspace);

        int column = 1;
        while (true) {
            if (column < columnNames.length) {
                writer.writeValue(columnNames[column]);
                column++;
                // With a mode code other than 0 only the first header cell is written.
                if (modeCode != 0)
                    break;

                continue;
            }

            writer.endRow();
            break;
        }

        for (Object rowObj : rows) {
            writeRow(rowObj, writer);
            // With a mode code other than 0 only the first row is written.
            if (modeCode != 0)
                break;

        }
    }

    /**
     * The first argument to writePadded sets the row's depth: 0 for nodes, 1 for link targets, 2
     * for relation keys and value wrappers, 3 for pricing entries.
     */
    private void writeRow(Object rowObj, CsvWriter writer) {
        int formatIndex = MainWindow.getModeCode();

        if (rowObj instanceof ModuleNode) {
            ModuleNode node = (ModuleNode) rowObj;
            writer.writePadded(0, node.toString());
            // A node with children gets only its name, since its figures come from its child rows.
            if (node.hasChildrenList()) {
                writer.endRow();
                return;
            }

            // Values start at column 2 and use the same getters as the screen, so exported figures
            // match the displayed cells.
            for (int i = 2; i < getColumnCount(); i++) {
                writer.writeValue(getNodeCellValue(node, i));
                if (formatIndex == 0)
                    return;
            }

            writer.endRow();
            return;
        }

        if (rowObj instanceof ResolvedLink) {
            ResolvedLink link = (ResolvedLink) rowObj;
            ModuleNode node = link.getTarget();
            writer.writePadded(1, node.toString());
            if (node.hasChildrenList()) {
                writer.endRow();
                return;
            }

            for (int i = 2; i < getColumnCount(); i++) {
                writer.writeValue(getLinkCellValue(link, i));
                if (formatIndex == 0)
                    return;
            }

            writer.endRow();
            return;
        }

        if (rowObj instanceof ItemRelation) {
            ItemRelation wrapper = (ItemRelation) rowObj;

            // The relation is named by its key rather than by its target node.
            writer.writePadded(2, wrapper.getKey().getName());
            int i = 2;
            while (true) {
                if (i < getColumnCount()) {
                    writer.writeValue(getItemCellValue(wrapper, i));
                    i++;
                    if (formatIndex == 0)
                        break;

                    continue;
                }

                writer.endRow();
                break;
            }
        }

        if (rowObj instanceof ValueWrapper) {
            ValueWrapper wrapper = (ValueWrapper) rowObj;

            writer.writePadded(2, wrapper.getValue().getName());
            int i = 2;
            while (true) {
                if (i < getColumnCount()) {
                    writer.writeValue(getEmptyCellValue(wrapper, i));
                    i++;
                    if (formatIndex == 0)
                        break;

                    continue;
                }

                writer.endRow();
                break;
            }
        }

        if (rowObj instanceof ItemPricing) {
            ItemPricing entry = (ItemPricing) rowObj;

            writer.writePadded(3, entry.getConfig().getName());
            for (int i = 2; i < getColumnCount(); i++) {
                writer.writeValue(getEntryCellValue(entry, i));
                if (formatIndex == 0)
                    return;
            }

            writer.endRow();
        }
    }

    /**
     * Writes a titled HTML table: heading, scope line, format spec, header cells, then one block
     * per row.
     */
    private void writeTable(List<Object> rows, PrintWriter stream) {
        int formatIndex = MainWindow.getModeCode();
        HtmlReportWriter writer = new HtmlReportWriter(stream);

        writer.visitTypeArg(1, TextUtil.localize(labels[13], TextCase.Sentence));

        // A scope that is none gets a placeholder line instead of its full label, and with mode
        // code 0 the full label is added as well.
        if (Record.isNone(scope)) {
            writer.visitWildcard(2, TextUtil.localize(labels[17], TextCase.Sentence));
            if (formatIndex == 0)
                writer.visitWildcard(2, scope.getFullLabel());

        } else {
            writer.visitWildcard(2, scope.getFullLabel());
        }

        // The span of columnNames.length - 1 covers every column except the checkbox column.
        writer.setFormat(new LengthSpec(1.0, 1, columnNames.length - 1, "", labels[20], labels[19]));
        writer.endBlock();

        int column = 1;
        while (true) {
            if (column < columnNames.length) {
                writer.writeCell(columnNames[column]);
                column++;
                if (formatIndex == 0)
                    break;

                continue;
            }

            writer.flush();
            break;
        }

        // Each row is wrapped in its own block and flushed; with mode code 0 the loop returns
        // after the first row and skips the closing calls below.
        for (Object rowObj : rows) {
            writer.endBlock();
            writeTableRow(rowObj, writer);
            writer.flush();
            if (formatIndex == 0)
                return;

        }

        writer.beginBlock();
        writer.reset();
    }

    /**
     * Only nodes, links and relations are written; value wrappers and pricing rows produce no
     * cells in the HTML output.
     */
    private void writeTableRow(Object rowObj, HtmlReportWriter writer) {
        int formatIndex = MainWindow.getModeCode();

        if (rowObj instanceof ModuleNode) {
            ModuleNode node = (ModuleNode) rowObj;
            // paramName receives twice the row depth, so the indent index is 0, 2 or 4 for nodes,
            // links and relations.
            writer.writeCellAlt(writer.paramName(2 * 0) + node);
            // Parent nodes get only their name cell, as in the CSV output.
            if (node.hasChildrenList())
                return;

            for (int i = 2; i < getColumnCount(); i++) {
                ValueRenderer.renderCell(writer, getNodeCellValue(node, i));
                // Here mode code 0 keeps the loop going to the last column, while any other mode
                // code stops after the first value cell.
                if (formatIndex == 0)
                    continue;

                return;
            }

        } else if (rowObj instanceof ResolvedLink) {
            ResolvedLink link = (ResolvedLink) rowObj;
            ModuleNode node = link.getTarget();
            writer.writeCellAlt(writer.paramName(2 * 1) + node.toString());
            if (node.hasChildrenList())
                return;

            for (int j = 2; j < getColumnCount(); j++) {
                ValueRenderer.renderCell(writer, getLinkCellValue(link, j));
                if (formatIndex == 0)
                    continue;

                break;
            } 
        } else if (rowObj instanceof ItemRelation) {
            ItemRelation wrapper = (ItemRelation) rowObj;
            ThreatEntry key = wrapper.getKey();
            writer.writeCellAlt(writer.paramName(2 * 2) + key.getName());
            for (int j = 2; j < getColumnCount(); j++) {
                ValueRenderer.renderCell(writer, getItemCellValue(wrapper, j));
                if (formatIndex == 0)
                    continue;

                break;
            } 
        } 
    }

    // Unmasks the length-prefixed segments of an encoded blob into out, starting at index; returns the next free index.
    private static int decodeInto(String[] out, int index, String blob, int firstLength, int blobKey) {
        // Walks the blob segment by segment: the first segment is firstLength characters long, and
        // each later one is prefixed by a single character holding its length. For example, with
        // firstLength 6 the first segment is characters 0 to 5, character 6 holds the next length,
        // and that segment starts at 7. An empty blob leaves out untouched and returns index
        // unchanged.
        int pos = 0;
        int length = firstLength;

        while (blob.length() > 0) {
            char[] chars = blob.substring(pos, pos + length).toCharArray();

            int k = 0;
            // A do-while always touches chars[0], so every segment must be at least one character
            // long.
            do {
                int mask;
                // The mask cycles with period 7, so characters 0 and 7 of a segment are XORed with
                // the same value.
                switch (k % 7) {
                    case 0 : mask = 5; break;
                    case 1 : mask = 79; break;
                    case 2 : mask = 58; break;
                    case 3 : mask = 55; break;
                    case 4 : mask = 93; break;
                    case 5 : mask = 12; break;
                    default : mask = 81; break;
                }

                // Each character is XORed with blobKey combined with the position mask; applying
                // the same step twice gives back the input.
                chars[k] = (char) (chars[k] ^ (blobKey ^ mask));
                k++;
            } while (k < chars.length);

            // Interning lets equal labels share one String instance.
            out[index++] = new String(chars).intern();

            pos += length;
            // Reaching the end right after a segment ends decoding, so no trailing length
            // character is read.
            if (pos >= blob.length())
                return index;

            length = blob.charAt(pos);
            pos++;
        }
        return index;
    }

}

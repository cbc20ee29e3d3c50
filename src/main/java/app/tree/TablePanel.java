/*
 * Shows a workspace's result tree in a JTable inside a scroll pane and opens a details dialog for
 * whatever the user has selected. The constructor takes the table style, selection set, candidate
 * solver and score source from the owner and its workspace, builds a ResultTreeTableModel over the
 * given root, and sets header and per-column renderers and widths. onResult refreshes the score
 * source and the model, then passes the note on to the owner. openSelected turns each selected
 * node into matching candidate items through one of three helpers and hands the list to
 * DetailsDialog. Static accessors return the panel's private fields for a given panel.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class TablePanel extends JPanel implements Callback {
    private final CandidateSolver resolver;
    private final MultiScoreSource store;
    private final PanelOwner owner;
    /**
     * Selection set taken from the owner at construction; openSelected reads it each time it runs
     * to decide which rows to collect.
     */
    private Set selection;
    /**
     * Renderer style from the owner; its row height is set to match the table's so both draw rows
     * of the same size.
     */
    private final RowSelectionRenderer style;
    
    private final JTable table;
    private final ResultTreeTableModel tableModel;
    
    /**
     * Message keys filled by the static initializer through decodePool; entries 0 to 4 are passed
     * to TextUtil for the layout constraint and the fault dialogs.
     */
    private static final String[] messages;
    
    /**
     * formulaRe becomes the cell renderer of column 1; every other renderer is created here or
     * taken from the owner's style.
     */
    TablePanel(PanelOwner newOwner, Record newRoot, 
    TableCellRenderer formulaRe) {
        super(new BorderLayout());
        
        style = newOwner.getTableStyle();
        selection = newOwner.getSelection();
        owner = newOwner;
        Workspace project = newOwner.getWorkspace();
        resolver = project.getPrinter();
        int mode = MainWindow.getMode();
        store = project.getPrinterContext();
        tableModel = new ResultTreeTableModel(project, newRoot, newOwner);
        table = new JTable(tableModel);
        
        // One row height goes to both the table and the style renderer, so rows drawn by that
        // renderer line up with the table's own rows.
        final int rowHeight = Metrics.getRowHeight();
        table.setRowHeight(rowHeight);
        style.setRowHeight(rowHeight);
        
        table.setGridColor(Color.LIGHT_GRAY);
        table.addMouseListener(
            new TableSelectionListener(this, null)
        );
        
        TableColumnModel columnModel = table.getColumnModel();
        int columns = columnModel.getColumnCount();
        
        JTableHeader header = new ColumnTooltipHeader(columnModel,
            ResultTreeTableModel.columnDescriptions);
        
        // The column loops below address columns by view index j; with reordering off, view index
        // and model index stay the same, so each width and renderer lands on its intended column.
        header.setReorderingAllowed(false);
        header.addMouseListener(new SelectionTracker(this, columnModel));
        table.setTableHeader(header);
        
        TableCellRenderer headerRenderer = new NullCellRenderer();
        // Every header gets the shared NullCellRenderer when mode is 0; for any other mode the
        // loop stops after column 0.
        for (int j = 0; j < columns; j++) {
            columnModel.getColumn(j).setHeaderRenderer(headerRenderer);
            if (mode != 0) break;
        }
        
        TableCellRenderer textRenderer = new TextCellRenderer();
        // Widths and renderers are keyed by column index: column 0 is fixed at 40 pixels, 1 takes
        // formulaRe at 400, 2 a ResultCellRenderer, 3 and 4 the shared text renderer, and 5
        // depends on whether the workspace is editable; indexes above 5 keep JTable defaults.
        for (int j = 0; j < columns; j++) {
            TableColumn column = columnModel.getColumn(j);
            // A nonzero mode returns from the constructor here, before any column is configured
            // and before the scroll pane is added to the panel.
            if (mode != 0) return;
            switch (j) {
                case 0:
                    column.setMaxWidth(40);
                    column.setPreferredWidth(40);
                    break;
                case 1:
                    column.setPreferredWidth(400);
                    column.setCellRenderer(formulaRe);
                    break;
                case 2:
                    column.setPreferredWidth(50);
                    column.setCellRenderer(new ResultCellRenderer(project));
                    break;
                case 3:
                case 4:
                    column.setPreferredWidth(50);
                    column.setCellRenderer(textRenderer);
                    break;
                case 5:
                    column.setPreferredWidth(50);
                    // Editable workspaces draw column 5 with a StyleCellRenderer sharing the
                    // panel's style; read-only ones use plain text.
                    if (project.isEditable()) {
                        column.setCellRenderer(
                            new StyleCellRenderer(style));
                        if (mode != 0) {
                            column.setCellRenderer(textRenderer);
                        }
                    }
                    else {
                        column.setCellRenderer(textRenderer);
                    }
                    break;
            }
            if (mode != 0) break;
        }
        
        // TextUtil.place turns messages[0] into the BorderLayout constraint for the scroll pane.
        add(new JScrollPane(table), TextUtil.place(messages[0]));
    }

    @Override
    public void onResult(int note) {
        // Only a note of 0 refreshes the score source and then fires the model change, in that
        // order so repainted cells read refreshed values; every note, 0 included, is then
        // forwarded to the owner.
        if (note == 0) {
            store.refresh();
            tableModel.fireTableDataChanged();
        }
        owner.onChange(note);
    }
    
    /**
     * Delegates to the model; file and encoding exceptions raised while writing propagate to the
     * caller.
     */
    void exportTable(String name, File destination)
    throws FileNotFoundException, UnsupportedEncodingException {
        tableModel.exportTo(name, destination);
    }
    
    /**
     * Fires a full data change so every row repaints, without refreshing the score source as
     * onResult does.
     */
    void refresh() {
        tableModel.fireTableDataChanged();
    }
    
    // Opens the details dialog for the rows matching the current selection.
    public void openSelected() {
        final int flag = MainWindow.getModeCode();
        // An empty selection shows a fault dialog built from messages[2] and [3] and opens
        // nothing.
        if (selection.isEmpty()) {
            final String a = TextUtil.lookup(messages[2]);
            final String b = TextUtil.lookup(messages[3]);
            DialogReporter.reportFault(this, a, b);
            return;
        }
        
        List list = new ArrayList();
        boolean flag2;
        Iterator j = selection.iterator();
        // Each selected object is dispatched by type to one helper; objects of other types add
        // nothing. When the mode code is 0 the loop leaves at the first element, with flag2
        // holding whether that element is a ModuleNode rather than whether the list is empty.
        while (true) {
            if (j.hasNext()) {
                Object target = j.next();
                flag2 = target instanceof ModuleNode;
                if (flag == 0) break;
                if (flag2) {
                    addRowsForSet(list, 
                        (ModuleNode) target);
                }
                else if (target instanceof ResolvedLink) {
                    addRowsForItem(list, 
                        (ResolvedLink) target);
                }
                else if (target instanceof ItemRelation) {
                    addRowsForKey(list, 
                        (ItemRelation) target);
                }
                continue;
            }
            // After every element is consumed, flag2 is true only if no candidate matched any
            // selected node.
            flag2 = list.isEmpty();
            break;
        }
        // With no rows, a fault dialog from messages[4] and [1] takes the place of the details
        // dialog.
        if (flag2) {
            String a = TextUtil.lookup(messages[4]);
            String b = TextUtil.lookup(messages[1]);
            DialogReporter.reportFault(this, a, b);
        }
        else {
            // The dialog receives the collected items, this panel, the owner's toString result and
            // this panel's graphics configuration.
            DetailsDialog.show(owner.getWorkspace(), list, null,
                this, owner.toString(), getGraphicsConfiguration());
        }
    }
    
    /**
     * Adds each candidate that has a descriptor and whose module is in the node's upstream set;
     * with mode code 0 only the first candidate is examined. Example: candidates A (module M1,
     * descriptor) and B (module M2, no descriptor) with upstream {M1, M2} add only A.
     */
    private void addRowsForSet(List<Item> persisters, ModuleNode parent) {
        Set set = parent.getUpstream();
        int flag = MainWindow.getModeCode();
        Item[] values = resolver.getCandidates();
        for (int j=0, k=values.length; j<k; j++) {
            Item value = values[j];
            if (value.getDescriptor() != null) {
                if (set.contains(value.getModule())) {
                    persisters.add(value);
                }
            }
            if (flag == 0) break;
        }
    }
    
    /**
     * Same filter as addRowsForSet, but the candidate's module must be the very ModuleNode the
     * link targets, compared by reference.
     */
    private void addRowsForItem(List<Item> persisters, ResolvedLink parent) {
        int flag = MainWindow.getModeCode();
        ModuleNode module = parent.getTarget();
        Item[] values = resolver.getCandidates();
        for (int j=0, k=values.length; j<k; j++) {
            Item value = values[j];
            if (value.getDescriptor() != null) {
                if (value.getModule() == module) {
                    persisters.add(value);
                }
            }
            if (flag == 0) break;
        }
    }
    
    /**
     * Matches candidates by reference on both the owner module and the key of the relation's
     * FlagSnapshot; unlike the other two helpers it does not require a descriptor.
     */
    private void addRowsForKey(List<Item> persisters, ItemRelation parent) {
        int flag = MainWindow.getModeCode();
        FlagSnapshot cell = parent.getCell();
        Item[] values = resolver.getCandidates();
        for (int j=0, k=values.length; j<k; j++) {
            Item value = values[j];
            if (value.getModule() == cell.getOwner()) {
                if (value.getKey() == cell.getKey()) {
                    persisters.add(value);
                }
            }
            if (flag == 0) break;
        }
    }
    
    /**
     * These static accessors return the given panel's private fields to other classes in the
     * package.
     */
    static Set getSelection(TablePanel panel) {
        return panel.selection;
    }
    
    static ResultTreeTableModel getTableModel(TablePanel panel) {
        return panel.tableModel;
    }
    
    static JTable getTable(TablePanel panel) {
        return panel.table;
    }
    
    static PanelOwner getOwner(TablePanel panel) {
        return panel.owner;
    }
    
    static RowSelectionRenderer getStyle(TablePanel panel) {
        return panel.style;
    }
    
    // Decodes a pool of length-prefixed entries into target starting at index;
    // returns the next free index.
    private static int decodePool(String[] target, int index, String pool,
    int firstLength, int key) {
        int length = firstLength;
        int position = 0;
        // Each entry is length chars long, and each char is XORed with key combined with one of
        // seven masks chosen by its position in the entry modulo 7; after an entry, the next char
        // of pool gives the following entry's length. Example: firstLength 6 reads chars 0 to 5,
        // then char 6 holds the next length.
        while (pool.length() > 0) {
            char[] chars = pool.substring(position, position + length).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 109;
                        break;
                    case 1:
                        mask = 61;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 66;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            // Entries are interned and stored consecutively; the returned index lets a caller
            // continue with the next pool.
            target[index++] = new String(chars).intern();
            position += length;
            // Decoding stops when an entry ends exactly at the end of pool, so no trailing length
            // char is needed.
            if (position >= pool.length()) {
                return index;
            }
            length = pool.charAt(position);
            position++;
        }
        return index;
    }
    
    static {
        String[] decoded = new String[5];
        // Every slot starts as an empty string, so slots no pool reaches are still non-null.
        Arrays.fill(decoded, "");
        int count = decodePool(decoded, 0, "", 6, 46);
        // The second pool continues at the index the first returned, with its own first length and
        // key.
        decodePool(decoded, count, "", 12, 80);
        messages = decoded;
    }
}

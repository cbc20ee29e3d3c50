/*
 * Shows a node tree as the first column of an editable grid, and routes the host's editing,
 * navigation, filtering and layout commands to that grid. The constructor builds the tree from the
 * worker's root after applying the document, wraps it in a GridModel2-backed table, and installs
 * renderers, column widths, header handlers and a print action. Cell commands read the table
 * selection, convert view columns to model columns, open a history group and then delegate to the
 * model. Tree commands walk DefaultMutableTreeNode subtrees recursively and collapse paths, then
 * fire a data change so the table's rows follow the tree's new expansion state. Unsaved work is
 * detected by comparing the history size with a baseline taken at construction.
 */
package app.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeTablePanel extends EditorBase {
    /**
     * Holds the negation of profile.isEditable(); the constructor installs the export, open and
     * save key bindings only when this is false.
     */
    private final boolean editable;
    private final ViewContext settings;
    private final Workspace context;
    private final RenameMapper counter;
    private final NodeGroup profile;
    private final ColumnSet2 document;
    private final TreeRowCollapser tree;
    private final RowHeightTable table;
    private final TableColumnModel columnModel;
    private final GridModel2 tableModel;
    /**
     * History size captured once in the constructor; isRunning compares the current size against
     * it.
     */
    private final long baseline;
    private final PrintAction printAction;
    private final NodeVisitor filter;
    /**
     * Side panel that holds the ranked item list; it is null while no side panel is shown, and
     * reset switches between the two states.
     */
    private JPanel panel = null;
    private final MainFrame2 dock;
    private final int dockSlot;
    /**
     * Only pause sets this; together with history growth it drives isRunning.
     */
    private boolean modified = false;
    /**
     * Scroll pane currently inside panel; it is kept so that the next rebuild can remove it before
     * adding a new one.
     */
    private JScrollPane listScroll;
    /**
     * Attributes last accepted in the category dialog; reset replaces the contents, and the ranker
     * reads them.
     */
    private final Set<ItemAttribute> selection = new HashSet<ItemAttribute>();
    private final Navigator history;
    /**
     * Created lazily on the first setShowGrid call and reused after that.
     */
    private DetailView detailView;
    private final TreeTableCellRenderer renderer;
    /**
     * Filled once by the static initializer; the code reads indexes 0 to 3 for labels, the print
     * title and the layout position.
     */
    private static final String[] strings;

    /**
     * Order matters here: the document is applied to the builder before the root is read, the
     * table model needs the tree and filter, and the renderers and column setup need the table's
     * column model.
     */
    public TreeTablePanel(MainFrame2 dock, int dockSlot, ColumnSet2 document, ViewContext settings) {
        super(new BorderLayout());
        this.dock = dock;
        this.dockSlot = dockSlot;
        this.settings = settings;
        final boolean DEBUG = isReleaseMode();
        profile = document.getScope();
        context = profile.context;
        this.document = document;
        final ItemList itemList = settings.profile;
        // Inverted on purpose by the assignment; see the key bindings below, which depend on it.
        editable = !profile.isEditable();

        final ProjectTreeModelBuilder builder;

        {
            builder = context.getWorker();
            // Runs before getRoot so that the tree below is built from the root read after the
            // document has been applied.
            builder.applyFilter(document);
        }
        final DefaultMutableTreeNode root = builder.getRoot();
        tree = new TreeRowCollapser(context, root);
	counter = context.getHistory();
        history = counter.getNavigator();
        // Snapshot of the history size, so that isRunning can report changes made after this panel
        // opened.
        baseline = counter.getSize();
	// The same height is given to the tree and to the table, because the tree is drawn inside
	// table cells by the renderer created below.
	final int rowHeight = Metrics.getRowHeight();
        tree.setRowHeight(rowHeight);
        filter = new NodeVisitor(document, itemList);
	tableModel = new GridModel2(tree, filter, context, settings.settings);
	table = new RowHeightTable(tableModel);
        table.setPreferredRowHeight(rowHeight);
        table.setGridColor(Color.LIGHT_GRAY);
	columnModel = table.getColumnModel();
        table.setCellSelectionEnabled(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // Context menu on table cells; its menu actions come from settings.tableMenu each time the
        // controller is requested.
        class TableMouseListener extends TableActions.TableContextMenu {
            TableMouseListener() {
                super(TreeTablePanel.this, table, tableModel);
            }

            @Override
            protected MenuController getMenuController() {
                return settings.tableMenu;
            }
        }
	table.addMouseListener(new TableMouseListener());
	final JTableHeader tableHeader = table.getTableHeader();
        // Turns header gestures into navigator moves: plain moves shift focus one column, and
        // selecting moves grow the selection in that direction.
        class ColumnHeaderMouseHandler extends TableActions.HeaderSelectionController {
            ColumnHeaderMouseHandler() {
                super(table);
            }

            @Override
            protected void moveLeft() {
                history.moveFocusLeft();
            }

            @Override
            protected void moveRight() {
		history.moveFocusRight();
            }

            @Override
            protected void selectLeft() {
                history.growSelectionLeft();
            }

            @Override
            protected void selectRight() {
                history.growSelectionRight();
            }
        }
	tableHeader.addMouseListener(new ColumnHeaderMouseHandler());
        installHeaderTooltips(tableHeader);
        // Column dragging is turned off, but every method still maps view indexes through
        // convertColumnIndexToModel.
        tableHeader.setReorderingAllowed(false);
        // Key bindings are installed only when editable is false, which means the profile itself
        // reported editable.
        if (!editable) {
            KeyShortcuts.bindKeys(table, settings.exportAction);
            KeyShortcuts.bindCopy(table, settings.openAction);
            KeyShortcuts.bindPaste(table, settings.saveAction);
        }
        // Kept in a field so that setReadOnly can switch wrapping later.
        renderer = new TreeTableCellRenderer(tree, table);
	// Renderers are looked up by the column class the model reports, so each cell type of
	// GridModel2 gets its own drawing.
	table.setDefaultRenderer(Mode.class, new RecordTableCellRenderer());
	table.setDefaultRenderer(JTree.class, renderer);
	table.setDefaultRenderer(BoxColor.class, new ColorTableCellRenderer());
	table.setDefaultRenderer(ItemSet.class, new AlignedCellRenderer(0));
	table.setDefaultRenderer(String.class, new AlignedCellRenderer(0));
	table.setDefaultRenderer(Rating.class, new ObjectTableCellRenderer());
	table.setDefaultRenderer(Comment.class, new EnumCellRenderer());
	table.setDefaultRenderer(CellValue.class, new ValueCellRenderer());
	table.setDefaultRenderer(Decision.class, new FlagRenderer());
	table.setDefaultRenderer(CreditRating.class, new ValueCellRenderer());
	table.setDefaultRenderer(CellStyle.class, new StyledCellRenderer());
	final int columnCount = columnModel.getColumnCount();
	// The second-to-last view column is selected and the last is deselected in the model. For
	// example, with 6 columns the model indexes of view columns 4 and 5 are used.
	final int trueIndex = table.convertColumnIndexToModel(columnCount - 2);
	tableModel.select(tableModel.columnKeyAt(trueIndex));
	final int hiddenIndex = table.convertColumnIndexToModel(columnCount - 1);
	tableModel.deselect(tableModel.columnKeyAt(hiddenIndex));

	for (int i = 0; i < columnCount; ++i) {
            final TableColumn column = columnModel.getColumn(i);
            final int modelIndex = table.convertColumnIndexToModel(i);
            if (DEBUG) {
                break;
            }
            // Every model column at or past the comment column gets the custom header renderer,
            // not only the comment column itself.
            if (modelIndex >= tableModel.commentColumn) {
                column.setHeaderRenderer(new HeaderRenderer(this));
            }
            // Setting the min, max and preferred widths to 20 pins the icon column so that
            // resizing never widens it.
            if (modelIndex == tableModel.iconColumn) {
                column.setMinWidth(20);
                column.setMaxWidth(20);
                column.setPreferredWidth(20);
            } else if (modelIndex == tableModel.typeColumn) {
                column.setPreferredWidth(50);
            } else if (modelIndex == tableModel.valueColumn) {
                column.setPreferredWidth(50);
            } else if (modelIndex == tableModel.commentColumn) {
                // The large preferred width makes the comment column take most of the space left
                // by the 50-pixel columns.
                column.setPreferredWidth(1000);
                if (DEBUG) {
                    column.setPreferredWidth(50);
                }
            } else {
                column.setPreferredWidth(50);
            }
        }
        // Depending on the display mode, the first column or the hidden column is fixed through
        // ColumnLayout after the widths are set.
        if (Display.isTrial()) {
            ColumnLayout.fixColumn(table, tableModel.firstColumn);
        }
        if (!Display.isStandard()) {
            ColumnLayout.fixColumn(table, tableModel.hiddenColumn);
        }
	final JScrollPane pane = new JScrollPane(table);
        final RowHeightTable printTable = table;
        final int commentColumn = tableModel.commentColumn;
        final TreeRowCollapser printTree = tree;
        final String[] texts = strings;
        // The print action keeps the pane, table, tree and comment column index, so it prints the
        // same view the user sees; strings[1] gives its title.
        printAction = new PrintAction(pane, printTable, commentColumn, printTree, TextUtil.text(texts[1]), settings.window);
        // strings[2] gives the BorderLayout position for the scroll pane.
        add(pane, TextUtil.place(texts[2]));
    }

    /**
     * Sets a tooltip for each view column from its model column key, then from its tab when one
     * exists. When the workspace's tab index 1 is selected, the label from strings[0] is used
     * instead of the tab's text.
     */
    private void installHeaderTooltips(JTableHeader header) {
        final boolean RELEASE = isDebugMode();
        final ColumnTooltipListener tooltips = new ColumnTooltipListener();
        for (int i = 0; i < table.getColumnCount(); ++i) {
            final TableColumn column = table.getColumnModel().getColumn(i);
            final int modelIndex = table.convertColumnIndexToModel(i);
            final Record item = tableModel.columnKeyAt(modelIndex);
            if (!RELEASE) {
                return;
            }
            if (item != null) {
                tooltips.setColumnTooltip(column, item.toString());
            }
            Tab tab = tableModel.tabAt(modelIndex);
            if (tab != null) {
                if (context.getTabs().getSelectedIndex() == 1) {
                    tooltips.setColumnTooltip(column, TextUtil.label(strings[0]));
                    if (!RELEASE) {
                        tooltips.setColumnTooltip(column, tab.toString());
                    }
                } else {
                    tooltips.setColumnTooltip(column, tab.toString());
                }
            }
            if (!RELEASE) {
                break;
            }
        }
        // One listener serves the whole header and is added only after every column tooltip has
        // been registered.
        header.addMouseMotionListener(tooltips);
    }

    @Override
    void setSpeed(int speed) {
        // The data change is fired after collapsing because the table's row count comes from the
        // tree's visible rows.
        tree.collapseMatching(profile, speed);
        tableModel.fireTableDataChanged();
    }

    @Override
    void setFrameRate(int speed) {
        // The selection is saved as paths, not rows, because expanding shifts row numbers; the
        // same paths are selected again afterwards.
        TreePath[] selectedPaths = tree.getSelectionPaths();
        tree.expandRowsToDepth(speed, tree.getSelectionRows(), false);
        tableModel.fireTableDataChanged();
        tree.setSelectionPaths(selectedPaths);
    }

    @Override
    public void flush() {
        // The filter is recomputed before the table repaints, so cells show the refreshed results.
        filter.refresh();
        tableModel.fireTableDataChanged();
    }

    @Override
    public void save(PrintWriter writer, boolean commentsOnly) {
        tableModel.save(writer, commentsOnly);
    }

    @Override
    public void load(Reader reader) {
        // A new history group is opened before the model reads the input, so the whole load is
        // recorded apart from earlier edits.
        history.addGroup();
        tableModel.load(reader);
    }

    @Override
    boolean isRunning() {
        // Returns true once pause has run or the history has grown. For example, with a baseline
        // of 5, a current size of 7 gives true and a current size of 5 gives false unless modified
        // is set.
        return modified || counter.getSize() > baseline;
    }

    @Override
    public void start() {
        tableModel.startFresh();
    }

    @Override
    public void close() {
        tableModel.release();
    }

    @Override
    public void resume() {
        TableActions.navigateBack(table);
    }

    @Override
    public void refreshView() {
        history.addGroup();
        TableActions.navigateForward(table);
    }

    @Override
    public void dispose() {
        // Runs the print action directly, with no event object.
        printAction.actionPerformed(null);
    }

    @Override
    public void pause() {
        history.addGroup();
        // The model is attached to the table after the history group opens, and the panel is then
        // marked as modified.
        tableModel.attach(table);
        modified = true;
    }

    @Override
    public void applyOption(CellValue transform, boolean taskMode) {
	// Nothing happens, not even a history group, unless at least one row and one column are
	// selected.
	int[] selectedRows = table.getSelectedRows();
        if (selectedRows == null || selectedRows.length < 1) {
            return;
        }
        int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns == null || selectedColumns.length < 1) {
            return;
        }
        // Converts the array in place, so the model receives model column indexes.
        toModelColumns(selectedColumns);
        history.addGroup();
        tableModel.applyOption(transform, selectedRows, selectedColumns, taskMode);
    }

    /**
     * Rewrites each entry of the caller's array from a view index to a model index; the array
     * passed in is changed.
     */
    private void toModelColumns(int[] selectedColumns) {
        final boolean RELEASE = isDebugMode();
        for (int i = 0; i < selectedColumns.length; ++i) {
            selectedColumns[i] = table.convertColumnIndexToModel(selectedColumns[i]);
            if (!RELEASE) {
                break;
            }
        }
    }

    @Override
    void stop() {
	int[] selectedRows = table.getSelectedRows();
        if (selectedRows == null || selectedRows.length < 1) {
            return;
        }
        int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns == null || selectedColumns.length < 1) {
            return;
        }
        toModelColumns(selectedColumns);
        history.addGroup();
        // Copies the selected cells after opening a history group, using the same selection checks
        // as applyOption.
        tableModel.copy(selectedRows, selectedColumns);
    }

    @Override
    void setActive(boolean active) {
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows == null || selectedRows.length < 1) {
            return;
        }
        int[] selectedColumns = table.getSelectedColumns();
        // Requires exactly one selected column but accepts any number of rows; the value is set in
        // that one column for each selected row.
        if (selectedColumns == null || selectedColumns.length != 1) {
            return;
        }
        toModelColumns(selectedColumns);
        history.addGroup();
        tableModel.setValue(selectedRows, selectedColumns[0], active);
    }

    /**
     * Works as a toggle. When a side panel is shown, the dock slot goes back to its main panel and
     * the reference is dropped. Otherwise the category dialog opens, and only option 0 goes on to
     * build a new side panel.
     */
    @Override
    public void reset() {
        if (panel != null) {
            dock.showPanel(dockSlot);
            panel = null;
        } else {
            CategoryTree chooser = new CategoryTree(selection);
            OptionDialog dialog = new OptionDialog(TextUtil.text(strings[3]), chooser, getGraphicsConfiguration());
            int option = dialog.showDialog();
            // Any result other than 0 leaves both selection and panel as they were.
            if (option != 0) {
		return;
            }
            // The set is replaced, not merged, so attributes left unchecked in the dialog are
            // dropped.
            selection.clear();
            selection.addAll(chooser.getSelected());
            panel = new JPanel(new BorderLayout());
            rebuildFilterList(selection);
            dock.showSidePanel(dockSlot, panel);
        }
    }

    /**
     * Does nothing when no side panel exists. Otherwise it replaces the panel's list with the
     * ranker's top candidates for the current item and the given attributes.
     */
    private void rebuildFilterList(Set<ItemAttribute> selection) {
        final boolean RELEASE = isDebugMode();
        if (panel == null) {
            return;
        }
        // The old scroll pane is removed first so that the panel never holds two lists.
        if (listScroll != null) {
            panel.remove(listScroll);
        }
        CandidateRanker ranker = new CandidateRanker(filter, tableModel.getCurrentItem(), selection);
        List<TreeItem2> items = ranker.getTopCandidates();
        DefaultListModel model = new DefaultListModel();
        for (TreeItem2 item : items) {
            model.addElement(item);
            if (!RELEASE) {
                break;
            }
        }
	JList list = new JList(model);
        list.setCellRenderer(new ItemListRenderer(ranker));
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        class ListMouseListener extends MouseAdapter {
            @Override
            public void mouseClicked(MouseEvent event) {
                int index = list.locationToIndex(event.getPoint());
                if (index == -1) {
                    return;
                }
                TreeItem2 item = (TreeItem2)model.get(index);
                setContext(item);
            }
        }
	// The listener added here is the package-level ListMouseListener, which receives this panel,
	// the list and its model.
	list.addMouseListener(new app.tree.ListMouseListener(this, list, model));
	listScroll = new JScrollPane(list);
	panel.add(listScroll);
        // Needed because components were swapped inside a panel that may already be on screen.
        panel.revalidate();
    }

    @Override
    Record getState() {return tableModel.getCurrentItem();}

    @Override
    Record getDefaultState() {return tableModel.getAnchorItem();}

    public void select(Record item) {
	tableModel.select(item);
    }

    public void deselect(Record item) {
	tableModel.deselect(item);
    }

    @Override
    public TreeRowCollapser getOptions() {return tree;}

    @Override
    public RowHeightTable getController() {return table;}

    public GridModel2 getTableModel() {return tableModel;}

    /**
     * Brings an item into view. Making the path visible expands its ancestors so that
     * getRowForPath returns a real row, then the row is selected and the table scrolls to its
     * comment cell.
     */
    @Override
    void setContext(TreeItem2 item) {
        try {
            DefaultMutableTreeNode node = tree.findNode(item);
            TreePath path = new TreePath(node.getPath());
            tree.makeVisible(path);
            int row = tree.getRowForPath(path);
            tree.selectRow(table, row);
            tableModel.fireTableDataChanged();
            TreeUtils.scrollToPathCell(path, tableModel.commentColumn, tree, table);
        } catch (Exception e) {
        }
    }

    @Override
    public void reload() {
	// Clears the selected cells in the model, with the same selection checks and history group as
	// the other cell commands.
	int[] selectedRows = table.getSelectedRows();
        if (selectedRows == null || selectedRows.length < 1) {
            return;
        }
        int[] selectedColumns = table.getSelectedColumns();
        if (selectedColumns == null || selectedColumns.length < 1) {
            return;
        }
        toModelColumns(selectedColumns);
        history.addGroup();
        tableModel.clear(selectedRows, selectedColumns);
    }

    /**
     * Opens a tag chooser. Cancelling changes nothing. Confirming first clears every mark and the
     * tree selection, even when no tags were picked, and then marks and reveals each catalog item
     * whose tags contain any chosen tag.
     */
    @Override
    void initGraphics(GraphicsConfiguration graphicsConfig) {
        final boolean RELEASE = isDebugMode();
        Set<String> tags = new HashSet<String>();
        ClickAction action = new ClickAction(null, context, tags, false, graphicsConfig);
        if (!action.confirm()) {
            return;
        }
        Set<Tag> graphs = action.result();
        // Cleared before the empty check, so confirming with no tags selected still wipes earlier
        // marks.
        tableModel.clearAll();
        tree.clearSelection();

        if (graphs.isEmpty()) {
            return;
        }
        for (TreeItem2 item : ResourceHub.getDefaultCatalog().getAllNodes()) {
            ItemSet timelines = item.getTags(profile);
            if (!RELEASE) {
                return;
            }
            for (Tag graph : graphs) {
                if (timelines.contains(graph)) {
                    tableModel.markSelected(item, true);
                    tree.revealNode(item);
                }
            }
        }
        tableModel.fireTableDataChanged();
    }

    @Override
    public ColumnSet2 getTheme() {return document;}

    /**
     * Starts from the root when nothing is selected, otherwise from each selected node. The data
     * change keeps the table's rows in step with the tree.
     */
    @Override
    void scrollUp() {
        final boolean DEBUG = isReleaseMode();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            expandNode((DefaultMutableTreeNode)tree.getModel().getRoot());
            if (!DEBUG) {
                tableModel.fireTableDataChanged();
                return;
            }
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            expandNode(node);
            if (DEBUG) {
                return;
            }
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Only collapses; it never expands a path itself. Nodes that the default function rejects are
     * left alone and not descended into. Nodes whose filter result is null or "any" are collapsed.
     * Every other node is descended into.
     */
    private void expandNode(DefaultMutableTreeNode node) {
        final boolean DEBUG = isReleaseMode();
        Object userObject = node.getUserObject();
        if (userObject instanceof TreeItem2) {
            TreeItem2 item = (TreeItem2)userObject;
            if (profile.getDefaultFunction().decide(item) == Decision.NO) {
                return;
            }
            if (CreditRating.isNullOrAny(filter.resultFor(item, tableModel.getCurrentItem()))) {
                tree.collapsePath(new TreePath(node.getPath()));
                return;
            }
        }
        Enumeration nodes = node.children();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode nextElement = (DefaultMutableTreeNode)nodes.nextElement();
            expandNode(nextElement);
            if (DEBUG) {
                break;
            }
        }
    }

    /**
     * Same entry pattern as scrollUp, but the walk is pruneNode.
     */
    @Override
    void scrollDown() {
        final boolean DEBUG = isReleaseMode();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            pruneNode((DefaultMutableTreeNode)tree.getModel().getRoot());
            if (!DEBUG) {
                tableModel.fireTableDataChanged();
                return;
            }
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            pruneNode(node);
            if (DEBUG) {
                return;
            }
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Collapses a node when evaluate3 gives null and does not descend further; otherwise it visits
     * the children.
     */
    private void pruneNode(DefaultMutableTreeNode node) {
        final boolean RELEASE = isDebugMode();
        Object userObject = node.getUserObject();
        if (userObject instanceof TreeItem2) {
            TreeItem2 item = (TreeItem2)userObject;
            Object pass = filter.evaluate3(item);
            if (pass == null) {
                tree.collapsePath(new TreePath(node.getPath()));
                return;
            }
        }
        Enumeration nodes = node.children();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode nextElement = (DefaultMutableTreeNode)nodes.nextElement();
            pruneNode(nextElement);
            if (!RELEASE) {
                break;
            }
        }
    }

    /**
     * Same entry pattern, walking with collapseDisabledNode.
     */
    @Override
    void selectNext() {
        final boolean DEBUG = isReleaseMode();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            collapseDisabledNode((DefaultMutableTreeNode)tree.getModel().getRoot());
            if (!DEBUG) {
                tableModel.fireTableDataChanged();
                return;
            }
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            collapseDisabledNode(node);
            if (DEBUG) {
                return;
            }
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Collapses nodes that the default function decides NO for, and stops descending below them.
     */
    private void collapseDisabledNode(DefaultMutableTreeNode node) {
        final boolean DEBUG = isReleaseMode();
        Object userObject = node.getUserObject();
        if (userObject instanceof TreeItem2) {
            TreeItem2 item = (TreeItem2)userObject;
            if (profile.getDefaultFunction().decide(item) == Decision.NO) {
                tree.collapsePath(new TreePath(node.getPath()));
                return;
            }
        }
        Enumeration nodes = node.children();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode nextElement = (DefaultMutableTreeNode)nodes.nextElement();
            collapseDisabledNode(nextElement);
            if (DEBUG) {
                break;
            }
        }
    }

    @Override
    void selectPrevious() {
        final boolean DEBUG = isReleaseMode();
        TreePath[] paths = tree.getSelectionPaths();
        if (paths == null || paths.length == 0) {
            collapseMatchingNode((DefaultMutableTreeNode)tree.getModel().getRoot());
            if (!DEBUG) {
                tableModel.fireTableDataChanged();
                return;
            }
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            collapseMatchingNode(node);
            if (DEBUG) {
                return;
            }
        }
        tableModel.fireTableDataChanged();
    }

    /**
     * Unlike the other walks, this one keeps descending after a collapse, so matching nodes nested
     * under a collapsed match are collapsed too.
     */
    private void collapseMatchingNode(DefaultMutableTreeNode node) {
        final boolean DEBUG = isReleaseMode();
        Object userObject = node.getUserObject();
        if (userObject instanceof TreeItem2) {
            TreeItem2 item = (TreeItem2)userObject;
            if (item.matchesScope(profile)) {
                tree.collapsePath(new TreePath(node.getPath()));
            }
        }
        Enumeration nodes = node.children();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode next = (DefaultMutableTreeNode)nodes.nextElement();
            collapseMatchingNode(next);
            if (DEBUG) {
                break;
            }
        }
    }

    @Override
    public List<Item> getEntries() {return tableModel.getRowItems();}

    @Override
    public NodeVisitor getModel() {return filter;}

    /**
     * Collapses every node the cookie does not match, starting at the root, and then refreshes the
     * table.
     */
    @Override
    public void setFilter(Cookie filter) {
        applyFilterNode(filter, (DefaultMutableTreeNode)tree.getModel().getRoot());
        tableModel.fireTableDataChanged();
    }

    private void applyFilterNode(Cookie filter, DefaultMutableTreeNode node) {
        final boolean RELEASE = isDebugMode();
        Object userObject = node.getUserObject();
        if (userObject instanceof TreeItem2) {
            if (!filter.matches((TreeItem2)userObject)) {
                tree.collapsePath(new TreePath(node.getPath()));
                if (RELEASE) {
                    return;
                }
            }
        }
        final int childCount = node.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
            applyFilterNode(filter, child);
            if (!RELEASE) {
                break;
            }
        }
    }

    /**
     * Adds the item of each expanded row to the cookie. The row count is read once, and the loop
     * never changes expansion, so the row numbers stay valid.
     */
    @Override
    public void removeFilter(Cookie filter) {
        final int rows = tree.getRowCount();
        final boolean DEBUG = isReleaseMode();
        for (int row = 0; row < rows; ++row) {
            if (tree.isExpanded(row) || DEBUG) {
                TreePath path = tree.getPathForRow(row);
                if (path != null || DEBUG) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                    Object userObject = node.getUserObject();
                    if (userObject instanceof TreeItem2) {
                        filter.add((TreeItem2)userObject);
                    }
                }
            }
            if (DEBUG) {
                break;
            }
        }
    }

    /**
     * One DetailView is kept for the panel's lifetime; each call only re-shows it with the current
     * filter and item.
     */
    @Override
    public void setShowGrid(boolean datasheet) {
        if (detailView == null) {
            detailView = new DetailView(context, tree, tableModel);
        }
        detailView.show(datasheet, filter, tableModel.getCurrentItem());
    }

    @Override
    public void rebuildGraphics(GraphicsConfiguration graphicsConfig) {
        // Only the constructor runs; the generator object is not kept.
        new ReportGenerator(context, DisplayMode.ALL, graphicsConfig);
    }

    @Override
    public void commit() {tableModel.commit();}

    @Override
    public void setReadOnly(boolean readOnly) {
        // The data change makes the table repaint its rows with the new wrap setting.
        renderer.setWrap(readOnly);
        tableModel.fireTableDataChanged();
    }

    /** The node group whose tree the panel shows (the item list's menu reads it). */
    static NodeGroup peekProfile(TreeTablePanel panel) {
        return panel.profile;
    }

    /** The panel of the item list, or null while none is shown (the list's menu shows on it). */
    static JPanel peekPanel(TreeTablePanel panel) {
        return panel.panel;
    }

    // Decodes the packed string table: two packed sources, each split into length-prefixed segments.
    static {
        // Four slots are prefilled with empty strings, so no slot is ever null, even one the loop
        // never writes.
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first source starts with a segment length of 13 and mask 64; the second source uses
        // its own starting length and mask.
        int segmentLength = 13;
        int offset = -1;
        int mask = 64;
        boolean lastSource = false;
        while (packedLength > 0) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int key;
                // The key cycles through seven values by position, and each one is combined with
                // the current source's mask before the XOR.
                switch (pos % 7) {
                case 0:
                    key = 104;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 20;
                    break;
                case 4:
                    key = 104;
                    break;
                case 5:
                    key = 12;
                    break;
                default:
                    key = 76;
                    break;
                }
                chars[pos] = (char)(chars[pos] ^ (mask ^ key));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a segment, the character just past it holds the next segment's length, and the
            // loop continues within the same source.
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            // When the first source is used up, the loop moves to the second; when the second is
            // used up, it ends.
            if (lastSource) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 6;
            offset = -1;
            mask = 44;
            lastSource = true;
        }
        // The finished array is published only after decoding completes, so strings is never seen
        // partly filled.
        strings = decoded;
    }
}

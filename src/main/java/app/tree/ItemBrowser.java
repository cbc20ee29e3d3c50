package app.tree;

import java.awt.Color;
import java.awt.Container;
import java.awt.GraphicsConfiguration;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

// Frame that shows the workspace's item tree beside its cells in a table,
// with undo/redo and cut/copy/paste actions.
public class ItemBrowser {

    // Text used by the window, decoded when the class is loaded.
    private static final String[] labels;

    static {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int length = blob.length();
        char size = '\u0006';
        int pos = -1;
        int salt = 33;
        boolean second = false;
        while (length > 0) {
            pos++;
            char[] chars = blob.substring(pos, pos + size).toCharArray();
            int index = 0;
            do {
                int mask;
                switch(index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 16;
                        break;
                    case 2:
                        mask = 46;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 95;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 98;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while(index < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += size;
            if(pos < length) {
                // Each further entry starts with its own length.
                size = blob.charAt(pos);
                continue;
            }
            if(second) {
                break;
            }
            blob = "";
            length = blob.length();
            size = '\u0003';
            pos = -1;
            salt = 31;
            second = true;
        } // while
        labels = decoded;
    }
    
    // When true, editing actions, the undo/redo buttons and the extra menus are left out.
    private final boolean restricted;
    // When true, cells cannot be edited in the table.
    private final boolean locked;
    // When true, only entries that are not set manually are applied.
    private final boolean filtered;
    private final boolean flagged;
    
    private final Callback listener;
    private final String title;
    private final JFrame frame;
    // Tracks whether the dialog has already been closed to prevent double-processing.
    private boolean closed;
    
    private final Workspace session;
    private final PriceTable dataStore;
    // Lazily filled map from each node to its cells.
    private Map<ModuleNode, Collection<FlagSnapshot>> resultCache;
    
    private final RowSelectionRenderer sideTable;
    private final JTable mainTable;
    private final ColumnIndex tableModel;
    private final Set selection;
    private final Navigator history;
    // Data store version when the window was opened; used to detect changes.
    private final long baseline;
    
    private final CutAction cutAction;
    private final CopyAction copyAction;
    private final PasteAction pasteAction;
    
    public ItemBrowser(Workspace session, Callback listener, String title, GraphicsConfiguration conf) {
        boolean flag = CatalogItemBase.getFlag();
        this.closed = false;
        this.history = new Navigator();
        this.listener = listener;
        this.session = session;
        this.restricted = ! Workspace.isActive(session);
        this.dataStore = session.getMonitor();
        this.locked = session.getPreferencesEditor().isLocked();
        this.filtered = session.getPreferencesEditor().isFiltered();
        this.flagged = session.getPreferencesEditor().isFlagged();
        if(this.locked || this.filtered) {
            this.dataStore.rebuild();
        }
        
        this.dataStore.refresh();
        this.baseline = this.dataStore.getVersion();
        this.title = title;
        this.frame = TextUtil.createFrame(this.title, conf);
        this.frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.frame.addWindowListener(new BrowserDialogCloseListener(this, null));
        Container container = this.frame.getContentPane();
        DeleteAction delete = new DeleteAction(this);
        this.cutAction = new CutAction(this);
        this.copyAction = new CopyAction(this);
        this.pasteAction = new PasteAction(this);
        buildMenuBar();
        this.sideTable = new RowSelectionRenderer(session, TreeBuilder2.buildTree(session));
        this.sideTable.setNodeFilter(new ClassNodeFilter(FlagSnapshot.class, Requirement.class, TreeItem5.class));
        this.sideTable.setCellRenderer(new ItemCellRenderer(session));
        this.tableModel = new ColumnIndex(session, this.sideTable, this.history);
        this.selection = this.tableModel.getSelection();
        this.mainTable = new JTable(this.tableModel);
        int rowH = Metrics.getRowHeight();
        this.mainTable.setRowHeight(rowH);
        this.sideTable.setRowHeight(rowH);
        this.mainTable.setGridColor(Color.LIGHT_GRAY);
        TableColumnModel colModel = this.mainTable.getColumnModel();
        JTableHeader header = this.mainTable.getTableHeader();
        header.setReorderingAllowed(false);
        this.mainTable.setTableHeader(header);
        this.mainTable.addMouseListener(new RowMouseListener(this));
        header.addMouseListener(new HeaderMouseListener(this, colModel));
        this.mainTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        this.mainTable.setColumnSelectionAllowed(true);
        this.mainTable.setRowSelectionAllowed(true);
        if(! this.restricted && ! this.locked) {
            KeyShortcuts.bindKeys(this.mainTable, delete);
            KeyShortcuts.bindCopy(this.mainTable, this.cutAction);
            KeyShortcuts.bindCopy(this.mainTable, this.copyAction);
            KeyShortcuts.bindPaste(this.mainTable, this.pasteAction);
        } // ! this.restricted ...
        container.add(new JScrollPane(this.mainTable), TextUtil.place(labels[2]));
        buildToolBar();
        this.mainTable.setDefaultRenderer(Color.class, new ColorTableCellRenderer());
        if(! this.restricted && ! this.locked) {
            this.mainTable.setDefaultEditor(Adjustment.class, new SelectOnFocus(session));
        } // ! this.restricted ...
        ResultCellRenderer resultRenderer = new ResultCellRenderer(session);
        ValueCellRenderer2 valueRenderer = new ValueCellRenderer2(session, this.tableModel);
        int i = 0;
        int N = colModel.getColumnCount();
        while(i < N) {
            TableColumn col = colModel.getColumn(i);
            int mi = this.mainTable.convertColumnIndexToModel(i);
            if(! flag) {
                return;
            }
            column: {
                if(mi == ColumnIndex.NARROW_COLUMN) {
                    col.setMinWidth(20);
                    col.setPreferredWidth(20);
                    col.setMaxWidth(20);
                    if(flag) {
                        break column;
                    }
                } // mi == ColumnIndex.NARROW_COLUMN
                if(mi == ColumnIndex.TREE_COLUMN) {
                    col.setPreferredWidth(400);
                    col.setCellRenderer(this.sideTable);
                    if(flag) {
                        break column;
                    }
                } // mi == ColumnIndex.TREE_COLUMN
                if(mi == ColumnIndex.SECOND_NARROW_COLUMN) {
                    col.setMinWidth(20);
                    col.setPreferredWidth(20);
                    col.setMaxWidth(20);
                    if(flag) {
                        break column;
                    }
                } // mi == ColumnIndex.SECOND_NARROW_COLUMN
                if(mi == ColumnIndex.CENTERED_COLUMN) {
                    col.setMinWidth(30);
                    col.setPreferredWidth(30);
                    col.setMaxWidth(30);
                    col.setCellRenderer(new AlignedCellRenderer(0));
                    if(flag) {
                        break column;
                    }
                } // mi == ColumnIndex.CENTERED_COLUMN
                if(mi == ColumnIndex.RESULT_COLUMN) {
                    col.setPreferredWidth(50);
                    col.setCellRenderer(resultRenderer);
                    if(flag) {
                        break column;
                    }
                } // mi == ColumnIndex.RESULT_COLUMN
                if(mi == ColumnIndex.VALUE_COLUMN) {
                    col.setPreferredWidth(100);
                    col.setCellRenderer(valueRenderer);
                    if(! flag) {
                        col.setPreferredWidth(50);
                        col.setCellRenderer(valueRenderer);
                    }
                }
                else {
                    col.setPreferredWidth(50);
                    col.setCellRenderer(valueRenderer);
                }
            }
        i++;
            if(! flag) {
                break;
            }
        } // while
        Flags.register(this.frame);
        WindowStack.push(session, this.frame);
    }
    
    /**
     * Builds the frame's menu bar.
     */
    private void buildMenuBar() {
        JMenuBar menubar = new JMenuBar();
        this.frame.setJMenuBar(menubar);
        JMenu editMenu = new JMenu(TextUtil.applyCase(labels[8], TextCase.Sentence));
        menubar.add(editMenu);
        editMenu.add(new SelectAllAction(this));
        editMenu.add(this.cutAction);
        editMenu.add(this.copyAction);
        editMenu.add(this.pasteAction);
        if(! this.restricted) {
            JMenu filterMenu = new JMenu(TextUtil.applyCase(labels[4], TextCase.Sentence));
            menubar.add(filterMenu);
            filterMenu.add(new FilterAction(this));
            filterMenu.add(new ClearFilterAction(this));
            JMenu helpMenu = new JMenu(TextUtil.applyCase(labels[6], TextCase.Sentence));
            menubar.add(helpMenu);
            helpMenu.add(new HelpAction(this));
        } // ! this.restricted
        JMenu frameMenu = new JMenu(labels[7]);
        menubar.add(frameMenu);
        frameMenu.add(new CloseAction(this));
        if(! this.restricted) {
            frameMenu.add(new SettingsAction(this));
        } // ! this.restricted
    }
    
    /**
     * Builds the toolbar with the collapsible area, its checkbox,
     * undo/redo, refresh and export buttons.
     */
    private void buildToolBar() {
        CollapsibleArea sidebarToggle = new CollapsibleArea(1, 1);
        sidebarToggle.setMaximumSize(sidebarToggle.getPreferredSize());
        JCheckBox checkBox = new JCheckBox(labels[5]);
        TreeActionListener treeListener = new TreeActionListener(sidebarToggle, this.sideTable, this.mainTable, checkBox);
        sidebarToggle.addListener(treeListener);
        checkBox.addItemListener(treeListener);
        JToolBar toolbar = new JToolBar();
        toolbar.setFloatable(false);
        toolbar.add(sidebarToggle);
        toolbar.add(checkBox);
        if(! this.restricted) {
            toolbar.add(Box.createHorizontalGlue());
            UndoAction undoAction = new UndoAction(this);
            RedoAction redoAction = new RedoAction(this);
            this.history.setActions(undoAction, redoAction);
            toolbar.add(undoAction);
            toolbar.add(redoAction);
        } // ! this.restricted
        toolbar.add(Box.createHorizontalGlue());
        if(! this.restricted) {
            toolbar.add(this.session.getView());
            toolbar.add(Box.createHorizontalStrut(10));
        } // ! this.restricted
        toolbar.add(new RefreshAction(this));
        toolbar.add(ButtonFactory.create(labels[0], labels[1]));
        if(! this.restricted) {
            toolbar.add(new ExportAction(this));
        } // ! this.restricted
        this.frame.add(toolbar, TextUtil.place(labels[3]));
    }

	// Extracts a FlagSnapshot from an object if it is a TreeItem5 whose cell has no evaluator.
	// Returns null otherwise, or on errors.
	private FlagSnapshot resolveItem(Object obj) {
		try {
			TreeItem5 item = (TreeItem5)obj;
			if(item.getCell().getEvaluator() != null) {
				return null;
			}
			return item.getCell();
		}
		catch(Exception ex) {
			return null;
		}
	}
    
    /**
     * Applies the current selection to the data model.
     * If nothing is selected, applies the cells under the workspace's root group.
     * Each collected cell is passed to applyEntry.
     */
	private void applySelection() {
		boolean flag = CatalogItemBase.getFlag();
		Set target;
		if(this.selection.isEmpty()) {
			// No selection; collect everything under the root group.
			target = new HashSet();
			this.addGroup(target, this.session.getPages());
			if(!flag) {
				target = this.collectItems();
			}
		} else {
			target = this.collectItems();
		}
		for(FlagSnapshot c : (Set<FlagSnapshot>) target) {
			this.applyEntry(c.getOwner(), c.getKey());
			if(!flag) {
				break;
			}
		}
	}
    
    // Expands the current selection in the side table into a flat set of Cells.
    // Traverses groups, folders, and leaf nodes to collect all descendant cells.
	private Set<FlagSnapshot> collectItems() {
		Set result = new HashSet();
		boolean skip = CatalogItemBase.isUnflagged();
		for(Object node : this.selection) {
			kind: {
				if(node instanceof Context2) {
					this.addGroup(result, (Context2)node);
					if(!skip) {
						break kind;
					}
				}
				if(node instanceof Bookmark) {
					this.addFolder(result, (Bookmark)node);
					if(!skip) {
						break kind;
					}
				}
				if(node instanceof ModuleNode) {
					this.addLeaf(result, (ModuleNode)node);
					if(!skip) {
						break kind;
					}
				}
				if(this.resolveItem(node) != null) {
					result.add(this.resolveItem(node));
				}
			}
			if(skip) break;
		}
		return result;
	}

	private void addGroup(Set<FlagSnapshot> target, Context2 group) {
		boolean skip = CatalogItemBase.getFlag();
		Iterator it = group.getGroups().iterator();
		while(it.hasNext()) {
			Bookmark folder = (Bookmark)it.next();
			this.addFolder(target, folder);
			if(!skip) break;
		}
	}

	private void addFolder(Set<FlagSnapshot> target, Bookmark folder) {
		boolean skip = CatalogItemBase.getFlag();
		Iterator it = folder.getPages().iterator();
		while(it.hasNext()) {
			ModuleNode item = (ModuleNode)it.next();
			this.addLeaf(target, item);
			if(!skip) break;
		}
	}

	private void addLeaf(Set<FlagSnapshot> target, ModuleNode item) {
		boolean skip = CatalogItemBase.getFlag();
		if(!item.isEnabled() || item.isTransient()) {
			return;
		}
		if(item.hasChildrenList()) {
			for(ModuleNode child : item.getChildren()) {
				this.addLeaf(target, child);
				if(!skip) return;
				if(!skip) break;
			}
			// A node with children contributes only its children's cells.
			if(skip) return;
		}
		for(ThreatEntry key : this.session.getLinks()) {
			FlagSnapshot c = this.dataStore.find(item, key);
			if(c != null) {
				target.add(c);
			}
			if(!skip) break;
		}
	}

	private void applyEntry(ModuleNode item, ThreatEntry key) {
		if(!this.shouldApply(item, key)) {
			return;
		}
		UndoStep step = new UndoStep(this.dataStore, item, key, this.tableModel);
		this.history.addItem(step);
		step.begin();
		this.dataStore.ensureEntry(item, key, this.lookupCache(item));
		step.end();
	}
    
    /**
     * Returns the cached cells for the given item,
     * computing the whole map on first access.
     *
     * @param item  the model item
     * @return      the collection of cells for the item, or null if the map has none
     */
    private Collection<FlagSnapshot> lookupCache(ModuleNode item) {
        if(this.resultCache == null) {
            this.resultCache = this.dataStore.computeAll(null);
        } // this.resultCache == null
        return (Collection<FlagSnapshot>) this.resultCache.get(item);
    }
    
    /**
     * Determines whether the given item-key pair should be applied,
     * based on the filter and lock flags.
     */
    private boolean shouldApply(ModuleNode item, ThreatEntry key) {
        if(this.filtered) {
            return ! item.isManual(key);
        }
        else {
            return this.locked;
        } // ! this.filtered
    }
    
    /**
     * Closes the dialog and notifies the listener with 0.
     */
    private void closeWithSave() {
        if(this.closed) {
            return;
        }
        if(this.history.hasPendingMark()) {
            this.session.clearQueue();
        }
        if(this.listener != null) {
            this.listener.onResult(0);
        } // this.listener != null
        WindowStack.pop(this.session);
        this.closed = true;
    }
    
    /**
     * Resets the data store, closes the dialog and notifies the listener with 1.
     */
    private void closeWithoutSave() {
        if(this.closed) {
            return;
        }
        this.dataStore.reload();
        if(this.listener != null) {
            this.listener.onResult(1);
        } // this.listener != null
        WindowStack.pop(this.session);
        this.closed = true;
    }
    
    /**
     * Returns true if the data store has been modified since the dialog opened.
     */
    private boolean isModified() {
        return ! this.restricted && this.dataStore.getVersion() > this.baseline;
    }

    /** The cells of the table's selected rows that may be edited: the rows whose value column takes an edit. */
    private int[] editableRows() {
        int[] rows = this.mainTable.getSelectedRows();
        int count = 0;
        for (int row : rows) {
            if (this.tableModel.isCellEditable(row, ColumnIndex.VALUE_COLUMN)) {
                rows[count++] = row;
            }
        }
        return java.util.Arrays.copyOf(rows, count);
    }

    /** The values of the selected rows, a line each, as text. */
    private String copySelection() {
        StringBuilder text = new StringBuilder();
        for (int row : this.mainTable.getSelectedRows()) {
            Object value = this.tableModel.getValueAt(row, ColumnIndex.VALUE_COLUMN);
            text.append(value instanceof Adjustment ? ((Adjustment) value).getLabel() : "").append('\n');
        }
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        return text.toString();
    }

    /** Takes the values of the selected cells back to the scale's first point. */
    private void deleteSelection() {
        for (int row : this.editableRows()) {
            this.tableModel.setValueAt(null, row, ColumnIndex.VALUE_COLUMN);
        }
    }

    /** True where the ticks of the rows can't be changed: a browser of a project that isn't active. */
    static boolean isRestricted(ItemBrowser browser) {
        return browser.restricted;
    }

    static Set getSelection(ItemBrowser browser) {
        return browser.selection;
    }

    static ColumnIndex getTableModel(ItemBrowser browser) {
        return browser.tableModel;
    }

    static JTable getTable(ItemBrowser browser) {
        return browser.mainTable;
    }

    static RowSelectionRenderer getTree(ItemBrowser browser) {
        return browser.sideTable;
    }

    static boolean getLocked(ItemBrowser browser) {
        return browser.locked;
    }

    static boolean isModifiedStatic(ItemBrowser browser) {
        return browser.isModified();
    }

    static void invokeCloseWithSave(ItemBrowser browser) {
        browser.closeWithSave();
    }

    static void invokeCloseWithoutSave(ItemBrowser browser) {
        browser.closeWithoutSave();
    }

    static String getTitle(ItemBrowser browser) {
        return browser.title;
    }

    static JFrame getFrame(ItemBrowser browser) {
        return browser.frame;
    }

    /** Ticks every row of the table. */
    static class SelectAllAction extends AbstractAction {
        private final ItemBrowser owner;

        SelectAllAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            for (int row = 0; row < owner.tableModel.getRowCount(); row++) {
                owner.selection.add(owner.tableModel.rowObject(row));
            }
            owner.tableModel.fireTableDataChanged();
        }
    }

    /** Puts the values of the selected rows on the clipboard, a line each. */
    static class CopyAction extends AbstractAction {
        private final ItemBrowser owner;

        CopyAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.copySelection();
        }
    }

    /** Copies the values of the selected rows, then takes those that may be edited back to the first point. */
    static class CutAction extends AbstractAction {
        private final ItemBrowser owner;

        CutAction(ItemBrowser owner) {
            this.owner = owner;
            setEnabled(!owner.restricted && !owner.locked);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.copySelection();
            owner.deleteSelection();
        }
    }

    /** Gives the selected cells the values on the clipboard, a line each (the last line repeats). */
    static class PasteAction extends AbstractAction {
        private final ItemBrowser owner;

        PasteAction(ItemBrowser owner) {
            this.owner = owner;
            setEnabled(!owner.restricted && !owner.locked);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String[] lines;
            try {
                lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor))
                        .split("\\R");
            } catch (Exception ex) {
                return;
            }
            int[] rows = owner.editableRows();
            for (int i = 0; i < rows.length && lines.length > 0; i++) {
                owner.tableModel.setValueAt(lines[Math.min(i, lines.length - 1)], rows[i], ColumnIndex.VALUE_COLUMN);
            }
        }
    }

    /** Takes the values of the selected cells back to the scale's first point (the delete key of the table). */
    static class DeleteAction extends AbstractAction {
        private final ItemBrowser owner;

        DeleteAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.deleteSelection();
        }
    }

    /** Undoes the last edit (the history enables it while there is one). */
    static class UndoAction extends AbstractAction {
        private final ItemBrowser owner;

        UndoAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.history.undo();
            owner.tableModel.fireTableDataChanged();
        }
    }

    /** Makes the last undone edit again. */
    static class RedoAction extends AbstractAction {
        private final ItemBrowser owner;

        RedoAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.history.redo();
            owner.tableModel.fireTableDataChanged();
        }
    }

    /** Reads the table anew from the store, computing the rules' cells again when next applied. */
    static class RefreshAction extends AbstractAction {
        private final ItemBrowser owner;

        RefreshAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.resultCache = null;
            owner.tableModel.fireTableDataChanged();
        }
    }

    /** Applies the rules' cells to the ticked rows (to all rows when none is ticked), as one step of the history. */
    static class FilterAction extends AbstractAction {
        private final ItemBrowser owner;

        FilterAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.history.addGroup();
            owner.applySelection();
            owner.tableModel.fireTableDataChanged();
        }
    }

    /** Unticks every row. */
    static class ClearFilterAction extends AbstractAction {
        private final ItemBrowser owner;

        ClearFilterAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.selection.clear();
            owner.tableModel.fireTableDataChanged();
        }
    }

    /** Shows the help of the selected row's object. */
    static class HelpAction extends AbstractAction {
        private final ItemBrowser owner;

        HelpAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int row = owner.mainTable.getSelectedRow();
            if (row >= 0) {
                HelpViewer.showTopic(owner.tableModel.rowObject(row), owner.frame.getGraphicsConfiguration());
            }
        }
    }

    /** Closes the window as its close box does, asking first whether the edits are kept. */
    static class CloseAction extends AbstractAction {
        private final ItemBrowser owner;

        CloseAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            owner.frame.dispatchEvent(new WindowEvent(owner.frame, WindowEvent.WINDOW_CLOSING));
        }
    }

    /** Opens the workspace's settings. */
    static class SettingsAction extends AbstractAction {
        private final ItemBrowser owner;

        SettingsAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            new SettingsDialog(owner.session, null, owner.title, owner.frame.getGraphicsConfiguration());
        }
    }

    /** Copies the whole table as CSV text, a row a line. */
    static class ExportAction extends AbstractAction {
        private final ItemBrowser owner;

        ExportAction(ItemBrowser owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            StringWriter text = new StringWriter();
            PrintWriter out = new PrintWriter(text);
            CsvWriter csv = new CsvWriter(out, owner.session);
            ColumnIndex model = owner.tableModel;
            for (int row = 0; row < model.getRowCount(); row++) {
                for (int column = ColumnIndex.TREE_COLUMN; column < model.getColumnCount(); column++) {
                    Object value = column == ColumnIndex.SECOND_NARROW_COLUMN ? null : model.getValueAt(row, column);
                    csv.writeValue(value instanceof Adjustment ? ((Adjustment) value).getLabel()
                            : value instanceof Measure ? ResultCellRenderer.describe(owner.session, value) : value);
                }
                csv.endRow();
            }
            out.flush();
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text.toString()), null);
        }
    }
} // end class ItemBrowser

/*
 * Turns mouse presses on a document table into actions chosen by the model column under the
 * pointer. Column 3 handles row selection and a row popup menu, column 4 opens a comment dialog
 * for the row's item, and columns 5 and up show a cell popup menu. Before dispatching,
 * mousePressed stores the event, row, model column and row item in fields, which the static
 * getters expose; menu items are constructed with the handler itself. Both popup menus are built
 * on first use and then reused; per press, only the submenu contents and the note item's enabled
 * state are refreshed.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

class TableContextMenuHandler extends MouseAdapter {
    /**
     * The last press, kept so the menu helpers can read its button and coordinates.
     */
    private MouseEvent event;
    /**
     * The view row under the last press; when it is negative the press is ignored, and column and
     * rowData keep their earlier values.
     */
    private int row;
    private int column;
    
    private JPopupMenu headerMenu;
    private JPopupMenu cellMenu;
    /**
     * Reset to null on every press that hits a row, then set to the row value only when that value
     * is a TreeItem2; the header menu and the comment dialog do nothing without it.
     */
    private TreeItem2 rowData;
    /**
     * Created at most once, and only if the preferences editor has exactly one entry at that
     * moment.
     */
    private NoteMenuItem noteItem;

    private JMenu subMenu;
    
    final DocumentView table;
    
    private TableContextMenuHandler(final DocumentView table) {
        super();
        this.table = table;
    }

    /**
     * The marker argument is ignored; this constructor only makes the private one reachable within
     * the package.
     */
    TableContextMenuHandler(final DocumentView table, final Object marker) {
        this(table);
    }

    /** The item of the row clicked last, or null. */
    static TreeItem2 getRowData(final TableContextMenuHandler handler) {
        return handler.rowData;
    }

    /** The row clicked last. */
    static int getRow(final TableContextMenuHandler handler) {
        return handler.row;
    }

    /** The column (of the model) clicked last. */
    static int getColumn(final TableContextMenuHandler handler) {
        return handler.column;
    }

    @Override
    public void mousePressed(final MouseEvent event) {

        final boolean release = EditorBase.isDebugMode();
        
        this.event = event;

        final Point point = event.getPoint();
        
        this.row = DocumentView.getTable(this.table).rowAtPoint(point);
        
        if (this.row < 0) {
            return;
        }

        final int tmp = DocumentView.getTable(this.table).columnAtPoint(point);
        
        // Model index, so the column numbers 3, 4 and 5 and up tested below refer to model columns
        // however the user has reordered them.
        this.column = DocumentView.getTable(this.table).convertColumnIndexToModel(tmp);

        this.rowData = null;

        final Object value = DocumentView.getModel(this.table).getRowValue(this.row);
        
        if (value instanceof TreeItem2) {
            this.rowData = (TreeItem2)value;
        }
            
        // When EditorBase.isDebugMode() returns true, each branch returns after its action;
        // otherwise the later checks also run, though any one column value matches only one of
        // them.
        if (this.column == 3) {

            showHeaderMenu();
            
            if (release) { return; }
        }
        
        if (this.column == 4) {

            openComment(event);

            if (release) { return; }
        }
        
        if (this.column >= 5) {

            showCellMenu();
        }
    }
    
    /*
     * construct menu on demand...
     */

    private void showHeaderMenu() {
        
        final boolean release = EditorBase.isDebugMode();

        // On a left press the selector's handleRowClick decides whether the click changed
        // anything, and only then is the model told to redraw.
        if (this.event.getButton() == MouseEvent.BUTTON1) {
            if (DocumentView.getSelector(this.table).handleRowClick(this.event,DocumentView.getTable(this.table),this.row)) {
                ;
            } else {
                return;
            }
            
            DocumentView.getModel(this.table).fireTableDataChanged();

            if (release) { return; }
            
        }

        // A right press needs a row item; the row is selected before the menu opens so that the
        // menu actions apply to it.
        if (this.event.getButton() == MouseEvent.BUTTON3) {
            if (this.rowData == null) {
                return;
            }

            DocumentView.getSelector(this.table).selectRow(DocumentView.getTable(this.table),this.row);
            
            // Built once. RemoveItem is left out when Display.isTrial() returns true at build
            // time, and because the menu is reused, that choice holds for later presses.
            if (this.headerMenu == null) {
                this.headerMenu = new JPopupMenu();

                if (Display.isTrial()) {
                    ;
                } else {
                    this.headerMenu.add(new RemoveItem(this));
                }

                this.headerMenu.add(new HideColumnItem(this));
                this.headerMenu.add(new ShowColumnItem(this));
                
                this.headerMenu.add(new SortAscItem(this));
                this.headerMenu.add(new SortDescItem(this));

                
                this.headerMenu.add(new CollapseParentAction(DocumentView.getSelector(this.table),DocumentView.getTable(this.table)));
                this.headerMenu.add(new CollapseSelectedAction(DocumentView.getSelector(this.table),DocumentView.getTable(this.table)));
                
                this.subMenu = new JMenu(menuTitle);

                this.headerMenu.add(this.subMenu);

                this.headerMenu.add(new ExportItem(this));
            }
            
            // The submenu is repopulated for the current row item on every right press, while the
            // rest of the menu stays as first built.
            MenuUtil.populate(this.subMenu,this.rowData,null);
            
            this.headerMenu.show(DocumentView.getTable(this.table),this.event.getX(),this.event.getY());
        }
    }

    private void openComment(final MouseEvent e) {
        if (this.rowData == null) {
            return;
        }
        
        // Editing is allowed only when the view is not read-only, and the callback refreshes the
        // model only when it receives true.
        DocumentView.getContext(this.table).getZones().openCommentDialog(
                DocumentView.getContext(this.table), 
                this.rowData,
                CommentType.DEFAULT,
                null,
                DocumentView.getOwner(this.table),
                !DocumentView.isReadOnly(this.table),
                t -> {
                        if (t .booleanValue()) {
                            DocumentView.getModel(this.table).refresh();
                        } else {
                            ;
                        }
                }
                ,
                this.table.getGraphicsConfiguration());
    }

    private void showCellMenu() {
        
        final boolean debug = EditorBase.isReleaseMode();
        
        // Read-only views and presses with any button other than the right one get no cell menu.
        if (DocumentView.isReadOnly(this.table)) {
            return;
        }
        
        if (this.event.getButton() != MouseEvent.BUTTON3) {
            return;
        }
        
        if (this.noteItem == null && DocumentView.getContext(this.table).getPreferencesEditor().size() == 1) {
            this.noteItem = new NoteMenuItem(this);
        }
        
        // Built once; the note item is included only if it already exists at build time, and
        // CopyItem and PasteItem only when Display.isTrial() returns false then.
        if (this.cellMenu == null) {
            this.cellMenu = new JPopupMenu();
            this.cellMenu.add(new CommentItem(this,""));
            this.cellMenu.add(new JSeparator());
            this.cellMenu.add(new LabelItem(this,CellValue.L0));
            this.cellMenu.add(new LabelItem(this,CellValue.L1));
            this.cellMenu.add(new LabelItem(this,CellValue.L2));
            this.cellMenu.add(new LabelItem(this,CellValue.L3));
            this.cellMenu.add(new LabelItem(this,CellValue.L4));
            this.cellMenu.add(new LabelItem(this,CellValue.L5));
            this.cellMenu.add(new LabelItem(this,CellValue.NA));
            if (this.noteItem != null) {
                this.cellMenu.add(this.noteItem);
            }
            this.cellMenu.add(DocumentView.getExtraActions(this.table).openAction);
            this.cellMenu.add(DocumentView.getExtraActions(this.table).saveAction);

            if (Display.isTrial()) {
                ;
            } else {
                this.cellMenu.add(new CopyItem(this));
                this.cellMenu.add(new PasteItem(this));
            }
        }
        
        // When the model settings are enabled, a smaller menu holding the open action (plus copy
        // outside trial) is built fresh and shown. The full cell menu follows only if
        // EditorBase.isReleaseMode() returns true.
        if (DocumentView.getModel(this.table).getSettings().isEnabled()) {

            final JPopupMenu editMenu = new JPopupMenu();
            
            editMenu.add(DocumentView.getExtraActions(this.table).openAction);

            if (Display.isTrial()) {
                ;
            } else {
                editMenu.add(new CopyItem(this));
            }
            
            editMenu.show(DocumentView.getTable(this.table),this.event.getX(),this.event.getY());

            if (debug) {
                ;
            } else {
                return;
            }
        }
        
        // The note item starts each press disabled and is enabled only when the row item has
        // options in this context.
        if (this.noteItem != null) {
            this.noteItem.setEnabled(false);
    
            if (TreeNode2.hasOptions(this.rowData,DocumentView.getContext(this.table))) {
                this.noteItem.setEnabled(true);
            }
        }
        
        this.cellMenu.show(DocumentView.getTable(this.table),this.event.getX(),this.event.getY());
    }
    
    /**
     * Title of the submenu that the header menu holds and MenuUtil.populate fills.
     */
    private static final String menuTitle;
    
    static {
        final char[] chars = "".toCharArray();
        
        for (int i=0,n=chars.length;i<n;i++) {
            
            int key;
            
            switch (i%7) {
            case 0: key = 48; break;
            case 1: key = 25; break;
            case 2: key = 59; break;
            case 3: key = 17; break;
            case 4: key = 26; break;
            case 5: key = 43; break;
            default: key = 19; break;
            }
            
            chars[i] = (char)(chars[i] ^ (50 ^ key));
        }
        
        menuTitle = new String(chars).intern();
    }

}

package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** A double click on a row of DataTablePanel2's table shows how the row's plane describes the item. */
class MouseHandler extends MouseAdapter {
    private final DataTablePanel2 panel;
    private final MainFrame4 frame;

    MouseHandler(DataTablePanel2 panel, AccessTag tag) {
        this.panel = panel;
        // The tag only selects this constructor. With frame null, clicks take the table branch
        // below.
        this.frame = null;
    }

    /**
     * On MainFrame4's module tree: a click selects in the catalogue the entries of the items picked, a double click
     * on a module reads its items.
     */
    MouseHandler(MainFrame4 frame, AccessTag tag) {
        this.panel = null;
        this.frame = frame;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (frame != null) {
            // Every click, single or double, first updates the catalogue selection.
            MainFrame4.showEntriesOf(frame);
            JTree tree = (JTree) e.getComponent();
            TreePath path = tree.getPathForLocation(e.getX(), e.getY());
            // A click outside any row gives no item, so nothing is read.
            Object item = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
            if (e.getClickCount() == 2 && item instanceof ModuleNode) {
                MainFrame4.loadChildrenOf(frame, (ModuleNode) item);
            }
            return;
        }
        JTable table = DataTablePanel2.getTable(panel);
        int row = table.rowAtPoint(e.getPoint());
        // Single clicks are ignored, and so are clicks below the last row.
        if (e.getClickCount() < 2 || row < 0) {
            return;
        }
        GridModel model = DataTablePanel2.getTableModel(panel);
        // The item comes from the model, not from the clicked row. Only the handler depends on the
        // row.
        TreeItem2 item = model.rowObject();
        new HelpDialog(item.getLabel(), model.handlerAt(row).describe(item), TextUtil.configurationOf(e)).send();
    }
}

package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** A double click on a row of DataTablePanel2's table shows how the row's plane describes the item. */
class MouseHandler extends MouseAdapter {
    private final DataTablePanel2 panel;

    MouseHandler(DataTablePanel2 panel, AccessTag tag) {
        this.panel = panel;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        JTable table = DataTablePanel2.getTable(panel);
        int row = table.rowAtPoint(e.getPoint());
        if (e.getClickCount() < 2 || row < 0) {
            return;
        }
        GridModel model = DataTablePanel2.getTableModel(panel);
        TreeItem2 item = model.rowObject();
        new HelpDialog(item.getLabel(), model.handlerAt(row).describe(item), TextUtil.configurationOf(e)).send();
    }
}

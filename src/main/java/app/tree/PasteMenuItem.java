package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;

/**
 * The item menu of a document's rows (see TableRowMouseHandler): ticks the rows whose items' keys are on the
 * clipboard, one a line (as CopyMenuItem puts them).
 */
class PasteMenuItem extends JMenuItem {
    PasteMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            ColumnInfoSource owner = handler.owner;
            try {
                Object text = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
                // Keys come one a line, and \R accepts any line break.
                List<String> keys = Arrays.asList(((String) text).split("\\R"));
                for (int row = 0; row < owner.getRowCount(); row++) {
                    Object value = owner.getRowValue(row);
                    // Rows that are not TreeNode2 are never ticked. Ticks are only added here, so
                    // rows ticked before stay ticked.
                    if (value instanceof TreeNode2 && keys.contains(((TreeNode2) value).getKey())) {
                        ColumnInfoSource.getSelections(owner).add(value);
                    }
                }
                owner.reload();
            } catch (UnsupportedFlavorException | IOException e) {
                DebugLog.logThrowable(e);
            }
        });
    }
}

package app.tree;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.JMenuItem;

/**
 * The entry menu of a catalogue's view (see TablePopupHandler): tells about the tree item the entry stands for, or
 * about the entry itself where it is a link. The item menu of a document's rows (see TableRowMouseHandler): puts
 * the keys of the ticked rows' items, or the row's key when none is ticked, on the clipboard, one a line.
 */
class CopyMenuItem extends JMenuItem {
    CopyMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            TreeNode2 item = TablePopupHandler.getSelectedItem(handler);
            if (item == null) {
                return;
            }
            TreeItem2 branch = item.getBranch();
            // An item with a branch shows the branch's full name and description. An item without
            // one shows its own text and tooltip.
            new HelpDialog(branch != null ? branch.getFullName() : item.toString(),
                    branch != null ? branch.getDescription() : item.getTooltip(),
                    handler.view.getGraphicsConfiguration()).send();
        });
    }

    CopyMenuItem(TableRowMouseHandler handler) {
        addActionListener(event -> {
            StringBuilder keys = new StringBuilder();
            // Only selections that are TreeNode2 give a key, and each key ends with a newline.
            for (Object item : ColumnInfoSource.getSelections(handler.owner)) {
                if (item instanceof TreeNode2) {
                    keys.append(((TreeNode2) item).getKey()).append('\n');
                }
            }
            TreeNode2 item = TableRowMouseHandler.getItem(handler);
            // The clicked row's key is used only when no ticked item gave one. It has no trailing
            // newline.
            if (keys.length() == 0 && item != null) {
                keys.append(item.getKey());
            }
            // When nothing gave a key, an empty text replaces what the clipboard held.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(keys.toString()), null);
        });
    }
}

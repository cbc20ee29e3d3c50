package app.tree;

import java.util.Enumeration;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/** The entry menu of a catalogue's view (see TablePopupHandler): closes every row below the entry's and its own. */
class ThirdMenuItem extends JMenuItem {
    ThirdMenuItem(TablePopupHandler handler) {
        addActionListener(event -> {
            JTree tree = BrowserPanel.getSelectionHandler(handler.view);
            TreePath path = tree.getPathForRow(TablePopupHandler.getRow(handler));
            // A click below the last row has no path, so nothing collapses.
            if (path == null) {
                return;
            }
            // depthFirstEnumeration yields children before their parents, so the deepest rows
            // collapse first and the entry's own row collapses last.
            Enumeration<?> below = ((DefaultMutableTreeNode) path.getLastPathComponent()).depthFirstEnumeration();
            while (below.hasMoreElements()) {
                tree.collapsePath(new TreePath(((DefaultMutableTreeNode) below.nextElement()).getPath()));
            }
        });
    }
}

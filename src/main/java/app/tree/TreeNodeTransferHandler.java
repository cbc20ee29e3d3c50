/*
 * Moves one JTree node by drag and drop within a DefaultTreeModel. createTransferable stores the
 * dragged node, its parent and its index in fields, and canImport and importData compare the drop
 * location against them, so a drop depends on a drag started through this same handler. The
 * transferable carries only a fixed string from the labels table. importData refuses drops that
 * would change nothing or put a node inside its own subtree, then removes and reinserts the node
 * through the model so the tree is notified.
 */
package app.tree;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class TreeNodeTransferHandler extends TransferHandler {
    private DefaultMutableTreeNode selectedNode;
    private TreePath selectedPath;
    private DefaultMutableTreeNode parentNode;
    private int selectedIndex;

    /**
     * Filled once at class load by two decodeGroup calls; the second group starts at the slot
     * count the first returns.
     */
    private static final String[] labels = decodeLabels();

    private static String[] decodeLabels() {
        String[] decoded = new String[4];
        Arrays.fill(decoded, "");
        int count = decodeGroup(decoded, 0, "", 28, 79);
        decodeGroup(decoded, count, "", 5, 35);
        return decoded;
    }

    // XOR-decodes a string table whose parts after the first are each prefixed by their length.
    private static int decodeGroup(String[] decoded, int count, String encoded, int firstLength, int key) {
        int len = encoded.length();
        int partLength = firstLength;
        int offset = -1;
        while (len > 0) {
            offset++;
            char[] part = encoded.substring(offset, offset + partLength).toCharArray();
            int i = 0;
            do {
                int mask = switch (i % 7) {
                    case 0 -> 42;
                    case 1 -> 51;
                    case 2 -> 26;
                    case 3 -> 31;
                    case 4 -> 77;
                    case 5 -> 45;
                    default -> 4;
                };
                part[i] = (char) (part[i] ^ (key ^ mask));
                i++;
            } while (i < part.length);
            decoded[count++] = new String(part).intern();
            offset += partLength;
            if (offset >= len) {
                return count;
            }
            // The char at this offset gives the next part's length, and the loop's offset++ then
            // steps past that char.
            partLength = encoded.charAt(offset);
        }
        return count;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only MOVE is offered, so the drag cannot become a copy.
        return MOVE;
    }

    @Override
    public Transferable createTransferable(JComponent c) {
        JTree tree = (JTree)c;
        TreePath[] paths = tree.getSelectionPaths();
        // A drag starts only when exactly one path is selected; with none or several, null means
        // no drag.
        if (paths != null && paths.length == 1) {
            selectedPath = paths[0];
            // The root, with a path count of 1, has no parent to be removed from, so it cannot be
            // dragged.
            if (selectedPath.getPathCount() < 2) return null;

            selectedNode = (DefaultMutableTreeNode)selectedPath.getLastPathComponent();
            parentNode = (DefaultMutableTreeNode) selectedNode.getParent();
            selectedIndex = parentNode.getIndex(selectedNode);

            return new StringSelection(labels[2]);
        }
        return null;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        boolean b = support.isDataFlavorSupported(DataFlavor.stringFlavor);
        if (!b) return false;
        boolean dropLocation =  support.isDrop();
        if(!dropLocation) return false;

        JTree.DropLocation dl = (JTree.DropLocation)support.getDropLocation();
        TreePath path = dl.getPath();
        return path != null && !path.equals(selectedPath);
    }

    @Override
    public boolean importData(TransferSupport support) {
        boolean switchOn = Flags.isDisabled();
        if (!canImport(support)) return false;
        try {
            JTree tree = (JTree)support.getComponent();
            DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

            JTree.DropLocation dl = (JTree.DropLocation)support.getDropLocation();
            TreePath path = dl.getPath();
            DebugLog.debug(path);
            if (path == null) {
                path = new TreePath(model.getRoot());
            }

            if (path.equals(selectedPath)) {
                DebugLog.debug(labels[1]);
                return false;
            }

            // getChildIndex is -1 when the drop lands on a node itself rather than between its
            // children.
            int index = dl.getChildIndex();
            DebugLog.debug(index);

            DefaultMutableTreeNode newParent = (DefaultMutableTreeNode)path.getLastPathComponent();
            // isNodeAncestor is true when selectedNode is newParent or one of its ancestors, so
            // this refuses a drop into the node's own subtree.
            if (newParent.isNodeAncestor(selectedNode)) {
                DebugLog.debug(labels[0]);
                return false;
            }

            // Within the same parent, child indexes i and i+1 are the gaps just before and just
            // after the node; for example, a node at index 2 dropped at 2 or 3 would land where it
            // already is.
            if (newParent == parentNode && (index == selectedIndex || index == selectedIndex + 1)) {
                DebugLog.debug(labels[3]);
                return false;
            }

            // The neighbour at the drop index is looked up before removal, because removing the
            // node from the same parent shifts later indexes down by one.
            DefaultMutableTreeNode destNode = null;
            if (index >= 0 && index < newParent.getChildCount()) {
                destNode = (DefaultMutableTreeNode) newParent.getChildAt(index);
            }

            model.removeNodeFromParent(selectedNode);

            int insertIndex;
            if (destNode == null) {
                // A drop onto the node itself (index -1) or past the last child appends the node
                // at the end.
                insertIndex = newParent.getChildCount();
                if (switchOn) {
                    insertIndex = newParent.getIndex(destNode);
                }
            } else {
                // Example: a node at index 1 dropped at index 4 of the same parent. destNode is
                // child 4, which becomes child 3 after removal, so the node is inserted at 3, just
                // before destNode.
                insertIndex = newParent.getIndex(destNode);
            }
            model.insertNodeInto(selectedNode, newParent, insertIndex);
            return true;
        } catch (Exception ret) {
            DebugLog.debug((Object) ret);
            return false;
        }
    }
}

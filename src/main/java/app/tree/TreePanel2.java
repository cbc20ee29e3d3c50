package app.tree;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree that the user edits through its context menu: a press selects the node under the mouse, and the right
 * button offers to insert a node under it (InsertAction) or to remove it (RemoveAction).
 */
public class TreePanel2 extends JPanel {
    private final JTree tree;
    private final DefaultTreeModel model;

    public TreePanel2(DefaultMutableTreeNode root) {
        super(new BorderLayout());
        model = new DefaultTreeModel(root);
        tree = new JTree(model);
        tree.addMouseListener(new ContextMenuMouseListener(this));
        add(new JScrollPane(tree), BorderLayout.CENTER);
    }

    /**
     * Selects the row nearest the press, so a press in the empty space below the last row still
     * selects that last row. The result is -1 only when the tree shows no rows, and then the
     * selection stays as it was.
     */
    static void handleMouseEvent(TreePanel2 panel, MouseEvent event) {
        int row = panel.tree.getClosestRowForLocation(event.getX(), event.getY());
        if (row >= 0) {
            panel.tree.setSelectionRow(row);
        }
    }

    /** The selected node, or null. */
    DefaultMutableTreeNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    /** Adds the child at the end of the parent's children and shows it. */
    void insert(DefaultMutableTreeNode parent, DefaultMutableTreeNode child) {
        // Using the child count as the index appends the child. The model sends the insert event,
        // so the tree shows the new row without a reload.
        model.insertNodeInto(child, parent, parent.getChildCount());
        // Scrolling to the child's path also opens its parent if the parent was collapsed.
        tree.scrollPathToVisible(new TreePath(child.getPath()));
    }

    void remove(DefaultMutableTreeNode node) {
        // The root has no parent, so the model rejects it here.
        model.removeNodeFromParent(node);
    }
}

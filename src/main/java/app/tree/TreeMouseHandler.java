/*
 * Handles mouse presses on a ToggleTree. A press on a row selects it. A left click near the row's
 * left edge toggles the row's item, a left multi-click expands or collapses the node, and a right
 * click opens a popup menu. The constructor builds both menus once: rootMenu always has a view
 * action, and edit and remove actions are added only when not read-only. nodeMenu is shown for
 * rows whose user object is a DefinitionRegistry, rootMenu for other rows. The menu actions
 * receive this handler and reach the tree and the picked item through treeOf and pickedOf.
 */
package app.tree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeMouseHandler extends MouseAdapter
{
    private final boolean readOnly;
    private final ToggleTree tree;
    private final JPopupMenu nodeMenu;
    private final JPopupMenu rootMenu;

    public TreeMouseHandler(boolean readOnly, ToggleTree tree)
    {
        this.readOnly = readOnly;
        this.tree = tree;

        nodeMenu = new JPopupMenu();

        if (!readOnly)
        {
            nodeMenu.add(new TreeEditAction(this));
            nodeMenu.add(new TreeRemoveAction(this));
        }

        rootMenu = new JPopupMenu();
        rootMenu.add(new TreeViewAction(this));

        if (!readOnly)
        {
            rootMenu.add(new TreeEditAction(this));
            rootMenu.add(new TreeRemoveAction(this));
        }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        int x = e.getX();
        String c = DefinitionRegistry.getContext();
        int y = e.getY();
        int row = tree.getRowForLocation(x, y);
        TreePath path = tree.getPathForRow(row);

        // A press in empty space below the rows gives row -1, and JTree.getPathForRow returns null
        // for that, so the press is ignored.
        if (path == null)
        {
            return;
        }

        Rectangle rect = tree.getRowBounds(row);

        // The hit area is a square as wide as the row is high, at the row's left edge. For a row
        // at x=20 with height 16, presses at x 20 to 35 count as on the toggle.
        boolean onToggle = (x - rect.x) < rect.height;

        tree.setSelectionPath(path);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        Object treeNode = node.getUserObject();

        tree.setSelectionRow(row);

        if (SwingUtilities.isLeftMouseButton(e))
        {
            if (onToggle)
            {
                activate(treeNode);

                if (c == null)
                {
                    return;
                }
            }

            // A single left click stops here. Only the second and later clicks of a multi-click
            // reach toggleExpansion.
            if (e.getClickCount() <= 1)
            {
                return;
            }

            tree.toggleExpansion(node);

            if (c == null)
            {
                return;
            }
        }

        if (SwingUtilities.isRightMouseButton(e))
        {
            if (treeNode instanceof DefinitionRegistry)
            {
                nodeMenu.show(tree, x, y);

                if (c == null)
                {
                    return;
                }
            }

            rootMenu.show(tree, x, y);
        }
    }

    /**
     * Does nothing in read-only mode. A user object that is not a TreeNode5 fails the cast, and
     * the empty catch ignores it. Otherwise the item is toggled and the tree is told it changed.
     */
    private void activate(Object node)
    {
        if (readOnly)
        {
            return;
        }

        try
        {
            TreeNode5 item = (TreeNode5)node;
            tree.toggleItem(item);
            tree.treeDidChange();
        }

        catch (Exception e)
        {
        }
    }

    /**
     * Lets the menu actions reach the tree without the field being exposed.
     */
    static ToggleTree treeOf(TreeMouseHandler handler)
    {
        return handler.tree;
    }

    /** The item of the node that the last press picked, or null where it is no item (the root). */
    static TreeNode5 pickedOf(TreeMouseHandler handler)
    {
        TreePath path = handler.tree.getSelectionPath();
        // Reads the current selection rather than storing the pick, which works because
        // mousePressed selects the pressed row before showing any menu.
        Object picked = path == null ? null : ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
        return picked instanceof TreeNode5 ? (TreeNode5) picked : null;
    }
}

/*
 * Reacts to clicks on a tree of CheckRow nodes by finding the row under the pointer, flipping its
 * check box, then walking that row's children; any failure drops the click quietly, and the tree
 * is repainted in every case.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Toggles the check box of a clicked row; for a kind-0 row the kind-2 children are enabled to match it.
 */
class CheckRowToggleListener extends MouseAdapter {
    /**
     * Tree used both to turn click coordinates into a path and to repaint after each click.
     */
    private final JTree tree;
    CheckRowToggleListener(JTree tree) {
        this.tree = tree;
    }

    @Override
    public void mouseClicked(final MouseEvent evt) {
        boolean flag = Flags.verbose();

        try {
            // getPathForLocation gives null for a click outside every row; the next line then
            // throws and the outer catch ignores the click.
            TreePath path = tree.getPathForLocation(evt.getX(), evt.getY());
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            CheckRow checkRow = (CheckRow)node.getUserObject();

            try {
                JToggleButton checkBox = checkRow.checkBox;
                checkBox.setSelected(!checkRow.checkBox.isSelected());
            } catch (Exception ex) {
                throw passThrough(ex);
            }

            // The parent's state is read after the flip above, so children follow the new
            // selection, not the old one.
            if (CheckRow.kindOf(checkRow) == 0) {
                for (int i = 0; i < node.getChildCount(); i++) {
                    try {
                        // A child whose user object is not a CheckRow fails the cast and is
                        // skipped by the inner catch without stopping the loop.
                        DefaultMutableTreeNode cnode = (DefaultMutableTreeNode)node.getChildAt(i);
                        CheckRow checkRow2 = (CheckRow)cnode.getUserObject();

                        if (flag) {
                            return;
                        }

                        if (CheckRow.kindOf(checkRow2) == 2) {
                            checkRow2.checkBox.setEnabled(checkRow.checkBox.isSelected());
                        }
                    } catch (Exception ex) {
                        ;
                    }

                    if (flag) {
                        break;
                    }
                }
            }
        } catch (Exception err) {
            ;
        } finally {
            // Runs even when the lookup failed, so the tree always redraws after a click.
            tree.repaint();
        }
    }

    private static Exception passThrough(Exception ex) {
        return ex;
    }
}

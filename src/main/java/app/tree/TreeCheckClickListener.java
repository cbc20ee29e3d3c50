/*
 * Toggles the check box of the option under a mouse click in the tree. For an option in mode 0 it
 * also goes over that node's children and enables or disables each mode-2 child's check box to
 * match the parent's new state. The tree is repainted in every case, so changes to a check box
 * show at once.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

class TreeCheckClickListener extends MouseAdapter {
    private final JTree tree;
    final OptionTree owner;

    TreeCheckClickListener(OptionTree owner, JTree tree) {
        this.owner = owner;
        this.tree = tree;
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        boolean release = Flags.isRelease();

        try {
            // A click off every row gives a null path, and a user object that is not an OptionNode
            // fails its cast; the outer catch absorbs both, leaving only the repaint.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.tree.getPathForLocation(event.getX(), event.getY()).getLastPathComponent();
            OptionNode option = (OptionNode)node.getUserObject();
            // The toggle comes before the child loop, so children read the parent's new state.
            option.checkBox.setSelected(!option.checkBox.isSelected());
            if(OptionNode.getMode(option) == 0) {
                // children in mode 2 follow the parent's selection
                for(int i = 0; i < node.getChildCount(); ++i) {
                    try {
                        OptionNode child = (OptionNode)((DefaultMutableTreeNode)node.getChildAt(i)).getUserObject();
                        if(!release) {
                            return;
                        }

                        // An error for one child is caught by the surrounding handler and never
                        // reaches the outer catch.
                        try {
                            if(OptionNode.getMode(child) == 2) {
                                child.checkBox.setEnabled(option.checkBox.isSelected());
                            }
                        } catch (Exception e) {
                            throw unwrap(e);
                        }
                    } catch (Exception e) {
                    }

                    if(!release) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // In finally, so the repaint also happens when nothing was toggled.
            this.tree.repaint();
        }

    }
    
    private static Exception unwrap(Exception e) { return e; }
}

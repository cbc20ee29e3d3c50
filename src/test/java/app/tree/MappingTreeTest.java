/*
 * Checks, on hand-built JTrees, that a mouse click on a row whose node holds a check box unticks
 * that box and disables the radio buttons in the rows below it. One test uses
 * CheckRowToggleListener with CheckRow nodes; the other uses TreeCheckClickListener with
 * OptionNode nodes. Both route the click through the shared click helper.
 */
package app.tree;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;

class MappingTreeTest {
    /**
     * Sizes the tree to its preferred size before asking for the row's bounds, then sends a click
     * one pixel inside that row's corner to the tree's mouse listeners.
     */
    private static void click(JTree tree, int row) {
        tree.setSize(tree.getPreferredSize());
        Rectangle r = tree.getRowBounds(row);
        tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 1, r.y + 1, 1, false));
    }

    // ModelMerger's column wizard (ColumnMappingTree): unticking a group disables the target choices below it.
    @Test
    void untickingAGroupDisablesItsTargets() {
        JCheckBox box = new JCheckBox("source", true);
        JRadioButton target = new JRadioButton("target");
        DefaultMutableTreeNode group = new DefaultMutableTreeNode(new CheckRow(0, null, box));
        group.add(new DefaultMutableTreeNode("header"));
        group.add(new DefaultMutableTreeNode(new CheckRow(2, null, target)));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        root.add(group);
        JTree tree = new JTree(root);
        // Row 0 is the root and row 1 the group; expanding row 1 puts the header and target at
        // rows 2 and 3.
        tree.expandRow(1);
        tree.addMouseListener(new CheckRowToggleListener(tree));
        click(tree, 1);
        assertFalse(box.isSelected());
        assertFalse(target.isEnabled());
        // A second click on the same row ticks the group again, and the target is enabled once
        // more.
        click(tree, 1);
        assertTrue(target.isEnabled());
    }

    // ModelMerger's field wizard (OptionTree) does the same with its options.
    @Test
    void untickingAnOptionDisablesItsValues() {
        JCheckBox box = new JCheckBox("option", true);
        JRadioButton value = new JRadioButton("value");
        DefaultMutableTreeNode option = new DefaultMutableTreeNode(new OptionNode(null, 0, null, box));
        option.add(new DefaultMutableTreeNode(new OptionNode(null, 2, null, value)));
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        root.add(option);
        JTree tree = new JTree(root);
        // Row 1 is the option; expanding it shows the value row beneath it.
        tree.expandRow(1);
        tree.addMouseListener(new TreeCheckClickListener(null, tree));
        click(tree, 1);
        assertFalse(box.isSelected());
        assertFalse(value.isEnabled());
    }
}

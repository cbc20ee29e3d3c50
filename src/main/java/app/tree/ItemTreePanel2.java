/*
 * Shows a flat JTree whose root is a plain label and whose children are one MarkableTreeNode per
 * Entry, in list order, drawn by a check-box cell renderer. The selected entry starts null and
 * changes only through setSelected, which package classes such as the selection listener can call
 * with the panel.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ItemTreePanel2 extends JPanel {

    private JTree tree;
    private Entry selected;

    public ItemTreePanel2(String allName, List<Entry> list) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        tree = new JTree(buildTree(allName, list));
        // Row 0 is the root; expanding row 1 acts on the first entry's node and has no effect when
        // the list is empty.
        tree.expandRow(0);
        tree.expandRow(1);
        tree.setCellRenderer(new CheckBoxTreeCellRenderer(this));
        tree.addTreeSelectionListener(new ItemSelectionListener(this, null));
        tree.addTreeWillExpandListener(new ExpandGuard());
        add(tree);
    }

    public Entry getSelected() {
        return selected;
    }

    private DefaultMutableTreeNode buildTree(String root, List<Entry> list) {
        boolean __cond__ = Flags.enabled();
        DefaultMutableTreeNode rr = new DefaultMutableTreeNode(root);
        for (Entry v : list) {
            if (!__cond__) {
                return rr;
            }
            rr.add(new MarkableTreeNode(v));
            if (!__cond__) {
                break;
            }
        }
        return rr;
    }

    static Entry selectedOf(ItemTreePanel2 panel) {
        return panel.selected;
    }

    static Entry setSelected(ItemTreePanel2 panel, Entry selected) {
        panel.selected = selected;
        return selected;
    }

    static JTree treeOf(ItemTreePanel2 panel) {
        return panel.tree;
    }
}

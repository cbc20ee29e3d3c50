/*
 * Shows a flat JTree of Records under a translated root label, drawn by a radio-style cell
 * renderer, and holds one selected Record that the constructor seeds and setSelected replaces. The
 * label key is set in a static initializer, which runs when the class loads and so before any
 * constructor reaches buildTree.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SingleItemTreePanel extends JPanel {

    private Record selected;
    private final JTree tree;

    public SingleItemTreePanel(List<Record> list, Record selected) {
        super(new FlowLayout(FlowLayout.LEFT));
        setBackground(Color.WHITE);
        this.selected = selected;
        tree = new JTree(buildTree(list));
        tree.expandRow(0);
        tree.setCellRenderer(new RadioTreeCellRenderer(this));
        tree.addTreeSelectionListener(new SelectionSyncListener(this, null));
        tree.addTreeWillExpandListener(new ExpandGuard());
        add(tree);
    }

    private DefaultMutableTreeNode buildTree(List<Record> list) {
        boolean __cond__ = Flags.enabled();
        // The root label is asked for in sentence case; its key is the class constant built in the
        // static block.
        String allName = TextUtil.translate(rootLabelKey, TextCase.Sentence);
        DefaultMutableTreeNode rr = new DefaultMutableTreeNode(allName);
        for (Record v : list) {
            if (!__cond__) {
                return rr;
            }
            // Each Record becomes a plain DefaultMutableTreeNode, so the node's user object is the
            // Record itself.
            rr.add(new DefaultMutableTreeNode(v));
            if (!__cond__) {
                break;
            }
        }
        return rr;
    }

    public Record getSelected() {
        return selected;
    }

    static Record selectedOf(SingleItemTreePanel panel) {
        return panel.selected;
    }

    static Record setSelected(SingleItemTreePanel panel, Record selected) {
        panel.selected = selected;
        return selected;
    }

    static JTree treeOf(SingleItemTreePanel panel) {
        return panel.tree;
    }

    /**
     * Declared after the methods but assigned in the static block below, so this final field is
     * set exactly once at class load.
     */
    private static final String rootLabelKey;

    // Decodes the obfuscated string by XOR-ing each character with a position-dependent key.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // The length check before the do-while keeps an empty array from being indexed, because a
        // do-while body runs at least once.
        if (chars.length > 0) do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 69;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 4;
                    break;
                case 3:
                    mask = 77;
                    break;
                case 4:
                    mask = 87;
                    break;
                case 5:
                    mask = 37;
                    break;
                default:
                    mask = 100;
                    break;
            }
            // Each character is XOR-ed with 78 combined with the mask for its position modulo 7,
            // so the seven masks repeat every seven characters.
            chars[index] = (char) (chars[index] ^ (78 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning returns the pooled copy of the text.
        rootLabelKey = new String(chars).intern();
    }
}

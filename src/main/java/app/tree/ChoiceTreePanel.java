/*
 * Shows a list of Tab values as a one-level Swing tree under a formatted root label. The
 * constructor builds the nodes, then hands this panel to the renderer and to the selection
 * listener, and sets the starting current tab and selected set. Static package-private accessors
 * let other classes in the package read and change that same private state.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class ChoiceTreePanel extends JPanel {
    private final List<Tab> items;
    private Tab current;
    private final Set<Tab> selected;
    private final JTree tree;
    
    private static final String rootTitle;

    static {
        // XOR-decodes the root label with a rotating seven-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 5;
                    break;
                case 4:
                    key = 122;
                    break;
                case 5:
                    key = 50;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (63 ^ key));
        }
        // Interning makes the label share one String instance with any equal pooled string.
        rootTitle = new String(chars).intern();
    }
    
    public ChoiceTreePanel(List<Tab> items, Collection<Tab> selected){
        super(new FlowLayout(0));
        setBackground(Color.WHITE);
        this.items = items;
        tree = new JTree(buildTree(items));
        // Row 0 is the root, so expanding it shows the tab nodes at once.
        tree.expandRow(0);
        tree.setCellRenderer(new ChoiceCellRenderer(this));
        tree.addTreeSelectionListener(new ChoiceSelectionListener(this, null));
        tree.addTreeWillExpandListener(new ExpandGuard());
        add(tree);
        // The last tab starts as current. An empty list makes get(-1) throw
        // IndexOutOfBoundsException, so items must not be empty.
        this.current = items.get(items.size()-1);
        // This is the panel's own copy, so later changes to the caller's collection do not reach
        // it. A null argument leaves the set empty.
        this.selected = new HashSet();
        if (selected != null)
            this.selected.addAll(selected);
    }

    private DefaultMutableTreeNode buildTree(List<Tab> items) {
        boolean flagTreeEnabled = Flags.isTreeEnabled();
        DefaultMutableTreeNode root;
        root = new DefaultMutableTreeNode(TextUtil.format(rootTitle,TextCase.Sentence));
        for (Tab item : items) {
            // When the tree flag is off, the loop breaks on the first item and the root has no
            // children.
            if (flagTreeEnabled){
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
                root.add(node);
            }else { break; }
        }
        return root;
    }
    
    /**
     * Returns the live set, not a copy, so callers see and can change the panel's selection.
     */
    public Set<Tab> getSelected(){ return selected; }

    static Set<Tab> getSelectedSet(ChoiceTreePanel panel) {
        return panel.selected;
    }

    static Tab setCurrent(ChoiceTreePanel panel, Tab current) {
        panel.current = current;
        return current;
    }

    static Tab getCurrent(ChoiceTreePanel panel) {
        return panel.current;
    }

    static List<Tab> getItems(ChoiceTreePanel panel) {
        return panel.items;
    }

    static JTree getTree(ChoiceTreePanel panel) {
        return panel.tree;
    }
    
}

/*
 * Shows Record values as a one-level Swing tree, keeps a set of selected records, and can write
 * that selection back to an ItemSource. The panel is built either from a source's items and
 * selected items or from both passed in directly. The main constructor then builds the nodes,
 * attaches a renderer and listeners that receive this panel, and picks the current record.
 * applySelection carries the panel's set back to a source.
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

public class ItemTreePanel4 extends JPanel {

    private final List<Record> items;
    private Record current;
    private final Set<Record> selected;
    private final JTree tree;

    private static final String rootTitle;

    static {
        // XOR-decodes the root label with a rotating seven-value key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 41;
                    break;
                case 4:
                    key = 79;
                    break;
                case 5:
                    key = 71;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (85 ^ key));
        }
        rootTitle = new String(chars).intern();
    }

    public ItemTreePanel4(ItemSource db) {
        this(db.getItems(), db.getSelectedItems());
    }

    public ItemTreePanel4(List<Record> items, Collection<Record> selected) {
        super(new FlowLayout(0));
        setBackground(Color.WHITE);
        this.items = items;
        tree = new JTree(buildTree(items));
        tree.expandRow(0);
        tree.setCellRenderer(new ItemCellRenderer3(this));
        tree.addTreeSelectionListener(new ItemSelectionListener(this, null));
        tree.addTreeWillExpandListener(new ExpandGuard());
        add(tree);
        // the last selected item becomes the current one
        for (Record item : items) {
            // This reads the parameter, not the copy made below. With items [a, b, c] and selected
            // {a, c}, current ends as c. It stays null when nothing matches or when selected is
            // null.
            if (selected != null && selected.contains(item)) {
                current = item;
            }
        }
        // The set is copied only after current has been chosen. A null argument leaves it empty.
        this.selected = new HashSet();
        if (selected != null) {
            this.selected.addAll(selected);
        }
    }

    private DefaultMutableTreeNode buildTree(List<Record> items) {
        boolean flagTreeEnabled = Flags.isTreeEnabled();
        DefaultMutableTreeNode root;
        root = new DefaultMutableTreeNode(TextUtil.format(rootTitle, TextCase.Sentence));
        for (Record item : items) {
            // With the tree flag off, the loop stops at the first item and the root gets no
            // children.
            if (flagTreeEnabled) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
                root.add(node);
            }else { break; }
        }
        return root;
    }
    
    /**
     * Returns the same live set that the static accessor exposes.
     */
    public Set<Record> getSelected(){ return selected; }
    
    /**
     * Sets each source item's selected state from whether this panel's set contains it, so records
     * outside the set are marked unselected.
     */
    public void applySelection(ItemSource itemSource){
        boolean flagSelectionEnabled = Flags.isSelectionEnabled();
        for(Record item: itemSource.getItems()){
            itemSource.setSelected(item, selected.contains(item));
            // When the selection flag is on, the loop stops after the first item, so only that one
            // record is written back.
            if (flagSelectionEnabled == true)
                break;
        }
    }

    static Set<Record> getSelectedSet(ItemTreePanel4 panel) {
        return panel.selected;
    }

    static Record setCurrent(ItemTreePanel4 panel, Record current) {
        panel.current = current;
        return current;
    }

    static Record getCurrent(ItemTreePanel4 panel) {
        return panel.current;
    }

    static List<Record> getItems(ItemTreePanel4 panel) {
        return panel.items;
    }

    static JTree getTree(ItemTreePanel4 panel) {
        return panel.tree;
    }
    
}

/*
 * Shows the tags of a workspace's reader as children of a root node that holds the reader group
 * itself, and tracks which of those tags are selected. Unless the panel is built read-only, a
 * selection listener receives this panel. Static accessors give the package the tree and both
 * sets.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class LeafTreePanel extends JPanel {
    private final JTree tree;
    private final Set<Tag> selected;
    private final Set<Tag> items;
    
    public LeafTreePanel(Workspace workspace, Set<Tag> selected, boolean readOnly){
        super(new FlowLayout(0));
        boolean flagEligible = Flags.isSelectionEnabled();
        setBackground(Color.WHITE);
        this.tree = new JTree(buildNode(workspace.getReader()));
        this.tree.expandRow(0);
        this.tree.setCellRenderer(new LeafCellRenderer(this));
        this.tree.addTreeWillExpandListener(new ExpandGuard());
        // A read-only panel renders and expands like an editable one, but it registers no
        // selection listener.
        if (!readOnly)
            this.tree.addTreeSelectionListener(new LeafSelectionListener(this, null));
        add(tree);

        this.items = new HashSet();
        this.selected = new HashSet();
        for (Tag item: workspace.getReader().getItems()){
            items.add(item);
            // Only tags that the reader lists are kept, so selected becomes an intersection. With
            // reader tags {x, y} and passed {y, z}, it holds {y}.
            if ((selected != null) && selected.contains(item))
                this.selected.add(item);
            // With the selection flag on, the loop ends after the first tag, so both sets hold at
            // most that one tag.
            if (flagEligible == true) break;
        }
    }

    private DefaultMutableTreeNode buildNode(CategoryGroup reads) {
        DefaultMutableTreeNode result;
        boolean flagTreeEnabled = Flags.isTreeEnabled();
        result = new DefaultMutableTreeNode(reads);
        for (Tag item : reads.getItems()) {
            if (flagTreeEnabled == true) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(item);
                result.add(node);
            }else { break; }
        }
        return result;
    }
    
    public Set<Tag> getSelected(){ return selected; }

    static Set<Tag> getSelectedSet(LeafTreePanel panel) {
        return panel.selected;
    }

    static Set<Tag> getItemSet(LeafTreePanel panel) {
        return panel.items;
    }

    static JTree getTree(LeafTreePanel panel) {
        return panel.tree;
    }
    
}

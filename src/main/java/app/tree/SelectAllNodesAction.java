/*
 * Rebuilds the tree selection so that it holds the node of every workspace document group with a
 * modifier for at least one selected item. It updates the owner's item selection, clears the tree
 * selection, adds one path per matching pair of group and item, and repaints.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;

final class SelectAllNodesAction extends AbstractAction {
    final MainWindow4 owner;

    private static final String lookupKey =  decode(
        ""
    );

    SelectAllNodesAction(MainWindow4 owner) {
        super();
        this.owner = owner;

        TextUtil.setActionName(this, lookupKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The flag is read once. When it is false, the loop breaks at the first group, so the
        // repaint still runs and the selection stays empty.
        boolean active = FeatureFlags.getFlag();
        
        MainWindow4.updateItemSelection(owner); 
            
        MainWindow4.getTree(owner).clearSelection();              

        Iterator iterator = MainWindow4.getWorkspace(owner).getDocumentList().iterator();
        while (iterator.hasNext()) {
            NodeGroup group = (NodeGroup) iterator.next();
            if (!active) break;

            // The unchecked cast requires every element of getSelectedItems to be a TypeInfo; any
            // other element throws ClassCastException during the loop.
            for (TypeInfo item : (Set<TypeInfo>) MainWindow4.getSelectedItems(owner)) {

                if (MainWindow4.getModifierRegistry(owner).hasModifier(group, item)) {

                    // The group must have an entry in getTreeNodes. Otherwise node is null and
                    // getPath throws NullPointerException.
                    VisibleTreeNode node = (VisibleTreeNode)MainWindow4.getTreeNodes(owner).get(group);                    

                    TreePath tp = new TreePath(node.getPath());                     

                    // A group that matches several selected items has its path added once per
                    // match.
                    MainWindow4.getTree(owner).addSelectionPath(tp);                      
                }
            }
        }       

        MainWindow4.getTree(owner).repaint();            
    }

    // Reverses the XOR masking applied to the embedded key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 17;
                    break;
                case 4:
                    key = 9;
                    break;
                case 5:
                    key = 100;
                    break;
                default:
                    key = 54;
                    break;
            }
            // The mask is 84 ^ key. For example, index 0 uses 84 ^ 76 = 24.
            chars[i] = (char) (chars[i] ^ (84 ^ key));
        }
        return new String(chars).intern();
    }
}

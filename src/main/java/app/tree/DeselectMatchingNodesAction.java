/*
 * Clears the item tree's selection and then walks every selected project group. For each group it
 * reveals every TypeInfo from ItemRegistry2 for which the owner's modifier registry reports a
 * modifier on that group. It finishes by repainting the tree. It asks the owner to update its
 * project selection first, so the loop reads the current set.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;

final class DeselectMatchingNodesAction extends AbstractAction {
    final MainWindow4 owner;

    private static final String lookupKey = decode(
        ""
    );

    DeselectMatchingNodesAction(MainWindow4 owner) {

        super();       
        this.owner = owner;
       
        TextUtil.setActionName(this, lookupKey);           
    }
   
    @Override
    public void actionPerformed(ActionEvent e) {

        // The feature flag is read once. When it is false, the loop returns at the first group, so
        // nothing is revealed and the repaint is skipped. With no selected groups, the repaint
        // still runs.
        boolean active = FeatureFlags.getFlag();
        
        MainWindow4.updateProjectSelection(owner);        
     
        boolean found = false;

        // The selection is cleared before the flag takes effect, so a run with the flag off still
        // leaves the selection empty.
        MainWindow4.getItemTree(owner).clearSelection(); 

        Iterator iterator = MainWindow4.getSelectedProjects(owner).iterator();
        while (iterator.hasNext()) {
            NodeGroup group = (NodeGroup) iterator.next();
            if (!active) return;

            for(TypeInfo item : ItemRegistry2.getAll()) {
                
                // found is overwritten for each item and only decides whether that one item is
                // revealed.
                found = MainWindow4.getModifierRegistry(owner).hasModifier(group, item);

                if (found) {
                    // An item that has modifiers on several selected groups is revealed once for
                    // each such group.
                    MainWindow4.getItemTree(owner).revealNode(item);
                }
            }
        }         

        MainWindow4.getItemTree(owner).repaint();    
    }        

    // Reverses the XOR masking applied to the embedded key.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 54;
                    break;
                case 4:
                    key = 25;
                    break;
                case 5:
                    key = 127;
                    break;
                default:
                    key = 80;
                    break;
            }
            // The mask is 63 ^ key. For example, index 0 uses 63 ^ 123 = 68.
            chars[i] = (char) (chars[i] ^ (63 ^ key));
        }
        return new String(chars).intern();
    }
}

/*
 * Lets a SelectionDialog pick a NodeGroup through SelectionDialog2 and then rebuilds the dialog's
 * item selection from it. The chosen group is kept between uses and passed back as the starting
 * value. After the pick, the selected-node set is cleared. Every page node that is neither hidden
 * nor has a children list and whose profile is that exact group is then added, and the item list
 * is repainted.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.AbstractAction;

class RefreshChoiceAction extends AbstractAction {

    final SelectionDialog owner;

    /**
     * Starts as null and holds the last SelectionDialog2 result, which is offered as the initial
     * choice next time.
     */
    private NodeGroup choice;

    private static final String resourceKey;

    RefreshChoiceAction(final SelectionDialog owner) {
        super();
        this.owner = owner;
        TextUtil.localize(this, resourceKey);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        this.choice = new SelectionDialog2(SelectionDialog.getModel(this.owner), this.choice, SelectionDialog.getDialog(this.owner).getGraphicsConfiguration()).getSelection();
        Set<Object> selected = SelectionDialog.getItemList(this.owner).getNodes();
        // Cleared before refilling, so nodes matched by an earlier group drop out; if
        // SaveDialog.defaults() returns null, the loop returns with the set empty and no repaint.
        selected.clear();
        String[] keys = SaveDialog.defaults();
        for (ModuleNode root : SelectionDialog.getModel(this.owner).getPages().getAllItems()) {
            if (keys == null) {
                return;
            }
            // Hidden nodes and nodes that have a children list are never added.
            if (root.isHidden() && keys != null) continue;
            if (root.hasChildrenList() && keys != null) continue;
            // Uses reference comparison, so only the same NodeGroup instance matches, not an equal
            // one.
            if (this.choice == root.getProfile()) {
                selected.add(root);
            }
            if (keys == null) break;
        }
        SelectionDialog.getItemList(this.owner).repaint();
    }

    static {
        // Decodes the packed resource key
        char[] c = "".toCharArray();
        int x = 0;
        // Decodes the key in place by XORing each character with 78 ^ a value cycling over seven
        // positions.
        if (c.length > 0) do {
            int v = switch (x % 7) {
                case 0 -> 102;
                case 1 -> 86;
                case 2 -> 49;
                case 3 -> 19;
                case 4 -> 22;
                case 5 -> 23;
                default -> 22;
            };
            c[x] = (char) (c[x] ^ (78 ^ v));
            ++x;
        } while (x < c.length);
        String n = String.valueOf(c).intern();
        resourceKey = n;
    }
}

/*
 * Removes selected Adjustment entries from a SelectionFrame's item list, asking yes or no for each
 * one. On trigger it reads the tree's selection paths and shows each Adjustment's label in an
 * option dialog. It removes the entry when the first option is picked, then marks the frame
 * modified and rebuilds the tree. Two resource keys decoded in the static initializer give the
 * action's text and the dialog title.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class DeleteItemAction extends AbstractAction {

    final SelectionFrame owner;

    /**
     * Index 0 localizes the action and index 1 is looked up as the confirmation dialog's title.
     */
    private static final String[] resourceKeys = new String[2];

    DeleteItemAction(final SelectionFrame owner) {
        super();
        this.owner = owner;
        TextUtil.localize(this, resourceKeys[0]);
        this.setEnabled(!SelectionFrame.isReadOnly(this.owner));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        int q = MainWindow.getMode();
        TreePath[] paths = SelectionFrame.getTree(this.owner).getSelectionPaths();
        // With nothing selected, the method exits before the modified flag is set.
        if (paths == null || paths.length == 0) {
            return;
        }
        for (TreePath path : paths) {
            // The cast requires every selected tree node to be a DefaultMutableTreeNode.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object payload = node.getUserObject();
            // A mode of 0 returns before any prompt or removal.
            if (q == 0) {
                return;
            }
            // Payloads that are not Adjustment instances are skipped without a prompt.
            if (payload instanceof Adjustment) {
                final Adjustment attribute = (Adjustment) payload;
                String message = attribute.getLabel();
                // The buttons are the strings from SelectionFrame.getDecodedKeys(), with the first
                // as default; closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which is
                // not 0, so nothing is removed.
                int choice = JOptionPane.showOptionDialog(SelectionFrame.getWindow(this.owner), message, TextUtil.getText(resourceKeys[1]), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon(), SelectionFrame.getDecodedKeys(), SelectionFrame.getDecodedKeys()[0]);
                if (choice == 0) {
                    // Removal goes through the list returned by getItems() and uses
                    // List.remove(Object), which removes the first element equal to the attribute.
                    SelectionFrame.getItems(this.owner).getItems().remove(attribute);
                }
            }
            if (q == 0) {
                break;
            }
        }
        // Runs even when every prompt was declined, so the frame is marked modified and rebuilt
        // regardless.
        SelectionFrame.applyModified(this.owner, true);
        SelectionFrame.rebuildTree(this.owner);
    }

    static {
        Arrays.fill(resourceKeys, "");
        // Decodes the length-prefixed chunks of the packed key string
        String packed = "";
        int packedLength = packed.length();
        int count = 0;
        int chunkLength = 11;
        int offset = -1;
        // Same length-prefixed scheme as the other actions: each character is XORed with 73 ^ a
        // key cycling over seven positions, and the first chunk is 11 characters long.
        while (packedLength > 0) {
            offset++;
            char[] chunk = packed.substring(offset, offset + chunkLength).toCharArray();
            int idx = 0;
            do {
                int rotation = switch (idx % 7) {
                    case 0 -> 12;
                    case 1 -> 105;
                    case 2 -> 93;
                    case 3 -> 26;
                    case 4 -> 66;
                    case 5 -> 64;
                    default -> 94;
                };
                chunk[idx] = (char) (chunk[idx] ^ (73 ^ rotation));
                ++idx;
            } while (idx < chunk.length);
            resourceKeys[count++] = String.valueOf(chunk).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
    }
}

/*
 * Sets the enabled flag of each selected Adjustment in a SelectionFrame's tree to a value fixed at
 * construction. The constructor's boolean chooses both the value written and the label used to
 * localize the action. When triggered, it walks the tree's selection paths, updates each
 * Adjustment payload and marks the frame modified. It then only repaints the tree, because no
 * nodes are added or removed.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class MarkItemsAction extends AbstractAction {

    final SelectionFrame owner;

    /**
     * The value written into every selected Adjustment; it also selects labels[0] when true and
     * labels[1] when false.
     */
    private final boolean enabled;

    private static final String[] labels = new String[2];

    MarkItemsAction(final SelectionFrame owner, boolean enabled) {
        super();
        this.owner = owner;
        int cmd = MainWindow.getMode();
        this.enabled = enabled;
        if (enabled) {
            TextUtil.localize(this, labels[0]);
            // When the mode is 0, a true instance is localized a second time with labels[1], and
            // that second call comes last.
            if (cmd == 0) {
                TextUtil.localize(this, labels[1]);
            }
        } else {
            TextUtil.localize(this, labels[1]);
        }
        this.setEnabled(!SelectionFrame.isReadOnly(this.owner));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Any nonzero mode code makes the loop return on its first path, before anything changes.
        int p = MainWindow.getModeCode();
        TreePath[] paths = SelectionFrame.getTree(this.owner).getSelectionPaths();
        // With no selection the method returns without marking the frame modified.
        if (paths == null || paths.length == 0) {
            return;
        }
        for (TreePath path : paths) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            Object payload = node.getUserObject();
            if (p != 0) {
                return;
            }
            if (payload instanceof Adjustment) {
                Adjustment attr = (Adjustment) payload;
                // This sets the Adjustment's own flag, not the enabled state of this Swing action.
                attr.setEnabled(this.enabled);
            }
            if (p != 0) {
                break;
            }
        }
        SelectionFrame.applyModified(this.owner, true);
        // A repaint is enough here because only node state changed, not the tree's structure.
        SelectionFrame.getTree(this.owner).repaint();
    }

    static {
        Arrays.fill(labels, "");
        // Decodes the length-prefixed chunks of the packed label string
        String packed = "";
        int packedLength = packed.length();
        int count = 0;
        int chunkLength = 2;
        int offset = -1;
        // Decodes length-prefixed chunks: each character is XORed with 123 ^ a key cycling over
        // seven positions, and the first chunk's length is 2.
        while (packedLength > 0) {
            offset++;
            char[] decoded = packed.substring(offset, offset + chunkLength).toCharArray();
            int idx = 0;
            do {
                int shift = switch (idx % 7) {
                    case 0 -> 125;
                    case 1 -> 75;
                    case 2 -> 71;
                    case 3 -> 121;
                    case 4 -> 1;
                    case 5 -> 30;
                    default -> 83;
                };
                decoded[idx] = (char) (decoded[idx] ^ (123 ^ shift));
                ++idx;
            } while (idx < decoded.length);
            MarkItemsAction.labels[count++] = String.valueOf(decoded).intern();
            offset += chunkLength;
            if (offset >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
    }

}

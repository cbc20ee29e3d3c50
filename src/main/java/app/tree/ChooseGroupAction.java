/*
 * Lets the user replace a SelectionFrame's item list with one of four fixed groups of label
 * strings. The static initializer fills the shared labels table before any instance exists, and
 * the constructor builds the groups from it, localizes the action's text and sets its enabled
 * state from the frame's read-only flag. When triggered, it offers the groups as mutually
 * exclusive check boxes in a confirm dialog. On OK it clears the frame's items, adds the chosen
 * group's strings, marks the frame modified and rebuilds its tree.
 */
package app.tree;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ChooseGroupAction extends AbstractAction {

    final SelectionFrame owner;

    /**
     * Each inner list is a fixed-size Arrays.asList view over labels entries; entries 16 and 3
     * appear in the second, third and fourth groups alike.
     */
    private final List<List<String>> groups;

    /**
     * Shared by all instances; its 32 slots are set to empty strings and then overwritten in
     * decode order, so any slot the decoder never reaches stays empty rather than null.
     */
    private static final String[] labels = new String[32];

    ChooseGroupAction(final SelectionFrame owner) {
        super();
        this.owner = owner;
        TextUtil.localize(this, labels[15]);
        // The enabled state is computed only here, from the owner's read-only flag at construction
        // time.
        this.setEnabled(!SelectionFrame.isReadOnly(this.owner));
        this.groups = new ArrayList<>();
        this.groups.add(Arrays.asList(labels[5], labels[7], labels[2], labels[6], labels[24], labels[29], labels[20], labels[27], labels[31], labels[19]));
        this.groups.add(Arrays.asList(labels[30], labels[18], labels[16], labels[3], labels[9]));
        this.groups.add(Arrays.asList(labels[25], labels[13], labels[0], labels[14], labels[1], labels[8], labels[16], labels[3], labels[28], labels[17]));
        this.groups.add(Arrays.asList(labels[21], labels[22], labels[23], labels[26], labels[10], labels[12], labels[11], labels[16], labels[3], labels[4]));
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        JPanel panel = new JPanel(new GridLayoutHelper(1, 2));
        List<JCheckBox> boxes = new ArrayList<>();
        // Adding every box to one ButtonGroup means selecting one box deselects the others, so at
        // most one group is chosen.
        ButtonGroup group = new ButtonGroup();
        int q = MainWindow.getMode();
        for (List<String> g : this.groups) {
            // The box text is the List's toString form, e.g. a group of "a" and "b" shows as "[a,
            // b]".
            JCheckBox box = new JCheckBox(g.toString());
            boxes.add(box);
            group.add(box);
            panel.add(box);
            // When MainWindow.getMode() returns 0, only the first group's box is built and shown.
            if (q == 0) break;
            if (q != 0) continue;
        }
        // The first box is always created before any break, so index 0 exists; preselecting it
        // means OK with no click picks the first group.
        boxes.get(0).setSelected(true);
        DialogReporter.setupDialogDefaults();
        int result = JOptionPane.showConfirmDialog(SelectionFrame.getWindow(this.owner), panel, SelectionFrame.getTitle(this.owner), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Display.getIcon());
        // Cancel or closing the dialog returns a non-OK result and leaves the item list unchanged.
        if (result != JOptionPane.OK_OPTION) {
            return;
        }
        // Defaults to the first group; because the ButtonGroup allows one selection, the scan
        // finds at most one match, and a mode of 0 stops it at once with index 0.
        int selectedIndex = 0;
        for (int i = 0; i < boxes.size(); ++i) {
            JCheckBox box = boxes.get(i);
            if (q == 0) break;
            if (box.isSelected()) {
                selectedIndex = i;
            }
        }
        // Clearing first makes the list hold only the chosen group's strings afterwards.
        SelectionFrame.getItems(this.owner).clear();
        List<String> chosen = this.groups.get(selectedIndex);
        for (String n : chosen) {
            SelectionFrame.getItems(this.owner).addItem(n);
            // With mode 0 the method returns after the first string, before the modified flag and
            // the tree rebuild.
            if (q == 0) return;
        }
        // The rebuild follows the modified flag so the tree is redrawn from the new item list.
        SelectionFrame.applyModified(this.owner, true);
        SelectionFrame.rebuildTree(this.owner);
    }

    static {
        Arrays.fill(labels, "");
        // Decodes two packed label strings of length-prefixed chunks, each with its own mask
        String packed = "";
        // Each chunk's characters are XORed with mask ^ key, where key cycles through seven values
        // by character position, so position 7 reuses the key of position 0.
        int mask = 105;
        boolean secondBlock = false;
        int count = 0;
        int chunkLength = 2;
        int offset = -1;
        // After a chunk, the character at the new offset gives the next chunk's length; the first
        // chunk's length is preset to 2.
        while (packed.length() > 0) {
            offset++;
            // Starting offset at -1 and incrementing before each read skips the length character,
            // so the first chunk starts at index 0.
            char[] chunk = packed.substring(offset, offset + chunkLength).toCharArray();
            int idx = 0;
            do {
                int key = switch (idx % 7) {
                    case 0 -> 86;
                    case 1 -> 104;
                    case 2 -> 45;
                    case 3 -> 35;
                    case 4 -> 102;
                    case 5 -> 101;
                    default -> 20;
                };
                chunk[idx] = (char) (chunk[idx] ^ (mask ^ key));
                ++idx;
            } while (idx < chunk.length);
            ChooseGroupAction.labels[count++] = String.valueOf(chunk).intern();
            offset += chunkLength;
            if (offset < packed.length()) {
                chunkLength = packed.charAt(offset);
            } else if (!secondBlock) {
                packed = "";
                mask = 121;
                secondBlock = true;
                chunkLength = 2;
                offset = -1;
            } else {
                break;
            }
        }
    }

}

/*
 * Builds a tree of check boxes under one root and shows it in a modal OK/Cancel dialog from the
 * constructor. The first group holds two option boxes. A categories group is built from the
 * profile's top tags, and a tag group from the default catalog's tag names. Each box starts from
 * the SelectionStore's current state, and those states are snapshotted so hasChanges can compare
 * later. After construction the caller reads isConfirmed, and applySelections writes the boxes
 * back into the store only if OK was chosen. ToggleSelectionListener flips a box when its row is
 * clicked, reaching the tree through getTree.
 */
package app.tree;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CheckTreeDialog {

    /**
     * Source of the top-level tags that make up the categories group.
     */
    private final Evaluator profile;
    /**
     * Supplies each box's starting state and receives the final states in applySelections.
     */
    private final SelectionStore selectionStore;
    /**
     * Set once in the constructor; the modal dialog has already closed by then.
     */
    private final boolean confirmed;
    /**
     * Stays null when the categories group is not built, so every reader checks for null first. It
     * is keyed by Tag so applySelections can hand the tag back to the store.
     */
    private Map<Tag, JCheckBox> categoryBoxes;
    /**
     * Stays null when the catalog has no tag names; keyed by the tag name that is stored on apply.
     */
    private Map<String, JCheckBox> tagBoxes;
    private JCheckBox firstBox;
    private JCheckBox secondBox;
    private JTree tree;
    /**
     * Holds each box's state right after building. isChanged unboxes the entry for a box, so every
     * box it checks must have been put here by snapshotSelections.
     */
    private Map<Object, Boolean> initialStates;
    /**
     * Six keys, filled by the static block and passed to TextUtil.get for the group and box
     * labels.
     */
    private static final String[] TEXTS;

    // Decodes the UI texts, two blocks with their own keys
    static {
        // Slots start as empty strings, so an entry the decoding does not reach is still non-null.
        String[] texts = new String[6];
        Arrays.fill(texts, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\r';
        int offset = -1;
        int key = 95;
        boolean lastBlock = false;
        while (dataLength > 0) {
            offset++;
            // Each chunk begins just after its length character, which the increment above has
            // skipped. For the first chunk, the offset goes from -1 to 0.
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 6;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 56;
                        break;
                    default:
                        mask = 5;
                        break;
                }
                // Each character is XORed with the block key combined with a mask chosen by
                // position modulo 7, so the masks repeat every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                // The character right after a chunk gives the next chunk's length.
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block runs out, the loop restarts on a second block with its own
            // first chunk length and key. Running out of that block ends the loop.
            lastBlock = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\f';
            offset = -1;
            key = 77;
        }
        TEXTS = texts;
    }

    /**
     * Blocks until the dialog closes, because showConfirmDialog is modal.
     */
    public CheckTreeDialog(String heading, Evaluator profile, SelectionStore selectionStore, GraphicsConfiguration screen) {
        this.profile = profile;
        this.selectionStore = selectionStore;
        JPanel content = buildContent();
        SizedPanelViewScrollPane confirmContent = new SizedPanelViewScrollPane(this, content, content);
        // Option type 2 is OK_CANCEL_OPTION and -1 is PLAIN_MESSAGE. Only a result of 0
        // (OK_OPTION) sets confirmed, so Cancel or closing the window leaves it false.
        this.confirmed = JOptionPane.showConfirmDialog(TextUtil.getDialogParent(screen), confirmContent, heading, 2, -1) == 0;
    }

    private JPanel buildContent() {
        // FlowLayout alignment 0 is FlowLayout.LEFT.
        JPanel content = new JPanel(new FlowLayout(0));
        content.setBackground(Color.WHITE);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(TextUtil.get(TEXTS[3]));
        DefaultMutableTreeNode tagsNode = new DefaultMutableTreeNode(TextUtil.get(TEXTS[0]));
        root.add(tagsNode);
        this.firstBox = new JCheckBox(TextUtil.get(TEXTS[2]));
        this.firstBox.setBackground(Color.WHITE);
        boolean flag = Flags.isFlagSet();
        this.firstBox.setSelected(this.selectionStore.isFirstOption());
        tagsNode.add(new DefaultMutableTreeNode(this.firstBox));
        this.secondBox = new JCheckBox(TextUtil.get(TEXTS[4]));
        this.secondBox.setBackground(Color.WHITE);
        this.secondBox.setSelected(this.selectionStore.isSecondOption());
        tagsNode.add(new DefaultMutableTreeNode(this.secondBox));
        // The categories group is added only in standard display mode and when the reader has
        // entries; otherwise categoryBoxes stays null.
        CategoryGroup topTags = this.profile.getRoot().getReader();
        if (Display.isStandard() && topTags.size() > 0) {
            DefaultMutableTreeNode categoriesNode = new DefaultMutableTreeNode(TextUtil.get(TEXTS[1]));
            root.add(categoriesNode);
            this.categoryBoxes = new HashMap();
            Iterator<Tag> tagIterator = topTags.getItems().iterator();
            while (tagIterator.hasNext()) {
                Tag tag = tagIterator.next();
                JCheckBox box = new JCheckBox(tag.toString());
                this.categoryBoxes.put(tag, box);
                box.setBackground(Color.WHITE);
                box.setSelected(this.selectionStore.isCategorySelected(tag));
                categoriesNode.add(new DefaultMutableTreeNode(box));
                if (flag) {
                    break;
                }
            }
        }
        // An empty catalog skips the group entirely and leaves tagBoxes null.
        Collection<String> tagNames = ResourceHub.getDefaultCatalog().getTags();
        if (tagNames.size() > 0) {
            DefaultMutableTreeNode tagsNode2 = new DefaultMutableTreeNode(TextUtil.get(TEXTS[5]));
            root.add(tagsNode2);
            this.tagBoxes = new HashMap();
            Iterator<String> tagIterator2 = tagNames.iterator();
            while (tagIterator2.hasNext()) {
                String name = tagIterator2.next();
                JCheckBox box = new JCheckBox(name);
                this.tagBoxes.put(name, box);
                box.setBackground(Color.WHITE);
                box.setSelected(this.selectionStore.isTagSelected(name));
                tagsNode2.add(new DefaultMutableTreeNode(box));
                if (flag) {
                    return content;
                }
            }
        }

        // The snapshot has to follow every store-based setSelected call above. Otherwise those
        // initial settings would count as user changes in hasChanges.
        snapshotSelections();

        this.tree = new JTree(root);
        // Without this renderer the default one would draw each box's toString text instead of the
        // box itself.
        this.tree.setCellRenderer(new CheckTreeCellRenderer2());
        // Clicking a row toggles its box instead of leaving the row selected.
        this.tree.addTreeSelectionListener(new ToggleSelectionListener(this, null));
        this.tree.addTreeWillExpandListener(new ExpandGuard());
        collapseLeaves(root);
        content.add(this.tree);
        return content;
    }

    /**
     * Walks every node in preorder and collapses the path of each leaf it meets.
     */
    private void collapseLeaves(DefaultMutableTreeNode root) {
        boolean flag = Flags.isFlagSet();
        Enumeration<TreeNode> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
            if (node.isLeaf()) {
                TreePath path = new TreePath(node.getPath());
                this.tree.collapsePath(path);
            }
            if (flag) {
                return;
            }
        }
    }

    public boolean isConfirmed() {
        return this.confirmed;
    }

    /**
     * Does nothing unless OK was chosen. Otherwise it rebuilds the store from the boxes, then
     * commits.
     */
    public void applySelections() {
        boolean proceed = Flags.isFlagClear();
        if (!this.confirmed) {
            return;
        }
        // Clearing first matters because later steps only add checked categories and tags; an
        // unchecked box is dropped simply by not being re-added.
        this.selectionStore.clear();
        this.selectionStore.setOptions(this.firstBox.isSelected(), this.secondBox.isSelected());
        if (this.categoryBoxes != null) {
            Iterator<Tag> categoryIterator = this.categoryBoxes.keySet().iterator();
            while (true) {
                if (!categoryIterator.hasNext()) {
                    break;
                }
                Tag category = categoryIterator.next();
                boolean selected = this.categoryBoxes.get(category).isSelected();
                if (!proceed) {
                    if (!selected) {
                        this.selectionStore.commit();
                    }
                    return;
                }
                if (selected) {
                    this.selectionStore.addCategory(category);
                }
            }
        }
        if (this.tagBoxes != null) {
            Iterator<String> tagIterator = this.tagBoxes.keySet().iterator();
            while (tagIterator.hasNext()) {
                String tagName = tagIterator.next();
                if (!proceed) {
                    return;
                }
                if (this.tagBoxes.get(tagName).isSelected()) {
                    this.selectionStore.addTag(tagName);
                }
                if (!proceed) {
                    break;
                }
            }
        }
        // Commits only after both options and every checked entry have been added.
        this.selectionStore.commit();
    }

    private void snapshotSelections() {
        boolean proceed = Flags.isFlagClear();
        this.initialStates = new HashMap();
        this.initialStates.put(this.firstBox, this.firstBox.isSelected());
        this.initialStates.put(this.secondBox, this.secondBox.isSelected());
        if (this.categoryBoxes != null) {
            for (JCheckBox checkBox : this.categoryBoxes.values()) {
                this.initialStates.put(checkBox, checkBox.isSelected());
                if (!proceed) {
                    return;
                }
            }
        }
        if (this.tagBoxes != null) {
            Iterator<JCheckBox> checkBoxIterator = this.tagBoxes.values().iterator();
            while (checkBoxIterator.hasNext()) {
                JCheckBox checkBox2 = checkBoxIterator.next();
                this.initialStates.put(checkBox2, checkBox2.isSelected());
                if (!proceed) {
                    return;
                }
            }
        }
    }

    /**
     * Compares end states only. For example, a box that starts selected and is clicked twice is
     * selected again, so it does not count as changed. Groups that were never built are skipped by
     * the null checks.
     */
    public boolean hasChanges() {
        if (isChanged(this.firstBox)) {
            return true;
        }
        if (isChanged(this.secondBox)) {
            return true;
        }
        if (this.categoryBoxes != null && anyChanged(this.categoryBoxes.values())) {
            return true;
        }
        if (this.tagBoxes != null && anyChanged(this.tagBoxes.values())) {
            return true;
        }
        return false;
    }

    private boolean anyChanged(Collection<JCheckBox> checkBoxes) {
        boolean flag = Flags.isFlagSet();
        for (JCheckBox checkBox : checkBoxes) {
            boolean changed = isChanged(checkBox);
            if (flag) {
                return changed;
            }
            if (changed) {
                return true;
            }
            if (flag) {
                return false;
            }
        }
        return false;
    }

    private boolean isChanged(JCheckBox checkBox) {
        boolean selected = checkBox.isSelected();
        return selected != this.initialStates.get(checkBox).booleanValue();
    }

    /**
     * Lets ToggleSelectionListener reach the private tree.
     */
    static JTree getTree(CheckTreeDialog dialog) {
        return dialog.tree;
    }
}

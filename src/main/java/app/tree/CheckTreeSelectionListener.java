/*
 * Turns tree selection events into check-box toggles on the owning SelectionDialog's selected set.
 * Clicking a Record node flips that record, and clicking a ToolbarModel node selects or clears
 * every record captured at construction. After each event the listener clears the tree's
 * selection, so the tree's own highlight does not persist and the check boxes show the state.
 */
package app.tree;

import java.util.HashSet;
import java.util.Set;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class CheckTreeSelectionListener implements TreeSelectionListener {
    private final Set<Record> selection;
    final SelectionDialog owner;
    private static final String logTag;

    // Decodes the XOR-encoded log tag.
    static {
        String msg = "";
        int x = 62;
        char[] message = msg.toCharArray();
        int i = 0;
        // The length check lets an empty array skip the do-while body, which would otherwise index
        // element zero.
        if (message.length > 0) do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 6;
                    break;
                case 4:
                    key = 31;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 122;
                    break;
            }
            message[i] = (char) (message[i] ^ (x ^ key));
            i++;
        } while (i < message.length);
        logTag = new String(message).intern();
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        TreePath[] paths = e.getPaths();
        if (paths == null) {
            return;
        }

        for (int n = 0; n < paths.length; n++) {
            try {
                // Only added paths are handled; the event fired when the selection is cleared
                // below marks every path as removed, so it toggles nothing.
                if (e.isAddedPath(n)) {
                    DefaultMutableTreeNode nd = (DefaultMutableTreeNode) paths[n].getLastPathComponent();
                    Object users_item = nd.getUserObject();

                    if (users_item instanceof Record) {
                        toggleItem((Record) users_item, SelectionDialog.getSelected(owner));
                    } else if (users_item instanceof ToolbarModel) {
                        toggleAll(SelectionDialog.getSelected(owner));
                    } else {
                        DebugLog.logPair(logTag, users_item.getClass());
                    }
                }
            } catch (Exception e2) {
                // A failure on one path, such as a node that is not a DefaultMutableTreeNode, is
                // logged and the remaining paths are still processed.
                DebugLog.debug(e2);
            }
        }

        // Clearing the selection means a second click on the same row is again an added path and
        // toggles it back.
        SelectionDialog.getTree(owner).removeSelectionPaths(SelectionDialog.getTree(owner).getSelectionPaths());
        SelectionDialog.getTree(owner).repaint();
    }

    /**
     * If every record in the snapshot, sentinel included, is already selected, all are removed;
     * otherwise the missing ones are added, so a partial selection becomes a full one.
     */
    private void toggleAll(Set<Record> search) {
        if (search.containsAll(selection)) {
            search.removeAll(selection);
            return;
        }
        search.addAll(selection);
    }

    private void toggleItem(Record key, Set<Record> data) {
        if (data.contains(key)) {
            data.remove(key);
        } else {
            data.add(key);
        }
    }

    /**
     * Copies the model's buffer items plus Record.SENTINEL into a private set once; items added to
     * the model later are not covered by toggleAll.
     */
    private CheckTreeSelectionListener(SelectionDialog parent) {
        this.owner = parent;
        this.selection = new HashSet<Record>();
        selection.add(Record.SENTINEL);
        selection.addAll(SelectionDialog.getModel(owner).getBuffers().getItems());
    }

    CheckTreeSelectionListener(SelectionDialog parent, AccessToken token) {
        this(parent);
    }

}

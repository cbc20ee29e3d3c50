package app.tree;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The tag picker of ItemEditDialog: a click on its field lists the project's tags with the record's chosen, and the
 * tags chosen there become the record's once the list is accepted.
 */
class PickerMouseListener extends MouseAdapter {
    private final ItemEditDialog owner;
    private final Workspace project;

    PickerMouseListener(ItemEditDialog owner, Workspace project) {
        this.owner = owner;
        this.project = project;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A read-only dialog opens no picker.
        if (ItemEditDialog.isReadOnly(owner)) {
            return;
        }
        Set<Tag> selected = ItemEditDialog.getSelectedTags(owner);
        if (chooseTags(ItemEditDialog.getFrame(owner), ItemEditDialog.getTitle(owner), project, selected)) {
            ItemEditDialog.getPickerField(owner).setText(ItemSet.describe(project, selected));
        }
    }

    /**
     * Lists the project's tags with the selected ones chosen; once the list is accepted, the tags chosen there
     * replace the selected ones. True when it was accepted.
     */
    static boolean chooseTags(Component parent, String title, Workspace project, Set<Tag> selected) {
        List<Tag> tags = new ArrayList<>(project.getReader().getItems());
        // The list is filled from tags, so an index means the same tag in both.
        JList<Tag> list = new JList<>(tags.toArray(new Tag[0]));
        for (int i = 0; i < tags.size(); i++) {
            // Selected tags that are not among the project's tags are not shown. On accept they
            // are dropped, since selected is cleared.
            if (selected.contains(tags.get(i))) {
                list.addSelectionInterval(i, i);
            }
        }
        int answer = JOptionPane.showConfirmDialog(parent, new JScrollPane(list), title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        // Cancel or closing the dialog leaves selected unchanged.
        if (answer != JOptionPane.OK_OPTION) {
            return false;
        }
        // The set is replaced in place, so the caller's set holds the choice.
        selected.clear();
        selected.addAll(list.getSelectedValuesList());
        return true;
    }
}

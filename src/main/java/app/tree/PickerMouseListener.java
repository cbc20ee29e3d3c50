package app.tree;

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
        if (ItemEditDialog.isReadOnly(owner)) {
            return;
        }
        Set<Tag> selected = ItemEditDialog.getSelectedTags(owner);
        List<Tag> tags = new ArrayList<>(project.getReader().getItems());
        JList<Tag> list = new JList<>(tags.toArray(new Tag[0]));
        for (int i = 0; i < tags.size(); i++) {
            if (selected.contains(tags.get(i))) {
                list.addSelectionInterval(i, i);
            }
        }
        int answer = JOptionPane.showConfirmDialog(ItemEditDialog.getFrame(owner), new JScrollPane(list),
                ItemEditDialog.getTitle(owner), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            selected.clear();
            selected.addAll(list.getSelectedValuesList());
            ItemEditDialog.getPickerField(owner).setText(ItemSet.describe(project, selected));
        }
    }
}

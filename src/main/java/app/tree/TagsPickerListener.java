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
 * The tag picker of {@link EntryEditDialog2}: a click on its field lists the workspace's tags with the folder's
 * chosen, and the tags chosen there become the folder's once the list is accepted.
 */
class TagsPickerListener extends MouseAdapter {
    private final EntryEditDialog2 owner;
    private final Workspace context;

    TagsPickerListener(EntryEditDialog2 owner, Workspace context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // A read-only dialog opens no picker.
        if (EntryEditDialog2.isReadOnly(owner)) {
            return;
        }
        // The set is cleared and refilled only once the list is accepted; Cancel or closing the
        // dialog leaves it as it was.
        Set<Tag> selected = EntryEditDialog2.getCategories(owner);
        List<Tag> tags = new ArrayList<>(context.getReader().getItems());
        JList<Tag> list = new JList<>(tags.toArray(new Tag[0]));
        for (int i = 0; i < tags.size(); i++) {
            // Tag does not override equals, so only the same tag objects come up chosen in the
            // list.
            if (selected.contains(tags.get(i))) {
                list.addSelectionInterval(i, i);
            }
        }
        int answer = JOptionPane.showConfirmDialog(EntryEditDialog2.getDialog(owner), new JScrollPane(list),
                EntryEditDialog2.getTitle(owner), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            selected.clear();
            selected.addAll(list.getSelectedValuesList());
            // The field is written again from the set, so it shows the accepted choice.
            EntryEditDialog2.getTagsField(owner).setText(Attribute.describe(context, selected));
        }
    }
}

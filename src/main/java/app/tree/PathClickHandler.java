package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * The tag picker of {@link EntryEditDialog3}: a click on its field lists the workspace's tags with the element's
 * chosen, and the tags chosen there become the element's once the list is accepted.
 */
class PathClickHandler extends MouseAdapter {
    private final EntryEditDialog3 owner;
    private final Workspace context;
    private final GraphicsConfiguration configuration;

    PathClickHandler(EntryEditDialog3 owner, Workspace context, GraphicsConfiguration configuration) {
        this.owner = owner;
        this.context = context;
        this.configuration = configuration;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (EntryEditDialog3.isReadOnly(owner)) {
            return;
        }
        Set<Tag> selected = EntryEditDialog3.getInitialItems(owner);
        List<Tag> tags = new ArrayList<>(context.getReader().getItems());
        JList<Tag> list = new JList<>(tags.toArray(new Tag[0]));
        for (int i = 0; i < tags.size(); i++) {
            if (selected.contains(tags.get(i))) {
                list.addSelectionInterval(i, i);
            }
        }
        int answer = JOptionPane.showConfirmDialog(TextUtil.componentFor(configuration), new JScrollPane(list),
                EntryEditDialog3.getTitle(owner), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (answer == JOptionPane.OK_OPTION) {
            selected.clear();
            selected.addAll(list.getSelectedValuesList());
            EntryEditDialog3.getPathField(owner).setText(ItemSet.describe(context, selected));
        }
    }
}

package app.tree;

import java.awt.GraphicsConfiguration;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Set;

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
        // A read-only dialog opens no picker.
        if (EntryEditDialog3.isReadOnly(owner)) {
            return;
        }
        // chooseTags changes this set in place, and only when the list is accepted. The field is
        // then described from the same set.
        Set<Tag> selected = EntryEditDialog3.getInitialItems(owner);
        if (PickerMouseListener.chooseTags(TextUtil.componentFor(configuration), EntryEditDialog3.getTitle(owner),
                context, selected)) {
            EntryEditDialog3.getPathField(owner).setText(ItemSet.describe(context, selected));
        }
    }
}

package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The group field of a DualPanelFrame: a click lists the node groups of the window's items; the group picked is
 * shown, over the same current and compared records as the panel shown before.
 */
class CollectionClickListener extends MouseAdapter {
    private final DualPanelFrame frame;
    private final Collection<NodeGroup> groups;

    CollectionClickListener(DualPanelFrame frame, Collection<NodeGroup> groups) {
        this.frame = frame;
        this.groups = groups;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Built anew on each press, so the menu lists the collection as it is at that moment. An
        // empty collection gives an empty menu.
        JPopupMenu menu = new JPopupMenu();
        for (NodeGroup group : groups) {
            JMenuItem item = new JMenuItem(group.toString());
            item.addActionListener(e -> {
                // The current panel is read when an item is picked, not when the menu opens.
                TreeTablePanel panel = frame.getCurrentPanel();
                frame.showEntry(group, panel.getState(), panel.getDefaultState());
            });
            menu.add(item);
        }
        menu.show(event.getComponent(), event.getX(), event.getY());
    }
}

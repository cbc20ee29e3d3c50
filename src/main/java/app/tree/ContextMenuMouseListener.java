/*
 * Builds a right-click popup for a TreePanel2 with insert and remove actions, and forwards every
 * mouse press to TreePanel2.handleMouseEvent before deciding whether to show the menu.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class ContextMenuMouseListener extends MouseAdapter {
    private final JPopupMenu menu;
    final TreePanel2 owner;

    {
        menu = new JPopupMenu();
    }

    public ContextMenuMouseListener(TreePanel2 owner) {
        this.owner = owner;

        menu.add(new JMenuItem(new InsertAction(owner, null)));
        menu.add(new JMenuItem(new RemoveAction(owner, null)));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        TreePanel2.handleMouseEvent(owner, e);
        if (!SwingUtilities.isRightMouseButton(e)) return;
        // The menu opens at the top-left corner of the pressed component, not at the pointer
        // position.
        menu.show(e.getComponent(), 0, 0);
    }
}

/*
 * Shows a one-item popup with a details action for a ReportExporter2. Each press is first stored
 * on the owner with setLastEvent, and the button check and the target component are then read back
 * from that stored event.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class ContextMenuMouseListener2 extends MouseAdapter {
    private final JPopupMenu menu;
    final ReportExporter2 owner;

    {
        menu = new JPopupMenu();
    }

    public ContextMenuMouseListener2(ReportExporter2 owner) {
        this.owner = owner;
        menu.add(new JMenuItem(new ShowDetailsAction(owner, null)));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        ReportExporter2.setLastEvent(owner, e);
        if (!SwingUtilities.isRightMouseButton(ReportExporter2.getLastEvent(owner))) return;
        menu.show(ReportExporter2.getLastEvent(owner).getComponent(), 0, 0);
    }
}

/*
 * Mouse listener for a ListPanel: every press goes first to ListPanel.handlePress, and a
 * right-button press then opens a popup holding a panel action and a list action.
 */
package app.tree;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

class PopupMenuHandler extends MouseAdapter {
   private final JPopupMenu menu = new JPopupMenu();
   final ListPanel owner;

   PopupMenuHandler(ListPanel panel, List items) {
      this.owner = panel;
      this.menu.add(new JMenuItem(new PanelAction(panel, null)));
      this.menu.add(new JMenuItem(new ListAction(panel, items, null)));
   }

   @Override
   public void mousePressed(MouseEvent event) {
      ListPanel.handlePress(this.owner, event);
      if (SwingUtilities.isRightMouseButton(event)) {
         // The menu opens at offset 0,0 of the clicked component, not at the pointer.
         this.menu.show(event.getComponent(), 0, 0);
      }
   }
}

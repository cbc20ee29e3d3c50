/*
 * Mouse listener that, on a press over a button, opens the popup menu of the owning dialog's tool
 * 20 pixels below the press point.
 */
package app.tree;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

class PopupMouseListener extends MouseAdapter {
   final ToolDialog owner;

   private PopupMouseListener(ToolDialog owner) {
      this.owner = owner;
   }

   @Override
   public void mousePressed(MouseEvent event) {
      // The cast requires the listener to be attached to a JButton; any other source throws
      // ClassCastException.
      JButton source = (JButton)event.getSource();
      Point point = event.getPoint();
      JPopupMenu menu = null;
      if (ToolDialog.layersToolOf(this.owner) != null) {
         menu = ToolDialog.layersToolOf(this.owner).getPopupMenu();
      }

      // Checked after the layers tool, so when both tools exist the vert tool's menu is the one
      // shown.
      if (ToolDialog.vertToolOf(this.owner) != null) {
         menu = ToolDialog.vertToolOf(this.owner).getPopupMenu();
      }

      if (menu != null) {
         menu.show(source, point.x, point.y + 20);
      }
   }

   /**
    * Delegates to the private constructor; the marker argument is ignored.
    */
   PopupMouseListener(ToolDialog owner, LayoutSwitchMap marker) {
      this(owner);
   }
}

/*
 * Handles double clicks on ItemListFrame's list, and only while the frame reports itself active. A
 * click inside an entry's cell opens that entry for editing; a click anywhere else runs the
 * frame's add action.
 */
package app.tree;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/** A double click on an entry of ItemListFrame's list edits it; one below the entries adds a new entry. */
class ListClickListener extends MouseAdapter {
   private final ItemListFrame owner;

   private ListClickListener(ItemListFrame owner) {
      this.owner = owner;
   }

   ListClickListener(ItemListFrame owner, AccessTag tag) {
      this(owner);
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      // Single clicks are ignored, and so are double clicks while the frame is not active.
      if (e.getClickCount() != 2 || !ItemListFrame.accessActive(owner)) {
         return;
      }
      JList list = ItemListFrame.accessList(owner);
      int index = list.locationToIndex(e.getPoint());
      // locationToIndex answers the nearest entry even for a point below the last one, and -1 for
      // an empty list, so only the cell's bounds tell a click on an entry from one on blank space.
      Rectangle cell = index < 0 ? null : list.getCellBounds(index, index);
      if (cell == null || !cell.contains(e.getPoint())) {
         // The add action is run with no event.
         ItemListFrame.accessAddAction(owner).actionPerformed(null);
         return;
      }
      ItemListFrame.edit(owner, (Tag) ItemListFrame.accessModel(owner).getElementAt(index), false);
   }
}

package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The save button of ItemListFrame: writes the list to the project and closes the frame. */
class ListSaveAction extends AbstractAction {
   private final ItemListFrame owner;

   ListSaveAction(ItemListFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      ItemListFrame.accessSave(owner);
   }
}

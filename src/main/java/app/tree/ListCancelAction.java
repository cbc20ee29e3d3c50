package app.tree;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The cancel button of ItemListFrame: closes the frame and leaves the project's list as it was. */
class ListCancelAction extends AbstractAction {
   private final ItemListFrame owner;

   ListCancelAction(ItemListFrame owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      // The frame does the closing, and the project's list is not written.
      ItemListFrame.accessCancel(owner);
   }
}

/*
 * Scroll pane whose preferred size comes from Flags.fitSize applied to the checkable tree, with 50
 * as the second argument, instead of from the view's own size; the owner is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Convenience subclass to make a {@link JScrollPane} with appropriate sizing.
 */
class ListScrollPane extends JScrollPane {

   final CheckableItemTree tree;

   final EditDialogMouseListener owner;


   ListScrollPane(EditDialogMouseListener owner, Component view, CheckableItemTree tree) {
      super(view);
      this.owner = owner;
      this.tree = tree;
   }

   public Dimension getPreferredSize() {
      return Flags.fitSize(this.tree, 50);
   }
}

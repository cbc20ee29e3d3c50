/*
 * Wraps a view in a scroll pane whose preferred size is taken from a separate panel rather than
 * from the view; the owner reference is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Convenience subclass to make a {@link JScrollPane} with appropriate sizing.
 */
class DetailBodyScrollPane extends JScrollPane {

   final ItemTreePanel panel;

   final TableMouseListener owner;


   DetailBodyScrollPane(TableMouseListener owner, Component view, ItemTreePanel panel) {
      super(view);
      this.owner = owner;
      this.panel = panel;
   }

   public Dimension getPreferredSize() {
      // The view's own preferred size is ignored, and 50 is passed to fitSize.
      return Flags.fitSize(this.panel, 50);
   }
}

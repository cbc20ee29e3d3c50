/*
 * Scroll pane for the selection dialog whose preferred size is derived from the hierarchy panel
 * through Flags.fitSize rather than from the view; the owner is only stored.
 */
package app.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Convenience subclass to make a {@link JScrollPane} with appropriate sizing.
 */
class FilterScrollPane extends JScrollPane {

   final HierarchyTreePanel panel;

   final SelectionDialog2 owner;


   FilterScrollPane(SelectionDialog2 owner, Component view, HierarchyTreePanel panel) {
      super(view);
      this.owner = owner;
      this.panel = panel;
   }

   public Dimension getPreferredSize() {
      // The wrapped view's own preferred size plays no part here.
      return Flags.fitSize(this.panel, 50);
   }
}
